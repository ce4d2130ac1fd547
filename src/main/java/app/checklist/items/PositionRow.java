/*
 * A row without a data object that holds a position and a label and reports
 * ItemAdapter.ViewTypeValueThird.
 */
package app.checklist.items;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class PositionRow implements Row
{
    private int position;
    private String label;

    @Override
    public ISettable GetSettableObject()
    {
        // Always null, because the row is not backed by a settable.
        return null;
    }

    public PositionRow(int position, String label)
    {
        this.label = label;
        this.position = position;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeValueThird;
    }

    public int getPosition()
    {
        return position;
    }

    public String getLabel()
    {
        return label;
    }
}
