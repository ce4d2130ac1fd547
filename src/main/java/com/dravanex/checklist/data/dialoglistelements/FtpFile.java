/*
 * Presents a remote FTP listing entry as a dialog list Item titled with its name, without a
 * subtitle.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.UUID;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFile implements Item
{
    public FtpFile(FTPFile file)
    {
        _ftpFile = file;
    }

    private FTPFile _ftpFile;

    @Override
    public UUID GetId()
    {
        // A fresh UUID is generated on every call, so two calls never return the same id.
        return UUID.randomUUID();
    }

    @Override
    public String GetTitle(Context context)
    {
        return _ftpFile.getName();
    }

    @Override
    public String GetSubtitle(Context context)
    {
        return null;
    }
}
