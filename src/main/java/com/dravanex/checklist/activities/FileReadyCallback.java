/*
 * Adapts FileCallback for ImportActivity: each onFileReady wraps the type and file in a new
 * ImportPromptRunnable posted with runOnUiThread, which reads the activity and the shared
 * one-element errors array kept here.
 */
package com.dravanex.checklist.activities;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.FileCallback;
import com.dravanex.checklist.helper.tasks.XmlImportTask;

import java.io.File;

class FileReadyCallback implements FileCallback {
    final ImportActivity activity;
    final String[] errors;

    FileReadyCallback(ImportActivity importActivity, String[] strArr) {
        this.activity = importActivity;
        this.errors = strArr;
    }

    @Override
    public void onFileReady(
            XmlImportTask.ImportType importType, File file) {
        BaseActivity.getInstance().runOnUiThread(
                new ImportPromptRunnable(this, importType, file));
    }
}
