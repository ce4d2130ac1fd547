package com.dravanex.checklist.helper.bitmap;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Turns the output Uri of a crop into a file: a file Uri is the file itself; any other Uri is
 * copied into the temp directory under its display name.
 */
public class UcropFileResolver {

    public static File getFileFromUri(Context context, Uri uri) throws Exception {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = InspectionFiles.getFileName(uri, context);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File target = new File(InspectionFiles.getTempDir(), name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null || !InspectionFiles.copyStreamToFile(in, target)) {
            return null;
        }
        return target;
    }

    public static File resolve(Context context, Uri uri) throws Exception {
        return getFileFromUri(context, uri);
    }
}
