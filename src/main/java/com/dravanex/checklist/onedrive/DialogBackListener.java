/*
 * Handles the Back button of the folder-picker dialog by fetching the metadata of the shown
 * folder's parent. ParentResponseListener then rebuilds that parent as a DriveItem and lists it
 * again, while ParentErrorListener reports failures to the picker's selection callback.
 */
package com.dravanex.checklist.onedrive;

import android.content.DialogInterface;

class DialogBackListener implements DialogInterface.OnClickListener {
    final FolderResponseListener folderResponseListener;

    DialogBackListener(FolderResponseListener l) {
        folderResponseListener = l;
    }

    public void onClick(DialogInterface dialog, int id) {
        // List the parent directory
        String url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s", folderResponseListener.folder.parentId);
        // Progress is shown before the request; FolderResponseListener.onResponse ends it when the
        // new listing arrives.
        this.folderResponseListener.transfer.callback.showProgress();
        GraphRequest.get(this.folderResponseListener.transfer.context, url, this.folderResponseListener.transfer.auth.getAccessToken(),
                new ParentResponseListener(this),
                new ParentErrorListener(this));
    }
}
