/*
 * A section row that holds an InspectionSection as its settable, a label and an action, and
 * reports ItemAdapter.ViewTypeSection. getSection casts the settable back, so the settable must be
 * an InspectionSection for that call to work. Two rows are equal when their settable ids and
 * labels match; the action is not compared.
 */
package app.checklist.items;

import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import app.view.rows.ItemAdapter;

public class InspectionSectionRow implements Row, Selectable
{
    private ISettable settable;
    private String label;

    private Runnable action;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    /**
     * The action is fixed at construction; no setter exists.
     */
    public InspectionSectionRow(ISettable settable, String text, Runnable action)
    {
        this.settable = settable;
        this.label = text;
        this.action = action;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeSection;
    }

    public Runnable getAction()
    {
        return action;
    }

    public String getLabel()
    {
        return label;
    }

    public InspectionSection getSection()
    {
        // Throws ClassCastException if the stored settable is not an InspectionSection.
        return (InspectionSection) settable;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof InspectionSectionRow))
        {
            return false;
        }

        InspectionSectionRow otherRow = (InspectionSectionRow)o;
        // Both rows must have a settable, since GetId is called on each.
        if(!UuidUtils.uuidEquals(otherRow.GetSettableObject().GetId(), this.GetSettableObject().GetId()))
        {
            return false;
        }

        if(!StringUtils.areEqualNullSafe(otherRow.getLabel(), this.getLabel()))
        {
            return false;
        }
        return true;
    }
}
