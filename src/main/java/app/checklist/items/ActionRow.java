/*
 * A list row that carries two flag sources, an index range, and a primary and a secondary action,
 * and reports ItemAdapter.ViewTypeTwoButtons to the adapter. No constructor sets the settable
 * object; it is attached later through setSettable. Row identity in equals depends only on that
 * settable's id.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.bindings.FlagSource;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.UUID;

public class ActionRow implements Row
{
    /**
     * Together with endIndex, this is a plain pair of ints that no code here checks; the
     * constructor stores whatever range the caller passes.
     */
    private int startIndex;
    private int endIndex;
    private FlagSource first;
    private FlagSource second;
    private Runnable action;
    private Runnable secondaryAction;

    /**
     * Stays null until setSettable is called, so GetSettableObject and equals see null before
     * then.
     */
    private ISettable settable;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    /**
     * Stores both actions, both flag sources and the range; the settable object stays null.
     */
    public ActionRow(Runnable action, Runnable secondaryAction, FlagSource first, FlagSource second, int startIndex, int endIndex, RecyclerView.ViewHolder viewHolder)
    {
        this.action = action;
        this.secondaryAction = secondaryAction;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.first = first;
        this.second = second;
    }

    /**
     * Both actions stay null until setAction or setSecondaryAction is called.
     */
    public ActionRow(FlagSource first, FlagSource second, int startIndex, int endIndex, RecyclerView.ViewHolder viewHolder)
    {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.first = first;
        this.second = second;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeTwoButtons;
    }

    public void setSettable(ISettable settable)
    {
        this.settable = settable;
    }

    public void setSecondaryAction(Runnable secondaryAction)
    {
        this.secondaryAction = secondaryAction;
    }
    public FlagSource getFirst()
    {
        return first;
    }

    public FlagSource getSecond()
    {
        return second;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    /**
     * Assigns exactly the same fields as the seven-argument constructor.
     */
    public ActionRow(Runnable action, Runnable secondaryAction, FlagSource first, FlagSource second, int startIndex, int endIndex, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder secondViewHolder)
    {
        this.action = action;
        this.secondaryAction = secondaryAction;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.first = first;
        this.second = second;
    }

    public void setAction(Runnable action)
    {
        this.action = action;
    }

    public Runnable getSecondaryAction()
    {
        return secondaryAction;
    }

    public Runnable getAction()
    {
        return action;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof ActionRow))
        {
            return false;
        }

        // Only the ids of the attached settables are compared, so two rows over the same settable
        // are equal even when their ranges, flags or actions differ. A row without a settable
        // passes a null id to UuidUtils.uuidEquals.
        UUID myId = this.GetSettableObject() != null ? this.GetSettableObject().GetId() : null;
        ActionRow otherRow = (ActionRow)o;
        UUID otherId = otherRow.GetSettableObject() != null ? otherRow.GetSettableObject().GetId() : null;

        return UuidUtils.uuidEquals(myId, otherId);
    }
}
