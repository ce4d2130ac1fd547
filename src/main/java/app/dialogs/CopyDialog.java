/*
 * Shows a copy dialog with two options, a full copy or an empty copy, and reports the choice to
 * the callback as true or false. Cancel closes the dialog without calling the callback.
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.view.TouchFeedback;

public class CopyDialog {

	public static void show(final BooleanCallback copyContents, final BaseActivity activity) {
		// The builder uses the action bar's themed context, so the activity must have a support
		// action bar.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity.getSupportActionBar().getThemedContext());
		alert.setTitle(R.string.kopieren);

		final int padding = 10;
		LinearLayout viewContainer = new LinearLayout(activity);
		viewContainer.setPadding(padding, 0, padding, 0);
		final View view = activity.getLayoutInflater().inflate(R.layout.dialog_copy, null, false);

		TextView emptyDescription = (TextView) view.findViewById(R.id.empty_description);
		// The empty option's description depends on the activity type. Any other activity keeps
		// the layout's own text.
		if (activity instanceof Inspections_ListActivity) {
			emptyDescription.setText(R.string.copy_empty_beschreibung_pruefung);
		} else if (activity instanceof Inspection_Activity) {
			emptyDescription.setText(R.string.copy_empty_beschreibung_pruefliste);
		}
		viewContainer.addView(view);
		alert.setView(viewContainer);
		alert.setNegativeButton(android.R.string.cancel, null);
		// show returns the dialog, which both option handlers need so they can dismiss it.
		final AlertDialog dialog = alert.show();

		TouchFeedback.apply(view.findViewById(R.id.full_layout));
		// The full option dismisses the dialog and passes true. The empty option below does the
		// same but passes false.
		view.findViewById(R.id.full_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialog.dismiss();
				copyContents.onResult(true);
			}
		});
		TouchFeedback.apply(view.findViewById(R.id.empty_layout));
		view.findViewById(R.id.empty_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialog.dismiss();
				copyContents.onResult(false);
			}
		});
	}

}
