/*
 * Binds one section row of the recycler list, made up of a title field, a description field and a
 * menu button. bind fills both fields from the section and works out from the list and the section
 * which edits are allowed. When the title may be edited, it attaches text watchers that save each
 * change to the database at once and undo it on failure. The menu button receives a
 * SectionActionHandler carrying the same rights.
 */
package app.checklist.ui.holder;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.core.CheckListApp;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper;

public class SectionViewHolder extends RecyclerView.ViewHolder
{
	private ImageButton	 moreButton;
	final EditText		 descriptionEdit;
	/**
	 * Title field; it shows the column named by bind's columnName, not a fixed column.
	 */
	EditText			 valueEdit;
	private TextWatcher	 valueWatcher;
	private TextWatcher	 descriptionWatcher;
	private TagLogger	 logger;

	public SectionViewHolder(final View itemView)
	{
		super(itemView);
		this.valueEdit = (EditText) itemView.findViewById(ViewIds.value);
		this.descriptionEdit = (EditText) itemView.findViewById(ViewIds.description);
		this.moreButton = (ImageButton) itemView.findViewById(ViewIds.more);
	}

	/**
	 * Creates the logger on first use and reuses it afterwards.
	 */
	public TagLogger getLogger()
	{
		if (logger == null)
		{
			this.logger = new TagLogger(SectionViewHolder.class.getName());
		}
		return logger;
	}

	public boolean bind(final InspectionSection sectionToBind, final String columnName,
			final BaseActivity activity,
			final ItemAdapter adapter, final Runnable onDoneEditing)
	{
		// Clearing the initiated tag first makes any watcher still attached ignore the text set
		// programmatically below. The tag is set true only at the end, after the new watchers are
		// in place.
		valueEdit.setTag(ViewIds.tag_editablevalue_initiated, false);
		descriptionEdit.setTag(ViewIds.tag_editablevalue_initiated, false);
		// With a null section or column name, the row keeps its old text and watchers, and bind
		// returns false.
		if (sectionToBind == null || columnName == null)
		{
			getLogger().logDebug("Object or ColumnName is NULL " + sectionToBind + " - " + columnName);
			return false;
		}
		descriptionEdit.setTag(ViewIds.tag_editablelabelvalue_label, sectionToBind.GetId());
		valueEdit.setTag(ViewIds.tag_editablelabelvalue_value,
				sectionToBind.GetId());
		this.moreButton.setTag(ViewIds.tag_action, sectionToBind.GetId());
		// Old watchers are removed before setText so they don't save the new row's text into the
		// previously bound section.
		if (valueWatcher != null)
		{
			valueEdit.removeTextChangedListener(valueWatcher);
		}
		if (descriptionWatcher != null)
		{
			descriptionEdit.removeTextChangedListener(descriptionWatcher);
		}
		final String descriptionValue = (String) sectionToBind.Get("description");
		if (descriptionValue != null)
			descriptionEdit.setText(descriptionValue);
		else
			descriptionEdit.setText("");
		// Both fields cap input at 500 characters.
		valueEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		descriptionEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		valueEdit.setSingleLine(true);
		final String value = (String) sectionToBind.Get(columnName);
		if (value != null)
		{
			valueEdit.setText(value);
		} else
		{
			valueEdit.setText("");
		}
		boolean canEditTitle = true;
		boolean editDescription = true;
		boolean editCheckpoints = true;
		boolean canDelete = true;
		// Built-in templates (templates that are not user templates) are dimmed to 70% opacity.
		if ((sectionToBind.GetInspectionList().IsTemplate() && !sectionToBind.GetInspectionList().IsUserTemplate()))
		{
			valueEdit.setAlpha(.7f);
			descriptionEdit.setAlpha(.7f);
		} else
		{
			valueEdit.setAlpha(1f);
			descriptionEdit.setAlpha(1f);
		}
		// All four rights start true. A built-in template, or a locked instance that is not a
		// template, turns all of them off.
		if ((sectionToBind.GetInspectionList().IsTemplate() && !sectionToBind.GetInspectionList().IsUserTemplate()))
		{
			canDelete = false;
			canEditTitle = false;
			editDescription = false;
			editCheckpoints = false;
		}
		if (!sectionToBind.GetInspectionList().IsTemplate() && sectionToBind.GetInspectionList().InstancesAreLocked())
		{
			canDelete = false;
			canEditTitle = false;
			editDescription = false;
			editCheckpoints = false;
		}
		// Section-level flags override the list rules when they are non-null. For example, a
		// locked instance whose section reports IsDeletable true still gets canDelete true, and
		// with it a menu. editDescription has no such override.
		if (sectionToBind.IsDeletable() != null)
			canDelete = sectionToBind.IsDeletable();
		if (sectionToBind.IsTitleEditable() != null)
			canEditTitle = sectionToBind.IsTitleEditable();
		if (sectionToBind.IsInspectionPointEditingEnabled() != null)
			editCheckpoints = sectionToBind.IsInspectionPointEditingEnabled();
		// The menu button shows if at least one of the four rights remains.
		boolean hasMenu = canDelete || canEditTitle || editCheckpoints || editDescription;
		descriptionEdit.setVisibility(View.VISIBLE);
		// Without title rights, both fields are disabled, the title may wrap, and a blank
		// description is hidden entirely.
		if (!canEditTitle)
		{
			valueEdit.setSingleLine(false);
			valueEdit.setEnabled(false);
			descriptionEdit.setEnabled(false);
			if (StringUtils.isBlank(descriptionEdit.getText().toString()))
				descriptionEdit.setVisibility(View.GONE);
		} else
		{
			valueEdit.setEnabled(true);
			descriptionEdit.setEnabled(true);
			valueWatcher = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int i, final int i2, int i3)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int i, int i2, int i3)
				{
					// Only edits made after bind has finished are saved; while the initiated tag
					// is not true, changes are ignored.
					if (valueEdit.getTag(ViewIds.tag_editablevalue_initiated) != null &&
							valueEdit.getTag(ViewIds.tag_editablevalue_initiated) instanceof Boolean &&
							(Boolean) valueEdit.getTag(ViewIds.tag_editablevalue_initiated))
					{
						final Object obj = sectionToBind.Get(columnName);
						final String oldValue = obj == null ? null : (String) obj;
						String value = valueEdit.getText().toString();
						if (s.length() > 0)
						{
							// sanitizeForXml returns the cleaned text and a flag, where false
							// marks invalid characters. In that case the cleaned text is written
							// back and this call returns; that setText runs this watcher again,
							// which saves the cleaned text.
							final Pair<String, Boolean> pair = StringUtils.sanitizeForXml(value, false);
							value = pair.first;
							if (!pair.second)
							{
								try
								{
									Toast.makeText(activity, StringResources.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();
								} catch (final Exception txtEx)
								{
								}
								valueEdit.setText(value);
								return;
							}
						}
						// The model is updated before saving so saveColumn writes the new value.
						// saveSection runs only after the column save succeeds.
						sectionToBind.Set(columnName, value);
						String toastText = null;
						boolean success = false;
						try
						{
							success = activity.getAssessmentDb().saveColumn(sectionToBind, columnName);
							if (!success)
								toastText = activity.getResources().getString(StringResources.failed_setting_string_column);
							else
								CheckListApp.getInstanceOrFail().saveSection(sectionToBind, true);
						} catch (final Exception e)
						{
							toastText = e.toString();
							getLogger().logDbExceptionWithToast("InspectionSection SaveSettableColumn " + columnName, e, sectionToBind);
						}
						if (!success)
						{
							try
							{
								Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
							} catch (final Exception txtEx)
							{
							}
							// On failure the model gets its old value back and the field is reset,
							// which runs this watcher again with the old text.
							sectionToBind.Set(columnName, obj);
							valueEdit.setText(oldValue);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			};

			descriptionWatcher = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, final int i, final int i2, final int i3)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, final int i, final int i2, final int i3)
				{
					if (descriptionEdit.getTag(ViewIds.tag_editablevalue_initiated) != null &&
							descriptionEdit.getTag(ViewIds.tag_editablevalue_initiated) instanceof Boolean &&
							(Boolean) descriptionEdit.getTag(ViewIds.tag_editablevalue_initiated))
					{
						// Same flow as the title watcher, but for the fixed description column,
						// with sanitizeForXml's second argument set to true.
						final String oldDescription = sectionToBind.GetDescription();

						String newDescription = descriptionEdit.getText().toString();
						if (s.length() > 0)
						{
							final Pair<String, Boolean> pair = StringUtils.sanitizeForXml(newDescription, true);
							newDescription = pair.first;
							if (!pair.second)
							{
								try
								{
									Toast.makeText(activity, StringResources.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();
								} catch (final Exception txtEx)
								{
								}
								descriptionEdit.setText(newDescription);
								return;
							}
						}
						sectionToBind.Set("description", newDescription);
						String errorMessage = null;
						boolean success = false;
						try
						{
							success = activity.getAssessmentDb().saveColumn(sectionToBind, "description");
							if (!success)
								errorMessage = activity.getResources().getString(StringResources.failed_setting_string_column);
							else
								CheckListApp.getInstanceOrFail().saveSection(sectionToBind, true);
						} catch (final Exception e)
						{
							errorMessage = e.toString();
							getLogger().logDbExceptionWithToast("InspectionSection SaveSettableColumn " + columnName, e, sectionToBind);
						}
						if (!success)
						{
							try
							{
								Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
							} catch (final Exception txtEx)
							{
							}
							sectionToBind.Set("description", oldDescription);
							descriptionEdit.setText(oldDescription);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			};
			valueEdit.setTag(ViewIds.tag_iviewable_columnname, sectionToBind.GetId());
			descriptionEdit.setTag(ViewIds.tag_iviewable_columnname, sectionToBind.GetId());
			valueEdit.addTextChangedListener(valueWatcher);
			descriptionEdit.addTextChangedListener(descriptionWatcher);
			// Set last, after the watchers are attached, so the text bind already placed is not
			// saved again.
			valueEdit.setTag(ViewIds.tag_editablevalue_initiated, true);
			descriptionEdit.setTag(ViewIds.tag_editablevalue_initiated, true);
		}
		if (!hasMenu)
			moreButton.setVisibility(View.GONE);
		else
		{
			ViewHelper.TouchFeedback.addDefaultFadeFeedback(moreButton);
			moreButton.setVisibility(View.VISIBLE);
			// The handler is stored as the button's tag, together with the rights just computed.
			moreButton.setTag(new SectionActionHandler(this, editCheckpoints, canEditTitle, editDescription, activity, sectionToBind, adapter, onDoneEditing));
		}
		return true;
	}
}
