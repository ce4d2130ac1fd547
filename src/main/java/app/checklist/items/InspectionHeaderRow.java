/*
 * A header row that holds an Inspection and reports ItemAdapter.ViewTypeNoteLabelValue.
 * GetSettableObject returns null, so the inspection is reachable only through getInspection.
 */
package app.checklist.items;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.helper.ISettable;

public class InspectionHeaderRow implements Row
{
    private Inspection inspection;
    public InspectionHeaderRow(Inspection inspection)
    {
        this.inspection = inspection;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeNoteLabelValue;
    }

    public Inspection getInspection()
    {
        return inspection;
    }

    @Override
    public ISettable GetSettableObject()
    {
        return null;
    }
}
