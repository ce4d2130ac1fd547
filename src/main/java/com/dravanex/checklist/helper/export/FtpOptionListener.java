/*
 * Button listener for the cloud target dialog that starts the FTP upload by running the ftp
 * runnable held by that dialog.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

class FtpOptionListener implements DialogInterface.OnClickListener
{
    private final CloudTargetDialog cloudDialog;

    FtpOptionListener(CloudTargetDialog cloudDialog)
    {
        this.cloudDialog = cloudDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        cloudDialog.ftp.run();
    }
}
