/*
 * Shows an alert dialog containing a RecyclerView filled by an InspectionTreeHelper, with a single
 * close button, and returns the dialog after showing it.
 */
package app.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.InspectionTreeHelper;

public class RecyclerDialogHelper
{

    public static AlertDialog createRecyclerDialog(int titleId, BaseActivity activity)
    {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(titleId);

        View layout = View.inflate(activity, LayoutIds.dialog_recyclerview, null);

        final RecyclerView recyclerView = (RecyclerView)layout.findViewById(ViewIds.recycler_view);
        // The helper is discarded after this call, so refreshFrom has to fill the list now, before
        // the layout is set on the dialog.
        new InspectionTreeHelper(activity, recyclerView, false).refreshFrom("Dialog");


        alertDialog.setView(layout);

        alertDialog.setPositiveButton(StringResources.schliessen, null);

        return alertDialog.show();
    }
}
