/*
 * Receives the result of extracting a text-template archive and starts the template import. After
 * removing the temporary picked_file.zip, it loads the info file from the extracted folder and
 * checks that its database version is supported. If both checks pass, it runs a background
 * XmlImportTask for text templates, with TemplateCleanupRunnable as the completion step. Failure
 * paths delete the extracted folder, show a toast and delete the archive when deleteArchive is
 * set. Unlike the inspection flows, no package-name check is made.
 */
package com.dravanex.checklist.helper;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.tasks.XmlImportTask;

import java.io.File;

import app.resources.StringResources;

class TemplateFileCallback implements TaskCallback {

    final File folder;
    final BaseActivity activity;
    /**
     * When true, archiveFile is removed on failure, on cancellation and by TemplateCleanupRunnable
     * after the import.
     */
    final boolean deleteArchive;
    final File archiveFile;
    final boolean finished;

    TemplateFileCallback(File folder, BaseActivity activity, boolean deleteArchive, File archiveFile, boolean finished) {
        this.folder = folder;
        this.activity = activity;
        this.deleteArchive = deleteArchive;
        this.archiveFile = archiveFile;
        this.finished = finished;
    }

    @Override
    public void onResult(Object result) {
        // The temporary picked file is deleted first, on every result.
        new File(InspectionFiles.getRootDir(), "picked_file.zip").delete();

        // Only a File result is treated as a successful extraction. Anything else ends in the
        // generic error at the bottom.
        if (result != null && result instanceof File) {

            File infoFile = new File(folder, "info."+InspectionFiles.appId);
            ArchiveInfo info = ArchiveInfo.load(infoFile, activity);


            if(info == null){
                InspectionFiles.deleteWithMediaScan(folder, false);

                Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_infofile), Toast.LENGTH_LONG).show();

                if (deleteArchive) {
                    archiveFile.delete();
                }

                return;
            }

            // The version check needs the loaded info, so it can only follow the null check above.
            if(!ImportExportHelper.isDatabaseVersionSupported(info)){

                InspectionFiles.deleteWithMediaScan(folder, false);

                Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_dbversion), Toast.LENGTH_LONG).show();

                if (deleteArchive) {
                    archiveFile.delete();
                }

                return;
            }

            // The title is always the fixed tv_importieren resource, and the package is the
            // running app's own.
            XmlImportTask xmlImportTask = new XmlImportTask(
                    folder,
                    activity,
                    XmlImportTask.ImportType.TEXTTEMPLATES,
                    StringResources.tv_importieren,
                    new TemplateCleanupRunnable(this),
                    finished,
                    activity.getPackageName());

            // Started on the thread pool so it does not queue behind other AsyncTasks on the
            // serial executor.
            xmlImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            return;

        }

        if (deleteArchive) {
            archiveFile.delete();
        }

        InspectionFiles.deleteWithMediaScan(folder, false);

        Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.unzip_fehler), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelled(Configurable state) {
        if (deleteArchive) {
            archiveFile.delete();
        }
        new File(InspectionFiles.getRootDir(), "picked_file.zip").delete();
    }
}
