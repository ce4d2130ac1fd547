/*
 * A row that pairs a settable object with a label and reports ItemAdapter.ViewTypeIcon. It defines
 * no equals of its own, so rows compare by reference.
 */
package app.checklist.items;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class NamedRow implements Row, Selectable
{
    private ISettable settable;
    private String label;

    public NamedRow(ISettable settable, String text)
    {
        this.settable = settable;
        this.label = text;
    }

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeIcon;
    }

    public String getLabel()
    {
        return label;
    }
}
