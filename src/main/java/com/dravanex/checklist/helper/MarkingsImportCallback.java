/*
 * Receives the user's choice from the inspection selection dialog and starts the background XML
 * import of inspections, using the markings from that choice. It reaches the
 * InspectionFileCallback through the dialog and its ValidateAndImportRunnable, and passes
 * CleanupAfterDialogRunnable to the task as its completion step.
 */
package com.dravanex.checklist.helper;

import android.os.AsyncTask;

import app.dialogs.Item;
import app.dialogs.ItemCallback;

import com.dravanex.checklist.data.dialoglistelements.InspectionImportInfoResult;
import com.dravanex.checklist.helper.tasks.XmlImportTask;

class MarkingsImportCallback implements ItemCallback {

    final ShowImportDialogRunnable dialog;

    MarkingsImportCallback(ShowImportDialogRunnable dialog){
        this.dialog = dialog;
    }

    @Override
    public void onItem(Item item) {

        // The cast expects the dialog to return an InspectionImportInfoResult. Any other Item type
        // throws ClassCastException here.
        InspectionImportInfoResult result = (InspectionImportInfoResult)item;


        XmlImportTask xmlImportTask = new XmlImportTask(
                dialog.parent.owner.folder,
                dialog.parent.owner.activity,
                XmlImportTask.ImportType.INSPECTIONS,
                dialog.parent.owner.title,
                new CleanupAfterDialogRunnable(this),
                dialog.parent.owner.finished,
                dialog.parent.owner.activity.getPackageName()
        );

        // The markings must be set before executeOnExecutor, because the task starts on another
        // thread once it is executed.
        xmlImportTask.setPendingResults(result.GetMarkings());

        xmlImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


}
