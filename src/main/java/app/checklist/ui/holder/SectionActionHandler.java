/*
 * Supplies the section row's action menu with its permissions and actions. SectionViewHolder.bind
 * creates one per bound row, carrying the rights it worked out. editCheckpoints opens a reorder
 * dialog for the section's points, editSections hands over to the activity's section editing, and
 * deleteField asks for confirmation before DeleteSectionListener runs the delete. getEditText and
 * getTextView pick which of the holder's two fields the edit actions target.
 */
package app.checklist.ui.holder;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.OrderDialogs;
import app.resources.StringResources;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionSection;

import java.util.ArrayList;

class SectionActionHandler extends InspectionMenuHandler
{
	final SectionViewHolder	viewHolder;
	final boolean			canEditSections, canEditDescription, canEditCheckpoints;
	final BaseActivity		activity;
	final InspectionSection	section;
	final ItemAdapter		adapter;
	/**
	 * Passed to the reorder dialog in editCheckpoints as the code to run when reordering ends.
	 */
	final Runnable			runnable;

	SectionActionHandler(final SectionViewHolder viewHolder, final boolean canEditCheckpoints, final boolean canEditSections, final boolean canEditInspectionDescriptionAndSections, final BaseActivity activity, final InspectionSection section, final ItemAdapter adapter, final Runnable runnable)
	{
		super();
		this.viewHolder = viewHolder;
		this.canEditCheckpoints = canEditCheckpoints;
		// canEditSections is taken from the third flag and canEditDescription from the second. As
		// called from SectionViewHolder.bind, that gives canEditDescription the title permission
		// and canEditSections the description permission.
		this.canEditSections = canEditInspectionDescriptionAndSections;
		this.canEditDescription = canEditSections;
		this.activity = activity;
		this.section = section;
		this.adapter = adapter;
		this.runnable = runnable;
	}

	@Override
	public void editCheckpoints()
	{
		// The section is refreshed first so the reorder dialog lists its current stored points.
		getActivity().getAssessmentDb().refreshInspectionSection(section);
		final ArrayList reorderables = new ArrayList<>();
		reorderables.addAll(section.GetInspectionPoints());
		OrderDialogs.showOrderDialog(section, reorderables, getActivity(), runnable);
	}

	/**
	 * Requires the activity to be an InspectionList_Activity, since the call casts it.
	 */
	@Override
	public void editSections()
	{
		((InspectionList_Activity) activity).startSectionEditing();
	}

	@Override
	public void deleteField()
	{
		// The confirmation dialog is shown only when canDeleteField allows it. Its yes button
		// starts the delete through DeleteSectionListener; its no button just closes the dialog.
		if (!canDeleteField())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringResources.bottommenu_delete_dialog_title);
		builder.setMessage(StringResources.dialog_message_delete_section);
		builder.setPositiveButton(android.R.string.yes, new DeleteSectionListener(this));
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	@Override
	public BaseActivity getActivity()
	{
		return activity;
	}

	@Override
	public Class getSectionClass()
	{
		return InspectionSection.class;
	}

	@Override
	public EditText getEditText()
	{
		// Targets whichever field has focus, falling back to the title field when neither is
		// focused.
		if (viewHolder.valueEdit.hasFocus())
			return viewHolder.valueEdit;
		else if (viewHolder.descriptionEdit.hasFocus())
			return viewHolder.descriptionEdit;
		else
			return viewHolder.valueEdit;
	}

	@Override
	public boolean canEditLabel()
	{
		return false;
	}

	@Override
	public boolean canInsertTemplate()
	{
		// Inserting a template follows the same flag as editing the description.
		return canEditDescription;
	}

	@Override
	public boolean canEditCheckpoints()
	{
		return canEditCheckpoints;
	}

	@Override
	public boolean canEditDescription()
	{
		return canEditDescription;
	}

	@Override
	public boolean canEditSections()
	{
		return canEditSections;
	}

	@Override
	public boolean canDeleteField()
	{
		return false;
	}

	@Override
	public EditText getTextView()
	{
		return viewHolder.descriptionEdit;
	}
}
