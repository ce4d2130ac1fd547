/*
 * Binds a whole-row text button: its label, an optional view id and a click action. Its enabled
 * and activated state is derived from a FlagSource, recomputed at bind and after each click so it
 * follows what the action changed.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.bindings.FlagSource;

public class ButtonViewHolder extends RecyclerView.ViewHolder {

	private TextView labelView;

	private FlagSource condition;

	public ButtonViewHolder(View itemView) {
		super(itemView);
		labelView = (TextView) itemView;
	}

	public boolean bind(final Runnable runnable, final FlagSource condition,
			int labelId, Integer id) {
		labelView.setText(labelId);

		if (id != null)
			labelView.setId(id);

		this.condition = condition;

		updateState();

		labelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				runnable.run();
				updateState();
			}
		});

		return true;
	}

	public void updateState() {
		// A true flag disables and deactivates the label; a null or false flag enables it.
		if (condition != null && condition.isEnabled()) {
			labelView.setEnabled(false);
			labelView.setActivated(false);
		} else {
			labelView.setEnabled(true);
			labelView.setActivated(true);
		}

	}
}
