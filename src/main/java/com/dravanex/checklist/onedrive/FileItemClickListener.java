/*
 * Reacts to a tap on one entry of the download file list. An entry marked unsupported (a file
 * whose name lacks the wanted extension) only shows a toast. A file with an id first asks for
 * confirmation, and its Yes button runs DownloadConfirmListener. Any other entry, such as a
 * folder, closes the list and goes straight to downloadItem, which lists folders again instead of
 * downloading them.
 */
package com.dravanex.checklist.onedrive;

import android.app.Dialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import app.resources.StringResources;

class FileItemClickListener implements View.OnClickListener {
    /**
     * The tapped entry; it may be a file or a folder.
     */
    final DriveItem folder;
    final ListResponseListener listResponseListener;
    final Dialog dialog;

    FileItemClickListener(ListResponseListener l, DriveItem f, Dialog d) {
        listResponseListener = l;
        folder = f;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        // Checked first, so an unsupported file never reaches the confirmation or the download;
        // the toast appends the expected extension to the message.
        if (folder.unsupported) {
            Toast.makeText(
                    this.listResponseListener.transfer.context,
                    this.listResponseListener.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_unsupported_file) + " " + this.listResponseListener.extension,
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        if (folder.type.equals("File") && folder.id != null) {
            // Confirm if this is what the user wants to download
            androidx.appcompat.app.AlertDialog.Builder confirmBuilder = new androidx.appcompat.app.AlertDialog.Builder(this.listResponseListener.transfer.context);
            confirmBuilder.setTitle(this.listResponseListener.transfer.context.getResources().getString(StringResources.onedrive_download_confirmation_title));
            confirmBuilder.setMessage(this.listResponseListener.transfer.context.getResources().getString(StringResources.onedrive_download_confirmation_message) +
                    "\n\n" + folder.name + "\n" + Formatter.formatFileSize(this.listResponseListener.transfer.context, folder.size.longValue()));
            confirmBuilder.setPositiveButton(android.R.string.yes, new DownloadConfirmListener(this));
            // A null listener means Cancel only closes the confirmation and leaves the file list
            // open.
            confirmBuilder.setNegativeButton(android.R.string.cancel, null);
            confirmBuilder.show();
        } else {
            // Folders and files without an id skip confirmation; downloadItem opens a new list for
            // a folder, so this dialog is dismissed first.
            this.dialog.dismiss();
            this.listResponseListener.transfer.downloadItem(folder, this.listResponseListener.token,
                    this.listResponseListener.resultCallback, this.listResponseListener.extension);
        }
    }
}
