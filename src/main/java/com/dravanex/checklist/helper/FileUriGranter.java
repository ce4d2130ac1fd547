/*
 * Turns a file into a FileProvider content URI, grants read permission on it to each activity
 * package that resolves the share intent, and returns the URI for the caller to attach.
 */
package com.dravanex.checklist.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileUriGranter {
    // Grants read access on the file's content URI to every app that can handle the intent
    public static Uri grantFileUriPermissions(Context context, File file, Intent ShareIntent) {
    	// The authority is the application package name plus .provider; it must match a declared
    	// FileProvider whose paths contain the file, or getUriForFile throws.
    	Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    	// setFlags replaces any flags already on the intent rather than adding to them.
    	ShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

  	  	List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(ShareIntent, PackageManager.MATCH_DEFAULT_ONLY);
  	  	for (ResolveInfo resolveInfo : resInfoList) {
  	  		String packageName = resolveInfo.activityInfo.packageName;
  	  		context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
  	  	}
    	return contentUri;
    }
}
