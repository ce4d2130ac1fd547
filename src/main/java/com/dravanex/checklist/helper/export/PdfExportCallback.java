package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;

/**
 * Result callback of the inspection collection for the PDF share. It keeps what the answers to the
 * overwrite question need: the share selection, the callback that shares the PDFs and the
 * collected inspections.
 */
abstract class PdfExportCallback implements TaskCallback
{
    final ShareSelectionCallback selection;
    final TaskCallback callback;
    final ArrayList<Inspection> inspections;

    PdfExportCallback(ShareSelectionCallback selection, TaskCallback callback, ArrayList<Inspection> inspections)
    {
        this.selection = selection;
        this.callback = callback;
        this.inspections = inspections;
    }
}
