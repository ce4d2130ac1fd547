/*
 * A label/value row that keeps both the owning ILabelValueHolder and the LabelValue, and reports
 * ItemAdapter.ViewTypeLabelValue. The LabelValue, not the holder, is returned as the settable
 * object, so code working on the settable edits the individual entry.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.helper.ILabelValueHolder;
import com.dravanex.checklist.data.helper.ISettable;

public class LabelValueRow implements Row, Selectable
{
    private ILabelValueHolder holder;
    private LabelValue labelValue;
    private Runnable action;

    @Override
    public ISettable GetSettableObject()
    {
        return labelValue;
    }

    public LabelValueRow(ILabelValueHolder holder, LabelValue labelValue, RecyclerView.ViewHolder viewHolder)
    {
        this.holder = holder;
        this.labelValue = labelValue;
    }

    /**
     * Sets the same two fields as the three-argument constructor.
     */
    public LabelValueRow(ILabelValueHolder holder, LabelValue labelValue, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder secondViewHolder)
    {
        this.holder = holder;
        this.labelValue = labelValue;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeLabelValue;
    }

    /**
     * Returns this so the action can be chained onto construction.
     */
    public LabelValueRow setAction(Runnable action)
    {
        this.action = action;
        return this;
    }

    public LabelValue getLabelValue()
    {
        return labelValue;
    }

    public ILabelValueHolder getHolder()
    {
        return holder;
    }

    public Runnable getAction()
    {
        return action;
    }
}
