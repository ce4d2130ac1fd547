/*
 * Row model for the text layout. It holds either a string or a number, depending on which
 * constructor built it; the field that was not set stays null.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.ISettable;

public class LabelItem implements Row {

    private String text;
    private Integer number;

    public LabelItem(Integer number, RecyclerView.ViewHolder vh) {
        this.number = number;
     }

    /**
     * Leaves number null, so getNumber returns null for text labels, and the number constructors
     * in turn leave getText returning null.
     */
    public LabelItem(String text) {
        this.text = text;
    }

    public LabelItem(Integer number, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
        this.number = number;
    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeText;
    }

    public String getText() {

        return text;
    }

    public Integer getNumber() {
        return number;
    }

   @Override
   public ISettable GetSettableObject() {
      return  null;
   };
}
