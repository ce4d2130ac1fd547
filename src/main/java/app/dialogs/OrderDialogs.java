/*
 * Shows a dialog that lists a group's orderable items in a RecyclerView, with each item wrapped in
 * a TempItem row tied to that group. The dialog has only a close button, and onDismiss runs when
 * it goes away. The title uses the sektionen_bearbeiten string when the group is an InspectionList
 * and pruefpunkte_bearbeiten otherwise, followed by ": " and the group's title.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.checklist.items.Row;
import app.checklist.items.TempItem;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class OrderDialogs {
    /**
     * Created lazily by getLogger on first use.
     */
    private static TagLogger logger;

    protected static TagLogger getLogger(){
        if (logger == null){
            logger = new TagLogger(OrderDialogs.class);
        }
        return logger;
    }


    public static void showOrderDialog(final ItemGroup current,
                                       List<OrderableItem> items,
                                       final BaseActivity activity,
                                       final Runnable onDismiss){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (current instanceof InspectionList){
            // Example: an InspectionList titled X gets the sektionen_bearbeiten text, then ": X".
            builder.setTitle(activity.getResources().getString(StringResources.sektionen_bearbeiten) + ": " + current.GetTitle(activity));
        } else {
            builder.setTitle(activity.getResources().getString(StringResources.pruefpunkte_bearbeiten) + ": " + current.GetTitle(activity));
        }

        View view = View.inflate(activity, LayoutIds.dialog_order, null);
        // The dialog_order layout must have a RecyclerView as its root, or this cast throws.
        RecyclerView rv = (RecyclerView)view;
        rv.setPadding(10, 20, 10, 0);

        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setSmoothScrollbarEnabled(true);
        rv.setLayoutManager(layoutManager);
        List<Row> rows = new ArrayList<>();
        // Rows keep the order of the items list, and each item is logged at debug level.
        for (OrderableItem item : items){
            rows.add(new TempItem(current, item));
            getLogger().logDebug("Ordable: " + item);
        }
        ItemAdapter adapter = new ItemAdapter(activity, rows, rv);
        rv.setAdapter(adapter);

        builder.setView(view);
        builder.setNegativeButton(StringResources.close, null);
        // show both builds and displays the dialog; the adapter needs that instance, so it is
        // given to the adapter afterwards.
        final AlertDialog order_dialog = builder.show();

        adapter.setActivity(order_dialog);
        order_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                // onDismiss must not be null; it runs for the close button and for any other
                // dismissal.
                onDismiss.run();
            }
        });
    }
}
