/*
 * Binds one label/value row to a LabelValue and writes each edit straight to the database. bind
 * first works out, from the hosting activity and its checklist, whether the label, the value and
 * deletion are allowed. It then sets up both inputs, stores a menu handler on the more button as
 * its tag, and attaches text watchers that save on every change. The watchers are kept in fields,
 * so a recycled holder can detach the previous row's watchers before rebinding. Boolean
 * "initiated" tags on each input gate the watchers; bind clears them at its start and sets each
 * one only after its watcher is attached, so text set by code is not saved.
 */
package app.checklist.ui.holder;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.checklist.R;
import app.core.CheckListApp;
import app.checklist.items.ToggleRow;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.helper.ILabelValueHolder;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.ViewHelper;

/**
 * A ViewHolder describes an item view and metadata about its place
 * within the RecyclerView.
 */
public class EditableLabelValueViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * Looked up once in the constructor and reused for every row this holder is recycled onto.
	 */
	private EditText labelInput;
	private EditText valueInput;
	private ImageButton moreButton;

	/**
	 * @param itemView The view, which describes the label/value row
	 */
	public EditableLabelValueViewHolder(View itemView)
	{
		super(itemView);

		labelInput = itemView.findViewById(R.id.label);
		valueInput = itemView.findViewById(R.id.value);
		moreButton = itemView.findViewById(R.id.more);
	}

	private Logger logger;
	/**
	 * Created lazily on first use, so a holder that never logs never builds a Logger.
	 */
	public Logger getLogger()
	{
		if(logger == null)
		{
			logger = new Logger(EditableLabelValueViewHolder.class.getName());
		}
		return logger;
	}

	/**
	 * Watchers from the latest bind. They are kept so the next bind can remove them; otherwise a
	 * recycled input would still save into the previous row's LabelValue.
	 */
	private TextWatcher valueWatcher;
	private TextWatcher labelWatcher;
	/**
	 * Binds the label and value of the given field to the inputs and stores
	 * every change in the database. Returns false when no field is given.
	 */
	public boolean bind(ILabelValueHolder holder, LabelValue labelValue, BaseActivity activity, ItemAdapter adapter, Runnable onValueChanged)
	{
		// Clearing both flags first makes any watcher still attached from an earlier bind return
		// early. This also holds when this call stops at the null check below.
		valueInput.setTag(R.id.tag_editablelabelvalue_value_initiated, false);
		labelInput.setTag(R.id.tag_editablelabelvalue_label_initiated, false);
		boolean canDeleteField = false;
		boolean canEditLabel = false;
		boolean canEditValue = false;

		if (labelValue == null)
		{
			getLogger().logDebug("Object or ColumnName is NULL " + labelValue);
			return false;
		}

		valueInput.setTag(R.id.tag_editablelabelvalue_value, labelValue.GetId());
		labelInput.setTag(R.id.tag_editablelabelvalue_label, labelValue.GetId());

		// Get Permissions
		if (activity instanceof InspectionList_Activity)
		{
			// A template that is not a user template allows nothing. A user template allows label
			// edits and deletion but not the value. A filled-in checklist always allows the value;
			// label edits and deletion follow the field's own flags, unless its instances are
			// locked, which turns both off.
			InspectionList checklist = ((InspectionList_Activity) activity).getInspectionList();
			if (checklist.IsTemplate())
			{
				if (!checklist.IsUserTemplate())
				{
					canEditValue = false;
					canEditLabel = false;
					canDeleteField = false;
				}
				else
				{
					canEditValue = false;
					canEditLabel = true;
					canDeleteField = true;
				}
			}
			else
			{
				canEditValue = true;
				if (checklist.InstancesAreLocked())
				{
					canEditLabel = false;
					canDeleteField = false;
				}
				else
				{
					canDeleteField = labelValue.IsDeletable();
					canEditLabel = labelValue.IsLabelEditable();
				}
			}
		}
		else
		{
			// Outside the checklist screen the field's own flags decide, and the value is always
			// editable.
			canDeleteField = labelValue.IsDeletable();
			canEditLabel = labelValue.IsLabelEditable();
			canEditValue = true;
		}

		// Detached so a recycled input never carries two label watchers; a new one is added below
		// only if the label is editable.
		if (labelWatcher != null)
		{
			labelInput.removeTextChangedListener(labelWatcher);
		}

		labelInput.setHintTextColor(activity.getResources().getColor(R.color.gray));
		labelInput.setHint(R.string.please_fill);

		// Both inputs are capped at 500 characters; the length filter cuts longer input before any
		// watcher sees it.
		labelInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		valueInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

		labelInput.setTextColor(activity.getResources().getColor(R.color.gray));

		valueInput.setHintTextColor(activity.getResources().getColor(R.color.gray2));

		labelInput.setSingleLine(true);
		valueInput.setSingleLine(true);

		// Inputs that can not be edited may wrap over several lines
		if (!canEditLabel)
		{
			labelInput.setSingleLine(false);
		}

		if (!canEditValue)
		{
			valueInput.setSingleLine(false);
		}

		// Show more button?
		if (!canEditLabel && !canEditValue)
		{
			// With nothing editable the menu is hidden; the value input itself is disabled later,
			// in the branch for a read-only value.
			moreButton.setVisibility(View.GONE);
			labelInput.setEnabled(false);
		}
		else
		{
			moreButton.setVisibility(View.VISIBLE);
			ViewHelper.TouchFeedback.addDefaultFadeFeedback(moreButton);

			// Copied into final locals so the anonymous handler can capture them; they are fixed
			// for this bind.
			final boolean valueEditable = canEditValue;
			final boolean labelEditable = canEditLabel;
			final boolean fieldDeletable = canDeleteField;
			// The handler is stored as the button's tag, so a rebind replaces it together with the
			// row it captured.
			moreButton.setTag(new InspectionMenuHandler()
			{
				@Override
				public BaseActivity getActivity()
				{
					return activity;
				}

				@Override
				public EditText getEditText()
				{
					// Picks the input that menu actions work on. If only one input is editable,
					// that one wins. Otherwise the focused editable input is used, falling back to
					// the value: with both editable and the label focused, it returns labelInput.
					if(!valueEditable && labelEditable)
					{
						return labelInput;
					}
					else if(valueEditable && !labelEditable)
					{
						return valueInput;
					}
					else
					{
						if(valueInput.hasFocus() && valueEditable)
						{
							return valueInput;
						}
						else if(labelInput.hasFocus() && labelEditable)
						{
							return labelInput;
						}
						else
						{
							return valueInput;
						}
					}
				}

				@Override
				public EditText getTextView()
				{
					return labelInput;
				}

				@Override
				public boolean canInsertTemplate()
				{
					return true;
				}

				@Override
				public void editSections()
				{
				}

				@Override
				public void editCheckpoints()
				{
				}

				@Override
				public boolean canEditSections()
				{
					return false;
				}

				@Override
				public boolean canEditCheckpoints()
				{
					return false;
				}

				@Override
				public boolean canEditDescription()
				{
					return false;
				}

				@Override
				public boolean canDeleteField()
				{
					return fieldDeletable;
				}

				@Override
				public void deleteField()
				{
					// Order: drop the row from the adapter, remove the id from the holder's static
					// fields (or, if it was not one, from its extra fields), save the matching
					// column, then delete the LabelValue itself.
					if (canDeleteField())
					{
						getLogger().logDebug("Delete " + labelValue);
						adapter.removeItemForObject(labelValue);
						// The result tells whether the id was a static field, and it also picks
						// which column is saved below.
						boolean isStatic = holder.DeleteStaticField(labelValue.GetId());
						if (!isStatic)
						{
							holder.DeleteExtraField(labelValue.GetId());
						}

						try
						{
							// A settable holder saves only the changed column and then raises the
							// inspection-changed notice; any other holder is saved whole.
							if (holder instanceof ISettable)
							{
								ISettable settable = (ISettable) holder;
								if (isStatic)
								{
									activity.getAssessmentDb().saveSettableColumn(settable, "staticfields");
								}
								else
								{
									activity.getAssessmentDb().saveSettableColumn(settable, "extrafields");
								}
								CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
							}
							else
							{
								activity.getAssessmentDb().saveLabelValueHolder(holder);
							}
						}
						catch (Exception e)
						{
							// A failed save is logged with a toast, and the steps below still
							// delete the LabelValue and refresh the rows.
							getLogger().logDbExceptionWithToast("EditableLabelValue DeleteExtraField ", e, labelValue);
						}

						activity.getAssessmentDb().deleteKontaktLabelValue(labelValue);

						// Rows of the ToggleRow class are redrawn after the field list changes.
						adapter.notifyItemChangedByClass(ToggleRow.class);
					}
					// Feld kann nicht gelöscht werden!
					else
					{
						// Shown when deletion is not permitted, so the user sees why nothing was
						// removed.
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(R.string.feld_loeschen);
						builder.setMessage(R.string.attribute_cannot_be_deleted_message);
						builder.setPositiveButton(android.R.string.ok, null);
						builder.show();
					}
				}

				@Override
				public boolean canEditLabel()
				{
					return labelEditable;
				}

				@Override
				public Class getSectionClass()
				{
					return LabelValue.class;
				}
			});
		}

		if (!canEditLabel)
		{
			labelInput.setEnabled(false);
			labelInput.setTextColor(activity.getResources().getColor(R.color.gray));

			// The stored label comes first, and a blank one falls back to the resolved label
			// resource. With neither, setText is not called and only a log entry is written.
			if (!StringUtils.isBlank(labelValue.GetLabel()))
			{
				labelInput.setText(labelValue.GetLabel());
			}
			else if (labelValue.GetLabelRes() != null)
			{
				String resolvedString = StringUtils
					.resolveResourceString(labelValue.GetLabelRes(), activity);
				labelInput.setText(resolvedString);
			}
			else
			{
				// No Label?
				getLogger().logShouldNeverHappen("mLabel.setText", "with NO value! " + labelValue);
			}
		}
		else
		{
			labelInput.setEnabled(true);
			// Moves focus on the keyboard's Next and Previous actions. It returns true, consuming
			// the action, only when a neighbour was found but refused focus; otherwise false lets
			// the default handling run.
			labelInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_NEXT)
					{
						View next = v.focusSearch(View.FOCUS_DOWN);
						if (next != null)
						{
							return !next.requestFocus(View.FOCUS_DOWN);
						}
					}
					else if (actionId == EditorInfo.IME_ACTION_PREVIOUS)
					{

						View prev = v.focusSearch(View.FOCUS_UP);
						if (prev != null)
						{
							return !prev.requestFocus(View.FOCUS_UP);
						}
					}
					return false;
				}
			});

			labelInput.setTextColor(activity.getResources().getColor(R.color.gray));

			if (!StringUtils.isBlank(labelValue.GetLabel()))
			{
				labelInput.setText(labelValue.GetLabel());
			}
			else
			{
				// Cleared explicitly because a recycled input may still show the previous row's
				// label.
				labelInput.setText("");
			}

			// For an editable label, the label resource becomes the hint, so a blank label still
			// shows its default name in gray.
			if (!StringUtils.isBlank(labelValue.GetLabelRes()))
			{
				String resolvedHint = StringUtils
					.resolveResourceString(labelValue.GetLabelRes(), activity);
				labelInput.setHint(resolvedHint);
			}

			labelWatcher = new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(final CharSequence s, int start, int before, int count)
				{
					// Proceeds only while the tag holds Boolean true. The tag is false during bind
					// and during the rollback below, so those programmatic changes are not saved.
					if (labelInput.getTag(R.id.tag_editablelabelvalue_label_initiated) == null ||
						!(labelInput.getTag(R.id.tag_editablelabelvalue_label_initiated) instanceof Boolean) ||
						!((Boolean) labelInput.getTag(R.id.tag_editablelabelvalue_label_initiated)))
					{
						return;
					}

					String before_label = null;
					if (labelValue.GetLabel() != null)
					{
						before_label = labelValue.GetLabel();
					}

					String newValue = labelInput.getText().toString();

					// Non-empty text is sanitized. If sanitizeForXml reports it as not valid, the
					// input is set to the cleaned text and this call stops; that setText fires
					// this watcher again with the cleaned text, and that call is the one that
					// saves.
					if (s.length() > 0)
					{
						Pair<String, Boolean> result = StringUtils.sanitizeForXml(newValue, false);
						newValue = result.first;
						if (!result.second)
						{
							try
							{
								Toast.makeText(activity, R.string.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();
							}
							catch (Exception e)
							{
							}

							labelInput.setText(newValue);
							return;
						}
					}
					// The model is updated before the save so saveSettableColumn writes the new
					// label; on failure it is reset below.
					labelValue.SetLabel(newValue);

					// Notify Database
					String resultMessage = null;
					boolean result = false;

					try
					{
						// Only the label column is written, and a false result is handled the same
						// way as an exception.
						result = activity.getAssessmentDb().saveSettableColumn(labelValue, "label");

						if (result == false)
						{
							resultMessage = activity.getResources().getString(R.string.failed_setting_string_column);
						}
						else
						{
							// Notify
							if (holder != null && holder instanceof ISettable)
							{
								ISettable settable = (ISettable) holder;
								CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
							}
						}
					}
					catch (Exception e)
					{
						resultMessage = e.toString();
						getLogger().logDbExceptionWithToast("EditableLabelValue SaveSettableColumn label", e, labelValue);
					}

					// Rollback: the previous label is restored in both the model and the input,
					// with the flag cleared around setText so the restore does not save again.
					// Each empty catch keeps a failing toast from stopping the rollback.
					if (!result)
					{
						try
						{
							Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
						}
						labelValue.SetLabel(before_label);
						labelInput.setTag(R.id.tag_editablelabelvalue_label_initiated, false);
						labelInput.setText(before_label);
						labelInput.setTag(R.id.tag_editablelabelvalue_label_initiated, true);
					}
				}
			};

			labelInput.addTextChangedListener(labelWatcher);
			// Set last, so only edits made after this bind reach the watcher.
			labelInput.setTag(R.id.tag_editablelabelvalue_label_initiated, true);
		}

		// VALUE

		if (valueWatcher != null)
		{
			valueInput.removeTextChangedListener(valueWatcher);
		}

		// Set after the old value watcher is removed and before a new one is added, so loading the
		// value saves nothing.
		valueInput.setText(labelValue.GetValue());

		if (canEditValue)
		{
			valueInput.setHint(activity.getResources().getString(R.string.please_fill));
			valueInput.setEnabled(true);
			valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_NEXT)
					{
						View next = v.focusSearch(View.FOCUS_DOWN);
						if (next != null)
						{
							return !next.requestFocus(View.FOCUS_DOWN);
						}

					}
					else if (actionId == EditorInfo.IME_ACTION_PREVIOUS)
					{

						View prev = v.focusSearch(View.FOCUS_UP);
						if (prev != null)
						{
							return !prev.requestFocus(View.FOCUS_UP);
						}
					}
					return false;
				}
			});

			valueWatcher = new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(final CharSequence s, int start, int before, int count)
				{
					// Same guard, sanitizing, save and rollback steps as the label watcher,
					// applied to the value column.
					if (valueInput.getTag(R.id.tag_editablelabelvalue_value_initiated) == null ||
						!(valueInput.getTag(R.id.tag_editablelabelvalue_value_initiated) instanceof Boolean) ||
						!((Boolean) valueInput.getTag(R.id.tag_editablelabelvalue_value_initiated)))
					{
						return;
					}

					String before_value = null;
					if (labelValue.GetValue() != null)
					{
						before_value = labelValue.GetValue();
					}

					String newValue = valueInput.getText().toString();

					if (s.length() > 0)
					{
						Pair<String, Boolean> result = StringUtils.sanitizeForXml(newValue, false);
						newValue = result.first;
						if (!result.second)
						{
							try
							{
								Toast.makeText(activity, R.string.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();
							}
							catch (Exception e)
							{
							}

							valueInput.setText(newValue);
							return;
						}
					}

					labelValue.SetValue(newValue);

					// Notify Database
					String resultMessage = null;
					boolean result = false;

					try
					{
						result = activity.getAssessmentDb().saveSettableColumn(labelValue, "value");

						if (result == false)
						{
							resultMessage = activity.getResources().getString(R.string.failed_setting_string_column);
						}
						else
						{
							// Notify settable
							if (holder != null && holder instanceof ISettable)
							{
								ISettable settable = (ISettable) holder;
								CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
							}

							// Runs only after a successful save, after the inspection-changed
							// notice.
							if(onValueChanged != null)
							{
								onValueChanged.run();
							}
						}
					}
					catch (Exception e)
					{
						resultMessage = e.toString();
						getLogger().logDbExceptionWithToast("EditableLabelValue SaveSettableColumn value", e, labelValue);
					}

					if (!result)
					{
						try
						{
							Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
						}
						labelValue.SetValue(before_value);
						valueInput.setTag(R.id.tag_editablelabelvalue_value_initiated, false);
						valueInput.setText(before_value);
						valueInput.setTag(R.id.tag_editablelabelvalue_value_initiated, true);
					}
				}
			};

			valueInput.addTextChangedListener(valueWatcher);
			valueInput.setTag(R.id.tag_editablelabelvalue_value_initiated, true);
		}
		else
		{
			// A read-only value shows no hint and has no watcher attached, so nothing here can
			// save it.
			valueInput.setHint("");
			valueInput.setEnabled(false);
		}
		return true;
	}
}
