/*
 * Presents a local file as a dialog list Item. The title is taken from the file name and the
 * subtitle from its last-modified time and size.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;
import android.text.format.Formatter;

import app.dialogs.Item;

import com.dravanex.checklist.helper.DateFormats;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class DbFile implements Item
{
    public DbFile(File file)
    {
        _file = file;
        // A new random id is made per instance, so wrapping the same file twice gives two
        // different ids.
        _uuid = UUID.randomUUID();
    }

    private File           _file;
    private UUID           _uuid;

    public File GetFile()
    {
        return _file;
    }

    @Override
    public UUID GetId()
    {
        return _uuid;
    }

    @Override
    public String GetSubtitle(Context context)
    {
        // Reads lastModified twice and length once from disk, giving a date and time string
        // followed by the size as Formatter renders it for the context.
        return DateFormats.formatDate(new Date(GetFile().lastModified())) + " - " + DateFormats.formatTime(new Date(GetFile().lastModified())) + " / " + Formatter.formatFileSize(context, GetFile().length());
    }

    @Override
    public String GetTitle(Context context)
    {
        // Cuts at the first dot, so "report.backup.db" gives "report".
        return _file.getName().substring(0, _file.getName().indexOf("."));
    }
}
