/*
 * Final step after a dialog-driven inspection import. It reaches the owning InspectionFileCallback
 * through the callback and dialog chain, deletes the archive when deleteArchive is set, and then
 * runs onDone.
 */
package com.dravanex.checklist.helper;

class CleanupAfterDialogRunnable implements Runnable{

    final MarkingsImportCallback parent;

    CleanupAfterDialogRunnable(MarkingsImportCallback parent){
        this.parent = parent;
    }

    @Override
    public void run() {

        if (parent.dialog.parent.owner.deleteArchive) {
            parent.dialog.parent.owner.archiveFile.delete();
        }

        // onDone is optional. It runs only after the archive deletion has been attempted.
        if(parent.dialog.parent.owner.onDone!=null){
            parent.dialog.parent.owner.onDone.run();
        }

    }
}
