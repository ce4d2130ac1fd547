package com.dravanex.checklist.helper.bitmap;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Turns the output Uri of a crop into a file: a copy in the cache directory under its display
 * name. The callers copy it on into the temp directory, where the crop's own file lies, so it is
 * never handed back itself.
 */
public class UcropFileResolver {

    public static File getFileFromUri(Context context, Uri uri) throws Exception {
        if (uri == null) {
            return null;
        }
        String name = InspectionFiles.getFileName(uri, context);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File target = new File(context.getCacheDir(), name);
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
