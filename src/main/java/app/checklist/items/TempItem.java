/*
 * Row model for the orderable layout. It pairs an OrderableItem with the ItemGroup it belongs to,
 * and constructing it resets the item's temporary index.
 */
package app.checklist.items;

import app.dialogs.ItemGroup;
import app.dialogs.OrderableItem;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class TempItem implements Row
{
    private ItemGroup section;
    private OrderableItem item;

    public TempItem(ItemGroup section, OrderableItem item) {

        this.item = item;
        this.section = section;
        // Mutates the item passed in, so wrapping an item clears any temporary index set on it
        // earlier; a null item throws a NullPointerException here.
        item.SetTempIndex(null);
    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeOrdable;
    }

    public OrderableItem getItem() { return item; }

    public ItemGroup getSection() {
        return section;
    }

    @Override
    public ISettable GetSettableObject(){
        return  null;
    };
}
