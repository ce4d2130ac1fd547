/*
 * Wraps an Inspection with a visibility flag and reports ItemAdapter.ViewTypeKunde.
 * GetSettableObject narrows its return type to Inspection, so callers get the inspection without a
 * cast.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.Inspection;

public class InspectionFlagRow implements Row, Selectable
{
    private Inspection inspection;
    /**
     * The default true is always replaced by the constructor argument.
     */
    private boolean visible = true;

    public InspectionFlagRow(Inspection inspection, boolean visible, RecyclerView.ViewHolder viewHolder)
    {
        this.inspection = inspection;
        this.visible = visible;
    }

    @Override
    public Inspection GetSettableObject()
    {
        return inspection;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeKunde;
    }

    public boolean isVisible()
    {
        return visible;
    }
}
