/*
 * On click, reports a null result to the stored export callback's handler, the same outcome
 * ExportCancelListener produces for its button.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

class ExportNoListener implements DialogInterface.OnClickListener
{
    private final PdfExportCallback exportCallback;

    ExportNoListener(PdfExportCallback exportCallback)
    {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        exportCallback.callback.onResult(null);
    }
}
