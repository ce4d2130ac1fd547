/*
 * Toggles the assessment chosen for an inspection point when a cell of the assessment grid is
 * tapped, then saves the point and the owning inspection list's recomputed danger summary in one
 * database transaction. ItemClickListener hands an instance to the activity's task runner, which
 * calls accept. All state comes from the shared listener: its activity, adapter, point and
 * settable. Any exception is logged with a toast and the transaction is rolled back, and accept
 * returns false in every case.
 */
package app.checklist.ui.holder;

import app.core.CheckListApp;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.UuidUtils;

class AssessmentSelectCallback implements LoggerFilter {

	final ItemClickListener listener;
	final int position;
	
	AssessmentSelectCallback(ItemClickListener listener,int position)
	{
		this.listener=listener;
		this.position=position;
	}
	
	@Override
	public boolean accept(Configurable cancel) {
		listener.activity
				.getAssessmentDb()
				.disableObjectCacheAll();
		Assessment selectAssessment = listener.adapter.getItem(position);

		// Tapping the assessment that is already selected clears it: the point's id becomes null
		// and the list is told about a null assessment, so a second tap on the same cell unselects
		// it.
		if (!UuidUtils.uuidEquals(listener.point.GetAssessmentId(),
				selectAssessment
						.GetId())) {
			listener.point
					.SetAssessmentId(selectAssessment
							.GetId());
		} else {
			listener.point.SetAssessmentId(null);
			selectAssessment = null;
		}

		if (cancel != null)
			cancel.setLimit(10);

		try {
			// Auto-commit is turned off so the point field and the two list fields are committed
			// together by commit() or undone together by rollback().
			listener.activity
					.getAssessmentDb()
					.setAutoCommit(false);

			listener.activity
					.getAssessmentDb()
					.updateField(listener.point,
							"assessment_id");

			InspectionList list = listener.activity
					.getAssessmentDb()
					.getInspectionList(listener.point
							.GetInspectionSection()
							.GetInspectionList()
							.GetId());

			if (cancel != null)
				cancel.setLimit(20);

			list.HandleNewAssessment(selectAssessment);

			if (cancel != null)
				cancel.setLimit(30);

			list.RefetchMostDangerousAssessment();

			if (cancel != null)
				cancel.setLimit(80);

			listener.activity
					.getAssessmentDb()
					.updateField(list,
							"count_dangerous_assessments");

			listener.activity
					.getAssessmentDb()
					.updateField(list,
							"most_dangerous_assessment");

			if (cancel != null)
				cancel.setLimit(90);

			CheckListApp
					.getInstanceOrFail()
					.onInspectionChanged(
							listener.settable,
							true);

			listener.activity
					.getAssessmentDb()
					.commit();
			if (cancel != null)
				cancel.setLimit(100);

		} catch (Exception e) {
			AssessmentViewHolder.getLogger()
					.logDbExceptionWithToast("Save Assessment",
							e,
							listener.point);
			listener.activity
					.getAssessmentDb()
					.rollback();

		}
		return false;
	}

	
	
}
