/*
 * Shows a single text label whose value is passed through StringUtils.resolveResourceString with
 * the view's context before display.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.resources.ViewIds;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.sorting.SortMode;

public class LabelViewHolder extends BaseViewHolder {

	private TextView labelView;
	private String value;

	public LabelViewHolder(View itemView) {
		super(itemView);
		labelView = (TextView) itemView.findViewById(ViewIds.label);

	}

	@Override
	public void bind(Object settable, final SortMode mode) {

		// Non-string input is ignored and leaves the previous text in place; null is handed on to
		// the resolver as null.
		if (settable != null && !(settable instanceof String))
			return;

		if (settable != null)
			value = (String) settable;
		else
			value = null;

		labelView.setText(StringUtils.resolveResourceString(value,
				labelView.getContext()));
	}
}
