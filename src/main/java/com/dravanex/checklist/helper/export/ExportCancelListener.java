/*
 * Dialog button listener that ends a PDF export by passing null to the export callback's result
 * handler, whichever button index it receives.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnClickListener
{
    private final PdfExportCallback exportCallback;

    ExportCancelListener(PdfExportCallback exportCallback)
    {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        exportCallback.callback.onResult(null);
    }
}
