/*
 * Row holder that shows a single line of text in its label view, given either a string resource or
 * literal text.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public class LabelViewHolder2 extends RecyclerView.ViewHolder {

    private TextView labelView;

    public LabelViewHolder2(View view) {
        super(view);

        labelView = (TextView) view.findViewById(ViewIds.label);
    }

    /**
     * A non-null resource id wins and text is ignored; only when resId is null is text shown. It
     * always returns true.
     */
    public boolean bind(Integer resId, String text) {
        if (resId != null) {
            labelView.setText(resId.intValue());
        } else {
            labelView.setText(text);
        }

        return true;
    }

}
