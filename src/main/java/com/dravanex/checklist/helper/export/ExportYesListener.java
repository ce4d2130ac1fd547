/*
 * On click, shows the PDF export dialog again with the stored inspections and result callback on
 * the host activity, passing false for both boolean options, exactly as ExportRetryListener does.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import app.dialogs.PdfExportDialog;

class ExportYesListener implements DialogInterface.OnClickListener
{
    private final PdfExportCallback exportCallback;

    ExportYesListener(PdfExportCallback exportCallback)
    {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        PdfExportDialog.showPdfDialog(exportCallback.inspections, exportCallback.callback, exportCallback.selection.share.handler.host.getActivity(), false, false);
    }
}
