/*
 * Row model that wraps an ISettable and exposes it through GetSettableObject. The expanded flag is
 * fixed at construction and decides which layout the row uses.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class ExpandableItem implements Row, Selectable {

    private ISettable settable;
    private boolean expanded = false;

    public ExpandableItem(ISettable s, RecyclerView.ViewHolder vh, boolean expanded) {
        this.settable = s;
        this.expanded = expanded;
    }

    @Override
    public ISettable GetSettableObject() {
        return settable;
    };

    @Override
    public int GetViewType() {
        // Expanded rows use ViewTypeCustomerSign and collapsed rows use ViewTypeSign, so changing
        // the state means building a new row.
        return isExpanded() ? ItemAdapter.ViewTypeCustomerSign : ItemAdapter.ViewTypeSign;
    }

    public boolean isExpanded() {
        return expanded;
    }

}
