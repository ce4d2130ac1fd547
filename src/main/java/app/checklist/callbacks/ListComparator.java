/*
 * Compares two inspection lists; the boxed Integer result may be null.
 */
package app.checklist.callbacks;

import com.dravanex.checklist.data.InspectionList;

public interface ListComparator {
    public Integer compare(InspectionList currentList, InspectionList otherList);
}
