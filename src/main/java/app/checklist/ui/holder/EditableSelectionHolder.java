/*
 * Binds an editable text row to one column of an ISettable: the text is loaded from the settable,
 * and each user edit is sanitized, written back to the settable, saved to the assessment database
 * and reported to the app, with the previous value restored if the save fails. A Boolean tag on
 * the EditText acts as a gate: bind clears it before loading text and sets it only after the
 * watcher is attached, so loading never counts as an edit. The menu button carries an
 * InspectionMenuHandler whose items open selection dialogs that fill the field, which then goes
 * through the same save path.
 */
package app.checklist.ui.holder;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.ListDialogHelper.DialogType;
import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.dialoglistelements.SelectionValue;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.ViewHelper;

public class EditableSelectionHolder extends RecyclerView.ViewHolder {

    private TextView labelView;
    private EditText valueView;
    private ImageButton moreButton;
    private TextView countView;
    /**
     * Kept so the watcher from an earlier bind can be removed when the holder is reused for
     * another row.
     */
    private TextWatcher textWatcher;

    /**
     * Created lazily by getLogger.
     */
    private Logger logger;

    public EditableSelectionHolder(View itemView) {
        super(itemView);

        // Find and remember views
        labelView = itemView.findViewById(ViewIds.label);
        valueView = itemView.findViewById(ViewIds.value);
        moreButton = itemView.findViewById(ViewIds.more);
        countView = itemView.findViewById(ViewIds.count);
    }

    public Logger getLogger(){
        if (logger == null) { logger = new Logger(EditableSelectionHolder.class.getName());}
        return logger;
    }


    /**
     * Returns false without touching the views when the settable or column name is null; the gate
     * tag is cleared first, so even then an earlier watcher ignores later text changes. The stored
     * column value must be a String or null, or the casts below fail.
     */
    public boolean bind(final ISettable mSettable, final int titleId, final String columnName, final Integer maxLength, final boolean singleLine, final BaseActivity activity){
        // Mark as not initiated
        valueView.setTag(Boolean.FALSE);

        // Bound?
        if(mSettable == null || columnName == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + mSettable + " - " + columnName);

            // Failed
            return false;
        }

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
                // This handler offers no label view; getEditText is the field that selected values
                // are written into.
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

            @Override
            public void updateMenuItems(PopupMenu menu) {
                super.updateMenuItems(menu);
            }

            @Override
            public void onMenuItemSelected(MenuItem item) {
                super.onMenuItemSelected(item);

                // Prepare
                int titleId = 0;
                // The three item checks are independent; an id matching none of them leaves type
                // null and no dialog is shown, and the dialog is only opened from an
                // InspectionItem_Activity.
                DialogType type = null;

                // Regal Hersteller?
                if(item.getItemId() == ViewIds.hersteller_waehlen){
                    type = DialogType.SELECTION_VALUES_REGAL_HERSTELLER;
                    titleId = StringResources.hersteller_waehlen;
                }

                // Regal Regalart?
                if(item.getItemId() == ViewIds.regalart_waehlen){
                    type = DialogType.SELECTION_VALUES_REGAL_REGALART;
                    titleId = StringResources.regalart_waehlen;
                }

                // Regal Regalbedienung?
                if(item.getItemId() == ViewIds.regalbedienung_waehlen){
                    type = DialogType.SELECTION_VALUES_REGAL_REGALBEDIENUNG;
                    titleId = StringResources.regalbedienung_waehlen;
                }

                // Show options
                if(type != null) {

                    // Convert
                    BaseActivity activity = getActivity();

                    // Show type
                    if(activity instanceof  InspectionItem_Activity){
                        ((InspectionItem_Activity) getActivity()).showOptionsDialog(titleId, type, new ItemCallback() {
                            @Override
                            public void onItem(Item item) {
                                // The chosen item is cast to SelectionValue; writing its value
                                // into the EditText fires the text watcher, so a selection is
                                // saved just like typed text while the gate is open.
                                SelectionValue selectionValue = (SelectionValue) item;
                                getEditText().setText(selectionValue.GetValue());
                            }
                         }, false);
                    }
                }
            }
        });

        // Set title
        labelView.setText(titleId);

        // Set max. length for label
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(500);
        // The label always gets a 500-character filter, independent of maxLength.
        labelView.setFilters(FilterArray);

        // Max. length given?
        if (maxLength != null) {
            countView.setVisibility(View.VISIBLE);
            Object current = mSettable.Get(columnName);
            // The counter is computed from the stored value, not the field text; for maxLength 50
            // and a stored "abc" it reads 47/50, and a null value counts as 0.
            int remaining = maxLength - (current != null ? ((String) current).length() : 0);
            countView.setText(remaining + "/" + maxLength);

            // Set max. length for edit
            InputFilter[] FA2 = new InputFilter[1];
            FA2[0] = new InputFilter.LengthFilter(maxLength);
            valueView.setFilters(FA2);

        } else{

            // Set default
            InputFilter[] FA2 = new InputFilter[1];
            // Without maxLength the field falls back to a 500-character limit and the counter is
            // hidden.
            FA2[0] = new InputFilter.LengthFilter(500);
            valueView.setFilters(FA2);

            countView.setVisibility(View.GONE);
        }

        // Info if empty
        valueView.setHintTextColor(activity.getResources().getColor(ColorIds.gray2));

        // Clear if exists
        if(textWatcher != null){
            // Removing the previous watcher keeps a recycled holder from saving into the settable
            // and column of the row it showed before.
            valueView.removeTextChangedListener(textWatcher);
        }

        // Single line?
        if(singleLine) valueView.setSingleLine();

        // Create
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

                // Ignore changes until the listener is initiated
                if(valueView.getTag() == null || !(valueView.getTag() instanceof Boolean) || (valueView.getTag())==null || !(boolean)(valueView.getTag())) {
                    // Returns while the gate tag is missing, not a Boolean, or FALSE, which covers
                    // the text set during bind and the restore after a failed save.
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
                    // Only non-empty text is sanitized; an emptied field is saved as an empty
                    // string.
                    Pair<String, Boolean> result = StringUtils.sanitizeForXml(keyValue, false);
                    keyValue = result.first;
                    // When sanitizeForXml reports false, nothing is saved in this pass: setting
                    // the sanitized text runs this watcher again with the gate still open, and
                    // that second pass saves it.
                    if(result.second == false) {

                        // Show toast
                        try {
                            // The toast call is wrapped so a failure to show it does not stop the
                            // sanitized text from being set.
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
                    // The settable is updated in memory first, then only this column is written; a
                    // false result and an exception both count as failure, and only success
                    // notifies the app through onInspectionChanged.
                    dbRes = activity.getAssessmentDb().saveSettableColumn(mSettable, columnName);

                    if (dbRes == false) {
                        errorMsg = activity.getResources().getString(StringResources.failed_setting_string_column);
                    } else {
                        CheckListApp.getInstanceOrFail().onInspectionChanged(mSettable, true);
                    }
                } catch (Exception e) {
                    // After an exception the toast shows the exception text instead of the string
                    // resource.
                    errorMsg = e.toString();

                    getLogger().logDbExceptionWithToast("EditableValueWithSelectionList SaveSettableColumn " + columnName , e, mSettable);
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
                    // The gate is closed around setText so restoring the old text is not treated
                    // as a new edit and saved again.
                    valueView.setTag(Boolean.FALSE);
                    valueView.setText(oldValue);
                    valueView.setTag(Boolean.TRUE);

                    // Done
                    return;
                }

                // Show count
                if (maxLength != null) {
                    // The counter is only refreshed after a successful save; for maxLength 100 and
                    // 30 saved characters it shows 70/100.
                    int remaining = maxLength - keyValue.length();
                    countView.setText(remaining + "/" + String.valueOf(maxLength));
                }
            }
        };

        // Set value
        Object ob = mSettable.Get(columnName);
        if(ob != null) {
            valueView.setText((String)ob);
        } else {
            valueView.setText("");
        }
        // The text is set before the watcher is added and before the gate opens, so loading the
        // stored value never saves it.
        valueView.addTextChangedListener(textWatcher);

        // Make listener sensitive to user input
        valueView.setTag(Boolean.TRUE);

        // OK
        return true;
    }
}
