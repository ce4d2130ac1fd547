/*
 * Handles the parent folder's metadata after Back is pressed in the download list. It copies the
 * parent's id, size and name, and the id and path of the parent's own parentReference, into a new
 * DriveItem marked as a folder. It then restarts listDownloadFolder with the token, result
 * callback and extension of the list that triggered Back, so the filter and callback carry over. A
 * JSON error is reported as a format error through the UploadView.
 */
package com.dravanex.checklist.onedrive;

import android.util.Log;

import com.android.volley.Response;

import app.resources.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

class ListParentResponseListener implements Response.Listener<JSONObject> {
    final ListBackListener listBackListener;

    ListParentResponseListener(ListBackListener l) {
        this.listBackListener = l;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            DriveItem item = new DriveItem();
            // Get the parent relevant data
            if (response.has("parentReference")) {
                JSONObject parent = response.getJSONObject("parentReference");
                if (parent.has("id")) {
                    item.parentId = parent.getString("id");
                }
                if (parent.has("path")) {
                    item.path = parent.getString("path");
                }
            }
            // The type is set directly because the response describes the parent of a listed
            // folder.
            item.type = "Folder";
            // getString and getLong throw if id, size or name is missing, leading to the
            // format-error report below.
            item.id = response.getString("id");
            item.size = response.getLong("size");
            item.name = response.getString("name");
            // Restart the listing with the given parent:
            this.listBackListener.listResponseListener.transfer.listDownloadFolder(this.listBackListener.listResponseListener.token, item,
                    this.listBackListener.listResponseListener.resultCallback, this.listBackListener.listResponseListener.extension);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("GotError", "" + e.getMessage());
            // The result callback is passed so the startDownload caller is told of the failure.
            this.listBackListener.listResponseListener.transfer.callback.onFailure(this.listBackListener.listResponseListener.transfer.context.getResources().getString(StringResources.onedrive_download_format_error) + ": " + e.getMessage(),
                    null, this.listBackListener.listResponseListener.resultCallback);
        }
    }
}
