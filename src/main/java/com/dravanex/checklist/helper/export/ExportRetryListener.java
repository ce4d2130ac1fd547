/*
 * On click, reopens the PDF export dialog for the same inspections and result callback on the
 * activity reached through the share chain. Both boolean options are passed as false.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import app.dialogs.PdfExportDialog;

class ExportRetryListener implements DialogInterface.OnClickListener
{
    private final PdfExportCallback exportCallback;

    ExportRetryListener(PdfExportCallback exportCallback)
    {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        PdfExportDialog.showPdfDialog(exportCallback.inspections, exportCallback.callback, exportCallback.selection.share.handler.host.getActivity(), false, false);
    }
}
