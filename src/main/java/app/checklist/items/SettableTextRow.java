/*
 * A row that keeps only a settable object and reports ItemAdapter.ViewTypeAnswerGrid.
 */
package app.checklist.items;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class SettableTextRow implements Row, Selectable
{
    private ISettable settable;

    /**
     * Only the settable is kept from the arguments.
     */
    public SettableTextRow(ISettable settable, String text)
    {
        this.settable = settable;
    }

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeAnswerGrid;
    }
}
