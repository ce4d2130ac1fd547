/*
 * Uploads one file to OneDrive by wrapping it with OneDriveFiles.fromFile and passing it to the
 * host activity's uploadToOneDrive. The share target dialogs run it.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.onedrive.OneDriveFiles;

import java.io.File;

class OneDriveUploader implements Runnable
{
    private final ShareResultCallback result;
    private final File file;

    OneDriveUploader(ShareResultCallback result, File file)
    {
        this.result = result;
        this.file = file;
    }

    @Override
    public void run()
    {
        result.selection.share.handler.host.getActivity().uploadToOneDrive(OneDriveFiles.fromFile(file));
    }
}
