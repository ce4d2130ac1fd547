/*
 * Static helpers that build the ordered rows shown for an InspectionItem on a given page, map
 * lists and items to string resource ids for their names, and provide one shared logger. For the
 * INFO page, GetInspectionItemViewables reads a string through BaseActivity's current instance and
 * registers each row with CheckListApp. The ABSCHLUSS page only builds rows, and every other page
 * gets an empty list. Most name lookups return null or an error id for null input.
 */
package com.dravanex.checklist.data.helper;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.checklist.items.AttachmentItem;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.ExpandableItem;
import app.checklist.items.NamedRow;
import app.checklist.items.Row;
import app.checklist.items.SizedValueRow;
import app.checklist.items.TextRow;
import app.checklist.items.TitledSettableRow;
import app.pages.PageType;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.TagLogger;

import java.util.ArrayList;

public class TypeHelper
{
    /**
     * Gives you a list of items you might want to attach to specified InspectionItem
     *
     * @param tabType           Display Tab where you want to show the different items
     * @param inspectionItem    InspectionItem you want to create the list for
     * @return                  Ordered list which shows the important attributes, empty if the tab is not supported
     */
    public static ArrayList<Row> GetInspectionItemViewables(PageType tabType, InspectionItem inspectionItem)
    {
        // Stays empty for any page not matched below.
        ArrayList<Row> result = new ArrayList<Row>();
        switch (tabType)
        {
            // Each row is added to result and then registered, passing result as well, so the
            // item, the row and its list are known together.
            case INFO:
            {
                NamedRow name_item = new NamedRow(inspectionItem, BaseActivity.getInstance().getResources().getString(StringResources.icon));
                result.add(name_item);
                CheckListApp.getInstanceOrFail().registerRow(inspectionItem, name_item, result);

                AttachmentItem attachmentItem = new AttachmentItem(StringResources.fotos_belastungsschild, null, inspectionItem);
                result.add(attachmentItem);
                CheckListApp.getInstanceOrFail().registerRow(inspectionItem, attachmentItem, result);

                // A row in the separator color that comes after the name and photo rows.
                SizedValueRow separatorRow = new SizedValueRow(StringResources.pruefobjekt_attribute, null, null, 1, false, ColorIds.ui_separator_color);
                result.add(separatorRow);
                CheckListApp.getInstanceOrFail().registerRow(inspectionItem, separatorRow, result);
                break;
            }
            // These six rows are only built and added, without the registerRow calls made for
            // INFO.
            case ABSCHLUSS:
            {
                // Each settable row gets the item and a fixed string key such as
                // "mark_as_complete" or "comment".
                result.add(new TitledSettableRow(inspectionItem, StringResources.pruefobjekt_als_abgeschlossen_markieren, "mark_as_complete", null));
                result.add(new TitledSettableRow(inspectionItem, StringResources.ist_nachpruefung_erforderlich, "reinspection_necessary", null));
                result.add(new ComparableItemRow(inspectionItem, StringResources.anmerkung, "comment", false, 3000, null, false));
                result.add(new ExpandableItem(inspectionItem, null, false));

                result.add(new ComparableItemRow(inspectionItem, StringResources.pruefer, "inspector", true, null, null, false));
                result.add(new TextRow(inspectionItem, StringResources.datum_pdf, "report_date", null));
                break;
            }

            default:
            {
                break;
            }
        }
        return result;
    }

    //region Names
    public static Integer GetName(InspectionList inspectionList)
    {
        // Null list gives null; any other list gives the same resource id.
        return inspectionList == null ? null : StringResources.mangel;
    }

    public static Integer GetName(InspectionItem inspectionItem)
    {
        // A null item gives the error string id instead of null.
        if (inspectionItem == null)
        {
            return StringResources.error;
        }

        return StringResources.objekt;
    }

    public static Integer GetName(Item item)
    {
        // Only an InspectionList yields a name; every other Item, and null, gives null.
        if (item == null || !(item instanceof InspectionList))
        {
            return null;
        }

        return GetName((InspectionList) item);
    }

    public static Integer GetNameElementsPlural(InspectionItem inspectionItem)
    {
        // Null gives null; otherwise always the same plural resource id.
        return inspectionItem == null ? null : StringResources.maengel;
    }

    public static Integer GetStringInspectionListAdd(InspectionList inspectionList)
    {
        // Returns the same id for any list passed, null included.
        return StringResources.pruefliste_hinzufuegen;
    }
    //endregion Names

    //region Log
    private static TagLogger _logger;
    public static TagLogger Log()
    {
        // Made on the first call and reused after that.
        if (_logger == null)
        {
            _logger = new TagLogger(TypeHelper.class);
        }
        return _logger;
    }
    //endregion Log
}
