package com.dravanex.checklist.onedrive;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.dravanex.checklist.activities.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns files into the URIs the OneDrive upload takes, and URIs back into local files.
 */
public class OneDriveFiles {

    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }

    public static Uri getUri(File file) {
        return fromFile(file);
    }

    /**
     * The upload of file to OneDrive through the screen that is current when the task runs.
     */
    public static Runnable createUploadTask(final File file) {
        return new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = BaseActivity.getInstance();
                if (activity != null) {
                    activity.uploadToOneDrive(fromFile(file));
                }
            }
        };
    }

    /**
     * The file behind uri: a file URI gives its file; a content URI is copied into the cache
     * directory under its display name. Null when the content can't be read.
     */
    public static File uriToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0) != null ? new File(cursor.getString(0)).getName() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "upload";
        }
        File dir = new File(context.getCacheDir(), "onedrive_upload");
        dir.mkdirs();
        File target = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return target;
    }

    /**
     * The local path of uri (as DownloadManager hands out for a finished download): the path of a
     * file URI, or the data column of a content URI. Null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
