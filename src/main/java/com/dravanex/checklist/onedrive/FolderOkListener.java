/*
 * OK-button handler of the folder picker: it reports the id of the folder currently shown to the
 * selection callback, or null when the dialog shows the drive root.
 */
package com.dravanex.checklist.onedrive;

import android.content.DialogInterface;

class FolderOkListener implements DialogInterface.OnClickListener {
    final FolderResponseListener folderResponseListener;

    FolderOkListener(FolderResponseListener l) {
        folderResponseListener = l;
    }

    public void onClick(DialogInterface dialog, int id) {
        if(this.folderResponseListener.folder != null) {
            this.folderResponseListener.callback.onFolderSelected(this.folderResponseListener.folder.id);
        } else {
            // In the upload flow, null reaches uploadFile, which then uses "root" as the target
            // folder id.
            this.folderResponseListener.callback.onFolderSelected(null);
        }
    }
}
