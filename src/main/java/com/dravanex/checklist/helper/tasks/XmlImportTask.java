/*
 * Imports inspections, inspection-list templates or text templates from the XML files in one
 * folder on an AsyncTask worker thread, while a horizontal progress dialog shows the status and
 * the back key can offer a cancel. doInBackground selects files by name prefix and the .xml
 * suffix, parses and deletes each one, then saves the parsed objects with auto-commit turned off
 * on both databases, fixes order and deadline data, and commits. Cancel checks from the parsing
 * loop onward, and any failed save, roll both databases back and return a String instead of the
 * Integer count. Progress reaches the dialog through publishProgress: an Integer moves the bar, a
 * String becomes the status lines under the title, and an empty call redraws with the current
 * title. The anonymous progressListener built in onPreExecute is the Configurable handed to the
 * helpers, and onPostExecute turns the result into a toast, a rollback follow-up and the
 * completion runnable.
 */
package com.dravanex.checklist.helper.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;
import app.dialogs.ListDialogHelper;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.FeatureFlags;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Implements Configurable itself as well as through progressListener; these class-level methods
 * publish at once without waiting on the cancel dialog, and their isEnabled reports only AsyncTask
 * cancellation, not the back-key cancel.
 */
public class XmlImportTask extends AsyncTask<Void, Object, Object> implements Configurable {

    private final String packageName;

    private BaseActivity activity;
    /**
     * Maps an inspection id to its overwrite flag for saveInspectionFromXml; an id that is absent,
     * or a null map, means no overwrite. Only the inspection save loop reads it.
     */
    private HashMap<UUID, Boolean> pendingResults;
    /**
     * Random per instance; equals compares it, doAfterRollback receives it, and both getId methods
     * return it.
     */
    private UUID taskId;
    private File folder;
    /**
     * Set to null by dismissDialogs, after which onProgressUpdate ignores every update.
     */
    private ProgressDialog progressDialog;
    private ImportType importType;
    private Runnable onDone;
    /**
     * Resolved into title in the constructor and again when parsing starts, since onPreExecute and
     * the phases in between may change title.
     */
    private int titleResId;
    /**
     * Non-null while the cancel confirmation is showing; the key listener opens no second dialog
     * while it is set.
     */
    private AlertDialog cancelDialog;
    private Logger logger;
    /**
     * When false the back key never opens the cancel dialog and progressListener neither waits nor
     * drops updates; setEnabled on either Configurable can change it while the task runs.
     */
    private boolean cancelable = false;
    /**
     * Set only by the confirmation dialog's positive button; once true, progressListener drops all
     * further setLimit, setLabel and setText calls and reports itself as enabled.
     */
    private boolean userCancelled = false;
    /**
     * Volatile because the worker thread spins on it inside progressListener while the UI thread
     * sets and clears it from the dialog callbacks.
     */
    private volatile boolean dialogBusy = false;

    /**
     * Null until onPreExecute creates it; doInBackground null-checks it only in some places.
     */
    private Configurable progressListener;

    /**
     * Set before every return from doInBackground and again in onPostExecute; the key listener
     * stops offering a cancel once it is true.
     */
    private boolean finished = false;
    /**
     * Last String passed to onProgressUpdate, kept so an empty update can redraw it under a
     * changed title.
     */
    private String statusMessage;

    /**
     * Heading of the dialog message; doInBackground switches it to the titleResId text for
     * parsing, speichern for saving and verarbeite for post-processing.
     */
    private String title;


    /**
     * The folder is read and its matching files are deleted as they are parsed. The package name is passed
     * through to the inspection and inspection-list parsers. If cancelable is false, the back key
     * never offers a cancel.
     */
    public XmlImportTask(File folder, BaseActivity activity, ImportType importType, int titleResId, Runnable runnable, boolean cancelable, String packageName) {
        this.onDone = runnable;
        this.titleResId = titleResId;
        this.folder = folder;
        this.activity = activity;
        // Created here but configured and shown only in onPreExecute.
        this.progressDialog = new ProgressDialog(activity);
        this.importType = importType;

        // Overwritten by SetText inside AsyncTask
        this.title = activity.getResources().getString(titleResId);
        this.cancelable = cancelable;
        this.packageName = packageName;

        // A fresh id per task, so two tasks are never equal even with the same folder and type.
        this.taskId = UUID.randomUUID();
    }

    /**
     * RunnableAsyncTask.runningTasks.remove(this) in onPostExecute finds this task through this
     * id-based equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof XmlImportTask) {
            XmlImportTask other = (XmlImportTask) o;
            return UuidUtils.uuidEquals(this.taskId, other.taskId);
        }
        return false;
    }

    /**
     * AsyncTask calls this instead of onPostExecute when the task was cancelled through cancel();
     * here it only logs.
     */
    @Override
    protected void onCancelled() {
        getLogger().logDebug("AsyncTask onCancelled!");
        super.onCancelled();
    }

    /**
     * Runs on the UI thread with the value doInBackground returned: an Integer count for success,
     * a String for an empty folder, no matching files, a cancel or a failed save.
     */
    @Override
    protected void onPostExecute(final Object result) {
        getLogger().logDebug("onPostExecute: " + result);

        // Undoes the keep-screen-on flag added in onPreExecute.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finished = true;
        // Also nulls progressDialog, so progress updates still queued from the worker thread are
        // ignored from here on.
        dismissDialogs();
        // Pairs with the add in onPreExecute.
        RunnableAsyncTask.runningTasks.remove(this);
        // Re-enables the object cache that onPreExecute disabled for the length of the import.
        activity.getAssessmentDb().enableObjectCacheAll();

        // This method already runs on the UI thread, so runOnUiThread executes the body
        // immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An Integer result is only returned after the databases were committed, so it
                // reports its count even if userCancelled was set.
                if(result != null && result instanceof Integer)
                {
                    // DATABASE has no case, so an Integer result for it shows no toast.
                    switch (importType) {
                        case INSPECTIONS:
                            // Inside a TourActivity a successful inspection import shows no count
                            // toast.
                            if(! (activity instanceof TourActivity)) {
                                Toast.makeText(activity, result + " " + activity.getResources().getString(StringResources.pruefungen_importiert), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case INSPECTIONLISTS:
                            Toast.makeText(activity, result + " " + activity.getResources().getString(StringResources.prueflistenvorlagen_importiert), Toast.LENGTH_LONG).show();
                            break;
                        case TEXTTEMPLATES:
                            Toast.makeText(activity, result + " " + activity.getResources().getString(StringResources.textvorlagen_importiert), Toast.LENGTH_LONG).show();
                            break;
                    }
                }else
                {
                    // The error toast is skipped only when the user cancelled a cancelable task;
                    // for example a "Cancelled" result after the back-key confirmation shows
                    // nothing, but the same string from an AsyncTask cancel shows the error toast.
                    if(!isUserCancelled() || !cancelable)
                    {
                        if(result != null)
                        {
                            // A non-null result that is neither Integer nor String produces no
                            // toast and no log here.
                            if(result instanceof String)
                            {
                                getLogger().logImportExportError("onPostExecute", (String) result);
                                Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.importieren)+" "+activity.getResources().getString(StringResources.error)+": " + (String) result, Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            getLogger().logImportExportError("onPostExecute", "Result is NULL of: " + folder);
                            Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.importieren) + " "+activity.getResources().getString(StringResources.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs for every non-Integer result, including cancels and the empty-folder
                    // string, so file-level rollback happens whether or not a database transaction
                    // was opened.
                    FileTransactionHelper.doAfterRollback(KeyValuePair.Type.IMPORT, activity, getTaskId(), progressListener, true);
                    logCancelled();
                }




                // Runs after both branches; an exception from it is logged and swallowed so it
                // does not escape into the UI thread.
                if(onDone != null)
                {
                    try {
                        onDone.run();
                    }catch (Exception ex)
                    {
                        getLogger().logShouldNeverHappen("DoAfterFinished - Result: " + result + " - ImportType: " + importType, ex);
                        ex.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Runs on the UI thread before doInBackground, so progressListener exists by the time the
     * worker thread starts.
     */
    @Override
    protected void onPreExecute() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the task so onPostExecute can remove it by its id.
        RunnableAsyncTask.runningTasks.add(this);

        progressDialog.setMessage(title);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // Back does not dismiss the dialog; the key listener below decides what a key press does
        // instead.
        progressDialog.setCancelable(false);

        // Turned back on in onPostExecute and in the debug export callbacks.
        activity.getAssessmentDb().disableObjectCacheAll();
        // Set Cancle ProgressDialog
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (cancelable) {
                    // No new confirmation once the task is cancelled, cancelled by the user,
                    // finished, or already asking.
                    if(!isCancelled() && !isUserCancelled() && !isFinished() && cancelDialog == null) {

                        getLogger().logDebug("Pressed keycode: " + keyCode + " - " + event.getAction());
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            getLogger().logDebug("Pressed back");

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(StringResources.cancel);

                            builder.setMessage(StringResources.cancel_progress);
                            // Sets userCancelled before clearing dialogBusy, so the worker thread
                            // leaving its wait loop already sees the cancel and drops its pending
                            // update; the label and -1 are queued before that and still reach the
                            // dialog.
                            builder.setPositiveButton(StringResources.vorgang_abbrechen, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    publishProgress(activity.getResources().getString(StringResources.aenderungen_rueckgaengig_machen));
                                    publishProgress(-1);
                                    cancelDialog = null;
                                    userCancelled = true;
                                    dialogBusy = false;
                                }
                            });
                            // Continuing clears dialogBusy, so the worker thread resumes and its
                            // waiting update is published.
                            builder.setNegativeButton(StringResources.fortfahren, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cancelDialog = null;

                                    userCancelled = false;
                                    dialogBusy = false;
                                }
                            });

                            // Cancelling or dismissing the confirmation without a button releases
                            // the worker thread but leaves userCancelled unchanged.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancelDialog = null;
                                    dialogBusy = false;
                                }
                            });
                            // Also fires after either button closes the dialog, so cleanup here
                            // repeats what the button handlers already did.
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    cancelDialog = null;
                                    dialogBusy = false;
                                }
                            });

                            // The state is checked again right before showing, since the outer
                            // check ran before the builder was set up.
                            if(!isCancelled() && !isUserCancelled() && !isFinished() && cancelDialog == null) {
                                cancelDialog = builder.show();
                                // From now until a button, cancel or dismiss, the worker thread
                                // blocks in its next progressListener call.
                                dialogBusy = true;
                            }else
                            {
                                getLogger().logDebug("Asynctask is already cancelling!");
                                return true;
                            }
                        }


                        // Keys other than back's ACTION_UP pass through to the dialog's default
                        // handling.
                        return false;
                    }else
                    {
                        getLogger().logDebug("Asynctask is already cancelling!");
                        // While cancelling, finished or already asking, every key is consumed so
                        // the confirmation cannot reopen.
                        return true;
                    }


                } else {
                    getLogger().logDebug("Asynctask is NOT cancelable!");

                    // For a non-cancelable task every key, back included, is swallowed.
                    return true;
                }
            }
        });

        progressDialog.show();

        // Passed to the ImportExportHelper and FileTransactionHelper calls; while cancelable, each
        // progress method waits until any confirmation dialog closes and then drops the update if
        // the user chose to cancel.
        progressListener = new Configurable() {

            @Override
            public void setLimit(Integer limit) {
                if (cancelable) {
                    while (dialogBusy) {
                    }
                    if (userCancelled) {
                        return;
                    }
                }

                // An Integer value moves the progress bar in onProgressUpdate.
                publishProgress(limit);
            }

            @Override
            public void setLabel(String label) {
                if (cancelable) {
                    while (dialogBusy) {
                    }
                    if (userCancelled) {
                        return;
                    }
                }
                // A String value becomes the status lines under the title.
                publishProgress(label);
            }

            @Override
            public void setText(String text) {
                if (cancelable) {
                    while (dialogBusy) {
                    }
                    if (userCancelled) {
                        return;
                    }
                }

                // An empty publishProgress makes onProgressUpdate redraw the current title with
                // the last status message.
                publishProgress();
            }

            @Override
            public UUID getId() {
                return taskId;
            }

            @Override
            public void setTextWithLength(String s, int visibilityLength) {

                try{
                    Toast.makeText(activity, s, visibilityLength).show();
                }catch (Exception ex)
                {

                }

            }

            // True means stop: doInBackground and the helpers roll back and return once either
            // AsyncTask cancel() was called or the user confirmed the cancel dialog.
            @Override
            public boolean isEnabled() {
                return (isCancelled() || isUserCancelled());
            }

            // Switching it to false removes the back-key cancel and stops the waiting and dropping
            // above.
            @Override
            public void setEnabled(boolean newEnabled) {
                cancelable = newEnabled;
            }
        };


    }

    /**
     * Receives exactly what publishProgress sent: nothing, one Integer, or one String.
     */
    @Override
    protected void onProgressUpdate(final Object... values) {

        // After dismissDialogs every update is ignored.
        if(progressDialog == null)
            return;

        // The empty form: redraws the dialog text from title and the stored statusMessage.
        if(values == null || values.length <= 0 || values[0] == null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wrapping the title in h2 through Html.fromHtml renders it as a heading above
                    // the status lines.
                    String htmlMessage = "<h2>" + title + "</h2>";
                    if(statusMessage != null)
                    {
                        String paddedMessage = statusMessage;
                        String remaining = statusMessage;

                        int lineBreakCount = 0;

                        // Counts line breaks by removing one at a time until none are left.
                        while(remaining.contains("\n"))
                        {
                            remaining = remaining.replaceFirst("\n", "");
                            lineBreakCount++;
                        }

                        // Auffüllen falls weniger als 3 Zeilen vorhanden
                        for(int i = 3 - lineBreakCount; i > 0; i--)
                        {
                            paddedMessage += "\n";
                        }

                        htmlMessage += paddedMessage;
                    }

                    // Html.fromHtml treats plain newlines as spaces, so they become br tags.
                    htmlMessage = htmlMessage.replace("\n", "<br>");
                    if(progressDialog != null) {
                        progressDialog.setMessage(Html.fromHtml(htmlMessage));
                    }
                }
            });

        }else if((values[0] instanceof Integer))
        {
            // An Integer sets the bar directly, including the -1 sent by the cancel button.
            final Integer percent = (Integer) values[0];
            // Skips setProgress when the bar already shows this value.
            if(progressDialog != null && !IntegerUtils.valuesEqual(Integer.valueOf(progressDialog.getProgress()), percent))
            if(progressDialog != null) {
                progressDialog.setProgress(percent);
            }
        }else if((values[0] instanceof String))
        {
            // Stored so a later empty update can redraw this text under a new title.
            statusMessage = (String) values[0];

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The String form puts the status straight after the title heading and then
                    // pads it the same way as the empty form.
                    String htmlMessage = "<h2>" + title + "</h2>" + values[0];

                    String remaining = values[0]+"";

                    int lineBreakCount = 0;

                    while(remaining.contains("\n"))
                    {
                        remaining = remaining.replaceFirst("\n", "");
                        lineBreakCount++;
                    }

                    // Auffüllen falls weniger als 3 Zeilen vorhanden
                    for(int i = 3 - lineBreakCount; i > 0; i--)
                    {
                        htmlMessage += "\n";
                    }

                    htmlMessage = htmlMessage.replace("\n", "<br>");
                    if(progressDialog != null) {
                        progressDialog.setMessage(Html.fromHtml(htmlMessage));
                    }
                }
            });
        }

    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Created on first use, so the logger exists whichever thread calls first.
     */
    public Logger getLogger() {
        if(logger == null)
            logger = new Logger(XmlImportTask.class.getName());
        return logger;
    }

    public boolean isUserCancelled() {
        return userCancelled;
    }

    public UUID getTaskId() {
        return taskId;
    }

    /**
     * Runs on the worker thread; the return value goes to onPostExecute.
     */
    @Override
    protected Object doInBackground(Void... ignore) {

        if(progressListener != null) {
            // Resets the bar to 0 before the folder is scanned.
            progressListener.setLimit(0);
        }

        // listFiles returns null when the folder is not a directory or cannot be read, which falls
        // through to the final else.
        File[] list = folder.listFiles();

        // Names the worker thread after the folder and start time only when CheckListApp reports
        // isUpdated.
        if(CheckListApp.getInstanceOrFail().isUpdated())
            Thread.currentThread().setName("ImportXmlAsyncTask - " + folder + " - Started " + DateFormats.getFileTimestampFormat().format(new Date()));

        if(list != null && list.length > 0) {
            ArrayList<File> toImport = new ArrayList<File>();
            // Selects by prefix and suffix; for INSPECTIONS "inspection_7.xml" is taken while
            // "inspectionlisttemplate_7.xml" and "inspection_7.zip" are not.
            for (File file : list) {
                switch (importType) {
                    case INSPECTIONS:
                        if (file.getName().startsWith("inspection_") && file.getName().endsWith(".xml"))
                        {
                            toImport.add(file);
                        }
                        break;
                    case INSPECTIONLISTS:
                        if (file.getName().startsWith("inspectionlisttemplate_") && file.getName().endsWith(".xml"))
                        {
                            toImport.add(file);
                        }
                        break;
                    case TEXTTEMPLATES:
                        if (file.getName().startsWith("texttemplate_") && file.getName().endsWith(".xml"))
                        {
                            toImport.add(file);
                        }
                        break;
                    case DATABASE:
                    default:
                       // DATABASE selects nothing, so such an import always ends with the
                       // pdf_dialog_no_elements string.
                       getLogger().logMissingImplementation("ImportType", importType);
                       break;
                }
            }

            // NOT FOUND
            if(toImport.size() <= 0)
            {
                this.finished = true;
                // No matching file means nothing was changed yet; onPostExecute still shows an
                // error toast and calls doAfterRollback.
                return activity.getResources().getString(StringResources.pdf_dialog_no_elements);
            }

            // Check if Cancelled
            if (progressListener != null && progressListener.isEnabled()) {
                this.finished = true;
                return "Cancelled";
            }

            int importedSuccesfully = 0;
            int maxFileCount = toImport.size();
            int importedFileCount = 0;
            // Parsing fills the bar up to 35 and saving adds up to another 35 from there; the
            // later helpers are passed 70, 10 and 80, 20.
            int maxProgress = 35;
            final boolean isTour = activity instanceof TourActivity;


            // From here every save stays pending until the commits below or a rollback on either
            // database.
            activity.getAssessmentDb().setAutoCommit(false);
            activity.getInspectionDb().setAutoCommitAll(false);


            // Ids of successfully saved objects, used for post-processing and for
            // resetInspectionIds.
            ArrayList<UUID> importedInspectionIds = new ArrayList<UUID>();
            ArrayList<UUID> importedInspectionListIds = new ArrayList<UUID>();

            ArrayList<Inspection> inspections = new ArrayList<Inspection>();
            ArrayList<InspectionList> inspectionLists = new ArrayList<InspectionList>();
            ArrayList<TextTemplate> textTemplates = new ArrayList<TextTemplate>();

            // Restores the parsing title in case setText on this task changed it before the worker
            // thread got here.
            title = activity.getResources().getString(titleResId);

            for (File file : toImport) {

                // A cancel between files rolls back both databases and stops before the next
                // parse.
                if(progressListener != null && progressListener.isEnabled())
                {
                    this.finished = true;
                    activity.getAssessmentDb().rollback();
                    activity.getInspectionDb().rollback();
                    return "Cancelled";
                }

                getLogger().logDebug("Try to import " + file.getPath());
                switch (importType) {
                    case INSPECTIONS:
                        // For example "pruefung 3/5" while parsing the third of five files.
                        String progressTextInspection = activity.getResources().getString(StringResources.pruefung) + " " + (importedFileCount + 1) + "/" + maxFileCount;

                        if(progressListener != null) {
                            progressListener.setLabel(progressTextInspection);
                        }
                        final Inspection inspection = ImportExportHelper.importInspectionFromFile(file, progressListener, progressTextInspection, packageName);

                        // Multiplies before dividing so small counts do not truncate to 0; with 4
                        // files, the third (count 2) gives 2 * 35 / 4 = 17.
                        int currentProgress = (importedFileCount * maxProgress) / maxFileCount;
                        if(progressListener != null) {
                            progressListener.setLimit(currentProgress);
                        }

                        // A file that fails to parse is only logged: it is still deleted and
                        // counted in importedFileCount, and it is missing from the returned total.
                        if (inspection == null) {
                            getLogger().logError("Failed parsing Inspection from XML: " + file);
                        } else {
                            inspections.add(inspection);
                        }


                        importedFileCount++;
                        break;
                    case INSPECTIONLISTS:
                        // Unlike the inspection case, the list parser gets the progress range 0 to
                        // maxProgress directly.
                        final InspectionList inspectionList = ImportExportHelper.importInspectionListFromFile(file, progressListener, 0, maxProgress, packageName);

                        currentProgress = (importedFileCount * maxProgress) / maxFileCount;
                        progressListener.setLimit(currentProgress);

                        if (inspectionList == null) {
                            getLogger().logError("Failed parsing InspectionList from XML: " + file);
                        } else {
                            inspectionLists.add(inspectionList);
                        }


                        importedFileCount++;
                        break;
                    case TEXTTEMPLATES:
                        final TextTemplate textTemplate = ImportExportHelper.importTextTemplateFromFile(file, progressListener, 0, maxProgress);

                        currentProgress = (importedFileCount * maxProgress) / maxFileCount;
                        progressListener.setLimit(currentProgress);

                        if (textTemplate == null) {
                            getLogger().logError("Failed parsing TextTemplates from XML: " + file);
                        } else {
                            textTemplates.add(textTemplate);
                        }


                        importedFileCount++;
                        break;
                    case DATABASE:
                    default:
                        getLogger().logMissingImplementation("ImportType", importType);
                        break;
                }
                // Each selected file is deleted right after its parse attempt, whether or not it
                // parsed and before anything is saved, so a later rollback does not bring the file
                // back.
                file.delete();
            }

            // Last cancel check of the parsing phase.
            if(progressListener != null && progressListener.isEnabled())
            {
                this.finished = true;
                activity.getAssessmentDb().rollback();
                activity.getInspectionDb().rollback();
                return "Cancelled";
            }






            title = activity.getResources().getString(StringResources.speichern);
            int saved = 0;
            // The saving phase spreads its 35 percent over the parsed objects.
            float maxPercent = 35f;

            switch (importType) {
                case INSPECTIONS:
                    if(inspections.size() > 0) {
                        // With 4 inspections the step is 8.75, so the third save (saved = 2)
                        // starts at (int)(35 + 17.5) = 52 and is given a span of 8.
                        float percentStep = maxPercent / inspections.size();


                        for(Inspection inspection : inspections)
                        {
                            boolean doOverwrite = false;
                            // Looks up the overwrite decision for this inspection's id; without an
                            // entry the save runs with doOverwrite false.
                            if(pendingResults != null && pendingResults.containsKey(inspection.GetId()))
                            {
                                doOverwrite = pendingResults.get(inspection.GetId());
                            }

                            String progressTextInspection = activity.getResources().getString(StringResources.pruefung) + " " + (saved + 1) + "/" + inspections.size();

                            int currentProgressImport = (int) (maxProgress + saved * percentStep);
                            Object result = ImportExportHelper.saveInspectionFromXml(inspection, activity.getAssessmentDb(), activity.getInspectionDb(), progressListener, currentProgressImport, (int)percentStep, progressTextInspection, folder,doOverwrite, progressDialog != null, true);


                            // Anything other than an Inspection ends the import on the first
                            // failure; both databases roll back, discarding earlier saves from
                            // this run too, and a String result is passed on unchanged while
                            // anything else becomes "Failed!".
                            if (result == null || !(result instanceof Inspection)) {
                                this.finished = true;
                                activity.getAssessmentDb().rollback();
                                activity.getInspectionDb().rollback();
                                return (result == null || !(result instanceof String)) ? "Failed!" : result;
                            }

                            importedSuccesfully++;
                            // Only successfully saved inspections are post-processed and later
                            // given to resetInspectionIds.
                            importedInspectionIds.add(inspection.GetId());
                            saved++;
                        }
                    }
                    break;
                case INSPECTIONLISTS:


                    if(inspectionLists.size() > 0) {
                        float percentStep = maxPercent / inspectionLists.size();


                        for (InspectionList inspectionList : inspectionLists) {
                            String progressTextPruefliste = activity.getResources().getString(StringResources.pruefliste) + " " + (saved + 1) + "/" + inspectionLists.size();

                            int currentProgressImport = (int) (maxProgress + saved * percentStep);
                            progressListener.setLabel(progressTextPruefliste);
                            progressListener.setLimit(currentProgressImport);

                            final Object result = ImportExportHelper.saveInspectionListFromXml(inspectionList, activity.getAssessmentDb(), activity.getInspectionDb(), progressListener, currentProgressImport, (int) percentStep);

                            // Same rule as for inspections: the first result that is not an
                            // InspectionList rolls everything back.
                            if (result == null || !(result instanceof InspectionList)) {
                                this.finished = true;
                                activity.getAssessmentDb().rollback();
                                activity.getInspectionDb().rollback();
                                return (result == null || !(result instanceof String)) ? "Failed!" : result;
                            }

                            importedSuccesfully++;
                            importedInspectionListIds.add(inspectionList.GetId());
                            saved++;
                        }
                    }

                    break;
                case TEXTTEMPLATES:

                    if(textTemplates.size() > 0) {
                        float percentStep = maxPercent / textTemplates.size();

                        for (TextTemplate textTemplate : textTemplates) {
                            String progressTextTemplate = activity.getResources().getString(StringResources.textvorlage) + " " + (saved + 1) + "/" + textTemplates.size();
                            progressListener.setLabel(progressTextTemplate);
                            progressListener.setLimit((int) (maxProgress + saved * percentStep));

                            // Text templates check for a cancel before each save instead of inside
                            // the save helper.
                            if(FileTransactionHelper.isCancelled(progressListener)) {
                                this.finished = true;
                                activity.getAssessmentDb().rollback();
                                activity.getInspectionDb().rollback();
                                return "Cancelled";
                            }

                            // Text templates are written to the assessment database only, but a
                            // failure still rolls back both.
                            final Object result = ImportExportHelper.saveTextTemplateFromXml(textTemplate, activity.getAssessmentDb());
                            if (result != null && result instanceof TextTemplate) {
                                importedSuccesfully++;
                            } else {
                                this.finished = true;
                                activity.getAssessmentDb().rollback();
                                activity.getInspectionDb().rollback();
                                if (result != null && result instanceof String) {
                                    return result;
                                }
                                return "Failed!";
                            }

                            saved++;
                        }
                    }

                    break;
                case DATABASE:
                default:
                    break;
            }

            if(importType == ImportType.INSPECTIONS)
            {
                // The sample archive name comes from the LANGUAGE setting, e.g. "muster_en.zip"
                // for a value of "en"; if it exists in the root directory the finished flag is
                // saved and the archive is deleted.
                final String startResourceName = "muster_" + activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue() + ".zip";
                File startInspectionFile = new File(InspectionFiles.getRootDir(), startResourceName);
                if (startInspectionFile.exists()) {

                    // Saved to the inspection database while auto-commit is off, so it is only
                    // kept if the commit below runs.
                    activity.getInspectionDb().saveSetting(new Setting(Setting.SettingType.FINISHED_IMPORTING_SAMPLE_INSPECTIONS, true));
                    startInspectionFile.delete();
                }

                int importedInspections = 0;
                int count = importedInspectionIds.size();
                final boolean isTourActivity = activity instanceof TourActivity;


                // Reloads each saved inspection from the database; an id that no longer loads is
                // skipped and not counted.
                for (UUID importedId : importedInspectionIds) {
                    Inspection inspection = activity.getAssessmentDb().getInspection(importedId);


                    if (inspection == null) {
                        continue;
                    }
                    String labelPruefung = activity.getResources().getString(StringResources.pruefung);

                    String progressTextInspection = labelPruefung + " " + (importedInspections + 1) + "/" + count;
                    title = activity.getResources().getString(StringResources.verarbeite);

                    progressListener.setLabel(progressTextInspection);

                    // A cancel before or after the order and deadline step rolls back the whole
                    // import.
                    if(progressListener.isEnabled()) {
                        this.finished = true;
                        activity.getAssessmentDb().rollback();
                        activity.getInspectionDb().rollback();
                        return "Cancelled";
                    }

                    // Applies order and deadline data to the reloaded inspection within the open
                    // transaction.
                    ImportExportHelper.setInspectionOrderAndDeadlines(inspection, activity, progressListener, progressTextInspection);

                    if(progressListener.isEnabled()) {
                        this.finished = true;
                        activity.getAssessmentDb().rollback();
                        activity.getInspectionDb().rollback();
                        return "Cancelled";
                    }

                    importedInspections++;
                }
            }else if(importType == ImportType.INSPECTIONLISTS)
            {

                int importedInspectionLists = 0;
                int count = inspectionLists.size();

                title = activity.getResources().getString(StringResources.verarbeite);

                // Reloads each saved template so the caching fields and order ids are updated on
                // the stored copy.
                for (UUID importedId : importedInspectionListIds) {
                    InspectionList inspectionList = activity.getAssessmentDb().getInspectionList(importedId);

                    if (inspectionList == null) {
                        continue;
                    }

                    String labelPruefliste = activity.getResources().getString(StringResources.pruefliste);
                    String progressTextInspection = labelPruefliste + " " + (importedInspectionLists + 1) + "/" + count;
                    progressListener.setLabel(progressTextInspection);

                    if(progressListener.isEnabled()) {
                        this.finished = true;
                        activity.getAssessmentDb().rollback();
                        activity.getInspectionDb().rollback();
                        return "Cancelled";
                    }

                    // Writes the three cached columns only when RefetchAllCachingFieldsTogether
                    // returns true; a failing column update is printed and skipped.
                    if(inspectionList.RefetchAllCachingFieldsTogether()) {
                        try {
                            activity.getAssessmentDb().updateColumn(inspectionList, "earliest_deadline");
                            activity.getAssessmentDb().updateColumn(inspectionList, "count_dangerous_assessments");
                            activity.getAssessmentDb().updateColumn(inspectionList, "most_dangerous_assessment");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Renumbers sections and their points from 0 in the order the list returns
                    // them; sections [A, B] get 0 and 1, and the points in each section restart at
                    // 0.
                    int sectionOrderId = 0;
                    for (InspectionSection section : inspectionList.GetInspectionSections()) {
                        section.SetOrderId(sectionOrderId);
                        try {
                            activity.getAssessmentDb().updateColumn(section, "order_id");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int pointOrderId = 0;
                        for (InspectionPoint point : section.GetInspectionPoints()) {
                            // Check order id correct
                            point.SetOrderId(pointOrderId);

                            try {
                                activity.getAssessmentDb().updateColumn(point, "order_id");
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                            pointOrderId++;
                        }
                        sectionOrderId++;
                    }

                    if(progressListener.isEnabled()) {
                        this.finished = true;
                        activity.getAssessmentDb().rollback();
                        activity.getInspectionDb().rollback();
                        return "Cancelled";
                    }

                    importedInspectionLists++;
                }
            }


            // Last point at which a cancel rolls everything back; after the commits below a cancel
            // no longer undoes the import.
            if(progressListener.isEnabled()) {
                this.finished = true;
                activity.getAssessmentDb().rollback();
                activity.getInspectionDb().rollback();
                return "Cancelled";
            }


            // Commits the assessment database before the inspection database; both hold the saves
            // made since auto-commit was turned off.
            activity.getAssessmentDb().commit();
            activity.getInspectionDb().commitAllDaos();

            // Runs after both commits, passing 70 and 10 as its progress arguments.
            FileTransactionHelper.doBeforeCommit(KeyValuePair.Type.IMPORT, activity, progressListener, null, 70, 10, true);


            if(importType == ImportType.INSPECTIONS) {
                // Only inspections go through resetInspectionIds, on the ids collected during
                // saving.
                ImportExportHelper.resetInspectionIds(importedInspectionIds, activity, true, true, progressListener, 80, 20);
            }


            // Debug-only check: walks every stored inspection, logs label value ids seen twice
            // among items and among their inspection lists, then offers a backup archive of all
            // inspection ids through a share chooser.
            if(FeatureFlags.debugImportCheck) {
                final HashSet<UUID> idsPO = new HashSet<UUID>();
                final HashSet<UUID> idsPL = new HashSet<UUID>();
                final HashSet<UUID> inspectionIds = new HashSet<UUID>();
                for (Inspection inspection : activity.getAssessmentDb().getInspections()) {
                    getLogger().logDebug("========== Check Inspection " + inspection);
                    inspectionIds.add(inspection.GetId());
                    for (InspectionItem item : inspection.GetInspectionItems()) {
                        getLogger().logDebug("Check InspectionItem " + item);
                        for (UUID labelValueId : item.GetStaticAndExtraFields()) {
                            if (!idsPO.contains(labelValueId)) {
                                idsPO.add(labelValueId);
                            } else {
                                getLogger().logDebug("Got duplicate PO LabelValue ID! " + labelValueId);
                            }
                        }

                        for (InspectionList inspectionList : item.GetInspectionLists()) {
                            getLogger().logDebug("Check InspectionLists " + inspectionList);
                            for (UUID labelValueId : inspectionList.GetStaticAndExtraFields()) {
                                if (!idsPL.contains(labelValueId)) {
                                    idsPL.add(labelValueId);
                                } else {
                                    getLogger().logDebug("Got duplicate PL LabelValue ID! " + labelValueId);
                                }
                            }
                        }
                    }
                }

                // The export starts from the UI thread and runs independently of this task's
                // result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImportExportHelper.exportBackupArchive(inspectionIds, activity, new TaskCallback() {

                            @Override
                            public void onResult(final Object result) {
                                // Re-enables the object cache in both callbacks, since
                                // onPreExecute disabled it and this export may end at a different
                                // time than the task.
                                activity.getAssessmentDb().enableObjectCacheAll();
                                if (result != null) {

                                    if (result instanceof String) {
                                        getLogger().logShouldNeverHappen("ExportAsXml", "onPostExecute " + result);
                                        Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + (String) result, Toast.LENGTH_LONG).show();
                                    } else if (result instanceof File) {

                                        final File zipFile = (File) result;
                                        // Whatever CheckListApp.isDeleted() returns, this shares a
                                        // URI granted through FileUriGranter.
                                        if (CheckListApp.getInstanceOrFail().isDeleted()) {
                                            Intent i = new Intent();
                                            i.setAction(Intent.ACTION_SEND);
                                            i.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), zipFile, i));
                                            i.setType("*/*");
                                            activity.startActivity(Intent.createChooser(i, activity.getResources().getText(StringResources.senden_an)));
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_SEND);
                                            intent.setType("*/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), zipFile, intent));
                                            activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(StringResources.senden_an)));
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(Configurable configurable) {
                                activity.getAssessmentDb().enableObjectCacheAll();
                            }

                        }, ListDialogHelper.DialogType.INSPECTION, false, InspectionFiles.getRootDir());
                    }
                });
            }

            // The count of objects saved in this run; since any failed save returns earlier it
            // equals the number that parsed.
            this.finished = true;
            return importedSuccesfully;
        }else
        {
            this.finished = true;
            // Reached when listFiles returned null or no entries; the array reference is appended
            // to the message.
            return "Ordner ist leer! " +list;
        }

    }

    /**
     * Unlike progressListener, publishes immediately with no wait on the cancel dialog and no
     * check of userCancelled.
     */
    @Override
    public void setLimit(Integer limit) {
        publishProgress(limit);
    }

    @Override
    public void setLabel(String label) {
        publishProgress(label);
    }

    public void logCancelled()
    {
        getLogger().logDebug("=== CANCELLED " + this);
    }

    /**
     * Changes the heading for all following redraws, then triggers an empty update to redraw with
     * it.
     */
    @Override
    public void setText(String text) {
        this.title = text;
        publishProgress();
    }

    @Override
    public UUID getId() {
        return taskId;
    }

    /**
     * Read from the worker thread in the inspection save loop, so it has an effect only if set
     * before that loop runs.
     */
    public void setPendingResults(HashMap<UUID, Boolean> pendingResults) {
        this.pendingResults = pendingResults;
    }

    @Override
    public void setTextWithLength(String s, int visibilityLength) {
        try{
            Toast.makeText(activity, s, visibilityLength).show();
        }catch (Exception ex)
        {

        }
    }

    /**
     * Reports only AsyncTask cancellation; the back-key cancel is visible through
     * progressListener.isEnabled instead.
     */
    @Override
    public boolean isEnabled() {
        return isCancelled();
    }

    @Override
    public void setEnabled(boolean newEnabled) {
        cancelable = newEnabled;
    }

    public enum ImportType {
        INSPECTIONS, INSPECTIONLISTS, TEXTTEMPLATES, DATABASE
    }

    /**
     * Dismisses the cancel confirmation and then the progress dialog; an exception from either is
     * logged only while the activity is not destroyed, and progressDialog is nulled in every case
     * so later updates are ignored.
     */
    public void dismissDialogs()
    {
        if(cancelDialog != null)
        {
            try {
                cancelDialog.dismiss();
            }catch (Exception ex)
            {
                if(!activity.isDestroyed()) {
                    getLogger().logShouldNeverHappen("HideDialog SureCancelDialog ", ex);
                }
            }

            cancelDialog = null;
        }

        if(progressDialog != null)
        {
            try {
                progressDialog.dismiss();
            }catch (Exception ex)
            {
                if(!activity.isDestroyed()) {
                    getLogger().logShouldNeverHappen("HideDialog ProgressDialog ", ex);
                }
            }
        }
        progressDialog = null;
    }



}
