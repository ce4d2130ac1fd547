package com.dravanex.checklist.activities;

import android.widget.Toast;

import androidx.appcompat.app.d_2;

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
            d_2 activity = callback.activity;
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
        androidx.appcompat.app.c_2.a_2 aVar = new androidx.appcompat.app.c_2.a_2(callback.activity);
        aVar.b(str);
        aVar.a(StringResources.extern_import_frage);
        aVar.c(android.R.string.yes, new ImportConfirmListener(this));
        aVar.a(android.R.string.no, null);
        aVar.c();
    }
}
