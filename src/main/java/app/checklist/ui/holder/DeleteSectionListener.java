/*
 * Handles the confirm button of the delete-section dialog: it refreshes the section, collects its
 * rows, and starts a task in which DeleteSectionTask does the database work and
 * DeleteSectionCallback then updates the adapter.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;

import app.resources.StringResources;

import com.dravanex.checklist.data.InspectionSection;

import java.util.ArrayList;

class DeleteSectionListener implements DialogInterface.OnClickListener
{
	final SectionActionHandler	handler;

	DeleteSectionListener(final SectionActionHandler handler)
	{
		super();
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		handler.getLogger().logDebug("Delete " + handler.section);
		// The section is reloaded first so the rows collected below match its stored inspection
		// points.
		handler.activity.getAssessmentDb().refreshInspectionSection(handler.section);
		final ArrayList removedRows = new ArrayList<>();
		removedRows.addAll(handler.section.GetInspectionPoints());
		removedRows.add(handler.section);
		final InspectionSection section = handler.section;
		handler.activity.startTaskByIdSimple(StringResources.sektion_loeschen, new DeleteSectionTask(this), new DeleteSectionCallback(this, removedRows, section), false, false);
	}
}
