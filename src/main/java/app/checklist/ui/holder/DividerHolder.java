/*
 * Binds a divider row: a label, a container whose orientation places the line beside or below it,
 * and a line view whose colour and height come from the bound values. Resources and screen density
 * are taken from the current BaseActivity instance.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.DensityUtils;

public class DividerHolder extends RecyclerView.ViewHolder {

    private TextView labelView;
    private LinearLayout containerLayout;
    private final View lineView;

    public DividerHolder(View itemView) {
        super(itemView);

        // Find and remember views
        labelView = itemView.findViewById(ViewIds.label);
        lineView = itemView.findViewById(ViewIds.line);
        containerLayout = itemView.findViewById(ViewIds.layout);
    }


    /**
     * A non-null titleId wins over dividerTitle; with titleId null and dividerTitle "Notes" the
     * label shows that string. Always returns true.
     */
    public boolean bind(final Integer titleId, final String dividerTitle, final int heightInDp, boolean horizontalLine, int color){

        // Set title
        if(titleId != null) {
            labelView.setText(titleId);
        } else {
            labelView.setText(dividerTitle);
        }

        // Layout
        if(horizontalLine == true) {
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            containerLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Line
        lineView.setBackgroundColor(BaseActivity.getInstance().getResources().getColor(color));
        // The height is given in dp, converted to pixels for the current density, then cast down
        // to an int.
        lineView.getLayoutParams().height = (int)(DensityUtils.dpToPx(BaseActivity.getInstance(), heightInDp));

        // OK
        return true;
    }
}
