/*
 * Shows the dialog that follows a successful export. The positive button opens a system share
 * chooser for the exported file, building the stream URI either as a plain file URI or through
 * FileUriGranter, depending on an app-wide setting. A cloud button is added only when OneDrive is
 * in use or a non-blank PREF1 value is stored. That button runs the OneDrive upload, the FTP
 * UploadRunnable, or, when both are available, a second dialog that lets the user pick a target. A
 * neutral cancel button is always added.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.onedrive.OneDriveFiles;

import java.io.File;

public class ExportDialog 
{
    /**
     * Show export-ok dialog with options to share the file
     *
     */

    public static void showExportDialog(BaseActivity activity, final File file)
    {
        //---------------------------------------------
        // Export was successfull !
        //---------------------------------------------
        final BaseActivity activity2 = activity;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(StringResources.erfolgreich_exportiert);
        alertDialog.setMessage(StringResources.nach_export_versenden);

        alertDialog.setPositiveButton(StringResources.export_quelle_extern, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                // usePlainFileUris chooses between a raw file URI and a URI obtained from
                // FileUriGranter for the share intent.
                if(CheckListApp.getInstanceOrFail().usePlainFileUris())
                {
                    //---------------------------------------------
                    // Build simple share intent
                    //---------------------------------------------

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // A wildcard MIME type lets any receiving app appear in the chooser regardless
                    // of the export format.
                    shareIntent.setType("*/*");
                    activity2.startActivity(Intent.createChooser(shareIntent, activity2.getResources().getText(StringResources.senden_an)));
                }
                else
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);

                    //-----------------------------------------------------------
                    // Give permissions for this file + specified sharedActivity
                    //-----------------------------------------------------------
                    shareIntent.setType("*/*");
                    // The intent itself is handed to the granter together with the file, and the
                    // URI it returns becomes the stream extra.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(),file, shareIntent));
                    activity2.startActivity(Intent.createChooser(shareIntent, activity2.getResources().getText(StringResources.senden_an)));
                }
            }
        });

        // A non-blank PREF1 value is what enables the FTP option, and the same value is passed
        // into UploadRunnable.
        final String pref = LicenseHelper.getPrefString(activity, "PREF1", null);
        final boolean oneDrive = activity.usesOneDrive();
        
        // With neither OneDrive nor a PREF1 value, no cloud button is added and the dialog offers
        // only share and cancel.
        if(oneDrive || !StringUtils.isBlank(pref))
        {
            // Both runnables are built up front so that every button branch below can reuse them.
            final Runnable oneDriveRunnable = new Runnable() 
            {
                public void run() 
                {
                    // The OneDrive upload starts here (a pending runnable runs only on the
                    // right-nav screens' up navigation, never on the export screen).
                    OneDriveFiles.createUploadTask(file).run();
                }
            };
            
            final Runnable ftpRunnable = new UploadRunnable(file, activity2, pref);
            
            // Exactly one of the three branches sets the negative button: OneDrive only, FTP only,
            // or both.
            if (oneDrive && StringUtils.isBlank(pref))
            {
                alertDialog.setNegativeButton(StringResources.onedrive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        oneDriveRunnable.run();
                    }
                });
            }
            else if (!oneDrive && !StringUtils.isBlank(pref))
            {
                alertDialog.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        ftpRunnable.run();
                    }
                });
            }
            else // both options enabled
            {
                // Reaching this branch means oneDrive is true and pref is non-blank, because the
                // outer check already excludes the case where both are absent.
                alertDialog.setNegativeButton(StringResources.menu_verwaltung_cloud, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // The target chooser is built fresh on each click of the cloud button.
                        AlertDialog.Builder subDialog = new AlertDialog.Builder(activity2);
                        subDialog.setTitle(StringResources.onedrive_share_select_target_title);
                        subDialog.setPositiveButton(StringResources.onedrive, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                oneDriveRunnable.run();
                            }
                        });
                        subDialog.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                ftpRunnable.run();
                            }
                        });
                        subDialog.show();
                    } 
                });
            }
        }
        
        // A null listener means cancel just closes the dialog.
        alertDialog.setNeutralButton(android.R.string.cancel, null);

        alertDialog.show();      
    }
}
