/*
 * A text row bound to a settable object that holds text, a chainable action, and either a hint or
 * a position depending on the constructor. It reports ItemAdapter.ViewTypeDateTime.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class TextRow implements Row, Selectable
{
    private ISettable settable;
    private String text;
    private String hint;
    private int position;

    private Runnable action;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    /**
     * The hint constructor leaves position at 0.
     */
    public TextRow(ISettable settable, String hint, String text, RecyclerView.ViewHolder viewHolder)
    {
        this.settable = settable;
        this.text = text;
        this.hint = hint;
    }

    /**
     * The position constructor leaves hint null, so callers reading getHint must handle null.
     */
    public TextRow(ISettable settable, int position, String text, RecyclerView.ViewHolder viewHolder)
    {
        this.settable = settable;
        this.text = text;
        this.position = position;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeDateTime;
    }

    /**
     * Returns this so the action can be set in the same expression that creates the row.
     */
    public TextRow setAction(Runnable action)
    {
        this.action = action;
        return this;
    }

    public String getText()
    {
        return text;
    }

    public String getHint()
    {
        return hint;
    }

    public int getPosition()
    {
        return position;
    }

    public Runnable getAction()
    {
        return action;
    }
}
