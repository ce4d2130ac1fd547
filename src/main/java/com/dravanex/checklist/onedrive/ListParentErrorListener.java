/*
 * Reports a failed parent-folder request from the download list's Back button to the transfer's
 * UploadView. The message is prefixed with a download error text, and the list's result callback
 * is passed so the caller of startDownload learns of the failure.
 */
package com.dravanex.checklist.onedrive;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.resources.StringResources;

class ListParentErrorListener implements Response.ErrorListener {
    final ListBackListener listBackListener;

    ListParentErrorListener(ListBackListener l) {
        this.listBackListener = l;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Concatenating with "" turns a null message into the text "null", so logging always
        // receives a string.
        Log.e("GotError", "" + error.getMessage());
        this.listBackListener.listResponseListener.transfer.callback.onFailure(this.listBackListener.listResponseListener.transfer.context.getResources().getString(StringResources.onedrive_download_error) + ": " +
                error.getMessage(), null, this.listBackListener.listResponseListener.resultCallback);
    }
}
