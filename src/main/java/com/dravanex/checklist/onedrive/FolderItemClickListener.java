/*
 * Tap handler for entries of the folder-picker dialog: tapping a folder closes the current dialog
 * and lists that folder's children with the same selection callback, while taps on files do
 * nothing.
 */
package com.dravanex.checklist.onedrive;

import android.app.Dialog;
import android.view.View;

class FolderItemClickListener implements View.OnClickListener {
    final DriveItem folder;
    final FolderResponseListener folderResponseListener;
    final Dialog dialog;

    FolderItemClickListener(FolderResponseListener l, DriveItem f, Dialog d) {
        folderResponseListener = l;
        folder = f;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        // List the sub folder that was clicked
        if(folder.type != null && folder.type.equals("Folder")) {
            this.dialog.dismiss();
            this.folderResponseListener.transfer.listFolder(this.folderResponseListener.callback, folder);
        }
    }
}
