/*
 * Row model that wraps a single Inspection for the switching-contact layout.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.Inspection;

public class InspectionItem2 implements Row {

    private Inspection inspection;

    public InspectionItem2(Inspection p, RecyclerView.ViewHolder vh) {
        inspection = p;

    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeSwitchingContact;
    }

    /**
     * Narrows the return type to Inspection, so callers holding an InspectionItem2 get the
     * Inspection back without a cast.
     */
    @Override
   public Inspection GetSettableObject() {
      return inspection;
   };



}
