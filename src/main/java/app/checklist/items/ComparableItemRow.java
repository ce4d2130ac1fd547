/*
 * A value row bound to a settable object that holds a label, a position, two flags, an optional
 * Integer value and an action. The action can be chained onto construction. Its equals compares
 * the displayed content field by field and then compares only the runtime class of the settable,
 * not its identity.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.StringUtils;

public class ComparableItemRow implements Row, Selectable
{
    private ISettable settable;
    private String label;
    private int position;
    private boolean flagA;
    private boolean flagB;
    /**
     * Boxed and possibly null, so equals compares it through IntegerUtils.valuesEqual rather than
     * ==, which on Integer objects would compare references.
     */
    private Integer value;

    private Runnable action;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    public ComparableItemRow(ISettable settable, int position, String label, boolean flagA, Integer value, RecyclerView.ViewHolder viewHolder, boolean flagB)
    {
        this.settable = settable;
        this.label = label;
        this.position = position;
        this.value = value;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeValue;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the raw label. equals goes through this method, so changing it also changes row
     * equality.
     */
    public String getDisplayLabel()
    {
        return getLabel();
    }

    public int getPosition()
    {
        return position;
    }

    public Integer getValue()
    {
        return value;
    }

    public boolean isFlagA()
    {
        return flagA;
    }

    public boolean isFlagB()
    {
        return flagB;
    }

    /**
     * Returns this so the action can be attached in the same expression that builds the row.
     */
    public ComparableItemRow setAction(Runnable action)
    {
        this.action = action;
        return this;
    }

    public Runnable getAction()
    {
        return action;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof ComparableItemRow))
        {
            return false;
        }

        ComparableItemRow otherRow = (ComparableItemRow)o;

        // Each check returns false at the first mismatch. The action is never part of the
        // comparison.
        if(!StringUtils.areEqualNullSafe(otherRow.getDisplayLabel(), this.getDisplayLabel()))
        {
            return false;
        }
        if(otherRow.getPosition() != this.getPosition())
        {
            return false;
        }
        if(otherRow.isFlagA() != this.isFlagA())
        {
            return false;
        }
        if(otherRow.isFlagB() != this.isFlagB())
        {
            return false;
        }
        if(!IntegerUtils.valuesEqual(otherRow.getValue(), this.getValue()))
        {
            return false;
        }

        // Only the simple class names of the two settables are compared, so rows over different
        // objects of one class are equal when all other fields match. Both rows must have a
        // settable here, because getClass is called on each.
        if(!StringUtils.areEqualNullSafe(this.GetSettableObject().getClass().getSimpleName(),otherRow.GetSettableObject().getClass().getSimpleName()))
        {
            return false;
        }


        return true;
    }
}
