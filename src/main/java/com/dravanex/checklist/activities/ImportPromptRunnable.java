/*
 * Posted to the UI thread by FileReadyCallback, it either rejects the file or asks the user to
 * confirm the import. A null type shows a long toast joining the falsches_dateiformat text with
 * callback.errors[0] and finishes the activity. Otherwise the dialog title is chosen by type, Yes
 * hands this runnable to ImportConfirmListener, which reads its fields, and No just closes the
 * dialog.
 */
package com.dravanex.checklist.activities;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.StringResources;

import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.tasks.XmlImportTask;

import java.io.File;

class ImportPromptRunnable implements Runnable {
    final FileReadyCallback callback;
    final XmlImportTask.ImportType importType;
    final File importFile;

    ImportPromptRunnable(FileReadyCallback fileReadyCallback, XmlImportTask.ImportType importType, File file) {
        this.callback = fileReadyCallback;
        this.importType = importType;
        this.importFile = file;
    }

    @Override
    public void run() {
        String str = null;
        if (importType == null) {
            AppCompatActivity activity = callback.activity;
            // errors[0] keeps its initial value unless the content copy in handleIncomingIntent
            // threw, in which case it holds the exception text; the literal 1 is the value of
            // Toast.LENGTH_LONG.
            Toast.makeText(activity, StringUtils.joinStrings(" - ", new String[]{activity.getResources().getString(StringResources.falsches_dateiformat), callback.errors[0]}), 1).show();
            callback.activity.finish();
            return;
        }
        switch (importType) {
            case INSPECTIONLISTS:
                str = callback.activity.getResources().getString(StringResources.plv_importieren);
                break;
            case TEXTTEMPLATES:
                str = callback.activity.getResources().getString(StringResources.tv_importieren);
                break;
            case INSPECTIONS:
                str = callback.activity.getResources().getString(StringResources.pr_importieren);
                break;
            case DATABASE:
                str = callback.activity.getResources().getString(StringResources.db_importieren);
                break;
        }
        androidx.appcompat.app.AlertDialog.Builder aVar = new androidx.appcompat.app.AlertDialog.Builder(callback.activity);
        aVar.setTitle(str);
        aVar.setMessage(StringResources.extern_import_frage);
        aVar.setPositiveButton(android.R.string.yes, new ImportConfirmListener(this));
        aVar.setNegativeButton(android.R.string.no, null);
        aVar.show();
    }
}
