/*
 * Runs the import the user confirmed in the dialog built by ImportPromptRunnable, reading type,
 * file and activity from that runnable. After passing the temp import directory to
 * deleteWithMediaScan it picks one helper by type: INSPECTIONS uses runArchiveTaskWithCallback,
 * INSPECTIONLISTS runArchiveTaskWithProgress, TEXTTEMPLATES runArchiveTask, and DATABASE goes to
 * importDatabaseFromXml wrapped in a DbFile.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;

import app.resources.StringResources;

import com.dravanex.checklist.data.dialoglistelements.DbFile;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.File;

class ImportConfirmListener implements DialogInterface.OnClickListener {
    final ImportPromptRunnable promptRunnable;

    ImportConfirmListener(ImportPromptRunnable importPromptRunnable) {
        this.promptRunnable = importPromptRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File file = new File(InspectionFiles.getTempImportDir());
        // Done before the switch so the directory is handed to deleteWithMediaScan before any
        // archive helper receives it as its target, matching each import path in ImportActivity.
        InspectionFiles.deleteWithMediaScan(file, false);
        switch (promptRunnable.importType) {
            case INSPECTIONS:
                ImportPromptRunnable importPromptRunnable = promptRunnable;
                ImportExportHelper.runArchiveTaskWithCallback(importPromptRunnable.importFile, file, importPromptRunnable.callback.activity, StringResources.pr_importieren, null, true, false);
                return;
            case INSPECTIONLISTS:
                ImportPromptRunnable importPromptRunnable2 = promptRunnable;
                ImportExportHelper.runArchiveTaskWithProgress(importPromptRunnable2.importFile, file, importPromptRunnable2.callback.activity, StringResources.plv_importieren, true, false);
                return;
            case TEXTTEMPLATES:
                ImportPromptRunnable importPromptRunnable3 = promptRunnable;
                ImportExportHelper.runArchiveTask(importPromptRunnable3.importFile, file, importPromptRunnable3.callback.activity, true, false);
                return;
            case DATABASE:
                ImportPromptRunnable importPromptRunnable4 = promptRunnable;
                ImportExportHelper.importDatabaseFromXml(new DbFile(importPromptRunnable4.importFile), importPromptRunnable4.callback.activity, false);
                return;
            // Reached only by a type outside these four; a null type never gets here because
            // ImportPromptRunnable returns before creating this listener.
            default:
                return;
        }
    }
}
