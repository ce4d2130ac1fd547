/*
 * Turns the parent folder's metadata, fetched after Back in the folder picker, into a DriveItem
 * marked as a folder. It takes the folder's id, size and name, plus the id and path of its own
 * parentReference, and lists it again through listFolder with the same selection callback. JSON
 * errors go to that callback's onError.
 */
package com.dravanex.checklist.onedrive;

import android.util.Log;

import com.android.volley.Response;

import app.resources.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

class ParentResponseListener implements Response.Listener<JSONObject> {
    final DialogBackListener dialogBackListener;

    ParentResponseListener(DialogBackListener l) {
        this.dialogBackListener = l;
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
            item.type = "Folder";
            // getString and getLong throw when id, size or name is missing, which leads to the
            // navigation error below.
            item.id = response.getString("id");
            item.size = response.getLong("size");
            item.name = response.getString("name");
            // Restart the listing with the given parent:
            this.dialogBackListener.folderResponseListener.transfer.listFolder(this.dialogBackListener.folderResponseListener.callback, item);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("GotError", "" + e.getMessage());
            this.dialogBackListener.folderResponseListener.callback.onError(this.dialogBackListener.folderResponseListener.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_navigation_json_error) + ": " + e.getMessage());
        }
    }
}
