/*
 * Back-button handler of the download file list: it fetches the metadata of the shown folder's
 * parent. ListParentResponseListener then lists that parent for download, and
 * ListParentErrorListener reports failures together with the list's result callback.
 */
package com.dravanex.checklist.onedrive;

import android.content.DialogInterface;

class ListBackListener implements DialogInterface.OnClickListener {
    final ListResponseListener listResponseListener;

    ListBackListener(ListResponseListener l) {
        listResponseListener = l;
    }

    public void onClick(DialogInterface dialog, int id) {
        // List the parent directory
        String url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s", this.listResponseListener.folder.parentId);
        // Ended by ListResponseListener.onResponse once the parent's listing arrives.
        this.listResponseListener.transfer.callback.showProgress();
        GraphRequest.get(this.listResponseListener.transfer.context, url, this.listResponseListener.transfer.auth.getAccessToken(),
                new ListParentResponseListener(this),
                new ListParentErrorListener(this));
    }
}
