/*
 * Reports a failed parent-folder request from the picker's Back button to the folder-selection
 * callback, not to the UploadView, prefixed with a navigation error text.
 */
package com.dravanex.checklist.onedrive;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.resources.StringResources;

class ParentErrorListener implements Response.ErrorListener {
    final DialogBackListener dialogBackListener;

    ParentErrorListener(DialogBackListener l) {
        dialogBackListener = l;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Concatenating with "" turns a null message into "null", so logging always receives a
        // string.
        Log.e("GotError", "" + error.getMessage());
        this.dialogBackListener.folderResponseListener.callback.onError(this.dialogBackListener.folderResponseListener.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_navigation_error) + ": " + error.getMessage());
    }
}
