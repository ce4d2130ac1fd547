/*
 * Reports the outcome of the FTP upload task that FtpUploadRunnable starts. It shares a
 * one-element array with FtpUploadTask, and accept stores the upload's error text in that array,
 * or null when the upload succeeds. A success shows a toast, while a failure shows that error text
 * in a toast and logs an FTP_UPLOAD_FAILED event.
 */
package com.dravanex.checklist.helper.export;

import android.widget.Toast;

import app.resources.StringResources;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.w1.LogReporter;
import com.dravanex.checklist.helper.tasks.TaskCallback;

class FtpUploadCallback implements TaskCallback
{
    private final FtpUploadRunnable runnable;
    private final String[] errorHolder;

    FtpUploadCallback(FtpUploadRunnable runnable, String[] errorHolder)
    {
        this.runnable = runnable;
        this.errorHolder = errorHolder;
    }

    @Override
    public void onResult(Object result)
    {
        // A Boolean.FALSE result is sent to onCancelled, so a failed upload gives the same error
        // toast and log as a cancellation. Any other result, including null, counts as success.
        if (Boolean.FALSE.equals(result)) { onCancelled(null); return; }
        Toast.makeText(runnable.result.selection.share.handler.host.getActivity(), StringResources.datei_upload_erfolgreich, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelled(Configurable cancellationReason)
    {
        Toast.makeText(runnable.result.selection.share.handler.host.getActivity(), runnable.result.selection.share.handler.host.getActivity().getResources().getString(StringResources.android_meldet) + " " + runnable.result.selection.share.handler.host.getActivity().getResources().getString(StringResources.datei_upload_fehlerhaft) + " " + errorHolder[0], Toast.LENGTH_LONG).show();
        LogReporter.logEvent(runnable.result.selection.share.handler.host.getActivity(), LogReporter.ReportType.FTP_UPLOAD_FAILED, "", "Datei Upload fehlerhaft", "Fehler: " + errorHolder[0]);
    }
}
