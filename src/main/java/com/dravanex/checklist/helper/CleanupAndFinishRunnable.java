/*
 * Completion step for the direct inspection import path. It deletes the archive when the owning
 * InspectionFileCallback asked for that, then runs its onDone callback if one was supplied.
 */
package com.dravanex.checklist.helper;

class CleanupAndFinishRunnable implements Runnable{

    final ValidateAndImportRunnable parent;

    CleanupAndFinishRunnable(ValidateAndImportRunnable parent){
        this.parent = parent;
    }

    @Override
    public void run() {

        if (parent.owner.deleteArchive) {
            parent.owner.archiveFile.delete();
        }

        if(parent.owner.onDone!=null){
            parent.owner.onDone.run();
        }

    }
}
