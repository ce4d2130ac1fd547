package com.dravanex.checklist.helper;

/**
 * Completion step for the text-template import. It deletes the archive when the owning
 * TemplateFileCallback asked for that.
 */
class TemplateCleanupRunnable implements Runnable{

    final TemplateFileCallback owner;

    TemplateCleanupRunnable(TemplateFileCallback owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.deleteArchive) {
            owner.archiveFile.delete();
        }
    }
}
