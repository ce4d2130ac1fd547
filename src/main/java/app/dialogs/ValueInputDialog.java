/*
 * Shows a dialog for entering a single value, built on EditableValueHolder, and passes the entered
 * text to a callback once OK is accepted. The OK handler is attached after show, so it can keep
 * the dialog open while the optional email validation fails.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.text.InputType;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.R;
import app.checklist.ui.holder.EditableValueHolder;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.StringUtils;

public class ValueInputDialog {

	/**
	 * Uses the defaults: no initial value, the more control shown, and no email validation.
	 */
	public static void show(final int title, final Integer message, final int type, final MessageCallback callback, final BaseActivity activity) {
		showWithOptions(title, message, type, null, callback, true, false, activity);
	}

	public static void showWithOptions(final int title, final Integer message, final int type, final String value, final MessageCallback callback, final boolean showMore, final boolean showEmailValidation, final BaseActivity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		if (message != null) {
			alert.setMessage(message);
		}
		final LinearLayout viewContainer = new LinearLayout(activity);
		final int padding = 10;
		viewContainer.setPadding(padding, 0, padding, 0);
		final EditText valueEdit;

		final View view = View.inflate(activity, R.layout.viewable_value, null);
		final EditableValueHolder holder = new EditableValueHolder(view);
		// The holder sets up the input for the given type. Its getText supplies the result later.
		holder.bindWithHandler(type, activity);
		if (!showMore) {
			view.findViewById(R.id.more).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.more).setVisibility(View.VISIBLE);
		}

		valueEdit = (EditText) view.findViewById(R.id.value);

		if (showEmailValidation) {
			// Email mode switches the input type, and touching the field clears any error shown on
			// it.
			valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			valueEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					valueEdit.setError(null);
					return false;
				}
			});
		}

		// A blank or null value leaves the field empty.
		if (!StringUtils.isBlank(value)) {
			valueEdit.setText(value);
		}
		viewContainer.addView(view);
		alert.setView(viewContainer);
		// Registered with a null listener here; the real handler is set after show, because a
		// listener passed to the builder would close the dialog on every click.
		alert.setPositiveButton(android.R.string.ok, null);
		alert.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog dialog = alert.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View w) {
				// Without validation, every click is accepted. With it, blank input and text that
				// does not match Patterns.EMAIL_ADDRESS each set an error and keep the dialog
				// open.
				boolean hasError = true; //Default value
				if (!showEmailValidation) {
					hasError = false;
				} else {
					final String newEmail = valueEdit.getText().toString();
					if (StringUtils.isBlank(newEmail)) {
						valueEdit.setError(activity.getResources().getString(R.string.please_fill));
					} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
						valueEdit.setError(activity.getResources().getString(R.string.wrong_email_format));
					} else {
						hasError = false;
					}
				}
				if (!hasError) {
					// The result is taken from holder.getText, not read from valueEdit directly.
					callback.onMessage(holder.getText());
					dialog.dismiss();
				}
			}
		});

	}

}
