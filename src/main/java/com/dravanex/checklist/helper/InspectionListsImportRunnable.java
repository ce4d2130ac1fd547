/*
 * Starts the background XML import of inspection lists. It takes the folder, activity, title and
 * finished flag from the InspectionListFileCallback reached through ValidateListsRunnable.
 */
package com.dravanex.checklist.helper;

import android.os.AsyncTask;

import com.dravanex.checklist.helper.tasks.XmlImportTask;

class InspectionListsImportRunnable implements Runnable {

    final ValidateListsRunnable parent;
    InspectionListsImportRunnable(ValidateListsRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // The package name comes from the archive info, not from the activity. CleanupRunnable is
        // given to the task as its completion step.
        XmlImportTask xmlImportTask = new XmlImportTask(
                parent.owner.folder,
                parent.owner.activity,
                XmlImportTask.ImportType.INSPECTIONLISTS,
                parent.owner.title,
                new CleanupRunnable(this),
                parent.owner.finished,
                parent.info.packageName
        );
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing on the serial default executor.
        xmlImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


    }
}
