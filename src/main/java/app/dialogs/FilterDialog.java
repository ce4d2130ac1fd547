/*
 * Builds and shows an alert dialog holding a RecyclerView whose contents are set up by
 * TemplateListBuilder for a filter group and FilterMode. The int-title variant resolves the string
 * resource and delegates to the string-title variant. That variant returns the dialog already
 * shown, with a single positive button that closes it.
 */
package app.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.TemplateListBuilder;

public class FilterDialog 
{
    /**
     * Passed unchanged to TemplateListBuilder, which decides what each mode does.
     */
    public static enum FilterMode
    {
    	FILTER,
    	EXPAND
    }
    
    public static AlertDialog showRecyclerDialog(int titleId, ItemCallback callback, BaseActivity activity, String filterGroup, FilterMode filterMode)
    {
        final String title = activity.getResources().getString(titleId);
        return showRecyclerDialogWithTitle(title, callback, activity, filterGroup, filterMode);
    }

    public static AlertDialog showRecyclerDialogWithTitle(final String title, final ItemCallback callback, final BaseActivity activity, String filterGroup, FilterMode filterMode)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);

        View layout = View.inflate(activity, LayoutIds.dialog_recyclerview, null);

        final RecyclerView recyclerView = (RecyclerView)layout.findViewById(ViewIds.recycler_view);
        // The builder is not stored, so all wiring of the list to the recycler view and callback
        // has to happen in its constructor.
        new TemplateListBuilder(activity, recyclerView, callback, filterGroup, filterMode);

        alertDialog.setView(layout);

        alertDialog.setPositiveButton(StringResources.schliessen, null);

        return alertDialog.show();
    }
}
