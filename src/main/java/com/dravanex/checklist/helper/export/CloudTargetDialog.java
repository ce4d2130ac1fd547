/*
 * Opens a second dialog that lets the user choose between the two upload targets when both are
 * configured, and its OneDrive and FTP buttons run the runnables stored here. The fields are
 * package-visible because OneDriveOptionListener and FtpOptionListener read them back through this
 * dialog object.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

class CloudTargetDialog implements DialogInterface.OnClickListener
{
    final ShareResultCallback result;
    final Runnable oneDrive;
    final Runnable ftp;

    CloudTargetDialog(ShareResultCallback result, Runnable oneDrive, Runnable ftp)
    {
        this.result = result;
        this.oneDrive = oneDrive;
        this.ftp = ftp;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        AlertDialog.Builder cloudBuilder = new AlertDialog.Builder(result.selection.share.handler.host.getActivity());
        cloudBuilder.setTitle(StringResources.onedrive_share_select_target_title);
        cloudBuilder.setPositiveButton(StringResources.onedrive, new OneDriveOptionListener(this));
        cloudBuilder.setNegativeButton(StringResources.ftp, new FtpOptionListener(this));
        cloudBuilder.show();
    }
}
