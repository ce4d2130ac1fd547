/*
 * Binds one text column of an ISettable to an EditText in a RecyclerView row, saving every user
 * edit straight to the assessment database and rolling the field back when the save fails. bind
 * reads the column and decides from the InspectionList template and lock flags whether the field
 * is editable. If it is not, the field is disabled and the more button hidden; otherwise a fresh
 * TextWatcher is attached and an InspectionMenuHandler is stored on the more button's tag. A
 * Boolean view tag (tag_editablevalue_initiated) gates the watcher: it is false while bind sets
 * text from code and true once the watcher is attached, so only user edits reach the database.
 * Holders are recycled, so each bind removes the previous watcher before adding a new one.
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

import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper;

public class EditableValueViewHolder extends RecyclerView.ViewHolder {
    private EditText editText;
    private ImageButton moreButton;
    /**
     * Watcher from the last enabled bind, kept so the next bind on this recycled view can detach
     * it.
     */
    private TextWatcher textWatcher;
    private TagLogger logger;
    /**
     * Creates the logger on first use, tagged with this class name.
     */
    public TagLogger getLogger() {
        if(logger == null) logger = new TagLogger(EditableValueViewHolder.class.getName());
        return logger;
    }
    public EditableValueViewHolder(View itemView) {
        super(itemView);
        this.editText = itemView.findViewById(ViewIds.value);
        this.moreButton = itemView.findViewById(ViewIds.more);
    }

    /**
     * Returns false and attaches no listener when settable or columnName is null, otherwise true;
     * activity supplies the database, resources and Toast context.
     */
    public boolean bind(final ISettable settable, final String columnName, final BaseActivity activity) {
        // Closing the gate first makes any watcher still attached ignore the text changes bind
        // makes below.
        editText.setTag(ViewIds.tag_editablevalue_initiated, Boolean.valueOf(false));
        if(settable == null || columnName == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + settable + " - " + columnName);
            return false;
        }
        // Detaching the previous watcher stops it from writing this row's text into the object it
        // was bound to before.
        if(textWatcher != null) editText.removeTextChangedListener(textWatcher);

        // Caps input at 500 characters and resets single-line mode on every bind, since a disabled
        // bind switches it off.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        editText.setSingleLine(true);
        // The value is cast to String, so the column must hold text; a null value shows as an
        // empty field.
        Object value = settable.Get(columnName);
        if(value != null) {
            editText.setText((String)value);
        } else {
            editText.setText("");
        }
        // A recycled view may have been dimmed by an earlier bind, so full opacity is restored
        // first.
        editText.setAlpha(1f);
        boolean enabled = true;
        // Only InspectionList objects can be read-only: a template that is not a user template, or
        // a non-template list whose instances are locked. A non-empty built-in template value is
        // also dimmed to 0.7 alpha.
        if(settable instanceof InspectionList) {
            InspectionList list = (InspectionList) settable;
            if(list.IsTemplate() && !list.IsUserTemplate()) {
                enabled = false;
                if(!StringUtils.isBlank(editText.getText().toString())) editText.setAlpha(0.7f);
            }
            if (!list.IsTemplate() && list.InstancesAreLocked()) {
                enabled = false;
            }
        }
        if(!enabled) {
            // Read-only fields may wrap over several lines so longer text stays readable.
            editText.setSingleLine(false);
            editText.setEnabled(false);
        } else {
            editText.setEnabled(true);
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // Proceeds only when the gate tag is Boolean true; a missing, non-Boolean or
                    // false tag means the change came from code.
                    if(editText.getTag(ViewIds.tag_editablevalue_initiated) == null || !(editText.getTag(ViewIds.tag_editablevalue_initiated) instanceof Boolean) || !((Boolean) editText.getTag(ViewIds.tag_editablevalue_initiated)).booleanValue()) return;

                    // The old value is kept so both the object and the field can be restored if
                    // saving fails.
                    Object oldValue = settable.Get(columnName);
                    String oldValueStr = null;
                    if(oldValue != null) oldValueStr = (String) oldValue;
                    String returnStr = editText.getText().toString();
                    // Empty text skips sanitizing. When sanitizeForXml reports a problem, the
                    // cleaned text is put back into the field; that setText re-enters this method
                    // with the gate open, so the cleaned text is saved by the nested call.
                    if(s.length() > 0)  {
                        Pair<String, Boolean> pair = StringUtils.sanitizeForXml(returnStr, false);
                        returnStr = pair.first;
                        boolean success = pair.second;
                        if(!success) {
                            try {
                                // A failing Toast is swallowed so the field is still corrected.
                                Toast.makeText(activity, StringResources.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            editText.setText(returnStr);
                            return;
                        }
                    }

                    // The new value goes into the object first; saveSettableColumn is given only
                    // the object and the column name.
                    settable.Set(columnName, returnStr);
                    boolean saveOK = false;
                    String msg = null;
                    try {
                        // A false return or an exception both lead to the rollback below, with msg
                        // holding the resource text or the exception text; only a successful save
                        // notifies the app.
                        saveOK = activity.getAssessmentDb().saveSettableColumn(settable, columnName);
                        if(!saveOK) msg = activity.getResources().getString(StringResources.failed_setting_string_column);
                        else CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
                    } catch (Exception e) {
                        msg = e.toString();
                        getLogger().logDbExceptionWithToast("SaveSettableColumn "+columnName, e, settable);
                    }
                    if(!saveOK) {
                        try {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        } catch (Exception exc) {

                        }
                        // Rollback closes the gate around setText so restoring the old text does
                        // not trigger another save.
                        settable.Set(columnName, oldValue);
                        editText.setTag(ViewIds.tag_editablevalue_initiated, Boolean.valueOf(false));
                        editText.setText(oldValueStr);
                        editText.setTag(ViewIds.tag_editablevalue_initiated, Boolean.valueOf(true));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            editText.setTag(ViewIds.tag_iviewable_columnname, settable.GetId());
            editText.addTextChangedListener(textWatcher);
            // The gate opens only after the watcher is attached and the text is set, so bind's own
            // setText never saves.
            editText.setTag(ViewIds.tag_editablevalue_initiated, Boolean.valueOf(true));
        }
        if(!enabled) {
            moreButton.setVisibility(View.GONE);
        } else {
            // The menu handler is stored as the button's tag, not as a listener; it exposes this
            // field and the activity, and canInsertTemplate returns finalEnabled, which is true in
            // this branch.
            ViewHelper.TouchFeedback.addDefaultFadeFeedback(moreButton);
            moreButton.setVisibility(View.VISIBLE);
            final boolean finalEnabled = enabled;
            moreButton.setTag(new InspectionMenuHandler() {
                @Override
                public EditText getEditText() {
                    return editText;
                }

                @Override
                public BaseActivity getActivity() {
                    return activity;
                }

                @Override
                public boolean canInsertTemplate() {
                    return finalEnabled;
                }
                @Override
                public Class getSectionClass() { return null; }
                @Override
                public void deleteField() { }
                @Override
                public void editSections() {}
                @Override
                public void editCheckpoints() { }
                // No label view is offered, and every other edit capability reports false.
                @Override
                public EditText getTextView() {
                    return null;
                }
                @Override
                public boolean canEditDescription() {return false;}
                @Override
                public boolean canEditLabel() {return false;}
                @Override
                public boolean canDeleteField() {return false;}
                @Override
                public boolean canEditSections() {  return false;  }
                @Override
                public boolean canEditCheckpoints() {  return false;  }
            });
        }
        return true;
    }
}
