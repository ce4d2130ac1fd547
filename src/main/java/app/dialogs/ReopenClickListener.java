/*
 * Shows the selection dialog again with the title, type, items, callback, activity and flag stored
 * in the given ListDialogClickListener.
 */
package app.dialogs;

import android.content.DialogInterface;

class ReopenClickListener implements DialogInterface.OnClickListener {

    final ListDialogClickListener outer;
    ReopenClickListener(ListDialogClickListener outer){ this.outer = outer;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListDialogHelper.showSelectionDialog(outer.titleRes, outer.dialogType, outer.items,
                outer.callback, outer.activity, outer.showAllCheckbox);
    }
}
