/*
 * A row that holds a settable object, a title and an int level, and reports
 * ItemAdapter.ViewTypeBoolean.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class TitledSettableRow implements Row, Selectable
{
    private ISettable settable;
    private String title;
    private int level;

    /**
     * The level is stored unchecked; any int is accepted.
     */
    public TitledSettableRow(ISettable settable, int level, String title, RecyclerView.ViewHolder viewHolder)
    {
        this.settable = settable;
        this.title = title;
        this.level = level;
    }

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeBoolean;
    }

    public String getTitle()
    {
        return title;
    }

    public int getLevel()
    {
        return level;
    }
}
