/*
 * Builds the file-download browser from a Graph "children" listing. Each element of "value"
 * becomes a DriveItem. Files whose names do not end with the wanted extension are marked
 * unsupported and drawn half transparent. The AlertDialog shows the current path, a Back button
 * when the folder has a parent, and one row per file or folder; clicks go to
 * FileItemClickListener, which downloads files or opens folders. Token, extension and result
 * callback are kept here so every later listing and the final download reuse them.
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

class ListResponseListener implements Response.Listener<JSONObject> {
    final OneDriveTransfer transfer;
    /**
     * Access token captured when the first listing started; reused for every later listing and
     * download instead of asking auth again.
     */
    final String token;
    final DriveItem folder;
    /**
     * Required file-name suffix; null marks every file as supported.
     */
    final String extension;
    /**
     * Passed through to the UploadView's onSuccess and onFailure so the startDownload caller
     * receives the outcome.
     */
    final ResultCallback resultCallback;

    /**
     * The parameter order (transfer, extension, folder, token, callback) differs from
     * listDownloadFolder's (token, folder, callback, extension).
     */
    ListResponseListener(OneDriveTransfer t, String e, DriveItem f, String tk, ResultCallback cb) {
        transfer = t;
        extension = e;
        folder = f;
        token = tk;
        resultCallback = cb;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Progress ends before parsing, so it closes even when the listing cannot be read.
        this.transfer.callback.onFinished();
        // show the received files
        final ArrayList<DriveItem> list = new ArrayList<>();
        try {
            // A missing "value" array jumps to the catch, which reports a list-format error.
            JSONArray files = response.getJSONArray("value");
            for (int i = 0; i < files.length(); i++) {
                DriveItem item = new DriveItem();
                JSONObject jsonItem = files.getJSONObject(i);
                item.name = jsonItem.getString("name");
                item.id = jsonItem.getString("id");
                // A missing name, id or size throws and discards the whole listing.
                item.size = jsonItem.getLong("size");
                // A bad or missing timestamp only leaves lastModified null; the item is still
                // listed.
                try {
                    item.lastModified = Date.from(Instant.parse(jsonItem.getString("lastModifiedDateTime")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonItem.has("file")) {
                    item.type = "File";
                    // endsWith is case-sensitive. With extension ".pdf", "report.pdf" is
                    // supported, while "report.PDF" and "notes.txt" are marked unsupported.
                    // Folders are never marked, so navigation stays possible.
                    if (this.extension != null && !item.name.endsWith(this.extension)) {
                        item.unsupported = true;
                    }
                } else if (jsonItem.has("folder")) {
                    JSONObject folder = jsonItem.getJSONObject("folder");
                    item.type = "Folder";
                    // The folder row's subtitle uses childCount; 0 selects the empty-folder text.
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
            // For example, path "/drive/root:/Docs" and name "Reports" give a title ending in
            // "/drive/root:/Docs/Reports", trimmed below to "/Docs/Reports".
            if (this.folder != null && this.folder.path != null) {
                title += " " + this.folder.path + "/" + this.folder.name;
            }
            builder.setTitle(title.replace("/drive/root:", ""));

            // Back appears only for a folder with a parentId; the root listing started with a null
            // folder never has it.
            if (this.folder != null && this.folder.parentId != null) {
                builder.setNeutralButton(this.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_back),
                        new ListBackListener(this));
            }
            // There is no OK button here; a download starts only from a row click.
            if (list.size() <= 0) {
                builder.setMessage(StringResources.onedrive_file_folder_dialog_empty);
            }

            ScrollView sv = new ScrollView(this.transfer.context);
            LinearLayout linearLayout = new LinearLayout(this.transfer.context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            sv.addView(linearLayout);
            builder.setView(sv);

            // The dialog is shown first because every row's click listener needs this Dialog to
            // dismiss it.
            final Dialog dialog = builder.show();

            for (int i = 0; i < list.size(); i++) {
                DriveItem item = list.get(i);
                // Entries that are neither file nor folder get no row.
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
                        text.setText(DateFormats.formatDate(item.lastModified) + " " + DateFormats.formatTime(item.lastModified) + " - " + fileSize);
                        arrow.setVisibility(View.GONE);
                        // Unsupported files stay clickable but are faded; FileItemClickListener
                        // answers them with a toast instead of a download.
                        if (item.unsupported) {
                            itemView.setAlpha(0.5f);
                        }
                    } else {
                        logo.setImageDrawable(this.transfer.context.getResources().getDrawable(DrawableIds.fa_folder_open_o));
                        if (item.childCount != null) {
                            if (item.childCount.equals(0)) {
                                // Folder subtitle: an empty-folder text for 0, otherwise "<count>
                                // " plus the count label.
                                text.setText(StringResources.onedrive_file_folder_dialog_list_item_empty_folder);
                            } else {
                                text.setText(item.childCount + " " + this.transfer.context.getResources().getString(StringResources.onedrive_file_folder_dialog_list_item_count_files));
                            }
                        }
                    }
                    title1.setText(item.name);
                    // Hides the subtitle when it stayed empty, such as for a folder without
                    // childCount.
                    if (StringUtils.isBlank(text.getText().toString())) {
                        text.setVisibility(View.GONE);
                    }

                    ViewHelper.TouchFeedback.addDefaultFadeFeedback(itemView);
                    // Every row shares the same dialog so its click can dismiss it before the
                    // download or the next listing.
                    itemView.setOnClickListener(new FileItemClickListener(this, item, dialog));

                    linearLayout.addView(itemView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The result callback is passed so the caller of startDownload is told that the
            // listing failed.
            this.transfer.callback.onFailure(this.transfer.context.getResources().getString(StringResources.onedrive_download_list_files_format_error) + ": " + e.getMessage(),
                    null, this.resultCallback);
        }
    }
}
