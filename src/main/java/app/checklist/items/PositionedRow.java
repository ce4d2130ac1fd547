/*
 * A row that holds a settable object, a label and a position and reports
 * ItemAdapter.ViewTypeLanguage. It has no equals of its own, so rows compare by reference.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class PositionedRow implements Row
{
    private ISettable settable;
    private String label;
    private int position;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    /**
     * The position is stored exactly as given; nothing here checks its range.
     */
    public PositionedRow(ISettable settable, int position, String label, RecyclerView.ViewHolder viewHolder)
    {
        this.settable = settable;
        this.label = label;
        this.position = position;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeLanguage;
    }

    public String getLabel()
    {
        return label;
    }

    public int getPosition()
    {
        return position;
    }
}
