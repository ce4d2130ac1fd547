/*
 * Handles the result of extracting an inspection-list archive. It follows the same steps as the
 * inspection flow, but its next stage is ValidateListsRunnable. After removing the temporary
 * picked_file.zip, it loads the info file from the extracted folder; a missing info file or an
 * invalid package name ends the import with a toast. A valid archive is passed to
 * ValidateListsRunnable, which checks the database version and starts the list import. Each
 * failure path deletes the extracted folder and, if deleteArchive is set, the archive.
 */
package com.dravanex.checklist.helper;

import android.widget.Toast;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.io.File;

import app.resources.StringResources;

class InspectionListFileCallback implements TaskCallback {

    final File folder;
    final BaseActivity activity;
    /**
     * When true, archiveFile is deleted on failure, on cancellation, by ListPackageCheckCallback,
     * and by CleanupRunnable after the import.
     */
    final boolean deleteArchive;
    final File archiveFile;
    /**
     * String resource id that InspectionListsImportRunnable uses as the import task's title.
     */
    final int title;
    /**
     * Passed unchanged to both the package-check task and the import task.
     */
    final boolean finished;


    InspectionListFileCallback(File folder, BaseActivity activity, boolean deleteArchive, File archiveFile, int title, boolean finished) {
        this.folder = folder;
        this.activity = activity;
        this.deleteArchive = deleteArchive;
        this.archiveFile = archiveFile;
        this.title = title;
        this.finished = finished;
    }

    @Override
    public void onResult(Object result) {
        // Deleted first, whatever the result turns out to be.
        new File(InspectionFiles.getRootDir(), "picked_file.zip").delete();

        // Anything other than a File result, including null, is treated as a failed extraction.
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

            // The flag is shared with ValidateListsRunnable through this one-element array. That
            // runnable is only run after the package-name check below has passed.
            boolean[] packageValid = {true};
            Runnable validateAndImport = new ValidateListsRunnable(this, packageValid, info);

            if(!ImportExportHelper.isPackageNameValid(info, activity, false)){

                InspectionFiles.deleteWithMediaScan(folder, false);

                Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();

                packageValid[0] = false;

                if (deleteArchive) {
                    archiveFile.delete();
                }

                return;
            }
            // Runs on the calling thread. Any background work starts from inside
            // ValidateListsRunnable.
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
