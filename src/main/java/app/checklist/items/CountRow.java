/*
 * A separator row with no backing data object. It holds either an Integer value or a label, plus a
 * size, an enabled flag and a sort key, and it reports ItemAdapter.ViewTypeSeparatorAlt.
 */
package app.checklist.items;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class CountRow implements Row
{
    private String label;
    private Integer value;

    private int sort;
    private int size;
    /**
     * The initializer never survives, because both constructors assign enabled from their
     * argument.
     */
    private boolean enabled = true;

    @Override
    public ISettable GetSettableObject()
    {
        return null;
    }

    /**
     * Sets the value and leaves the label null.
     */
    public CountRow(Integer value, int size, boolean enabled, int sort)
    {
        this.value = value;
        this.size = size;
        this.enabled = enabled;
        this.sort = sort;
    }

    /**
     * Sets the label and leaves the value null.
     */
    public CountRow(String label, int size, boolean enabled, int sort)
    {
        this.label = label;
        this.size = size;
        this.enabled = enabled;
        this.sort = sort;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeSeparatorAlt;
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

    public boolean isEnabled()
    {
        return enabled;
    }
}
