/*
 * Reports the outcome of a backup-archive export started by ListDialogClickListener in the owning
 * activity, but only when that activity is an ExportActivity and the result is non-null. A String
 * result is logged and shown in a toast. A File result puts its file name into the filename view
 * picked by the listener's dialog type, then goes to ExportDialog.showExportDialog.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.Configurable;

import java.io.File;

/**
 * Handles the export result; only acts if the export was started from the ExportActivity
 */
class ExportResultCallback implements TaskCallback {

    /**
     * The listener that started the export; its activity and dialogType decide where the result is
     * shown.
     */
    final ListDialogClickListener outer;
    ExportResultCallback(ListDialogClickListener outer ){this.outer = outer;}

    @Override
    public void onResult(Object result){
        // Any other activity, or a null result, is ignored without feedback, so exports started
        // from other screens get nothing here.
        if(outer.activity instanceof ExportActivity && result != null){
            if(result instanceof String){
                ListDialogHelper.getLogger().logShouldNeverHappen("ExportAsXml",
                        "onPostExecute " + result);
                Toast.makeText(outer.activity, outer.activity.getResources().getString(
                        StringResources.android_meldet) + " "
                        + result, Toast.LENGTH_LONG).show();
            }
            else if(result instanceof File){
                TextView textView = null;
                switch(outer.dialogType){
                    case TEXTTEMPLATE:
                        textView = outer.activity.findViewById(ViewIds.tv_filename);
                        break;
                    case INSPECTION:
                        textView = outer.activity.findViewById(ViewIds.pr_filename);
                        break;
                    case INSPECTIONLIST_USERTEMPLATES:
                        textView = outer.activity.findViewById(ViewIds.plv_filename);
                        break;
                    // Other dialog types only log; textView stays null, so the label step is
                    // skipped but the export dialog below still opens.
                    default:
                        ListDialogHelper.getLogger().logMissingImplementation(
                                "ImportExportHelper onPostExecute", outer.dialogType);
                        break;
                }
                if(textView != null){
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(outer.activity.getResources().getString(
                            StringResources.letzter_export_dateiname)
                            + " " + ((File)result).getName());
                }

                // Runs for every File result, whether or not a filename view was found.
                ExportDialog.showExportDialog(outer.activity, (File)result);
            }
        }
    }
    @Override
    public void onCancelled(Configurable configurable) {

    }
}
