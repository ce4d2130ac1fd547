/*
 * Tree row for the note-tree layout that wraps an Item value and can link to a child row and a
 * parent row. The value is the only field with a setter.
 */
package app.checklist.items.group;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.Item;
import app.checklist.items.Row;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class TreeItem implements Row {

    private Row childItem;
    private Row parentItem;
    private Item value;

    public TreeItem(Item value, Row childItem) {
        this.value = value;
        this.childItem = childItem;
    }

    public TreeItem(Item value, Row childItem, Row parentItem) {
        this.value = value;
        this.childItem = childItem;
        this.parentItem = parentItem;
    }

    /**
     * Both ViewHolder constructors and the single-argument one set only the value, leaving the
     * child and parent links null.
     */
    public TreeItem(Item value, RecyclerView.ViewHolder vh) {
        this.value = value;
    }

    public TreeItem(Item value, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
        this.value = value;
    }

    public TreeItem(Item value) {
        this.value = value;
    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeNoteTreeHolder;

    }

    @Override
    public ISettable GetSettableObject() {
        return null;
    }

    @Override
    public String toString() {
        // Delegates to the wrapped Item's text. A row whose value is null, for example after
        // setValue(null), shows the fixed label "TreeItemViewable" instead.
        if (value!=null) {
            return value.toString();
        } else return "TreeItemViewable";
    }


    public Item getValue() {
        return value;
    }

    public void setValue(Item value) {
        this.value = value;
    }

    public Row getParentItem() {
        return parentItem;
    }

    public Row getChildItem() {
        return childItem;
    }
}
