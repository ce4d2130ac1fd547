/*
 * Extracts a zip archive into a target directory on an AsyncTask and reports the outcome to a
 * TaskCallback, with an optional horizontal progress dialog. onPreExecute builds the dialog and a
 * Configurable listener. doInBackground reports percentages through that listener, and they reach
 * onProgressUpdate on the UI thread via publishProgress. When cancelable, the back key opens a
 * confirmation dialog: while it is open the listener's setLimit and setLabel spin on the worker
 * thread, and a confirmed cancel makes isEnabled true so the entry loop returns "Cancelled".
 * doInBackground returns the archive File on success or an error String, which onPostExecute turns
 * into a commit plus onResult, or into a toast and reportCancelled.
 */
package com.dravanex.checklist.helper.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.FileHelper;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<Void, Object, Object> {

    /**
     * Supplies dialogs, resources, database paths and the inspection database used while
     * unzipping.
     */
    private BaseActivity activity;
    private Logger logger;
    //true if background-processing was cancelled
    private volatile boolean cancelRequested = false;
    /**
     * Opened twice in doInBackground: once as a ZipFile to count entries, then streamed with
     * ZipInputStream.
     */
    private File zipFile;
    /**
     * Every extracted path except the database entry must resolve inside this directory, or
     * extraction stops with an error.
     */
    private File targetDir;
    /**
     * Created in onPreExecute, so it is null until then; doInBackground checks for null before
     * each use.
     */
    private Configurable progressListener;
    /** If cancelable, the back key offers to cancel the unzipping */
    private boolean cancelable = false;
    /**
     * Random per instance; exposed through the listener's getId and passed to doAfterCommit.
     */
    private UUID taskId;
    /**
     * Null when the eight-argument constructor is told not to show it, and again after
     * hideDialogs; each UI method checks for null first.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null only while the confirmation dialog is open, which blocks a second one from opening.
     */
    private AlertDialog cancelDialog;
    private final TaskCallback callback;
    /**
     * Volatile because the UI thread writes it and the worker thread polls it in the listener's
     * wait loops.
     */
    private volatile boolean dialogShowing = false;
    /**
     * Set before every return of doInBackground; once true, the key listener ignores further back
     * presses.
     */
    private boolean finished = false;
    /**
     * The listener's setEnabled can change this during the run, which affects prefixing of later
     * entries and the folder swap at the end.
     */
    private boolean newMode = false;
    /**
     * Defaults to true; only the seven- and eight-argument constructors change it.
     */
    private boolean notifyOnUnzip = true;

    /**
     * Always creates the progress dialog.
     */
    public UnzipTask(final File zipFile, File targetDir, BaseActivity activity, TaskCallback callback, boolean cancelable, boolean newMode, boolean notifyOnUnzip) {
        super();
        this.zipFile = zipFile;
        this.notifyOnUnzip = notifyOnUnzip;
        this.newMode = newMode;
        this.targetDir = targetDir;
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        this.activity.getPackageName();
        this.callback = callback;
        this.cancelable = cancelable;
        taskId = UUID.randomUUID();
    }

    /**
     * Leaves notifyOnUnzip at its default of true and always creates the progress dialog.
     */
    public UnzipTask(File zipFile, File targetDir, BaseActivity activity, TaskCallback callback, boolean cancelable, boolean newMode) {
        super();
        this.zipFile = zipFile;
        this.newMode = newMode;
        this.targetDir = targetDir;
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        this.activity.getPackageName();
        this.callback = callback;
        this.cancelable = cancelable;
        taskId = UUID.randomUUID();
    }

    /**
     * The only constructor that can run without a progress dialog, in which case no percentages
     * are shown.
     */
    public UnzipTask(File zipFile, File targetDir, BaseActivity activity, TaskCallback callback, boolean cancelable, boolean newMode, boolean notifyOnUnzip, boolean showProgressDialog) {
        super();
        this.zipFile = zipFile;
        this.notifyOnUnzip = notifyOnUnzip;
        this.newMode = newMode;
        this.targetDir = targetDir;
        this.activity = activity;
        if(showProgressDialog) {
            progressDialog = new ProgressDialog(this.activity);
        }
        this.activity.getPackageName();
        this.callback = callback;
        this.cancelable = cancelable;
        taskId = UUID.randomUUID();
    }

    @Override
    protected void onPostExecute(final Object result) {
        getLogger().logDebug("onPostExecute: " + result);
        // Mirrors onPreExecute, which sets the keep-screen-on flag only when a progress dialog
        // exists.
        if(progressDialog != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        finished = true;
        hideDialogs();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results are handled only if the user did not confirm a cancel on a cancelable
                // task; otherwise control falls through to reportCancelled.
                if(!isCancelRequested() || !cancelable) {
                    // A File result is the success case, since doInBackground returns the archive
                    // File only after a clean run.
                    if(result != null && result instanceof File) {
                        if (callback != null) {
                            getLogger().logDebug("AsyncTaskActions onPostExecute " + result);
                            if(progressDialog != null) {
                                FileTransactionHelper.doAfterCommit(KeyValuePair.Type.UNZIP, activity, getTaskId(), progressListener, 0, 100, true, null);
                            } else {
                                FileTransactionHelper.doAfterCommit(KeyValuePair.Type.UNZIP, activity, getTaskId(), progressListener, 0, 0, false, null);
                            }
                            callback.onResult(result);
                        }
                        // Success returns here, so reportCancelled below is reached only for
                        // String results, null results or a confirmed cancel.
                        return;
                    } else if (result != null) {
                        // Error strings include exception texts, the "Cancelled" marker and the
                        // no-elements message from newMode.
                        if(result instanceof String) {
                            getLogger().logImportExportError("onPostExecute", (String) result);
                            Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.unzip_fehler) + " - " + result, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        getLogger().logImportExportError("onPostExecute", "Result is NULL of: " + zipFile.getPath());
                        Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.unzip_fehler), Toast.LENGTH_LONG).show();
                    }
                }
                reportCancelled();
            }
        });
    }

    @Override
    protected void onPreExecute() {
        // Must run before doInBackground, because the listener it creates is what the worker uses
        // for progress and cancel checks.
        if (progressDialog != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            progressDialog.setMessage(activity.getResources().getString(StringResources.entpacken_fortschritt));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            // The back key does not dismiss the dialog itself; the key listener below decides what
            // happens.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the key, so a non-cancelable task ignores back
                    // entirely.
                    if (!cancelable) {
                        getLogger().logDebug("Asynctask is NOT cancelable!");
                        return true; // Consume the event
                    }
                    if (isCancelled() || isCancelRequested() || isFinished() || cancelDialog != null) {
                        getLogger().logDebug("Asynctask is already cancelling!");
                        return true; // Consume the event
                    }

                    getLogger().logDebug("Pressed keycode: " + keyCode + " - " + event.getAction());

                    // Reacting only on ACTION_UP keeps one press, which delivers both down and up
                    // events, from opening two dialogs.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        getLogger().logDebug("Pressed back");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(StringResources.cancel);
                        builder.setMessage(StringResources.cancel_progress);
                        builder.setPositiveButton(StringResources.vorgang_abbrechen, new DialogInterface.OnClickListener() {
                            /** called when the user cancels the processing */
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Shows the undo message, then sends -1, which onProgressUpdate
                                // turns into an indeterminate spinner.
                                publishProgress(activity.getResources().getString(StringResources.aenderungen_rueckgaengig_machen));
                                publishProgress(-1);
                                cancelDialog = null;
                                // cancelRequested is set before dialogShowing is cleared, so the
                                // worker leaving its wait loop already sees the cancel and drops
                                // the update.
                                cancelRequested = true;
                                dialogShowing = false;
                            }
                        });
                        builder.setNegativeButton(StringResources.fortfahren, new DialogInterface.OnClickListener() {
                            /** called when the user continues the processing */
                            public void onClick(final DialogInterface dialog, final int id) {
                                cancelDialog = null;
                                // Continuing clears the request, so the waiting worker goes on
                                // publishing progress.
                                cancelRequested = false;
                                dialogShowing = false;
                            }
                        });
                        // Closing the dialog without a button releases the waiting worker and
                        // leaves cancelRequested unchanged.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelDialog = null;
                                dialogShowing = false;
                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelDialog = null;
                                dialogShowing = false;
                            }
                        });
                        if (isCancelled() || isCancelRequested() || isFinished() || cancelDialog != null) {
                            getLogger().logDebug("Asynctask is already cancelling!");
                            return true; // Consume the event
                        }
                        // show() returns the displayed dialog, which is kept so the guards above
                        // and hideDialogs can see it.
                        cancelDialog = builder.show();
                        // makes the background work wait while the user interacts with the dialog
                        dialogShowing = true;
                    }
                    // Unhandled keys and ACTION_DOWN events are not consumed.
                    return false;
                }
            });
        }

        // Its methods are called from the worker thread; setLimit and setLabel become
        // publishProgress calls.
        progressListener = new Configurable() {

            @Override
            public void setLimit(Integer value) {
                if(cancelable) {
                    // Blocks the worker while the confirmation dialog is open, so no entry is
                    // extracted until the user decides.
                    while(dialogShowing) {
                        // busy-wait for the user's decision
                    }
                    // After a confirmed cancel, further progress is dropped so the spinner and
                    // undo message stay visible.
                    if(cancelRequested) {
                        return;
                    }
                }
                publishProgress(value);
            }

            @Override
            public void setLabel(String title) {
                if(cancelable) {
                    while(dialogShowing) {
                        // busy-wait for the user's decision
                    }
                    if(cancelRequested) {
                        return;
                    }
                }
                publishProgress(title);
            }

            @Override
            public void setText(String text) {
                // Only logs; text is not shown.
                getLogger().logDebug("Do nothing in SetTitle " + text);
            }

            @Override
            public UUID getId() {
                return taskId;
            }

            @Override
            public void setTextWithLength(String text, int length) {
                try {
                    // The length is passed as the Toast duration; any failure to show it is
                    // ignored.
                    Toast toast = Toast.makeText(activity, text, length);
                    toast.show();
                } catch(Exception e) {

                }
            }

            @Override
            public boolean isEnabled() {
                // Used as a cancel flag: true when the AsyncTask was cancelled or the user
                // confirmed cancelling, and polled once per zip entry.
                return UnzipTask.this.isCancelled() || isCancelRequested();
            }

            @Override
            public void setEnabled(boolean value) {
                // Repurposed to switch newMode instead of an enabled state.
                newMode = value;
            }

        };
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        super.onProgressUpdate(values);

        // Without a progress dialog, nothing is shown for progress or labels.
        if(progressDialog == null) {
            return;
        }

        if(values != null) {
            // Only the first value is used: an Integer sets the bar, a String replaces the
            // message.
            if(values[0] instanceof Integer) {
                Integer value = (Integer)values[0];
                if(progressDialog != null) {
                    try {
                        // A negative value, as sent by the cancel button, switches to an
                        // indeterminate spinner; a later non-negative value restores the
                        // horizontal bar.
                        if (value < 0) {
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(true);
                        } else {
                            if (progressDialog.isIndeterminate()) {
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            }
                            // Avoids redundant redraws when the percentage has not changed.
                            if (!IntegerUtils.valuesEqual(progressDialog.getProgress(), value)) {
                                progressDialog.setProgress(value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(values[0] instanceof String) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(progressDialog != null) {
                            try {
                                progressDialog.setMessage((String) values[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the logger lazily on first use from either thread.
     */
    public Logger getLogger() {
        if(logger == null) {
            logger = new Logger(UnzipTask.class.getName());
        }
        return logger;
    }

    /**
     * Is true when the user cancels the work
     */
    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public boolean isFinished() {
        return finished;
    }

    public UUID getTaskId() {
        return taskId;
    }

    /**
     * Dismisses both dialogs; failures are logged only if the activity still exists, since
     * dismissing after destruction can throw.
     */
    public void hideDialogs() {
        if (cancelDialog != null) {
            try {
                cancelDialog.dismiss();
            } catch (Exception e) {
                if(!activity.isDestroyed()) {
                    getLogger().logShouldNeverHappen("HideDialog SureCancelDialog ", e);
                }
            }
            cancelDialog = null;
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                if(!activity.isDestroyed()) {
                    getLogger().logShouldNeverHappen("HideDialog ProgressDialog ", e);
                }
            }
        }
        // Nulled unconditionally so later progress updates return early.
        progressDialog = null;
    }

    /**
     * Unzips the file in the background
     */
    @Override
    public Object doInBackground(final Void... params) {
        // Holds an exception text from extraction; if set it is returned instead of the File, and
        // a later error overwrites an earlier one.
        Object errorText = null;

        // When the confirmation dialog is open, this first call already waits for the user's
        // decision.
        if(progressListener != null) {
            progressListener.setLimit(0);
        }

        ZipInputStream zipInp = null;

        int BUFFER = 8192;

        byte data[] = new byte[BUFFER];

        // The thread is renamed only when the app instance reports isUpdated(), for diagnostics.
        if(CheckListApp.getInstanceOrFail().isUpdated()) {
            Thread.currentThread().setName("UnzipAsyncTask - " + zipFile + " - Started " + DateFormats.getFileTimestampFormat().format(new Date()));
        }

        // Counts all entries, folders included, as the percentage denominator; an archive with no
        // entries never enters the loop, so no division by zero happens.
        int noOfFiles = 0;

        try {
            // try-with-resources closes the ZipFile right after counting; an unreadable archive
            // returns an error string before any file is written.
            try (ZipFile zipFile = new ZipFile(this.zipFile)) {
                noOfFiles = zipFile.size();
            }
        } catch (IOException e) {
            e.printStackTrace();
            finished = true;
            return "IOException for " + zipFile.getPath() + " - " + e.toString();
        }

        try
        {
            zipInp =
                    new ZipInputStream(
                            new BufferedInputStream(
                                    new FileInputStream(zipFile), BUFFER));
        } catch (FileNotFoundException e) {
            try {
                zipInp.close();
            } catch(Exception e2) {

            }
            e.printStackTrace();
            finished = true;
            return "Cannot create ZipInputStream from Zip-File " + zipFile.getPath() + " - " + e.toString();
        }


        try
        {
            if(CheckListApp.getInstanceOrFail().isUpdated()) {
                getLogger().logDebug("Unzip Target: " + targetDir.getPath());
            }
            int noOfFilesCounter = 0;

            // Do unzip ...
            for (ZipEntry zipEntry = zipInp.getNextEntry(); zipEntry != null; zipEntry = zipInp.getNextEntry()) {
                // Cancel is checked before each entry; this path closes the stream itself and
                // returns without the close further down.
                if(progressListener != null && progressListener.isEnabled()) {
                    try {
                        zipInp.close();
                    } catch(Exception e) {
                        //nothing
                    }
                    return "Cancelled";
                }
                String path = zipEntry.getName();
                // In newMode every entry except those ending in "info." plus the app id is written
                // under a "new_" prefix, e.g. "inspection_3/a.jpg" becomes
                // "new_inspection_3/a.jpg".
                if(newMode && !path.endsWith("info." + FileHelper.InspectionFiles.appId)) {
                    path = "new_" + path;
                }
                File unzipFile = new File(targetDir.getPath(), path);

                File unzipDbFile = null;
                // Any entry ending in "app.db" is redirected to the database path "app_new.db", in
                // either mode, and skips the directory check.
                if(zipEntry.getName().endsWith("app.db")) {
                    unzipDbFile = activity.getDatabasePath("app_new.db");
                    unzipFile = unzipDbFile;
                }

                // An entry such as "../x.txt" resolves outside targetDir and throws, which the
                // outer catch turns into an error result that ends the loop.
                if(unzipDbFile == null && !isInsideDir(targetDir, unzipFile)) {
                    throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
                }

                // Parent folders must exist before the file is created, since entries may arrive
                // before their folder entry.
                FileHelper.InspectionFiles.ensureParentDir(unzipFile);

                if(CheckListApp.getInstanceOrFail().isUpdated()) {
                    getLogger().logDebug(
                            "Unzipping: " + zipEntry.getName()
                                    + " TO " + unzipFile.getPath()
                                    + " - Name: " + unzipFile.getName());
                    getLogger().logDebug("Curr!? " + unzipFile
                            + " - Exists? " + unzipFile.exists());

                    getLogger().logDebug("Parent!? " + unzipFile.getParent()
                            + " - Exists? " + (new File(unzipFile.getParent()).exists())
                            + " - IsDirectory: " + (new File(unzipFile.getParent()).isDirectory()));
                }

                // A name containing a dot is treated as a file and anything else as a folder, so
                // "photos/" is created with mkdirs and "photos/a.jpg" is written.
                if (unzipFile.getName().contains(".")) { // if its a file
                    try
                    {
                        unzipFile.createNewFile();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // false truncates any existing file so that stale bytes are not left behind.
                    FileOutputStream fileOut = new FileOutputStream(unzipFile, false);
                    BufferedOutputStream bufOut =
                            new BufferedOutputStream(fileOut, BUFFER);
                    int count = 0;
                    try {
                        // read returns -1 at the end of the current entry, not of the archive.
                        while ((count = zipInp.read(data, 0, BUFFER)) != -1)
                        {
                            bufOut.write(data, 0, count);
                        }
                        zipInp.closeEntry();
                        // Each written file is recorded as an UNZIP KeyValuePair tied to the
                        // listener, only outside newMode and when notifications are on.
                        if(!newMode && notifyOnUnzip) {
                            activity.getInspectionDb().saveKeyValue(new KeyValuePair(KeyValuePair.Type.UNZIP, progressListener, unzipFile));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorText = e.toString();
                    } finally {
                        // The nested finally closes the stream even if flush throws.
                        try {
                            bufOut.flush();
                        } finally {
                            bufOut.close();
                        }
                    }


                } else { // its a folder
                    unzipFile.mkdirs();
                }
                // Folders count too, matching ZipFile.size, so the last entry gives 100.
                noOfFilesCounter++;
                if(progressListener != null) {
                    // Percentage from the entry count taken from ZipFile. Example: 4 entries,
                    // after the first one: 1*100/4 = 25.
                    progressListener.setLimit((noOfFilesCounter * 100) / noOfFiles);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorText = e.toString();
        }

        // Reached on both the success path and the outer error path.
        try {
            zipInp.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // On an error the newMode swap below is skipped, so existing folders and the database stay
        // untouched.
        if(errorText != null) {
            finished = true;
            return errorText;
        } else {
            finished = true;

            // A cancel confirmed after the last entry still returns "Cancelled" rather than the
            // File.
            if(progressListener != null && progressListener.isEnabled()) {
                return "Cancelled";
            }
            if(newMode) {
                // newMode requires the extracted database; without it the no-elements message is
                // returned before any folder is renamed.
                if(!activity.getDatabasePath("app_new.db").exists()) {
                    return activity.getResources().getString(StringResources.pdf_dialog_no_elements);
                }
                // Swaps folders in three passes: inspection_* to old_inspection_*, then
                // new_inspection_* to inspection_*, and finally old_* is deleted after the
                // database copy. The first pass must finish first so that "new_inspection_7" can
                // take the freed name "inspection_7".
                File dir = new File(FileHelper.InspectionFiles.getRootDir());
                for (File f : dir.listFiles()) {
                    if(f.isDirectory() && f.getName().startsWith("inspection_")) {

                        File targetDir = new File(f.getPath().toString().replace("inspection_", "old_inspection_"));
                        getLogger().logDebug("Rename folder " + f + "  TO  " + targetDir);
                        f.renameTo(targetDir);
                    }
                }

                for (File f : dir.listFiles()) {
                    if(f.isDirectory() && f.getName().startsWith("new_inspection_")) {

                        File targetDir = new File(f.getPath().toString().replace("new_inspection_", "inspection_"));
                        getLogger().logDebug("Rename folder " + f + "  TO  " + targetDir);
                        f.renameTo(targetDir);
                    }
                }

                File newDbFile = activity.getDatabasePath("app_new.db");
                File existingDbFile = activity.getDatabasePath("app.db");

                if(!newDbFile.exists()) {
                    return activity.getResources().getString(StringResources.pdf_dialog_no_elements);
                }

                // The new database replaces app.db by copying, then the temporary copy is removed.
                FileHelper.InspectionFiles.copyFile(newDbFile, existingDbFile);
                newDbFile.delete();

                for (File f : dir.listFiles()) {
                    if(f.isDirectory() && f.getName().startsWith("old_inspection_")) {
                        getLogger().logDebug("DeleteFolderWithContent " + f);
                        FileHelper.InspectionFiles.deleteWithMediaScan(f, false);
                    }
                }
            }

            // Returns the archive field, not the counting ZipFile, which is out of scope here;
            // onPostExecute treats this File as success.
            return zipFile;
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator suffix stops
     * "/data/t2/x" from counting as inside "/data/t", while the target dir itself still matches.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Rolls back the UNZIP transaction for this listener and tells the callback. It needs
     * progressListener, so it must only run after onPreExecute.
     */
    public void reportCancelled() {
        getLogger().logDebug("=== CANCELLED " + this);

        getLogger().logDebug("ProgressUpdater: " + progressListener.getId());
        FileTransactionHelper.doAfterRollback(KeyValuePair.Type.UNZIP, activity, progressListener, true);
        if (callback != null) {
            callback.onCancelled(progressListener);
        }
    }
}
