/*
 * Tree row for the inspection-tree layout that stands either for one InspectionList or for a named
 * group. It can link to a child row and a parent row and carries an optional ItemCallback for
 * details. Which fields are filled depends on the constructor: the name constructors leave
 * inspection null and the InspectionList constructors leave name null, so callers check whichever
 * one they expect.
 */
package app.checklist.items.group;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ItemCallback;
import app.checklist.items.Row;
import app.checklist.items.Selectable;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.helper.ISettable;

import java.util.ArrayList;
import java.util.UUID;

public class InspectionGroupItem implements Row, Selectable {

    private Row childItem;
    private Row parentItem;
    private String name;
    private UUID uuid;
    private ItemCallback details;
    private InspectionList inspection;
    private ArrayList<InspectionList> inspectionLists;


    /**
     * The parent link is set only by the three-argument constructor; every other constructor
     * leaves getParentItem returning null.
     */
    public InspectionGroupItem(InspectionList i, Row childItem) {
        this.inspection = i;
        this.childItem = childItem;
    }

    public InspectionGroupItem(String name, Row childItem) {
        this.name = name;
        this.childItem = childItem;
    }

    public InspectionGroupItem(String name, Row childItem, Row parentItem) {
        this.name = name;
        this.childItem = childItem;
        this.parentItem = parentItem;
    }

    public InspectionGroupItem(String name, RecyclerView.ViewHolder vh) {
        this.name = name;
    }

    public InspectionGroupItem(String name, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
        this.name = name;
    }

    public InspectionGroupItem(String name, String extra) {
        this.name = name;
    }

    public InspectionGroupItem(InspectionList i) {
        this.inspection = i;
    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeInspectionTreeItem;

    }

    @Override
    public ISettable GetSettableObject() {
        return null;
    }


    public ArrayList<InspectionList> getInspectionLists() {
        // The list is created empty on the first call and the same instance is returned
        // afterwards. With no setter, callers fill the group by adding to the returned list.
        if (inspectionLists == null) {
            inspectionLists = new ArrayList<>();
        }
        return inspectionLists;
    }

    public String getName() {
        return name;
    }

    public UUID getUuid() {
        // The identifier is generated on the first call and then kept, so it stays stable for the
        // life of this object. Two groups with the same name still get different identifiers.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        return uuid;
    }

    public Row getParentItem() {
        return parentItem;
    }

    public Row getChildItem() {
        return childItem;
    }

    public InspectionList getInspection() {
        return inspection;
    }

    public ItemCallback getDetails() {
        return details;
    }

    public void setDetails(ItemCallback details) {
        this.details = details;
    }

}
