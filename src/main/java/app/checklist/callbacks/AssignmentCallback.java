/*
 * Listener with three notifications, each passing the affected Contact or InspectionItem, the Row
 * concerned, and the full list of rows.
 */
package app.checklist.callbacks;

import app.checklist.items.Row;

import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.InspectionItem;

import java.util.List;

public interface AssignmentCallback {
    public void onContactAssigned(Contact contact, Row row, List<Row> rows);

    public void onItemAssigned(InspectionItem item, Row row, List<Row> rows);

    public void onContactUnassigned(Contact contact, Row row, List<Row> rows);
}
