/*
 * Deletes a section from the database in one transaction, as the background step of a
 * delete-section task. It detaches the section from its list, saves the list and section, and
 * deletes the section. It then refreshes the list's cached summary columns and clears the
 * deadlines of the removed points in the matching inspection, and commits. Any exception inside
 * the try rolls the transaction back and is logged with a toast.
 */
package app.checklist.ui.holder;

import app.core.CheckListApp;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.LoggerFilter;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

class DeleteSectionTask implements LoggerFilter
{
	final DeleteSectionListener	listener;

	DeleteSectionTask(final DeleteSectionListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean accept(final Configurable updater)
	{
		// Auto-commit is turned off so the saves and deletes below form one transaction, ended by
		// commit or rollback.
		listener.handler.activity.getAssessmentDb().setAutoCommit(false);
		listener.handler.section.GetInspectionList().RemoveInspectionSection(listener.handler.section);
		try
		{
			listener.handler.activity.getAssessmentDb().saveSettable(listener.handler.section.GetInspectionList(), true);
			CheckListApp.getInstanceOrFail().saveSection(listener.handler.section, true);
			// The list id is kept so the list can be re-read from the database after the section
			// is deleted.
			final UUID templateGuid = listener.handler.section.GetInspectionList().GetId();
			final Inspection correspondingInspection = listener.handler.section.GetInspectionList().TryGetCorrespondingInspection();
			final ArrayList<UUID> inspectionPointIds = new ArrayList<>();
			for (final InspectionPoint inspectionPoint : listener.handler.section.GetInspectionPoints())
			{
				// Each point counts unless its type is Type_Sign; a point with a null type is kept
				// in the id list.
				boolean isAssessment = true;
				if (inspectionPoint.GetType() != null && IntegerUtils.valuesEqual(inspectionPoint.GetType(), Integer.valueOf(InspectionPoint.Type_Sign)))
				{
					isAssessment = false;
				}
				if (isAssessment)
				{
					inspectionPointIds.add(inspectionPoint.GetId());
				}
			}
			listener.handler.activity.getAssessmentDb().deleteInspectionSection(listener.handler.section, true, null);

			final InspectionList templateFromDb = listener.handler.activity.getAssessmentDb().getInspectionList(templateGuid);
			// Progress limits land in 80..88 and then 90..98, because nextInt(9) yields 0 to 8.
			updater.setLimit(80 + new Random().nextInt(9));
			// When the cached fields were refetched, their three columns are written back so the
			// stored values follow the refetch.
			if (templateFromDb.RefetchAllCachingFieldsTogether())
			{
				listener.handler.activity.getAssessmentDb().saveColumn(templateFromDb, "earliest_deadline");
				listener.handler.activity.getAssessmentDb().saveColumn(templateFromDb, "count_dangerous_assessments");
				listener.handler.activity.getAssessmentDb().saveColumn(templateFromDb, "most_dangerous_assessment");
			}
			updater.setLimit(90 + new Random().nextInt(9));
			if (correspondingInspection != null)
			{
				correspondingInspection.HandleRemovedDeadline(inspectionPointIds);
				listener.handler.activity.getAssessmentDb().saveColumn(correspondingInspection, "inspectionpoints_deadlines");
			}

			listener.handler.activity.getAssessmentDb().commit();
		} catch (Exception e)
		{
			listener.handler.getLogger().logDbExceptionWithToast("EditableLabelValue DeleteInspectionSection ", e, listener.handler.section);
			listener.handler.activity.getAssessmentDb().rollback();
		}
		// Returns false on success and on failure alike.
		return false;
	}
}
