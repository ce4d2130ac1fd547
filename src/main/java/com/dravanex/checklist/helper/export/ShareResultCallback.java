/*
 * Shares the PDF files of the selected inspections when the task it is attached to reports a
 * result, and each id maps to a PDF named after its UUID inside that inspection's folder. When
 * isDeleted returns true, the files are sent with a plain send intent or zipped through ZipTask
 * and ExportResultHandler. Otherwise an email-style intent with a subject and body text is built,
 * and a single file may go to OneDrive or an FTP server through a target dialog instead. Most
 * paths close the share screen by clicking its bottom close button.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import app.core.CheckListApp;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.FileHelper;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

class ShareResultCallback implements TaskCallback
{
    final ShareSelectionCallback selection;
    final Set ids;

    ShareResultCallback(ShareSelectionCallback selection, Set ids)
    {
        this.selection = selection;
        this.ids = ids;
    }

    @Override
    public void onResult(Object obj)
    {
        // Both branches get their URIs from FileUriGranter; the other branch also builds an email
        // text.
        if(CheckListApp.getInstanceOrFail().isDeleted())
        {
            // A single PDF is shared directly, anything else is packed into one zip archive
            final ArrayList<File> fileArray = new ArrayList();
            for(Object a : ids)
            {
                UUID id = (UUID)a;
                // The PDF path comes only from the UUID: the inspection folder for that id plus
                // the UUID followed by .pdf.
                final File file = new File(FileHelper.InspectionFiles.getInspectionFolderByUuid(id), id + ".pdf");
                fileArray.add(file);
            }
            if(ids.size() != 1)
            {
                final File tempDir = new File(FileHelper.InspectionFiles.getTempPdfZipDir());
                // Naming the archive after the current time in milliseconds gives each export its
                // own file name, unless two exports start in the same millisecond.
                final File zipFile = new File(tempDir, "pdfs_" + new Date().getTime() + ".zip");
                final TaskCallback resultHandler = new ExportResultHandler(this, zipFile);
                // The handler opens the chooser and closes the screen when the task reports a
                // File, and it deletes the archive if the task is cancelled.
                final com.dravanex.checklist.helper.tasks.ZipTask zipTask = new com.dravanex.checklist.helper.tasks.ZipTask(zipFile, selection.share.handler.host.getActivity(), resultHandler, true);
                zipTask.executeFiles(fileArray);
            }
            else
            {
                final Intent shareAction = new Intent();
                shareAction.setAction(Intent.ACTION_SEND);
                // The URI for the only file is granted through BaseActivity.getInstance, not
                // through the host activity that starts the chooser.
                shareAction.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), fileArray.get(0), shareAction));
                shareAction.setType("*/*");
                selection.share.handler.host.getActivity().startActivity(Intent.createChooser(shareAction, selection.share.handler.host.getActivity().getResources().getText(StringResources.senden_an)));
                // Closing the share screen right after starting the chooser matches what
                // ExportResultHandler does for archives.
                selection.share.screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
            }
        }
        else
        {
            // With zero ids, sendSeveral is false and no subject is read, so the intent falls
            // through to the last branch below.
            final boolean sendSeveral = ids.size() > 1;
            String subject = "";
            if(ids.size() > 0)
            {
                // Only the first id in iteration order supplies the subject, even when several
                // inspections are shared.
                final Inspection inspection = selection.share.handler.host.getActivity().getAssessmentDb().getInspection((UUID)ids.iterator().next());
                subject = inspection.GetName();
            }
            String action = "android.intent.action.SEND";
            if(sendSeveral)
            {
                action = "android.intent.action.SEND_MULTIPLE";
            }
            final Intent shareAction = new Intent(action);
            shareAction.setType("plain/text");
            shareAction.putExtra(Intent.EXTRA_SUBJECT, selection.share.handler.host.getActivity().getResources().getString(StringResources.pruefung) + " " + subject);
            final ArrayList<String> text = new ArrayList<String>();
            text.add(selection.share.handler.host.getActivity().getResources().getString(StringResources.email_text));
            // Each inspection adds a line like "<report date> - <name> - <id>.pdf" followed by a
            // blank line. The date part is dropped when the report date is null and the name part
            // when the name is blank, which can leave just "<id>.pdf".
            for(Object a : ids)
            {
                UUID id = (UUID) a;
                final Inspection inspection2 = selection.share.handler.host.getActivity().getAssessmentDb().getInspection(id);
                String preName = "";
                if(inspection2.GetReportDate() != null)
                {
                    preName = DateFormats.formatDate(inspection2.GetReportDate()) + " - ";
                }
                String name = "";
                if(!StringUtils.isBlank(inspection2.GetName()))
                {
                    name = inspection2.GetName() + " - ";
                }
                text.add(preName + name + inspection2.GetId() + ".pdf");
                text.add("");
            }
            // The body is the email_text string, the per-inspection lines and the mfg string, with
            // every line ending in a newline.
            String emailText = "";
            text.add(selection.share.handler.host.getActivity().getResources().getString(StringResources.mfg));
            for(String line : text)
            {
                emailText = emailText + line + "\n";
            }
            shareAction.putExtra(Intent.EXTRA_TEXT, emailText);
            // URIs are granted for every id, even on the single-file path, where only the first
            // one is used.
            ArrayList<Parcelable> uris2 = new ArrayList();
            for(Object a : ids)
            {
                UUID id = (UUID) a;
                final File file = new File(FileHelper.InspectionFiles.getInspectionFolderByUuid(id), id + ".pdf");
                uris2.add(FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), file, shareAction));
            }
            if(sendSeveral)
            {
                // With several files the URIs are added as a list extra, which matches the
                // SEND_MULTIPLE action chosen above.
                shareAction.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris2);
                selection.share.handler.host.getActivity().startActivity(Intent.createChooser(shareAction, selection.share.handler.host.getActivity().getResources().getString(StringResources.senden_an)));
                selection.share.screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
            }
            else if(ids.size() == 1)
            {
                shareAction.putExtra(Intent.EXTRA_STREAM, uris2.get(0));

                // The same PDF is located again from the first id so it can be handed to the
                // upload runnables.
                UUID id = (UUID) ids.iterator().next();
                final File file2 = new File(FileHelper.InspectionFiles.getInspectionFolderByUuid(id), id + ".pdf");
                // The FTP server address is read from PREF1 with null as the default.
                final String server = PreferenceUtils.getPrefString(selection.share.handler.host.getActivity(), "PREF1", (String) null);
                final boolean useOneDrive = selection.share.handler.host.getActivity().usesOneDrive();
                final ShareIntentLauncher sendIntent = new ShareIntentLauncher(this, shareAction);
                // The target dialog appears only when OneDrive is in use or a server is set.
                // Otherwise the prepared intent is sent straight away.
                if(useOneDrive || !StringUtils.isBlank(server))
                {
                    final OneDriveUploader oneDrive = new OneDriveUploader(this, file2);
                    final FtpUploadRunnable ftp = new FtpUploadRunnable(this, file2, server);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(selection.share.handler.host.getActivity());
                    builder.setTitle(StringResources.onedrive_share_select_target_title);
                    // The positive button always offers the plain share intent as one of the
                    // choices.
                    builder.setPositiveButton(StringResources.export_quelle_extern, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            sendIntent.run();
                        }
                    });

                    // Only OneDrive is configured, so the second button uploads there directly.
                    if(useOneDrive && StringUtils.isBlank(server))
                    {
                        builder.setNegativeButton(StringResources.onedrive, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                oneDrive.run();
                            }
                        });
                    }
                    else if(!useOneDrive && !StringUtils.isBlank(server))
                    {
                        builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                ftp.run();
                            }
                        });
                    }
                    else
                    {
                        // This branch is reached only when OneDrive is in use and a server is also
                        // set, so the second button opens CloudTargetDialog to ask which of the
                        // two to use.
                        builder.setNegativeButton(StringResources.menu_verwaltung_cloud, new CloudTargetDialog(this, oneDrive, ftp));
                    }
                    builder.show();
                }
                else
                {
                    // No upload target is configured, so the file is shared directly, and on this
                    // path the share screen stays open.
                    sendIntent.run();
                }
            }
            else
            {
                // This branch is reached only with an empty id set, so the chooser opens with the
                // subject prefix and email text but no attached stream.
                selection.share.handler.host.getActivity().startActivity(Intent.createChooser(shareAction, selection.share.handler.host.getActivity().getResources().getString(StringResources.senden_an)));
                selection.share.screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
            }
        }
    }

    @Override
    public void onCancelled(Configurable cancellationReason)
    {
        // A cancellation shares nothing and only closes the share screen.
        selection.share.screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
    }
}
