/*
 * Supplies the Items for a ListDialogHelper.DialogType and receives the one that was picked.
 */
package app.dialogs;

import java.util.ArrayList;

public interface ItemSource{
    ArrayList<Item> getItems(ListDialogHelper.DialogType type);
    void onItem(Item item);
}
