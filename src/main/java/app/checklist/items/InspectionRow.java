/*
 * A row that wraps one Inspection, returns it directly as its settable object, and reports
 * ItemAdapter.ViewTypeTimeLogging.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.Inspection;

public class InspectionRow implements Row
{
    private Inspection inspection;

    public InspectionRow(Inspection i, RecyclerView.ViewHolder viewHolder)
    {
        inspection = i;
    }

    @Override
    public Inspection GetSettableObject()
    {
        return inspection;
    }

    @Override
    public int GetViewType()
    {
        return ItemAdapter.ViewTypeTimeLogging;
    }
}
