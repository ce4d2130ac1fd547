/*
 * Pairs an InspectionItem with a sort position that stays null until setSortOrder is called.
 */
package app.checklist.report;

import com.dravanex.checklist.data.InspectionItem;

public class OrderedItem {
    private InspectionItem item;
    private Integer sortOrder;

    public OrderedItem(InspectionItem item) {
        this.item = item;
    }

    public void setSortOrder(Integer value) {
        sortOrder = value;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public InspectionItem getItem() {
        return item;
    }
}
