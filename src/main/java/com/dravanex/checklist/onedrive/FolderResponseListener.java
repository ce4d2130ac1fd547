/*
 * Turns a Graph "children" listing into the folder-picker dialog used before uploads. onResponse
 * parses each element of "value" into a DriveItem and builds an AlertDialog titled with the
 * current path. It adds a Back button when the shown folder has a parent, and an OK button. Each
 * file or folder becomes an inflated row whose click goes to FolderItemClickListener. The
 * transfer, the shown folder and the selection callback are kept as fields so Back, OK and row
 * clicks can navigate or finish. A JSON error shows no dialog and reports through the transfer's
 * UploadView.
 */
package com.dravanex.checklist.onedrive;

import android.app.Dialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.ViewHelper;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FolderResponseListener implements Response.Listener<JSONObject> {
    /**
     * Supplies context, auth and the progress view, and starts the next listing when the user
     * navigates.
     */
    final OneDriveTransfer transfer;
    /**
     * Folder whose children are shown; null means the drive root.
     */
    final DriveItem folder;
    /**
     * Receives the chosen folder id or a navigation error, and is passed unchanged to every
     * further listing.
     */
    final OneDriveTransfer.FolderSelectCallback callback;

    FolderResponseListener(OneDriveTransfer t, DriveItem f, OneDriveTransfer.FolderSelectCallback cb) {
        this.transfer = t;
        this.folder = f;
        this.callback = cb;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Progress ends before parsing, so the progress view closes even when the JSON turns out
        // to be malformed.
        this.transfer.callback.onFinished();
        // show the received files
        final ArrayList<DriveItem> list = new ArrayList<>();
        try {
            // getJSONArray throws if "value" is missing, which sends control to the catch below
            // with no dialog shown.
            JSONArray files = response.getJSONArray("value");
            for (int i = 0; i < files.length(); i++) {
                DriveItem item = new DriveItem();
                JSONObject jsonItem = files.getJSONObject(i);
                item.name = jsonItem.getString("name");
                item.id = jsonItem.getString("id");
                // getString and getLong throw on a missing name, id or size, so one malformed
                // entry drops the whole listing.
                item.size = jsonItem.getLong("size");
                // A missing or unparsable timestamp is tolerated: lastModified stays null and the
                // item is still listed.
                try {
                    item.lastModified = Date.from(Instant.parse(jsonItem.getString("lastModifiedDateTime")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entries with neither a "file" nor a "folder" object keep a null type and are
                // skipped when rows are built.
                if (jsonItem.has("file")) {
                    item.type = "File";
                } else if (jsonItem.has("folder")) {
                    JSONObject folder = jsonItem.getJSONObject("folder");
                    item.type = "Folder";
                    // The row's subtitle uses childCount; 0 selects the empty-folder text.
                    item.childCount = folder.getInt("childCount");
                }
                // Get the parent relevant data
                if (jsonItem.has("parentReference")) {
                    JSONObject parent = jsonItem.getJSONObject("parentReference");
                    if (parent.has("path")) {
                        item.path = parent.getString("path");
                    }
                    if (parent.has("id")) {
                        item.parentId = parent.getString("id");
                    }
                }
                // Adding the item to list
                list.add(item);
            }
            // we have the page loaded - show the list:
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(this.transfer.context);

            String title = this.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_title);
            // For example, path "/drive/root:/Docs" and name "Reports" give "<title>
            // /drive/root:/Docs/Reports", and the replace below trims this to "<title>
            // /Docs/Reports". The root listing has no folder and shows only the base title.
            if (this.folder != null && this.folder.path != null) {
                title += " " + this.folder.path + "/" + this.folder.name;
            }
            builder.setTitle(title.replace("/drive/root:", ""));

            // Back is offered only when the shown folder carries a parentId; the first root
            // listing has no folder object, so it never shows Back.
            if (this.folder != null && this.folder.parentId != null) {
                builder.setNeutralButton(this.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_back),
                        new DialogBackListener(this));
            }
            // OK confirms the folder currently shown, not a tapped row; rows only navigate.
            builder.setPositiveButton(this.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_ok),
                    new FolderOkListener(this));

            // An empty listing still opens the dialog, with a message and no rows.
            if (list.size() <= 0) {
                builder.setMessage(StringResources.onedrive_file_folder_dialog_empty);
            }

            // Rows go into a vertical LinearLayout inside a ScrollView, so long listings scroll
            // within the dialog.
            ScrollView sv = new ScrollView(this.transfer.context);
            LinearLayout linearLayout = new LinearLayout(this.transfer.context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            sv.addView(linearLayout);
            builder.setView(sv);

            // The dialog is shown before the rows are built because each row's click listener
            // needs this Dialog to dismiss it; rows added afterwards still appear because the
            // layout is already attached.
            final Dialog dialog = builder.show();

            for (int i = 0; i < list.size(); i++) {
                DriveItem item = list.get(i);
                // Entries with a null type are skipped, so there can be fewer rows than listed
                // items.
                if (item.type != null) {
                    View itemView = LayoutInflater.from(this.transfer.context).inflate(LayoutIds.dialog_list_item_logo, null);
                    final ImageView logo = itemView.findViewById(ViewIds.logo);
                    final TextView title1 = itemView.findViewById(ViewIds.title);
                    final TextView text = itemView.findViewById(ViewIds.text);
                    final ImageView arrow = itemView.findViewById(ViewIds.arrow_right);

                    if (item.type.equals("File")) {
                        logo.setImageDrawable(this.transfer.context.getResources().getDrawable(DrawableIds.fa_file_text_o));
                        // Format the size of the file
                        String fileSize = Formatter.formatFileSize(this.transfer.context, item.size.longValue());
                        // File rows read "date time - size" and hide the arrow, since files cannot
                        // be opened in the picker.
                        text.setText(DateFormats.formatDate(item.lastModified) + " " + DateFormats.formatTime(item.lastModified) + " - " + fileSize);
                        arrow.setVisibility(View.GONE);
                    } else {
                        logo.setImageDrawable(this.transfer.context.getResources().getDrawable(DrawableIds.fa_folder_open_o));
                        // childCount is an Integer that stays null if never set. equals(0)
                        // compares with a boxed zero; a count of 3 gives "3 " followed by the
                        // count label.
                        if (item.childCount != null) {
                            if (item.childCount.equals(0)) {
                                text.setText(StringResources.onedrive_file_folder_dialog_list_item_empty_folder);
                            } else {
                                text.setText(item.childCount + " " + this.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_list_item_count_files));
                            }
                        }
                    }
                    title1.setText(item.name);
                    // Hides the subtitle when nothing was set, for example for a folder without
                    // childCount.
                    if (StringUtils.isBlank(text.getText().toString())) {
                        text.setVisibility(View.GONE);
                    }

                    ViewHelper.TouchFeedback.addDefaultFadeFeedback(itemView);
                    // Every row gets a FolderItemClickListener, but that listener acts only on
                    // folders.
                    itemView.setOnClickListener(new FolderItemClickListener(this, item, dialog));

                    linearLayout.addView(itemView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a message is passed; folder picking has no file path or result callback to
            // report.
            this.transfer.callback.onFailure(e.getMessage(), null, null);
        }
    }

}
