/*
 * Receives taps on the assessment grid and runs the selection as a task on the activity.
 * AssessmentSelectCallback does the database work for the tapped position, and RefreshCallback
 * then redraws the adapter. Both callbacks read activity, adapter, point and settable from this
 * listener.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.AdapterView;

import app.resources.StringResources;
import app.checklist.main.rows.AssessmentAdapter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final BaseActivity activity;
	final AssessmentAdapter adapter;
	final InspectionPoint point;
	final ISettable settable;

	/**
	 * The holder argument is not stored.
	 */
	ItemClickListener(AssessmentViewHolder holder,
			final BaseActivity activity,
			final AssessmentAdapter adapter, final InspectionPoint point,
			ISettable settable) {
		this.activity = activity;
		this.adapter = adapter;
		this.point = point;
		this.settable = settable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

		activity.startTaskByIdSimple(
				StringResources.lade,
				new AssessmentSelectCallback(this, position),
				new RefreshCallback(this), false, false);

	}
}
