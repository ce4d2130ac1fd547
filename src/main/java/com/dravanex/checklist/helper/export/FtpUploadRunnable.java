/*
 * Starts the FTP upload of one file to the given server as a task titled with the datei_upload
 * string. It creates the one-element error array and hands that same array to the FtpUploadTask
 * that fills it and to the FtpUploadCallback that reads it.
 */
package com.dravanex.checklist.helper.export;

import app.resources.StringResources;

import java.io.File;

class FtpUploadRunnable implements Runnable
{
    final ShareResultCallback result;
    final File file;
    final String server;

    FtpUploadRunnable(ShareResultCallback result, File file, String server)
    {
        this.result = result;
        this.file = file;
        this.server = server;
    }

    @Override
    public void run()
    {
        String fileName = file.getName();
        File fileSubject = file;
        final String[] errorHolder = new String[]{null};
        result.selection.share.handler.host.getActivity().startTaskByIdSimple(StringResources.datei_upload, new FtpUploadTask(this, errorHolder, fileName, fileSubject), new FtpUploadCallback(this, errorHolder), true, false);
    }
}
