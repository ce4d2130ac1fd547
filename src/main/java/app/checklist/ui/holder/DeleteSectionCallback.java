/*
 * Updates the on-screen list after a section has been deleted in the background. onResult drops
 * the rows of the section's inspection points and the section row, then re-reads the parent list
 * from the database. If that list has no sections left but can still be edited, it appends an
 * add-section row. onCancelled leaves the rows as they are.
 */
package app.checklist.ui.holder;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.UUID;

class DeleteSectionCallback implements TaskCallback
{
	/**
	 * Rows to drop from the adapter: the section's inspection points followed by the section
	 * itself, as collected by DeleteSectionListener.
	 */
	final ArrayList				removedItems;
	final ISettable				settable;
	final DeleteSectionListener	listener;

	DeleteSectionCallback(final DeleteSectionListener listener, final ArrayList removedItems, final ISettable settable)
	{
		this.listener = listener;
		this.removedItems = removedItems;
		this.settable = settable;
	}

	@Override
	public void onResult(final Object dataObject)
	{
		for (final Object o : removedItems)
		{
			listener.handler.adapter.removeItemForObject(o);
		}
		listener.handler.adapter.removeItemBySettable(settable);
		// The settable must be an InspectionSection, otherwise this cast throws.
		final UUID inspectionListId = ((InspectionSection) settable).GetParentId();
		// The list is read fresh so the section count reflects the delete. The test below admits a
		// user template or an unlocked instance, which is the inverse of the lock rules in
		// SectionViewHolder.bind.
		final InspectionList inspectionList = listener.handler.activity.getAssessmentDb().getInspectionList(inspectionListId);
		// show the row for adding a section again once no section is left
		if (inspectionList.GetInspectionSections().size() <= 0 &&
				((inspectionList.IsTemplate() && inspectionList.IsUserTemplate()) || (!inspectionList.IsTemplate() && !inspectionList.InstancesAreLocked())))
		{
			final ItemAdapter adapter = listener.handler.adapter;
			adapter.insertItemAt(
					((InspectionList_Activity) listener.handler.activity).createAddRow(null, null),
					adapter.getItems().size(), true);
		}
		// Rebuilds the options menu once the rows have changed.
		listener.handler.activity.invalidateOptionsMenu();
	}

	@Override
	public void onCancelled(final Configurable updater)
	{
	}
}
