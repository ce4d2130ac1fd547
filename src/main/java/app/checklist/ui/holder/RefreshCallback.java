/*
 * Redraws the assessment grid's adapter once the selection task delivers a result; cancellation
 * does nothing.
 */
package app.checklist.ui.holder;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.tasks.TaskCallback;

class RefreshCallback implements TaskCallback {

	final ItemClickListener listener;

	RefreshCallback(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(Object result) {
		listener.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancelled(Configurable object) {

	}

}
