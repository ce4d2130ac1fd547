/*
 * Receives the outcome of the zip task used to share several PDFs. A String result is treated as
 * an error message: it is logged and shown in a toast. A File result opens a send chooser for the
 * archive. A File result or a cancellation closes the share screen by clicking its bottom close
 * button, and a cancellation also deletes the archive file.
 */
package com.dravanex.checklist.helper.export;

import android.content.Intent;
import android.widget.Toast;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.io.File;

class ExportResultHandler implements TaskCallback
{
    private final ShareResultCallback result;
    private final File file;

    ExportResultHandler(ShareResultCallback result, File file)
    {
        this.result = result;
        this.file = file;
    }

    @Override
    public void onResult(Object obj)
    {
        // Any other result type, including null, matches neither branch and does nothing, so the
        // share screen stays open.
        if(obj instanceof String)
        {
            result.selection.share.handler.getLogger().log("ExportAsXml", "onPostExecute " + obj);
            Toast.makeText(result.selection.share.handler.host.getActivity(), result.selection.share.handler.host.getActivity().getResources().getString(StringResources.android_meldet) + " " + (String) obj, Toast.LENGTH_LONG).show();
        }
        else if(obj instanceof File)
        {
            final Intent shareAction = new Intent();
            shareAction.setAction(Intent.ACTION_SEND);
            // The stream URI is built from the file given to the constructor, and the File in obj
            // only selects this branch.
            shareAction.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(result.selection.share.handler.host.getActivity(), file, shareAction));
            shareAction.setType("*/*");
            result.selection.share.handler.host.getActivity().startActivity(Intent.createChooser(shareAction, result.selection.share.handler.host.getActivity().getResources().getText(StringResources.senden_an)));
            result.selection.share.screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
        }
    }

    @Override
    public void onCancelled(Configurable cancellationReason)
    {
        result.selection.share.screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
        file.delete();
    }
}
