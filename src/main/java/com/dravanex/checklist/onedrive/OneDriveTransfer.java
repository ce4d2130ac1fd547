/*
 * Uploads to and downloads from the user's drive through Graph REST calls, using the listener
 * classes for the folder and file choosers. For uploads, startUpload resolves the remembered
 * upload folder and uploadToFolder shows the picker. On OK the choice is stored, the Uri is turned
 * into a File and an upload session is created for it. For downloads, startDownload resolves the
 * remembered download folder and listDownloadFolder shows the file list. downloadItem then
 * enqueues the file with DownloadManager, polls its progress on one worker thread and moves the
 * finished file into the inspection root directory. The UploadView field receives progress and
 * results for all of these, and the "loader" preferences keep the last folder ids between runs.
 */
package com.dravanex.checklist.onedrive;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.dravanex.checklist.helper.FileHelper.InspectionFiles;

import app.resources.StringResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveTransfer {

    /**
     * Used for resources, preferences, system services and dialogs; the listener classes read it
     * directly.
     */
    Context context;
    /**
     * Provides the sign-in check and the bearer token for every request.
     */
    AuthManager auth;
    /**
     * Shared progress and result sink. Several methods take a parameter also named callback (a
     * FolderSelectCallback or ResultCallback) that shadows this field, so the field is reached as
     * this.callback or OneDriveTransfer.this.callback.
     */
    UploadView callback;
    /**
     * Receiver for the one download currently tracked; downloadItem replaces it, and it is cleared
     * when it fires or when polling reports a failure.
     */
    BroadcastReceiver downloadReceiver = null;
    /**
     * A single thread: a second download's polling loop does not start until the previous loop has
     * ended.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Carries progress from the polling thread to the main thread, where the view may be updated.
     * Messages with what == 1 hold the percentage in arg1 and the DownloadManager status in arg2.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(),(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int progress = msg.arg1;
                callback.setProgress(progress);
                // A progress of 42 shows "<progress text>: 42 %".
                callback.setMessage(context.getResources().getString(StringResources.onedrive_download_progress) + ": " + progress + " %");
                int status = msg.arg2;
            }
            // Returning true marks every message as handled.
            return true;
        }
    }));

    public OneDriveTransfer(Context c, AuthManager a, UploadView cb) {
        context = c;
        callback = cb;
        auth = a;
    }

    /**
     * Result of the folder picker: a folder id (null for the root) or an error message.
     */
    interface FolderSelectCallback {
        void onFolderSelected(String folder);
        void onError(String message);
    }

    /**
     * Lists the children of folder, or of the root when folder or its id is null, and shows them
     * in the picker dialog built by FolderResponseListener.
     */
    void listFolder(FolderSelectCallback callback, DriveItem folder) {
        // Checked before any request, so no dialog opens while signed out; this error goes to the
        // picker callback, not the UploadView.
        if (!auth.isSignedIn()) {
            callback.onError(context.getResources().getString(StringResources.onedrive_file_folder_dialog_not_signed_in));
            return;
        }
        String url;
        if (folder != null && folder.id != null) {
            url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s/children", folder.id);
        } else {
            url = GraphClientFactory.baseUrl + "/v1.0/me/drive/root/children";
        }
        // this.callback is the UploadView field; the parameter callback is the picker's
        // FolderSelectCallback.
        this.callback.showProgress();
        GraphRequest.get(context, url, auth.getAccessToken(),
                new FolderResponseListener(this, folder, callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed listing reaches only the UploadView, with the raw error text;
                        // the picker callback is not called.
                        OneDriveTransfer.this.callback.onFailure(error.toString(), null, null);
                    }
                });
    }

    /**
     * Creates an upload session for the file in the given folder id, or "root" when it is null.
     * The session's uploadUrl goes to FileUploader, whose listener routes progress, success and
     * errors to the UploadView.
     */
    private void uploadFile(final File file, String folder) {
        final String fileName = file.getName();
        String folderId = "root";
        if (folder != null) {
            folderId = folder;
        }
        // The form items/{parent}:/{name}:/createUploadSession addresses the file by name under
        // its parent; Uri.encode escapes the name, so "a b.pdf" in root becomes
        // ".../items/root:/a%20b.pdf:/createUploadSession".
        final String url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s:/%s:/createUploadSession",
                folderId, Uri.encode(fileName));
        // JSONObject.quote wraps and escapes the name so the body stays valid JSON;
        // conflictBehavior "replace" overwrites a file with the same name.
        String data = String.format("{ \"item\": { \"@odata.type\": \"microsoft.graph.driveItemUploadableProperties\", \"@microsoft.graph.conflictBehavior\": \"replace\", \"name\": %s } }",
                JSONObject.quote(fileName));
        GraphRequest.post(context, url, data, auth.getAccessToken(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The session endpoint returned by the service; this local url shadows the
                    // outer one.
                    String url = response.getString("uploadUrl");
                    FileUploader uploader = new FileUploader(file, auth.getAccessToken(), url);
                    uploader.setListener(new FileUploader.UploadListener() {
                        @Override
                        public void onUploaded(String result) {
                            callback.onSuccess(context.getResources().getString(StringResources.onedrive_upload_success) + ": " + fileName, file.getPath(), null);
                        }

                        @Override
                        public void onError(String error) {
                            callback.onFailure(error, file.getPath(), null);
                        }

                        @Override
                        public void onProgress(int value, int max, String message) {
                            callback.setProgress(value);
                            // The value is shown as a percent, so 50 gives "<upload text>: 50%".
                            callback.setMessage(context.getResources().getString(StringResources.onedrive_upload_progress) + ": " + value + "%");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without uploadUrl is reported as a session failure with the local
                    // file path.
                    callback.onFailure(context.getResources().getString(StringResources.onedrive_upload_session_get_fail) + ": " + e.getMessage(), file.getPath(), null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(context.getResources().getString(StringResources.onedrive_upload_session_create_fail) + ": " + error.getMessage(), file.getPath(), null);
            }
        });
    }

    /**
     * Opens the picker at folder (at the root when null). The folder confirmed with OK is
     * remembered as UPLOADER_FOLDER, and the upload then continues on a new thread.
     */
    private void uploadToFolder(final Uri uri, DriveItem folder) {
        this.listFolder(new FolderSelectCallback() {
            @Override
            public void onFolderSelected(String folderId) {
                // Stored before uploading, so the next startUpload opens the picker at this folder
                // even if this upload fails.
                context.getSharedPreferences("loader", Context.MODE_PRIVATE).edit().putString("UPLOADER_FOLDER", folderId).apply();
                callback.showProgress();
                // Turning the Uri into a File and starting the session request run on a new
                // thread, away from the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = OneDriveFiles.uriToFile(context, uri);
                        uploadFile(file, folderId);
                    }
                }).start();
            }

            @Override
            public void onError(String message) {
                callback.onFailure(context.getResources().getString(StringResources.onedrive_file_folder_dialog_error) + ": " + message, null, null);
            }
        }, folder);
    }

    /**
     * Entry point for uploads: it opens the picker at the last chosen upload folder when one is
     * remembered and still readable, otherwise at the root.
     */
    public void startUpload(final Uri uri) {
        // Last folder confirmed in the picker, or null before the first upload.
        String folderId = context.getSharedPreferences("loader", Context.MODE_PRIVATE).getString("UPLOADER_FOLDER", null);
        if (folderId != null) {
            // The folder's own metadata is fetched so the picker can open there with a path title
            // and, if it has a parent, a Back button.
            String url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s", folderId);
            GraphRequest.get(context, url, auth.getAccessToken(),
                    new Response.Listener<JSONObject>() {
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
                                // Built the same way as in ParentResponseListener: the response is
                                // treated as a folder.
                                item.type = "Folder";
                                item.id = response.getString("id");
                                item.size = response.getLong("size");
                                item.name = response.getString("name");
                                uploadToFolder(uri, item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("GotError", "" + e.getMessage());
                                // A parse error, like a network error below, falls back to the
                                // root picker instead of failing the upload.
                                uploadToFolder(uri, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("GotError", "" + error.getMessage());
                            uploadToFolder(uri, null);
                        }
                    });

        } else {
            uploadToFolder(uri, null);
        }
    }

    /**
     * Entry point for downloads: extension filters which files may be downloaded (null allows
     * all), and callback receives the final result.
     */
    public void startDownload(ResultCallback callback, String extension) {
        // DOWNLOADER_FOLDER holds the parent id of the last downloaded file, written by
        // downloadItem.
        String folderId = context.getSharedPreferences("loader", Context.MODE_PRIVATE).getString("DOWNLOADER_FOLDER", null);
        if (folderId != null) {
            // Captured for the anonymous listeners below.
            final ResultCallback finalCallback = callback;
            final String finalExtension = extension;
            String url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s", folderId);
            GraphRequest.get(context, url, auth.getAccessToken(),
                    new Response.Listener<JSONObject>() {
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
                                item.id = response.getString("id");
                                item.size = response.getLong("size");
                                item.name = response.getString("name");
                                // The token is read here once and then reused by every listing and
                                // download started from the resulting dialog.
                                listDownloadFolder(auth.getAccessToken(), item, finalCallback, finalExtension);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("GotError", "" + e.getMessage());
                                // Unreadable metadata falls back to listing the root.
                                listDownloadFolder(auth.getAccessToken(), null, finalCallback, finalExtension);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("GotError", "" + error.getMessage());
                            // A failed request, for example for a deleted folder, also falls back
                            // to the root listing.
                            listDownloadFolder(auth.getAccessToken(), null, finalCallback, finalExtension);
                        }
                    });
        } else {
            listDownloadFolder(auth.getAccessToken(), null, callback, extension);
        }
    }

    /**
     * Lists the children of folder, or of the root when folder or its id is null, in the download
     * dialog built by ListResponseListener, carrying token, result callback and extension along.
     */
    void listDownloadFolder(String token, DriveItem folder, ResultCallback callback, String extension) {
        String url;
        if (folder != null && folder.id != null) {
            url = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s/children", folder.id);
        } else {
            url = GraphClientFactory.baseUrl + "/v1.0/me/drive/root/children";
        }
        this.callback.showProgress();
        GraphRequest.get(context, url, token,
                new ListResponseListener(this, extension, folder, token, callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An authentication failure is reported as the bare text
                        // "AuthFailureError"; other errors get a localized prefix plus the error
                        // text. Both pass the result callback.
                        if (error instanceof AuthFailureError) {
                            OneDriveTransfer.this.callback.onFailure("AuthFailureError", null, callback);
                        } else {
                            OneDriveTransfer.this.callback.onFailure(OneDriveTransfer.this.context.getResources().getString(StringResources.onedrive_file_folder_dialog_get_fail) + ": " + error.toString(), null, callback);
                        }
                    }
                });
    }

    /**
     * Copies inputPath to outputPath in 4 KiB chunks, then deletes the input. It returns whether
     * that delete succeeded, so true means the copy finished and the original is gone.
     */
    private boolean moveFile(String inputPath, String outputPath) throws Exception {
        Log.d("log_tag", "Move file from " + inputPath + " to " + outputPath);
        File f = new File(outputPath);
        // Any existing target is removed first.
        if (f.exists()) {
            f.delete();
        }
        InputStream in = new FileInputStream(inputPath);
        // The nested finally blocks close both streams even when a read or write throws; the
        // exception still reaches the caller.
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buffer = new byte[4 * 1024];
                int read;
                // read returns -1 at the end of the stream; only the bytes actually read are
                // written.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        f = new File(inputPath);
        // delete the original file
        return f.delete();
    }

    /**
     * Starts downloading a file item or lists a folder item again. The file goes to public
     * Downloads through DownloadManager and is moved into the inspection root when the completion
     * broadcast arrives.
     */
    void downloadItem(DriveItem item, String token, ResultCallback callback, String extension) {
        // Check if the file has a name
        if (item.name == null) {
            // The result callback is passed so the caller of startDownload learns of the nameless
            // item.
            this.callback.onFailure(context.getResources().getString(StringResources.onedrive_download_file_no_name), null, callback);
            return;
        }
        // If the item is not a file and has an id, list its contents instead
        if (!item.type.equals("File") && item.id != null) {
            listDownloadFolder(token, item, callback, extension);
            return;
        }
        this.callback.showProgress();
        // Remember the download folder
        if (item.parentId != null) {
            // The file's parent is remembered, so the next startDownload opens the folder the file
            // came from.
            context.getSharedPreferences("loader", Context.MODE_PRIVATE).edit().putString("DOWNLOADER_FOLDER", item.parentId).apply();
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The content endpoint of the item returns the file bytes.
        String downloadUrl = String.format(GraphClientFactory.baseUrl + "/v1.0/me/drive/items/%s/content", item.id);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi or mobile data is allowed, but not while roaming; the file first lands in the
        // public Downloads directory under item.name.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(context.getResources().getString(StringResources.onedrive_download_manager_title) + " " + item.name)
                .setDescription(context.getResources().getString(StringResources.onedrive_download_manager_message))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        item.name);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // DownloadManager makes the request itself, so the bearer token is passed as a header.
        request.addRequestHeader("Authorization", "Bearer " + token);

        // downloadId links this download to the completion broadcast and to the progress queries.
        final long downloadId = downloadManager.enqueue(request);
        Log.d("log_tag", "Destination: " + item.name);

        // Remove the previous download receiver if it exists
        if(downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                // Broadcasts for other download ids are ignored; -1 stands for an absent extra.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == reference) {
                    // The receiver unregisters itself, but clears the field only if it still
                    // points to this receiver, since a newer download may have replaced it.
                    context.unregisterReceiver(this);
                    if (downloadReceiver == this) {
                        downloadReceiver = null;
                    }
                    // Turns the DownloadManager Uri of the finished file into a filesystem path
                    // for moveFile.
                    String file = OneDriveFiles.getPathFromUri(ctxt, downloadManager.getUriForDownloadedFile(downloadId));
                    // The target keeps the file name inside the inspection root directory.
                    String newFile = (new File(InspectionFiles.getRootDir(), item.name)).getPath();
                    try {
                        // True leads to onSuccess with the new path; false (original not deleted)
                        // or an exception leads to onFailure with the downloaded path.
                        if (moveFile(file, newFile)) {
                            OneDriveTransfer.this.callback.onSuccess(null, newFile, callback);
                        } else {
                            OneDriveTransfer.this.callback.onFailure(context.getResources().getString(StringResources.onedrive_download_move_fail), file, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        OneDriveTransfer.this.callback.onFailure(context.getResources().getString(StringResources.onedrive_download_move_fail) + ": " + e.getMessage(), file, callback);
                    }
                }
            }
        };
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        final BroadcastReceiver receiver = downloadReceiver;

        // Polling runs on the executor so the query loop stays off the main thread; the view is
        // updated only through handler.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isFinished = false;
                int progress = 0;
                // Queries the download again and again until it fails, succeeds or can no longer
                // be found.
                while(!isFinished) {
                    Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch(status) {
                            case DownloadManager.STATUS_FAILED:
                                // Remove the receiver as downloading failed
                                String file = OneDriveFiles.getPathFromUri(context, downloadManager.getUriForDownloadedFile(downloadId));
                                // COLUMN_REASON is DownloadManager's numeric reason code, appended
                                // to the error text.
                                final String message = context.getResources().getString(StringResources.onedrive_download_error) + ": " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                                isFinished = true;
                                // The failure is reported on the main thread. The receiver is
                                // unregistered only if no newer download has replaced it, which is
                                // checked against the local copy receiver.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OneDriveTransfer.this.callback.onFailure(message, file, callback);
                                        if (downloadReceiver == receiver) {
                                            context.unregisterReceiver(receiver);
                                            downloadReceiver = null;
                                        }
                                    }
                                });
                                break;
                            // Paused or pending downloads keep the last progress value.
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                if (total > 0) {
                                    long downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    // For 3,000,000 of 12,000,000 bytes this gives 300,000,000 /
                                    // 12,000,000 = 25; multiplying in long before dividing keeps
                                    // integer division from giving 0. A non-positive total keeps
                                    // the previous value.
                                    progress = (int) ((downloaded * 100L) / total);
                                }
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isFinished = true;
                                // Success forces 100; the move and the final result come from the
                                // broadcast receiver, not from here.
                                progress = 100;
                                break;
                        }
                        // A progress message is sent after every query, including the final one.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = progress;
                        msg.arg2 = status;
                        handler.sendMessage(msg);
                    } else {
                        // The download was removed, so there is nothing left to poll.
                        isFinished = true;
                    }
                    // Each pass closes its own cursor before querying again.
                    c.close();
                }
            }
        });
    }
}
