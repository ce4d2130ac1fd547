/*
 * Packs a list of files into one zip archive on a background thread, with an optional progress
 * dialog and an optional back-key cancel confirmation. A constructor is followed by executeFiles
 * or executePaths, which start the AsyncTask. onPreExecute sets up the dialog and a Configurable
 * progress callback and registers it as a ZIPPING key-value. doInBackground writes each file as an
 * entry, reports percentages through that callback and records failures on the inspection found in
 * the file's path. onPostExecute commits or rolls back through FileTransactionHelper and notifies
 * the listener. The UI thread writes the volatile flags cancelRequested and dialogShowing, and the
 * worker reads them inside the callback.
 */
package com.dravanex.checklist.helper.tasks;

import android.app.Activity;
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
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.CrashReporter;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * doInBackground returns the output File on success and a String on failure or cancel, and
 * onPostExecute branches on that type; progress values are Integer percentages (negative means
 * indeterminate) or String labels. The activity must be a BaseActivity, because it is cast to one
 * in several places.
 */
public class ZipTask extends AsyncTask<File, Object, Object> {

    /**
     * When true, the back key may open the cancel confirmation; when false, onPostExecute handles
     * the result as if no cancel had been requested. The callback's setEnabled can change it while
     * the task runs.
     */
    private boolean cancelable = false;

    /**
     * Set at the end of a successful doInBackground, in its outer catch and in onPostExecute; once
     * it is true, the key listener refuses to open a cancel dialog.
     */
    private boolean finished = false;
    /**
     * Written on the UI thread by the confirmation buttons and read on the worker thread through
     * the progress callback; it is volatile so the worker sees the write.
     */
    private volatile boolean cancelRequested = false;
    /**
     * True while the cancel confirmation is open; setLimit and setLabel spin on it, so the worker
     * blocks at its next progress report until the user decides.
     */
    private volatile boolean dialogShowing = false;

    /**
     * Non-null while a confirmation dialog exists, which also serves as the guard against opening
     * a second one.
     */
    private AlertDialog cancelDialog;
    /**
     * Null when showProgress is false or after dismissDialogs; onProgressUpdate ignores updates in
     * that case.
     */
    private ProgressDialog progressDialog;
    private File outputFile;
    private final TaskCallback listener;
    private Activity activity;
    private Logger logger;
    /**
     * Either passed to the six-argument constructor or created in onPreExecute. It is queried by
     * FileTransactionHelper.isCancelled before each file and handed to commit, rollback and
     * listener.onCancelled.
     */
    private Configurable progressCallback;
    /**
     * A random id per task instance, exposed by getTaskId and by the callback's getId and passed
     * to commit and rollback.
     */
    private UUID taskId;
    /**
     * When false: no dialog, no keep-screen-on flag, no toasts, no progress updates, and
     * onPostExecute runs its body inline.
     */
    private boolean showProgress = true;

    /**
     * This constructor always creates the progress dialog and leaves showProgress true.
     */
    public ZipTask(File outputFile, Activity activity, TaskCallback listener, boolean cancelable) {
        this.outputFile = outputFile;
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        this.listener = listener;
        this.cancelable = cancelable;
        taskId = UUID.randomUUID();
    }

    /**
     * Only logs. The back-key path sets cancelRequested instead of calling cancel(), so it does
     * not lead here.
     */
    @Override
    protected void onCancelled() {
        getLogger().logDebug("AsyncTask onCancelled!");
        super.onCancelled();
    }

    /**
     * Runs on the main thread. It undoes onPreExecute in reverse: it clears keep-screen-on, closes
     * the dialogs and re-enables the object cache that was disabled before zipping.
     */
    @Override
    public void onPostExecute(Object result) {
        finished = true;
        if (showProgress) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dismissDialogs();
        ((BaseActivity) activity).getAssessmentDb().enableObjectCacheAll();
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                // The success branch needs no confirmed cancel, or a non-cancelable task. Example:
                // cancelable is true, the user confirmed cancel, but the worker finished and
                // returned a File anyway; both checks fail and the code falls through to rollback.
                if (!isCancelRequested() || !cancelable) {
                    if (result != null && result instanceof File) {
                        if (showProgress) {
                            getLogger().logDebug("AsyncTaskActions onPostExecute " + result);
                            // With progress shown, the commit gets the range 0 to 100 and the
                            // listener receives the File. Without progress the range is 0 to 0 and
                            // the listener is not called on success.
                            FileTransactionHelper.doAfterCommit(KeyValuePair.Type.ZIPPING, (BaseActivity) activity, getTaskId(), progressCallback, 0, 100, showProgress, null);
                            if (listener != null) {
                                listener.onResult(result);
                            }
                            return;
                        } else {
                            getLogger().logDebug("AsyncTaskActions onPostExecute " + result);
                            FileTransactionHelper.doAfterCommit(KeyValuePair.Type.ZIPPING, (BaseActivity) activity, getTaskId(), progressCallback, 0, 0, showProgress, null);
                            return;
                        }
                    }
                }
                // Reached for String results (error text or "Cancelled"), for null, or for a File
                // after a confirmed cancel. Only the first two produce a toast, a log and a
                // listener call, and only when cancel was not confirmed.
                if (!isCancelRequested() || !cancelable) {
                    if (result != null) {
                        if (result instanceof String) {
                            if (showProgress) {
                                Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.zip_fehler), Toast.LENGTH_SHORT).show();
                            }
                            getLogger().logImportExportError("onPostExecute", (String) result);
                            if (listener != null) {
                                listener.onResult((String) result);
                            }
                        }
                    } else {
                        if (showProgress) {
                            Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.zip_fehler), Toast.LENGTH_SHORT).show();
                        }
                        getLogger().logImportExportError("onPostExecute", "Result is NULL of: " + outputFile.getPath());
                        if (listener != null) {
                            listener.onResult("Result is NULL");
                        }
                    }
                }
                // Every path that did not return above ends here, so errors also roll back and
                // then report onCancelled to the listener.
                FileTransactionHelper.doAfterRollback(KeyValuePair.Type.ZIPPING, (BaseActivity) activity, getTaskId(), progressCallback, showProgress);
                notifyCancelled();
            }
        };

        // onPostExecute is already on the UI thread, so runOnUiThread runs the Runnable
        // immediately; the two branches differ only in how the call is made.
        if (showProgress) {
            activity.runOnUiThread(run);
        } else {
            run.run();
        }
    }

    /**
     * Runs on the UI thread before doInBackground. progressCallback must exist before the worker
     * starts, because the worker calls FileTransactionHelper.isCancelled with it before each file.
     */
    @Override
    public void onPreExecute() {
        if (showProgress) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ((BaseActivity) activity).getAssessmentDb().disableObjectCacheAll();
        // setCancelable(false) stops the back key from simply closing the dialog, so the key
        // listener below decides what back does.
        if (progressDialog != null) {
            progressDialog.setMessage(activity.getResources().getString(StringResources.einpacken_fortschritt));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // Returning true consumes the key. The key is consumed when the task is not cancelable
            // or is already cancelling or finished. A back key release opens the confirmation;
            // every other key returns false.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (!cancelable) {
                        getLogger().logDebug("Asynctask is NOT cancelable!");
                        return true;
                    } else if (isCancelled() || isCancelRequested() || isFinished() || cancelDialog != null) {
                        getLogger().logDebug("Asynctask is already cancelling!");
                        return true;
                    } else {
                        getLogger().logDebug("Pressed keycode: " + keyCode + " - " + event.getAction());
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            getLogger().logDebug("Pressed back");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(StringResources.cancel);
                            builder.setMessage(StringResources.cancel_progress);
                            // Confirming cancel publishes a rollback message and -1, which turns
                            // the bar into a spinner. cancelRequested is set before dialogShowing
                            // is cleared, so a worker leaving its spin loop already sees the
                            // cancel and drops its update.
                            builder.setPositiveButton(StringResources.vorgang_abbrechen, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    publishProgress(activity.getResources().getString(StringResources.aenderungen_rueckgaengig_machen));
                                    publishProgress(-1);
                                    cancelDialog = null;
                                    cancelRequested = true;
                                    dialogShowing = false;
                                }
                            });
                            // Continue clears the dialog state and resets cancelRequested, so the
                            // spinning worker resumes publishing.
                            builder.setNegativeButton(StringResources.fortfahren, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelDialog = null;
                                    cancelRequested = false;
                                    dialogShowing = false;
                                }
                            });
                            // The cancel and dismiss handlers only clear the dialog state and
                            // leave cancelRequested alone; dismiss also fires after either button.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    cancelDialog = null;
                                    dialogShowing = false;
                                }
                            });
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    cancelDialog = null;
                                    dialogShowing = false;
                                }
                            });
                            // Checked once more right before showing, so at most one confirmation
                            // exists at a time.
                            if (isCancelled() || isCancelRequested() || isFinished() || cancelDialog != null) {
                                getLogger().logDebug("Asynctask is already cancelling!");
                                return true;
                            }
                            cancelDialog = builder.show();
                            dialogShowing = true;
                        }
                        return false;
                    }
                }
            });
            progressDialog.show();
        }

        // Created only when the six-argument constructor supplied no callback.
        if (progressCallback == null) {
            progressCallback = new Configurable() {
                @Override
                public void setLimit(Integer limit) {
                    // Called from the worker thread. It busy-waits while the confirmation is open,
                    // then drops the update if cancel was confirmed. Example: with 4 files, after
                    // the second file it publishes 50.
                    if (cancelable) {
                        // Wait until the cancel dialog is closed
                        while (dialogShowing) {

                        }
                        if (cancelRequested) {
                            return;
                        }
                    }
                    publishProgress(limit);
                }

                @Override
                public void setLabel(String label) {
                    if (cancelable) {
                        // Wait until the cancel dialog is closed
                        while (dialogShowing) {

                        }
                        if (cancelRequested) {
                            return;
                        }
                    }
                    publishProgress(label);
                }

                @Override
                public void setText(String text) {
                    // Only logs the text; nothing is shown.
                    getLogger().logDebug("Do nothing in SetTitle " + text);
                }

                @Override
                public UUID getId() {
                    return taskId;
                }

                // Length is passed straight through as the Toast duration. Any exception from
                // creating or showing the toast is swallowed.
                @Override
                public void setTextWithLength(String anywayText, int Length) {
                    try {
                        Toast.makeText(activity, anywayText, Length).show();
                    } catch (Exception ignore) { }
                }

                @Override
                public boolean isEnabled() {
                    // Reports the cancel state: true once AsyncTask.cancel was called or the user
                    // confirmed cancel.
                    return isCancelled() || isCancelRequested();
                }

                @Override
                public void setEnabled(boolean enabled) {
                    // Changes cancelable, which affects both the key listener and the branch taken
                    // in onPostExecute.
                    cancelable = enabled;
                }
            };
        }

        ((BaseActivity) activity).getInspectionDb().saveKeyValue(new KeyValuePair(KeyValuePair.Type.ZIPPING, progressCallback, outputFile));
    }

    /**
     * Runs on the UI thread. A negative Integer switches to an indeterminate spinner; a
     * non-negative one restores the horizontal bar and sets the value only when it differs from
     * the current one. A String replaces the message.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        // Returns here when no dialog exists, which is the case when showProgress is false or
        // after dismissDialogs.
        if (progressDialog == null) return;

        if (values != null) {
            if (values[0] instanceof Integer) {
                Integer progress = (Integer) values[0];
                if (progressDialog != null) {
                    try {
                        if (progress < 0) {
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(true);
                        } else {
                            if (progressDialog.isIndeterminate()) {
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            }
                            if (!IntegerUtils.valuesEqual(progressDialog.getProgress(), progress)) {
                                progressDialog.setProgress(progress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (values[0] instanceof String) {
                // Already on the UI thread, so this Runnable runs immediately.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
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
     * Creates the logger on first use.
     */
    public Logger getLogger() {
        if (logger == null) {
            logger = new Logger(ZipTask.class.getName());
        }
        return logger;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Copies the list into an array in the same order and runs on the shared thread pool, so
     * several tasks may zip at once. An empty list produces an empty archive: the loop is skipped
     * and outputFile is returned.
     */
    public void executeFiles(ArrayList<File> files) {
        File inputFiles[] = new File[files.size()];
        int index = 0;
        for (File f : files) {
            inputFiles[index++] = f;
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputFiles);
    }

    /**
     * Exceptions from dismissing are logged only while the activity is alive, since a destroyed
     * activity can fail a dismiss. Nulling progressDialog makes later progress updates no-ops.
     */
    public void dismissDialogs() {
        if (cancelDialog != null) {
            try {
                cancelDialog.dismiss();
            } catch (Exception e) {
                if (!activity.isDestroyed()) {
                    getLogger().logShouldNeverHappen("HideDialog SureCancelDialog ", e);
                }
            }
            cancelDialog = null;
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                if (!activity.isDestroyed()) {
                    getLogger().logShouldNeverHappen("HideDialog ProgressDialog ", e);
                }
            }
        }
        progressDialog = null;
    }

    /**
     * Same as executeFiles, except that each string path becomes a File.
     */
    public void executePaths(ArrayList<String> paths) {
        File inputFiles[] = new File[paths.size()];
        int index = 0;
        for (String f : paths) {
            inputFiles[index++] = new File(f);
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputFiles);
    }

    /**
     * Example: ".../inspection_<id>/a.jpg" is cut at the first "inspection_". The 11-character
     * prefix is skipped and the text up to the next separator is parsed. It returns null when
     * there is no separator after the id, and logs and returns null when the text is not a UUID.
     */
    private UUID parseInspectionId(File file) {
        try {
            String subName;
            if (file != null && file.getPath().contains("inspection_")) {
                subName = file.getPath().substring(file.getPath().indexOf("inspection_"), file.getPath().length());
                if (subName.contains(File.separator)) {
                    subName = subName.substring(subName.indexOf("inspection_") + 11, subName.indexOf(File.separator));
                    return UUID.fromString(subName);
                }
            }
        } catch (Exception e) {
            getLogger().logError("GetInspectionId: " + e);
        }
        return null;
    }

    /**
     * Runs on a worker thread. Each file is opened, written as one entry and counted toward
     * progress. The first failure stops the loop and returns its message instead of the File.
     */
    @Override
    public Object doInBackground(File... params) {
        File errorFile = null;
        String error = null;
        try {
            // A failure to open the output goes to the outer catch with errorFile still null, so
            // no inspection error is recorded.
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
            if (app.core.CheckListApp.getInstanceOrFail().isDebugEnabled()) {
                Thread.currentThread().setName("ZipAsyncTask - " + outputFile + " - Started " + DateFormats.getFileTimestampFormat().format(new Date()));
            }
            try {
                // The copy buffer matches the 8192-byte input buffer size used below.
                byte data[] = new byte[8192];
                int index = 0;
                UUID inspectionId = null;
                while (index < params.length) {
                    // Checked before each file. Returning "Cancelled" rather than a File makes
                    // onPostExecute roll back.
                    if (FileTransactionHelper.isCancelled(progressCallback)) {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                        return "Cancelled";
                    } else {
                        if (app.core.CheckListApp.getInstanceOrFail().isDebugEnabled()) {
                            getLogger().logDebug("Zipping " + params[index]);
                        }

                        errorFile = params[index];
                        // Files are tracked per inspection. When the id changes, the previous
                        // inspection's error is cleared, because all its files went in without
                        // failure. The last inspection is cleared after the loop.
                        UUID id = parseInspectionId(errorFile);
                        if (inspectionId != null) {
                            if (!UuidUtils.uuidEquals(inspectionId, id)) {
                                setInspectionError(inspectionId, null);
                                inspectionId = id;
                            }
                        } else {
                            inspectionId = id;
                        }

                        // Opening the file is outside the inner try, so a missing file goes
                        // through the Throwable catch to the outer handler, not through the
                        // per-file error path.
                        FileInputStream fi = new FileInputStream(params[index]);
                        BufferedInputStream origin = new BufferedInputStream(fi, 8192);
                        try {
                            String entryName;
                            // Entry names are chosen in this order: the path after the temp export
                            // dir; the base name when the output is in the PDF zip dir; the path
                            // after the app title when both paths contain it; the path after the
                            // root dir; otherwise the base name. The +1 skips the separator.
                            // Example: root "/r" and file "/r/inspection_<id>/a.jpg" give
                            // "inspection_<id>/a.jpg".
                            if (params[index].getPath().contains(InspectionFiles.getTempExportDir())) {
                                entryName = params[index].getPath().substring(
                                        params[index].getPath().lastIndexOf(InspectionFiles.getTempExportDir()) + InspectionFiles.getTempExportDir().length() + 1);
                            } else if (outputFile.getPath().contains(InspectionFiles.getTempPdfZipDir())) {
                                entryName = params[index].getPath().substring(
                                        params[index].getPath().lastIndexOf("/") + 1);
                            } else if (!StringUtils.isBlank(CheckListApp.getInstanceOrFail().getTitle()) && outputFile.getPath().contains(CheckListApp.getInstanceOrFail().getTitle())
                                    && params[index].getPath().contains(CheckListApp.getInstanceOrFail().getTitle())) {
                                entryName = params[index].getPath().substring(
                                        params[index].getPath().lastIndexOf(CheckListApp.getInstanceOrFail().getTitle()) + CheckListApp.getInstanceOrFail().getTitle().length() + 1);
                            } else if (params[index].getPath().contains(InspectionFiles.getRootDir())) {
                                entryName = params[index].getPath().substring(
                                        params[index].getPath().lastIndexOf(InspectionFiles.getRootDir()) + InspectionFiles.getRootDir().length() + 1);
                            } else {
                                entryName = params[index].getPath().substring(
                                        params[index].getPath().lastIndexOf("/") + 1);
                            }
                            if (app.core.CheckListApp.getInstanceOrFail().isDebugEnabled()) {
                                getLogger().logDebug("To " + entryName);
                            }
                            ZipEntry entry = new ZipEntry(entryName);
                            out.putNextEntry(entry);
                            // Copies until read returns -1, writing only the len bytes actually
                            // read.
                            while (true) {
                                int len = origin.read(data, 0, 8192);
                                if (len == -1) {
                                    break;
                                }
                                out.write(data, 0, len);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            getLogger().logError("Error: " + e2.toString());
                            error = params[index].getPath() + " - " + e2.toString();
                            recordZipError(errorFile, e2);
                            break;
                        } finally {
                            origin.close();
                        }

                        // Integer percentage of files done. Example: 3 files report 33, 66 and
                        // 100.
                        if (progressCallback != null && showProgress) {
                            progressCallback.setLimit((100 * (index + 1)) / params.length);
                        }
                        index++;
                    }
                }

                if (StringUtils.isBlank(error) && inspectionId != null) {
                    setInspectionError(inspectionId, null);
                }
            } catch (Throwable th) {
                out.close();
                throw th;
            }
            out.close();
        } catch (Exception e) {
            getLogger().logError("Zip exception " + e.toString());
            e.printStackTrace();
            finished = true;
            recordZipError(errorFile, e);
            return e.toString();
        }

        // A per-file error returns before the temp export dir is deleted and before finished is
        // set here.
        if (error != null) {
            return error;
        }
        // Delete temp files
        InspectionFiles.deleteWithMediaScan(new File(InspectionFiles.getTempExportDir()), false);
        // Only a full run deletes the temp export dir and returns the File, which selects the
        // success branch in onPostExecute.
        finished = true;
        return outputFile;
    }

    /**
     * Creates the dialog only when showProgress is true, so onProgressUpdate and dismissDialogs
     * must handle a null dialog.
     */
    public ZipTask(File outputFile, Activity activity, TaskCallback listener, boolean cancelable, boolean showProgress) {
        this.outputFile = outputFile;
        this.activity = activity;
        this.showProgress = showProgress;
        if (this.showProgress) {
            progressDialog = new ProgressDialog(this.activity);
        }
        this.listener = listener;
        this.cancelable = cancelable;
        taskId = UUID.randomUUID();
    }

    public UUID getTaskId() {
        return taskId;
    }

    /**
     * With an external callback, onPreExecute builds none, so the spin-while-confirming logic in
     * setLimit and setLabel does not apply.
     */
    public ZipTask(File outputFile, Activity activity, TaskCallback listener, boolean cancelable, boolean showProgress, Configurable progressBar) {
        this.outputFile = outputFile;
        this.activity = activity;
        this.showProgress = showProgress;
        if (this.showProgress) {
            progressDialog = new ProgressDialog(this.activity);
        }
        this.listener = listener;
        this.cancelable = cancelable;
        taskId = UUID.randomUUID();
        this.progressCallback = progressBar;
    }

    /**
     * Uses BaseActivity.getInstance() rather than the activity field. A null id or an unknown
     * inspection is a no-op, and a failed column update is only printed.
     */
    private void setInspectionError(UUID inspectionId, String errorMessage) {
        if (inspectionId == null) {
            return;
        }
        Inspection i = BaseActivity.getInstance().getAssessmentDb().getInspection(inspectionId);
        if (i ==  null) {
            return;
        }
        i.SetError(errorMessage);
        try {
            BaseActivity.getInstance().getAssessmentDb().updateColumn(i, "error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for paths without a parseable inspection id and logs lookup exceptions instead
     * of throwing.
     */
    private Inspection findInspection(File errorFile) {
        try {
            UUID id = parseInspectionId(errorFile);
            if (id == null) {
                return null;
            }
            return BaseActivity.getInstance().getAssessmentDb().getInspection(id);
        } catch (Exception e) {
            getLogger().logError("GetInspection: " +e);
        }
        return null;
    }

    /**
     * Stores the full stack trace text in the inspection's error column; files outside an
     * inspection are ignored.
     */
    private void recordZipError(File errorFile, Exception ex) {
        Inspection i = findInspection(errorFile);
        if (i != null) {
            i.SetError(CrashReporter.stackTraceToString(ex));
            try {
                BaseActivity.getInstance().getAssessmentDb().updateColumn(i, "error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by onPostExecute for every outcome other than success and passes the progress
     * callback to the listener.
     */
    public void notifyCancelled() {
        getLogger().logDebug("=== CANCELLED " + this);
        if (listener != null) {
            listener.onCancelled(progressCallback);
        }
    }
}
