/*
 * Uploads a file as a task started through the activity. It creates a shared one-element error
 * array and hands it, with the file, to CloudUploadListener, which performs the upload and records
 * any error. On the task's result it shows a success toast. On a FALSE result or a cancellation it
 * shows an error toast that includes the recorded message, and it logs a failure event.
 */
package app.dialogs;

import android.widget.Toast;

import app.resources.StringResources;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.w1.LogReporter;

import java.io.File;

class UploadRunnable implements Runnable 
{
    final File file;
    final BaseActivity activity;
    final String pref;
    
    UploadRunnable(File file2, BaseActivity activity2, String pref2)
    {
        file = file2;
        activity = activity2;
        pref = pref2;
    }
    
    public void run()
    {
        final String fileName = file.getName();
        final File file2 = file;
        // The array lets the listener write the error message where the callback can read it
        // later; the element stays null if the upload succeeded or never ran.
        final String[] errorHolder = new String[1];
        
        activity.startTaskByIdSimple(StringResources.datei_upload, new CloudUploadListener(this, errorHolder, fileName, file2), new TaskCallback()
        {
            @Override
            public void onResult(Object result) 
            {
                // A FALSE result is routed into onCancelled, so failures and cancellations share
                // one toast and log entry; any other result, including null, counts as success.
                if (Boolean.FALSE.equals(result)) { onCancelled(null); return; }
                Toast.makeText(activity, StringResources.datei_upload_erfolgreich, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Configurable config) 
            {
                Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet)+" "+activity.getResources().getString(StringResources.datei_upload_fehlerhaft)+" "+errorHolder[0], Toast.LENGTH_LONG).show();
                //============================================
                // log FTP failure
                //============================================
                LogReporter.logEvent(activity, LogReporter.ReportType.FTP_UPLOAD_FAILED, "", "Datei Upload fehlerhaft", "Fehler: "+errorHolder[0]);
            }
        }, true, false);
    }
}
