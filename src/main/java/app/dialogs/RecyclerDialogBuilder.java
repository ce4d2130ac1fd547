/*
 * Builds and shows an alert dialog with a recycler view and a loading label. Both are handed, with
 * the item callback and the template flag, to an InspectionListLoader2. show keeps the shown
 * dialog so dismiss can close it later. dismiss does nothing when no dialog is held.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.InspectionListLoader2;

public class RecyclerDialogBuilder {
    private AlertDialog dialog;

    public RecyclerDialogBuilder show(int titleResId, Boolean aIsTemplate, final ItemCallback listener, BaseActivity activity) {
        // Cleared first, so the field only points at a dialog once builder.show has returned one.
        dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleResId);
        View view = View.inflate(activity, LayoutIds.dialog_recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        TextView loadingLabel = (TextView) view.findViewById(ViewIds.loading_hint);
        InspectionListLoader2 loader = new InspectionListLoader2(activity, aIsTemplate, recyclerView, listener, loadingLabel);
        builder.setView(view);
        // With a null listener, the close button just dismisses the dialog.
        builder.setPositiveButton(StringResources.schliessen, null);

        dialog = builder.show();
        return this;
    }

    /**
     * Nulling the field after closing makes repeated calls harmless.
     */
    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
