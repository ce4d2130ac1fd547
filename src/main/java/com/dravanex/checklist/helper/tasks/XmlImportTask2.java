/*
 * Imports exported XML files from one folder in the background while a progress dialog runs on the
 * UI thread. onPreExecute shows the dialog, wires the back key to a cancel prompt and builds the
 * callback object. doInBackground passes that callback to the ImportExportHelper readers, which
 * report progress and labels through it. onProgressUpdate redraws the dialog, and onPostExecute
 * dismisses it, shows any error toast and hands the collected objects to the ListCallback. The
 * worker and the UI thread share the cancelRequested, dialogShowing and finished flags; a
 * confirmed cancel makes the worker roll back both databases and return "Cancelled".
 */
package com.dravanex.checklist.helper.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.UuidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The result pair holds an error or cancel message in first and the imported objects in second;
 * second is null whenever first is set.
 */
public class XmlImportTask2 extends AsyncTask<Void, Object,
                                      Pair<String, ObjectListSet>> implements Configurable
{
    /**
     * Picks the file name prefix doInBackground filters on; DATABASE has no prefix case, so it
     * reaches the missing-implementation log and yields an empty import list.
     */
    public enum ImportType
    {
        INSPECTIONS, INSPECTIONLISTS, TEXTTEMPLATES, DATABASE
    }

    private final String packageName;
    private Logger logger;
    private File folder;
    private BaseActivity activity;
    private int titleResId;
    private ListCallback listener;
    private ProgressDialog progressDialog;
    private ImportType importType;
    private String title;
    private boolean cancelable = false;
    private boolean cancelRequested = false;
    private AlertDialog cancelDialog;
    /**
     * Volatile because the worker thread spins on this flag in the callback while the UI thread
     * sets and clears it around the cancel prompt.
     */
    private volatile boolean dialogShowing = false;
    /**
     * Random per instance; equals compares only this value, so two tasks match only if they share
     * the id.
     */
    private UUID taskId;
    /**
     * Set by doInBackground on every return path and by onPostExecute; the key listener treats a
     * finished task as not cancellable.
     */
    private boolean finished = false;
    /**
     * Built in onPreExecute, so it is null before execute(); every use in doInBackground except
     * the progress updates for list and template imports checks for null first.
     */
    private Configurable callback;
    /**
     * Last status string published, kept so an empty progress update can rebuild the dialog
     * message with it.
     */
    private String statusText;

    public XmlImportTask2(File folder, BaseActivity activity,
                          ImportType importType, int titleResId,
                          ListCallback listener, boolean cancelable, String packageName)
    {
        super();

        this.listener = listener;
        this.titleResId = titleResId;
        this.folder = folder;
        this.activity = activity;
        // The dialog is bound to the activity passed in, so the task must be created with a live
        // activity.
        this.progressDialog = new ProgressDialog(activity);
        this.importType = importType;
        this.title = activity.getResources().getString(titleResId);
        this.cancelable = cancelable;
        this.packageName = packageName;
        // A fresh id for each task, which equals() relies on.
        this.taskId = UUID.randomUUID();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            if (obj instanceof XmlImportTask2)
            {
                XmlImportTask2 u = (XmlImportTask2) obj;
                return UuidUtils.uuidEquals(taskId, u.taskId);
            }
        }
        return false;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel(); it only logs, so the cleanup
     * in onPostExecute does not run on this path.
     */
    @Override
    protected void onCancelled()
    {
        getLogger().logDebug("AsyncTask onCancelled!");
        super.onCancelled();
    }

    @Override
    protected void onPreExecute()
    {
        // Keeps the screen on for the whole import; onPostExecute clears the flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the task in the shared running-task collection; onPostExecute removes it.
        RunnableAsyncTask.runningTasks.add(this);
        progressDialog.setMessage(this.title);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // Back does not close the dialog directly; the key listener below decides what the key
        // does.
        progressDialog.setCancelable(false);
        // Object caching stays off during the import and is turned back on in onPostExecute.
        activity.getAssessmentDb().disableObjectCacheAll();

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returning true consumes the key, so when the task is not cancellable back does
                // nothing at all.
                if (!cancelable)
                {
                    getLogger().logDebug("Asynctask is NOT cancelable!");
                    return true;
                }
                // Ignores back while a cancel is under way, after the worker finished, or while a
                // prompt is already open, so only one confirmation dialog can exist.
                if (isCancelled() || isCancelRequested() || isFinished() || cancelDialog != null)
                {
                    getLogger().logDebug("Asynctask is already cancelling!");
                    return true;
                }
                else
                {
                    getLogger().logDebug("Pressed keycode: " + keyCode + " - " + event.getAction());
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // Reacts only on key release, so one back press opens one prompt and not
                        // one for each of the down and up events.
                        if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                            getLogger().logDebug("Pressed back");

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                            dialogBuilder.setTitle(StringResources.cancel);
                            dialogBuilder.setMessage(StringResources.cancel_progress);

                            dialogBuilder.setPositiveButton(StringResources.vorgang_abbrechen, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Shows the undo message in the progress dialog, then
                                    // publishes -1 as the progress value.
                                    publishProgress(activity.getResources().getString(StringResources.aenderungen_rueckgaengig_machen));
                                    publishProgress(new Object[] { new Integer(-1) });
                                    cancelDialog = null;
                                    // From here on the callback drops all updates and isEnabled
                                    // reports true, which the worker loop checks before each file
                                    // to roll back and stop.
                                    cancelRequested = true;
                                    dialogShowing = false;
                                }
                            });

                            dialogBuilder.setNegativeButton(StringResources.fortfahren, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    cancelDialog = null;
                                    // Continue: clearing dialogShowing releases the worker thread
                                    // spinning in the callback, and the import goes on.
                                    cancelRequested = false;
                                    dialogShowing = false;
                                }
                            });

                            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    cancelDialog = null;
                                    dialogShowing = false;
                                }
                            });

                            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    cancelDialog = null;
                                    dialogShowing = false;
                                }
                            });

                            // Checks the state again just before showing, so a task that finished
                            // or was cancelled while the builder was set up gets no prompt.
                            if (isCancelled() || isCancelRequested() || isFinished()
                                || cancelDialog != null)
                            {
                                getLogger().logDebug("Asynctask is already cancelling!");
                                return true;
                            }
                            cancelDialog = dialogBuilder.show();
                            // From now until a button, cancel or dismiss clears it, every progress
                            // call from the worker blocks.
                            dialogShowing = true;
                        }
                    }
                }
                // Returning false lets the dialog handle other keys normally.
                return false;
            }
        });

        progressDialog.show();
        // The object handed to the import helpers, which makes their progress calls wait for the
        // cancel prompt and drop updates after a confirmed cancel.
        this.callback = new Configurable()
        {
            @Override
            public UUID getId()
            {
                return taskId;
            }

            @Override
            public void setLimit(Integer newValue)
            {
                if (cancelable)
                {
                    // Block the worker while the cancel confirmation dialog is open
                    while (dialogShowing) { Thread.yield(); }
                    // After the prompt closes, a confirmed cancel turns the update into a no-op.
                    if (cancelRequested)
                    {
                        return;
                    }
                }
                publishProgress(newValue);
            }

            @Override
            public void setText(String newText)
            {
                if (cancelable)
                {
                    while (dialogShowing) { Thread.yield(); }
                    if (cancelRequested)
                    {
                        return;
                    }
                }
                // Publishes no values, which onProgressUpdate treats as a redraw of the title and
                // last status; newText itself is not used.
                publishProgress();
            }

            @Override
            public void setLabel(String label)
            {
                if (cancelable)
                {
                    while (dialogShowing) { Thread.yield(); }
                    if (cancelRequested)
                    {
                        return;
                    }
                }
                publishProgress(label);
            }


            @Override
            public void setTextWithLength(String newText, int length)
            {
                try
                {
                    // Toast errors are swallowed, since this can be called from the worker thread
                    // or after the activity is gone.
                    Toast.makeText(activity, newText, length).show();
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public boolean isEnabled()
            {
                // Here "enabled" means cancelled: true after AsyncTask.cancel() or a confirmed
                // cancel, which is what doInBackground polls.
                return isCancelled() || isCancelRequested();
            }

            @Override
            public void setEnabled(final boolean isEnabled)
            {
                // Lets a caller switch cancellation on or off mid-run; the key listener and the
                // blocking checks read this field live.
                cancelable = isEnabled;
            }
        };
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // After dismissDialogs nulls the dialog, late updates are dropped.
        if (progressDialog == null)
        {
            return;
        }

        // No values: rebuild the message from title and the last stored status, which is how
        // setText calls refresh the dialog.
        if (values == null || values.length <= 0 || values[0] == null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    String s = "<h2>" + title + "</h2>";

                    if (statusText != null)
                    {
                        String text = statusText;
                        String tempText = statusText;
                        int countNewLines = 0;
                        while(tempText.contains("\n"))
                        {
                            tempText = tempText.replaceFirst("\n", "");
                            countNewLines++;
                        }

                        // Pads the status up to three line breaks, so "a\nb" with one break gets
                        // two more and the message keeps a steady minimum height; text with three
                        // or more breaks is left as is.
                        int expectedNewLines = 3;

                        for (int i = (expectedNewLines - countNewLines); i > 0; i--)
                        {
                            text += "\n";
                        }

                        s += text;
                    }

                    // Html.fromHtml ignores plain newlines, so they are turned into br tags.
                    s = s.replace("\n", "<br>");

                    if (progressDialog != null)
                    {
                        progressDialog.setMessage(Html.fromHtml(s));
                    }
                }
            });
        }
        else if (values[0] instanceof Integer)
        {
            final Integer value = (Integer) values[0];
            // Sets the bar only when the value differs from the current progress.
            if (progressDialog != null && !IntegerUtils.valuesEqual(progressDialog.getProgress(), value))
            {
                if (progressDialog != null)
                {
                    progressDialog.setProgress(value);
                }
            }
        }
        else if (values[0] instanceof String)
        {
            // Stored before rendering, so a later empty update can redraw with this status.
            this.statusText = (String) values[0];

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    String text = (String) values[0];

                    int countNewLines = 0;
                    String tempText = (String)values[0];
                    while(tempText.contains("\n"))
                    {
                        tempText = tempText.replaceFirst("\n", "");
                        countNewLines++;
                    }

                    int expectedNewLines = 3;

                    for (int i = (expectedNewLines - countNewLines); i > 0; i--)
                    {
                        text += "\n";
                    }

                    // Same layout as the empty-values case: title as a heading, padded status
                    // below, newlines as line breaks.
                    String s = ("<h2>" + title + "</h2>" + text).replace("\n", "<br>");
                    if (progressDialog != null)
                    {
                        progressDialog.setMessage(Html.fromHtml(s));
                    }
                }
            });
        }

    }

    @Override
    protected void onPostExecute(final Pair<String, ObjectListSet> result)
    {
        getLogger().logDebug("onPostExecute: " + result);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Marks the task as done before the dialogs close, so a back key arriving now is ignored.
        finished = true;

        dismissDialogs();

        RunnableAsyncTask.runningTasks.remove(this);

        activity.getAssessmentDb().enableObjectCacheAll();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Enters on a cancel the user confirmed while cancellation was allowed, or on any
                // error message; a confirmed cancel only logs, while an error shows a toast.
                if ((isCancelRequested() && cancelable)
                    || (result.first != null))
                {
                    if (!isCancelRequested() || !cancelable)
                    {
                        // result.first is always set here unless the cancel branch fails its
                        // second check, so the else case only logs the folder.
                        if (result.first != null)
                        {
                            getLogger().logImportExportError("onPostExecute", result.first);
                            Toast.makeText(activity,
                                    activity.getResources().getString(StringResources.android_meldet) + " "
                                    + activity.getResources().getString(StringResources.importieren) + " "
                                    + activity.getResources().getString(StringResources.error) + ": "
                                    + result.first,
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            getLogger().logImportExportError("onPostExecute", "Result is NULL of: " + folder);
                            Toast.makeText(activity,
                                    activity.getResources().getString(StringResources.android_meldet) + " "
                                    + activity.getResources().getString(StringResources.importieren) + " "
                                    + activity.getResources().getString(StringResources.error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    logCancelled();
                }
                // The listener is called on success, error and cancel alike; result.second is null
                // on the last two, so it must handle null.
                if (listener != null)
                {
                    try
                    {
                        listener.onListLoaded(result.second);
                    }
                    catch (Exception e)
                    {
                        getLogger().logException("DoAfterFinished - Result: " + result + " - ImportType: " + importType, e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean isCancelRequested()
    {
        return cancelRequested;
    }

    /**
     * Closes the cancel prompt and the progress dialog; errors are logged only while the activity
     * still exists, since dismissing on a destroyed activity is expected to fail.
     */
    public void dismissDialogs()
    {
        if (cancelDialog != null)
        {
            try
            {
                cancelDialog.dismiss();
            }
            catch (Exception e)
            {
                if (!activity.isDestroyed())
                {
                    getLogger().logException("HideDialog SureCancelDialog ", e);
                }
            }
            cancelDialog = null;
        }

        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                if (!activity.isDestroyed())
                {
                    getLogger().logException("HideDialog ProgressDialog ", e);
                }
            }
        }

        // Nulled even if dismiss threw, so onProgressUpdate stops touching the dialog.
        progressDialog = null;
    }

    public boolean isFinished()
    {
        return finished;
    }

    @Override
    protected Pair<String, ObjectListSet> doInBackground(Void... params)
    {
        // Resets the bar to zero; routed through the callback, so it also waits on an open cancel
        // prompt.
        if (callback != null)
        {
            callback.setLimit(0);
        }
        // listFiles returns null for a missing or unreadable folder; both null and empty fall to
        // the folder-is-empty result at the end.
        File[] files = folder.listFiles();
        // The worker thread is renamed only when the app reports it was updated, so its name shows
        // folder and start time in thread dumps.
        if (CheckListApp.getInstanceOrFail().isUpdated())
        {
            Thread.currentThread().setName("TempReadImportXmlAsyncTask - " + folder +
                                           " - Started " + DateFormats.getFileTimestampFormat().format(new Date()));
        }
        if (files != null && files.length > 0)
        {
            ArrayList<File> toImport = new ArrayList<File>();
            for (File file : files)
            {
                // Keeps only XML files whose name prefix matches the import type; other files in
                // the folder are skipped without notice.
                switch (importType)
                {
                    case INSPECTIONS:
                        if (file.getName().startsWith("inspection_") &&
                            file.getName().endsWith(".xml"))
                        {
                            toImport.add(file);
                        }
                        break;
                    case INSPECTIONLISTS:
                        if (file.getName().startsWith("inspectionlisttemplate_") &&
                            file.getName().endsWith(".xml"))
                        {
                            toImport.add(file);
                        }
                        break;
                    case TEXTTEMPLATES:
                        if (file.getName().startsWith("texttemplate_") &&
                            file.getName().endsWith(".xml"))
                        {
                            toImport.add(file);
                        }
                        break;
                    default:
                        getLogger().logMissingImplementation("ImportType", importType);
                        break;
                }
            }

            // No matching file: returns the no-elements message before any parsing or rollback.
            if (toImport.size() <= 0)
            {
                finished = true;
                return new Pair<String, ObjectListSet>(activity.getResources().getString(StringResources.pdf_dialog_no_elements), null);
            }


            // Checks for a cancel before the first file so nothing is parsed; no rollback is
            // needed at this point.
            if (callback != null && callback.isEnabled())
            {
                finished = true;
                return new Pair<String, ObjectListSet>("Cancelled", null);
            }

            int totalFiles = toImport.size();
            int fileToImport = 0;

            ArrayList<Inspection> inspections = new ArrayList<Inspection>();
            ArrayList<InspectionList> inspectionLists = new ArrayList<InspectionList>();
            ArrayList<TextTemplate> textTemplates = new ArrayList<TextTemplate>();
            int labelResId = titleResId;
            // Resets the dialog heading to the task title in case setText replaced it.
            title = activity.getResources().getString(labelResId);

            ObjectListSet objectListSet = new ObjectListSet();

            for (File file : toImport)
            {
                // Checked once per file; a cancel rolls back the open transactions in both
                // databases, so earlier files in this run are undone.
                if (callback != null && callback.isEnabled())
                {
                    finished = true;
                    activity.getAssessmentDb().rollbackTransaction();
                    activity.getInspectionDb().rollBackAll();
                    return new Pair<String, ObjectListSet>("Cancelled", null);
                }
                switch (importType)
                {
                    case INSPECTIONS:

                        String label = activity.getResources().getString(StringResources.pruefung);
                        // Label such as "2/5" for the second of five files, counted from the files
                        // that passed the filter.
                        label += " " + (fileToImport + 1) + "/" + totalFiles;
                        if (callback != null)
                        {
                            callback.setLabel(label);
                        }
                        Inspection inspection = ImportExportHelper.importInspectionFromFile(file, callback, label, this.packageName);
                        // Maps progress into 0 to 35, set after each file is read: with 4 files,
                        // the third file (index 2) gives 2*35/4 = 17.
                        int progress = (fileToImport * 35) / totalFiles;
                        if (callback != null)
                        {
                            callback.setLimit(progress);
                        }
                        // A file that fails to parse is logged and skipped; the run goes on and
                        // still reports success.
                        if (inspection == null)
                        {
                            getLogger().logError("Failed parsing Inspection from XML: " + file);
                        }
                        else
                        {
                            inspections.add(inspection);
                        }

                        break;
                    case INSPECTIONLISTS:
                        // The list and template readers get the fixed range 0 to 35, while the
                        // loop itself sets the file-based value afterwards.
                        InspectionList inspectionList = ImportExportHelper.importInspectionListFromFile(file, callback, 0, 35, this.packageName);
                        progress = (fileToImport * 35) / totalFiles;
                        callback.setLimit(progress);
                        if (inspectionList == null)
                        {
                            getLogger().logError("Failed parsing InspectionList from XML: " + file);
                        }
                        else
                        {
                            inspectionLists.add(inspectionList);
                        }

                        break;
                    case TEXTTEMPLATES:
                        TextTemplate textTemplate = ImportExportHelper.importTextTemplateFromFile(file, callback, 0, 35);
                        progress = (fileToImport * 35) / totalFiles;
                        callback.setLimit(progress);
                        if (textTemplate == null)
                        {
                            getLogger().logError("Failed parsing TextTemplates from XML: " + file);
                        }
                        else
                        {
                            textTemplates.add(textTemplate);
                        }
                        break;
                    default:
                        getLogger().logMissingImplementation("ImportType", importType);
                        // Skips the counter increment; not reached in practice, since the filter
                        // above admits no file for other types.
                        continue;
                }
                // Counts handled files, including those that failed to parse, so progress still
                // advances past them.
                fileToImport++;
            }


            // Last cancel check after the loop, with the same rollback as inside it.
            if (callback != null && callback.isEnabled())
            {
                finished = true;
                activity.getAssessmentDb().rollbackTransaction();
                activity.getInspectionDb().rollBackAll();
                return new Pair<String, ObjectListSet>("Cancelled", null);
            }

            finished = true;
            objectListSet.Inspections.addAll(inspections);
            // Also collects the inspection lists nested in each imported inspection's items, so
            // the listener gets them with any stand-alone lists.
            for (Inspection i : inspections)
            {
                for (InspectionItem inspectionItem : i.GetInspectionItems())
                {
                    objectListSet.InspectionLists.addAll(inspectionItem.GetInspectionLists());
                }
            }
            objectListSet.InspectionLists.addAll(inspectionLists);
            objectListSet.TextTemplates.addAll(textTemplates);
            return new Pair<String, ObjectListSet>(null, objectListSet);
        }
        else
        {
            finished = true;
            // The message includes the array's string form, which is "null" when listFiles failed.
            return new Pair<String, ObjectListSet>("Ordner ist leer! " + files, null);
        }
    }

    @Override
    public UUID getId()
    {
        return this.taskId;
    }

    /**
     * Publishes directly without the cancel checks that the callback object applies.
     */
    @Override
    public void setLimit(Integer value)
    {
        publishProgress(value);
    }

    @Override
    public void setLabel(String text)
    {
        publishProgress(text);
    }

    public Logger getLogger()
    {
        if (logger == null)
        {
            logger = new Logger(XmlImportTask2.class.getName());
        }
        return logger;
    }

    /**
     * Replaces the dialog heading and redraws it with the last status.
     */
    @Override
    public void setText(String text)
    {
        this.title = text;
        publishProgress();
    }

    @Override
    public void setTextWithLength(String newText, int length)
    {
        try
        {
            Toast.makeText(activity, newText, length).show();
        }
        catch (Exception e)
        {
        }
    }

    public void logCancelled()
    {
        getLogger().logDebug("=== CANCELLED " + this);
    }

    /**
     * Reports only AsyncTask cancellation, unlike the callback's isEnabled, which also counts a
     * confirmed cancel request.
     */
    @Override
    public boolean isEnabled()
    {
        return this.isCancelled();
    }

    @Override
    public void setEnabled(final boolean isEnabled)
    {
        cancelable = isEnabled;
    }
}
