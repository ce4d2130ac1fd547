/*
 * Completion step for the inspection-list import. It deletes the archive when the
 * InspectionListFileCallback two levels up requested it, and runs no further callback.
 */
package com.dravanex.checklist.helper;

class CleanupRunnable implements Runnable {

    final InspectionListsImportRunnable parent;

    CleanupRunnable(InspectionListsImportRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.parent.owner.deleteArchive) {
            parent.parent.owner.archiveFile.delete();
        }
    }
}
