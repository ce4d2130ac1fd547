/*
 * A value row bound to a settable object that holds a label, a position, a flag and an optional
 * Integer value, and reports ItemAdapter.ViewTypeValueAlt. It has no equals of its own, so rows
 * compare by reference.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class ValueRow implements Row
{
    private ISettable settable;
    private String label;
    private int position;
    private boolean flag;
    /**
     * Boxed and possibly null, so callers reading getValue must handle null before unboxing.
     */
    private Integer value;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    public ValueRow(ISettable settable, int position, String label, boolean flag, Integer value, RecyclerView.ViewHolder viewHolder)
    {
        this.settable = settable;
        this.label = label;
        this.position = position;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeValueAlt;
    }

    public String getLabel()
    {
        return label;
    }

    public int getPosition()
    {
        return position;
    }

    public Integer getValue()
    {
        return value;
    }

    public boolean isFlag()
    {
        return flag;
    }
}
