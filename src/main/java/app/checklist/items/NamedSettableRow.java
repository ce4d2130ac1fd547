/*
 * A row that pairs a settable object with a name and reports ItemAdapter.ViewTypeEditableHeadline.
 * Two rows are equal when their settable ids and names both match.
 */
package app.checklist.items;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

public class NamedSettableRow implements Row, Selectable
{
    private ISettable settable;
    private String name;

    /**
     * Only the settable and the name are stored.
     */
    public NamedSettableRow(ISettable settable, String name, String serial)
    {
        this.settable = settable;
        this.name = name;
    }

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeEditableHeadline;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof NamedSettableRow))
        {
            return false;
        }

        NamedSettableRow otherRow = (NamedSettableRow)o;
        // Both rows must have a settable, since GetId is called on each.
        if(!UuidUtils.uuidEquals(otherRow.GetSettableObject().GetId(), this.GetSettableObject().GetId()))
        {
            return false;
        }

        if(!StringUtils.areEqualNullSafe(otherRow.getName(), this.getName()))
        {
            return false;
        }


        return true;
    }
}
