package app.checklist.callbacks;

import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;

/**
 * Supplies extra text for an item, either on its own or within the list currently processed, and
 * tells whether such items are editable.
 */
public interface ItemTextProvider {
    /**
     * Provides additional text for an item
     * @param item the item
     * @return the text for that item
     */
    public String describe(InspectionItem item);

    /**
     * Provides additional text for an item within a list
     * @param item the item
     * @param list the list currently processed
     * @return the text for that item
     */
    public String describeIn(InspectionItem item, InspectionList list);

    /**
     * @return true if items of this {@link ItemTextProvider} can be edited, false otherwise
     */
    public boolean isEditable();
}
