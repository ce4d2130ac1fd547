/*
 * Positive-button handler of the download confirmation: it closes the file-list dialog and starts
 * downloading the chosen file, passing on the token, result callback and extension held by the
 * ListResponseListener that built the list.
 */
package com.dravanex.checklist.onedrive;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final FileItemClickListener fileItemClickListener;

    DownloadConfirmListener(FileItemClickListener l) {
        fileItemClickListener = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is the file-list dialog, not the confirmation; the confirmation closes itself when
        // one of its buttons is pressed.
        this.fileItemClickListener.dialog.dismiss();
        this.fileItemClickListener.listResponseListener.transfer.downloadItem(
                this.fileItemClickListener.folder,
                this.fileItemClickListener.listResponseListener.token,
                this.fileItemClickListener.listResponseListener.resultCallback,
                this.fileItemClickListener.listResponseListener.extension
        );
    }
}
