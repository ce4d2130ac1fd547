/*
 * process applies an action to one InspectionItem through a DatabaseHelper and may throw. The
 * other methods report whether items can be edited and the sort modes for open and closed items.
 */
package app.checklist.callbacks;

import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;

public interface ItemProcessor {
    public void process(InspectionItem item, DatabaseHelper database) throws Exception;
    public boolean canEditItems();
    public ArrayList<SortMode> getOpenItems();
    public ArrayList<SortMode> getClosedItems();
}
