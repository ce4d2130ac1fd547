/*
 * A separator row with no backing data object. It holds either an Integer value or a label, plus a
 * size, a flag and a sort key, and reports ItemAdapter.ViewTypeSeparator.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class SizedValueRow implements Row
{
    private String label;
    private Integer value;

    private int sort;
    private int size;
    /**
     * The initializer never survives, because all three constructors assign flag from their
     * argument.
     */
    private boolean flag = true;

    @Override
    public ISettable GetSettableObject()
    {
        return null;
    }

    /**
     * Sets the value and leaves the label null; it stores the same fields as the five-argument
     * value constructor.
     */
    public SizedValueRow(Integer value, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder viewHolder, int size, boolean flag, int sort)
    {
        this.value = value;
        this.size = size;
        this.flag = flag;
        this.sort = sort;
    }

    /**
     * Sets the label and leaves the value null, so getValue returns null for rows built this way.
     */
    public SizedValueRow(String label, int size, boolean flag, int sort)
    {
        this.label = label;
        this.size = size;
        this.flag = flag;
        this.sort = sort;
    }

    /**
     * Sets the value and leaves the label null.
     */
    public SizedValueRow(Integer value, RecyclerView.ViewHolder viewHolder, int size, boolean flag, int sort)
    {
        this.value = value;
        this.size = size;
        this.flag = flag;
        this.sort = sort;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeSeparator;
    }

    public String getLabel()
    {
        return label;
    }

    public Integer getValue()
    {
        return value;
    }

    public int getSort()
    {
        return sort;
    }

    public int getSize()
    {
        return size;
    }

    public boolean isFlag()
    {
        return flag;
    }
}
