package com.dravanex.checklist.photoeditor.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Makes a photo that the editor has just written known to the rest of the system: the editor's
 * image (the "uri" extra of its intent) is reported as changed, and a plain file is handed to the
 * media scanner.
 */
public class FileSaveHelper
{
    private final Activity activity;

    public FileSaveHelper(Activity activity)
    {
        this.activity = activity;
    }

    public void notifyFileSaved(ContentResolver contentResolver)
    {
        Intent intent = activity.getIntent();
        Uri uri = intent == null ? null : (Uri) intent.getParcelableExtra("uri");
        if (uri == null)
            return;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            contentResolver.notifyChange(uri, null);
        else if (uri.getPath() != null)
            MediaScannerConnection.scanFile(activity, new String[]{uri.getPath()}, null, null);
    }
}
