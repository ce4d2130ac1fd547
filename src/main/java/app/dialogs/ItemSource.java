package app.dialogs;

import java.util.ArrayList;

public interface ItemSource{
    ArrayList<Item> getItems(SelectionDialog.DialogType type);
    void onItem(Item item);
}
