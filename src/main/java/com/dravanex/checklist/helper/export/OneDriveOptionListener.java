/*
 * Button listener for the cloud target dialog that starts the OneDrive upload by running the
 * oneDrive runnable held by that dialog.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

class OneDriveOptionListener implements DialogInterface.OnClickListener
{
    private final CloudTargetDialog cloudDialog;

    OneDriveOptionListener(CloudTargetDialog cloudDialog)
    {
        this.cloudDialog = cloudDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        cloudDialog.oneDrive.run();
    }
}
