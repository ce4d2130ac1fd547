/*
 * Binds a text row to one column of an ISettable, or shows a value read-only. bind decides
 * editability from the activity, the inspection list's template and lock state, the section
 * setting, excluded columns and app restrictions; editable rows get an input type, focus
 * navigation, a menu handler and a text watcher, others are disabled. The watcher sanitizes each
 * edit, stores it in the settable, saves that column to the assessment database and restores the
 * old value on failure. Two tags on the EditText hold the column name and a Boolean gate that
 * stops programmatic text changes from being saved.
 */
package app.checklist.ui.holder;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.ActiveImports;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.ViewHelper;

public class EditableValueHolder extends RecyclerView.ViewHolder {

    private TextView labelView;
    private EditText valueView;
    private ImageButton moreButton;
    private TextView countView;
    /**
     * Holds the watcher added by the last editable bind so the next bind can remove it from the
     * reused EditText.
     */
    private TextWatcher textWatcher;

    private Logger logger;

    public EditableValueHolder(View itemView) {
        super(itemView);

        // Find and remember views
        labelView = itemView.findViewById(ViewIds.label);
        valueView = itemView.findViewById(ViewIds.value);
        moreButton = itemView.findViewById(ViewIds.more);
        countView = itemView.findViewById(ViewIds.count);
        LinearLayout content = (LinearLayout)itemView.findViewById(ViewIds.content);
    }

    /**
     * Shows a fixed value with no menu button; the gate tag is cleared before setText, so a
     * watcher left from an earlier bind of this holder ignores the new text instead of saving it.
     * Always returns true.
     */
    public boolean bindReadOnly(int titleId, String value) {

        moreButton.setVisibility(View.GONE);
        labelView.setText(titleId);
        valueView.setTag(ViewIds.tag_editablevalue_initiated, Boolean.FALSE);
        valueView.setText(value);
        labelView.setEnabled(false);
        valueView.setEnabled(false);

        ActiveImports.attach(valueView, null);

        // OK
        return true;
    }

    public Logger getLogger(){
        if (logger == null) { logger = new Logger(EditableValueHolder.class.getName());}
        return logger;
    }


    /**
     * Returns false when the settable or column name is null, after both tags have been reset for
     * this row. onSaveRunnable runs after each successful save, and showCount controls whether the
     * remaining-characters counter is shown.
     */
    public boolean bind(final ISettable mSettable, final int titleId, final String columnName, final Integer maxLength, final boolean singleLine, final BaseActivity activity, final Runnable onSaveRunnable, final boolean showCount){
        valueView.setTag(ViewIds.tag_editablevalue_initiated, Boolean.FALSE);
        // The column name tag is written before the null check, so it reflects the last bind
        // attempt even when binding fails.
        valueView.setTag(ViewIds.tag_iviewable_columnname, columnName);

        if (mSettable == null || columnName == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + mSettable + " - " + columnName);

            // Failed
            return false;
        }

        // Determine whether the value may be edited
        boolean editable = true;

        // Section
        if(activity instanceof InspectionPoint_Activity) {

            // Templates: only title and description of user templates are editable
            if(((InspectionPoint_Activity)activity).getInspectionPoint().GetInspectionSection().GetInspectionList().IsTemplate() == true) {

                // Check if it is user defined template
                if(((InspectionPoint_Activity)activity).getInspectionPoint().GetInspectionSection().GetInspectionList().IsUserTemplate() == true){
                    // In a user template only the title and description columns stay editable; in
                    // any other template nothing is editable.
                    if(!StringUtils.areEqualNullSafe(columnName, "title") && !StringUtils.areEqualNullSafe(columnName, "description")) {
                        editable = false;
                    }
                } else {
                    editable = false;
                }

            } else {

                // Outside templates only title and description are checked: they follow the list's
                // instance lock unless the section's own editing setting is non-null, which then
                // decides alone, so a locked list with the section setting TRUE still allows
                // editing. Other columns stay editable here.
                if(StringUtils.areEqualNullSafe(columnName, "title") == true || StringUtils.areEqualNullSafe(columnName, "description") == true) {

                    // Check fixed inspection status
                    boolean isFixed =  ((InspectionPoint_Activity)activity).getInspectionPoint().GetInspectionSection().GetInspectionList().InstancesAreLocked();
                    editable = !isFixed;

                    // Section setting overrides
                    if (((InspectionPoint_Activity) activity).getInspectionPoint().GetInspectionSection().IsInspectionPointEditingEnabled() != null) {
                        editable = ((InspectionPoint_Activity) activity).getInspectionPoint().GetInspectionSection().IsInspectionPointEditingEnabled().booleanValue();
                    }
                }
            }
        }

        // Exclude package
        if(StringUtils.areEqualNullSafe(columnName, "package") == true) {
            editable = false;
        }

        // Exclude Template reference
        if(StringUtils.areEqualNullSafe(columnName, "id_template")) {
            editable = false;
        }

        // Not editable if restriction is set
        if(CheckListApp.getInstanceOrFail().isRestricted(activity, columnName) == true) {
            // The checks for package, id_template and restrictions run for every activity and can
            // only switch editing off, never back on.
            editable = false;
        }

        // Option menu
        if(editable == false)
        {
            // Hide icon if no editing
            moreButton.setVisibility(View.GONE);
            valueView.setEnabled(false);
            // The hint is cleared so a disabled empty field shows nothing instead of the fill
            // prompt.
            valueView.setHint("");

        } else {

            // Move focus on next/previous action
            valueView.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event)
                {
                    // For NEXT and PREVIOUS focus moves to the nearest view below or above; the
                    // action is consumed only when such a view exists but refuses focus, otherwise
                    // false leaves it to the keyboard's default handling.
                    if(actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        View view = v.focusSearch(View.FOCUS_DOWN);
                        if(view != null)
                        {
                            if(!view.requestFocus(View.FOCUS_DOWN))
                                return true;
                        }
                        return false;
                    }else
                    if(actionId == EditorInfo.IME_ACTION_PREVIOUS)
                    {
                        View view = v.focusSearch(View.FOCUS_UP);
                        if(view != null)
                        {
                            if(!view.requestFocus(View.FOCUS_UP))
                                return true;
                        }
                        return false;
                    }
                    return false;
                }
            });

            valueView.setHint(activity.getResources().getString(StringResources.please_fill));
            // Email columns get an email keyboard, the phone and fax columns a phone keyboard, and
            // any other column multi-line text.
            if (columnName.equals("email") || columnName.equals("email_contactperson")) {
                valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (!columnName.equals("phone") && !columnName.equals("phone_contactperson") && !columnName.equals("fax") && !columnName.equals("fax_contactperson")) {
                valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                valueView.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            // Show icon
            moreButton.setVisibility(View.VISIBLE);
            // The menu button gets fade touch feedback and a handler in its tag whose can-methods
            // report true only for canInsertTemplate.
            valueView.setEnabled(true);
            ViewHelper.TouchFeedback.addDefaultFadeFeedback(moreButton);

            // Remember content
            moreButton.setTag(new InspectionMenuHandler() {

                @Override
                public BaseActivity getActivity() {
                    return activity;
                }

                @Override
                public TextView getTextView(){
                    // Unlike the handler set by bindWithHandler, this one offers the label view as
                    // its text view.
                    return labelView;
                }

                @Override
                public EditText getEditText(){
                    return valueView;
                }

                @Override
                public boolean canEditSections() { return false; }

                @Override
                public boolean canEditCheckpoints() { return false; }

                @Override
                public boolean canEditLabel() { return false; }

                @Override
                public boolean canDeleteField() {
                    return false;
                }

                @Override
                public boolean canEditDescription() { return false; }

                @Override
                public boolean canInsertTemplate() {
                    return true;
                }

                @Override
                public void editSections() {}

                @Override
                public void editCheckpoints() {}

                @Override
                public void deleteField() {

                }

                @Override
                public Class getSectionClass() {
                    return String.class;
                }
            });
        }

        // Set title
        labelView.setText(titleId);

        // Set max. length for label
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(500);
        // The label keeps a 500-character filter regardless of maxLength.
        labelView.setFilters(FilterArray);

        // Clear if exists
        if(textWatcher != null){
            // The earlier watcher is removed on every bind, editable or not, so a reused holder
            // never saves into the previous row's column.
            valueView.removeTextChangedListener(textWatcher);
        }

        // Single line?
        valueView.setSingleLine(singleLine);

        // Set value
        Object ob = mSettable.Get(columnName);
        // A null value clears the text the view already holds.
        if(ob != null) {
            valueView.setText(ob.toString());
        } else {
            valueView.setText("");
        }

        // Show remaining characters if requested
        if (maxLength != null && showCount) {
            countView.setVisibility(View.VISIBLE);
            // Remaining is measured on the text just set; for maxLength 40 and a stored value of
            // 15 characters the counter reads 25/40.
            int remaining = maxLength - valueView.getText().length();
            countView.setText(remaining + "/" + maxLength);

            // Set max. length for edit
            InputFilter[] FA2 = new InputFilter[1];
            FA2[0] = new InputFilter.LengthFilter(maxLength);
            valueView.setFilters(FA2);

        } else{

            // Set max. length for edit
            if(maxLength!= null){
                // maxLength still limits input when the counter is hidden; only a null maxLength
                // falls back to 500 characters.
                InputFilter[] FA2 = new InputFilter[1];
                FA2[0] = new InputFilter.LengthFilter(maxLength);
                valueView.setFilters(FA2);
            } else {

                // Set default
                InputFilter[] FA2 = new InputFilter[1];
                FA2[0] = new InputFilter.LengthFilter(500);
                valueView.setFilters(FA2);
            }

            countView.setVisibility(View.GONE);
        }

        // Info if empty
        valueView.setHintTextColor(activity.getResources().getColor(ColorIds.gray2));

        // Only listen to changes if editing is allowed
        if(editable == true) {

            // Add change listener
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int aft) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }


                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Every change is logged with the column name, including those the gate then
                    // ignores.
                    getLogger().logDebug("onTextChanged for " + columnName + " - CHANGED: {" + s + "}");

                    // Ignore changes until the listener is initiated
                    if(valueView.getTag(ViewIds.tag_editablevalue_initiated) == null || !(valueView.getTag(ViewIds.tag_editablevalue_initiated) instanceof Boolean) || (valueView.getTag(ViewIds.tag_editablevalue_initiated)) == null || !(boolean)(valueView.getTag(ViewIds.tag_editablevalue_initiated))) {
                        // Returns while the gate tag is missing, not a Boolean, or FALSE; bind
                        // sets it TRUE only after the text is loaded and the watcher attached.
                        getLogger().logDebug("tag is not true for " + columnName);
                        return;
                    }

                    // Get old
                    Object objectOld = mSettable.Get(columnName);
                    String oldValue = null;
                    if(objectOld != null){
                        oldValue = (String) objectOld;
                    }

                    // Get new
                    String keyValue = valueView.getText().toString();

                    // Check if new text is dirty and cannot be saved?
                    if(s.length() >0){
                        // Multi-line fields pass true as the second argument, single-line fields
                        // false. When the result reports false, the sanitized text is put into the
                        // field and this pass saves nothing; that setText runs the watcher again
                        // with the gate open, and the second pass saves it.
                        Pair<String, Boolean> result = StringUtils.sanitizeForXml(keyValue, singleLine == false);
                        keyValue = result.first;
                        if(result.second == false) {

                            // Show toast
                            try {
                                // Toast failures are swallowed so they cannot stop the sanitized
                                // text from being set.
                                Toast.makeText(activity, StringResources.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }

                            // Set sanitized text
                            valueView.setText(keyValue);

                            // Is dirty, return
                            return;
                        }
                    }

                    // Set change
                    mSettable.Set(columnName, keyValue);

                    // Save column
                    boolean dbRes = false;
                    String errorMsg = null;
                    try {
                        // The new value is set in memory first and then only this column is
                        // written; a false result and an exception both count as failure, and only
                        // success notifies the app through onInspectionChanged.
                        dbRes = activity.getAssessmentDb().saveSettableColumn(mSettable, columnName);

                        if (dbRes == false) {
                            errorMsg = activity.getResources().getString(StringResources.failed_setting_string_column);
                        } else {
                            CheckListApp.getInstanceOrFail().onInspectionChanged(mSettable, true);
                        }
                    } catch (Exception e) {
                        // After an exception the toast shows the exception text instead of the
                        // string resource.
                        errorMsg = e.toString();

                        getLogger().logDbExceptionWithToast("EditableValue SaveSettableColumn " + columnName , e, mSettable);
                    }

                    // Success?
                    if (dbRes == false) {

                        // Show Toast
                        try {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }

                        // Reset
                        mSettable.Set(columnName, objectOld);
                        // The flag is cleared while the old text is set, so this watcher does not
                        // save the restored text again.
                        valueView.setTag(ViewIds.tag_editablevalue_initiated, Boolean.FALSE);
                        valueView.setText(oldValue);
                        valueView.setTag(ViewIds.tag_editablevalue_initiated, Boolean.TRUE);

                        // Done
                        return;
                    } else {

                        // Call back
                        if (onSaveRunnable != null) {
                            // Runs only after a successful save, before the counter is refreshed.
                            onSaveRunnable.run();
                        }
                    }

                    // Show count
                    if (maxLength != null && showCount) {
                        // For maxLength 40 and 12 saved characters the counter shows 28/40.
                        int remaining = maxLength - keyValue.length();
                        countView.setText(remaining + "/" + String.valueOf(maxLength));
                    }
                }
            };
            // The watcher is attached after the text was loaded and before the gate opens, so
            // loading is never saved.
            valueView.addTextChangedListener(textWatcher);

            // Make listener sensitive to user input
            valueView.setTag(ViewIds.tag_editablevalue_initiated, Boolean.TRUE);
        } else {

            // Read-only rows are always multi-line, whatever singleLine asked for, and get no
            // watcher.
            valueView.setSingleLine(false);
        }

        // Bind settable to label
        CheckListApp.getInstanceOrFail().bindSettable(mSettable, columnName, labelView);

        // OK
        return true;
    }

    /**
     * Sets only the menu handler, the title and the hidden counter; the value, its tags and any
     * watcher from an earlier bind are left unchanged.
     */
    public void bindWithHandler(int titleId, final BaseActivity activity) {

        // Touch feedback for the menu button
        ViewHelper.TouchFeedback.addDefaultFadeFeedback(moreButton);

        // Remember content
        moreButton.setTag(new InspectionMenuHandler() {

            @Override
            public BaseActivity getActivity() {
                return activity;
            }

            @Override
            public EditText getTextView(){
                // This handler returns no label view, unlike the one installed by bind.
                return null;
            }

            @Override
            public EditText getEditText(){
                return valueView;
            }

            @Override
            public boolean canEditSections() { return false; }

            @Override
            public boolean canEditCheckpoints() { return false; }

            @Override
            public boolean canEditLabel() { return false; }

            @Override
            public boolean canEditDescription() { return false; }

            @Override
            public boolean canDeleteField() {
                return false;
            }

            @Override
            public boolean canInsertTemplate() {
                return true;
            }

            @Override
            public void editSections() {}

            @Override
            public void editCheckpoints() {}

            @Override
            public void deleteField() {

            }

            @Override
            public Class getSectionClass() {
                return String.class;
            }
        });

        // Set title
        labelView.setText(titleId);

        // Disable counter
        countView.setVisibility(View.GONE);
    }

    /**
     * Returns the field's current text, whether or not it has been saved.
     */
    public String getText() {
        return valueView.getText().toString();
    }
}
