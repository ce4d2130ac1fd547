/*
 * Receives the result of an archive extraction task and starts the inspection import. It first
 * removes the temporary picked_file.zip, then loads the archive info file from the extracted
 * folder. It rejects the import when that info cannot be loaded or its package name is invalid.
 * Otherwise it hands the info to ValidateAndImportRunnable, which makes the remaining checks and
 * launches the import. Every rejection path deletes the extracted folder, shows a toast and
 * deletes the source archive when deleteArchive is set.
 */
package com.dravanex.checklist.helper;

import android.widget.Toast;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.io.File;

import app.resources.StringResources;

class InspectionFileCallback implements TaskCallback {

    final File folder;
    final BaseActivity activity;
    /**
     * When true, archiveFile is removed on failure, on cancellation and, through
     * CleanupAndFinishRunnable or CleanupAfterDialogRunnable, after the import.
     */
    final boolean deleteArchive;
    final File archiveFile;
    /**
     * String resource id, passed on to XmlImportTask as its title.
     */
    final int title;
    /**
     * May be null. The cleanup runnables check for null before running it.
     */
    final Runnable onDone;
    /**
     * Passed through to the import tasks on the dialog path. The TourActivity path passes false
     * instead.
     */
    final boolean finished;


    InspectionFileCallback(File folder, BaseActivity activity, boolean deleteArchive, File archiveFile, int title, Runnable onDone, boolean finished) {
        this.folder = folder;
        this.activity = activity;
        this.deleteArchive = deleteArchive;
        this.archiveFile = archiveFile;
        this.title = title;
        this.onDone = onDone;
        this.finished = finished;
    }

    @Override
    public void onResult(Object result) {
        // The temporary copy of the picked file is deleted before the result is inspected, so it
        // goes on success and failure alike.
        new File(InspectionFiles.getRootDir(), "picked_file.zip").delete();

        // Only a File result counts as a successful extraction. Null or any other type falls
        // through to the generic error toast at the end.
        if (result != null && result instanceof File) {

            // The info file name is "info." followed by InspectionFiles.appId, inside the
            // extracted folder.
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

            // A one-element array, so ValidateAndImportRunnable sees the flag by reference. It is
            // built before the package check, but it is only run once that check has passed.
            boolean[] packageValid = {true};
            Runnable validateAndImport = new ValidateAndImportRunnable(this, packageValid, info);

            if(!ImportExportHelper.isPackageNameValid(info, activity, false)){

                InspectionFiles.deleteWithMediaScan(folder, false);

                Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();

                packageValid[0] = false;

                if (deleteArchive) {
                    archiveFile.delete();
                }

                return;
            }
            // Runs synchronously on the calling thread. ValidateAndImportRunnable then decides
            // between a direct import, a package check and the selection dialog.
            validateAndImport.run();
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
        InspectionFiles.deleteWithMediaScan(folder, false);
    }
}
