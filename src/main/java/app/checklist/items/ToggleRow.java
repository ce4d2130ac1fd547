/*
 * A toggle row that holds an action, a flag source and an index. It picks one of two button
 * layouts from its checked state.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.bindings.FlagSource;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class ToggleRow implements Row, Selectable
{
    private int index;
    private FlagSource items;
    private Runnable action;
    /**
     * No constructor assigns settable or count, so GetSettableObject and getCount return null for
     * every ToggleRow.
     */
    private ISettable settable;
    private Integer count;

    /**
     * Fixed at construction with no setter, so a row's view type never changes; showing the other
     * state needs a new row.
     */
    private boolean checked;

    public ToggleRow(Runnable action, FlagSource items, int index, RecyclerView.ViewHolder viewHolder, boolean checked)
    {
        this.action = action;
        this.index = index;
        this.items = items;
        this.checked = checked;
    }

    /**
     * Assigns the same fields as the five-argument constructor.
     */
    public ToggleRow(Runnable action, FlagSource items, int index, RecyclerView.ViewHolder viewHolder, boolean checked, RecyclerView.ViewHolder secondViewHolder)
    {
        this.action = action;
        this.index = index;
        this.items = items;
        this.checked = checked;
    }

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    @Override
    public int GetViewType()
    {
        // A checked row gets ViewTypeButtonFlat and an unchecked row gets ViewTypeButton, so the
        // adapter inflates a different layout for each state.
        if(isChecked())
        {
            return ItemAdapter.ViewTypeButtonFlat;
        }
        else
        {
            return ItemAdapter.ViewTypeButton;
        }
    }

    public void setAction(Runnable action)
    {
        this.action = action;
    }

    public boolean isChecked()
    {
        return checked;
    }


    public int getIndex()
    {
        return index;
    }

    public FlagSource getItems()
    {
        return items;
    }

    public Integer getCount()
    {
        return count;
    }

    public Runnable getAction()
    {
        return action;
    }

}
