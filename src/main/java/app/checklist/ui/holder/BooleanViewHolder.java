/*
 * Binds one boolean column of an ISettable record to a checkbox row and writes every toggle
 * straight back to the assessment database. The caller supplies the record, the column name, a
 * label resource and the hosting BaseActivity. bind fills the checkbox from the stored value and
 * attaches a listener. On each change, the listener updates the record in memory, saves that one
 * column, notifies CheckListApp, and finally calls CheckListApp.openSettable with the new value. A
 * checked "reinspection_necessary" on an InspectionItem is also copied to its parent Inspection
 * inside a transaction.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.CheckListApp;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;

public class BooleanViewHolder extends RecyclerView.ViewHolder {

    /**
     * Created lazily by getLogger, so use that method rather than the field.
     */
    private Logger logger;

    private TextView labelView;
    private CheckBox checkBox;

    public BooleanViewHolder(View view) {
        super(view);

        labelView = (TextView) view.findViewById(ViewIds.label);
        checkBox = (CheckBox) view.findViewById(ViewIds.checkbox);
    }

    public Logger getLogger() {
        if (logger == null) {
            logger = new Logger(BooleanViewHolder.class.getName());
        }

        return logger;
    }

    /**
     * Returns false and binds nothing when the record or the column name is null; otherwise it
     * wires the checkbox and returns true.
     */
    public boolean bind(final ISettable settable, int labelResId, String columnName, final BaseActivity activity) {
        if (settable == null || columnName == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + settable + " - " + columnName);
            return false;
        }

        checkBox.setTag(ViewIds.tag_iviewable_columnname, columnName);

        checkBox.setText(labelResId);
        // The old listener is removed before the stored value is restored, so setChecked cannot
        // trigger a database write, either for this record or for one bound earlier to this
        // recycled holder.
        checkBox.setOnCheckedChangeListener(null);
        Object value = settable.Get(columnName);
        if (value != null) {
            checkBox.setChecked((Boolean) value);
        }

        labelView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);

        final String editableColumn = columnName;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
                // The in-memory value is set before saving because saveSettableColumn persists the
                // column from the record. A failed save is only logged with a toast, and the steps
                // below still run.
                settable.Set(editableColumn, newValue);

                try {
                    activity.getAssessmentDb().saveSettableColumn(settable, editableColumn);

                    CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
                } catch (Exception e) {
                    getLogger().logDbExceptionWithToast("EditableBoolean SaveSettableColumn " + editableColumn, e, settable);
                }

                Boolean isEmptyTextViewVisible = null;
                if (isEmptyTextViewVisible != null && isEmptyTextViewVisible) {
                    if (!newValue && false) {
                        labelView.setVisibility(View.VISIBLE);
                    } else {
                        labelView.setVisibility(View.GONE);
                    }
                }

                /* If an item needs reinspection, its inspection is marked as needing reinspection too */
                if (newValue && editableColumn.equals("reinspection_necessary")) {
                    if (settable instanceof InspectionItem) {
                        // Get the matching inspection, so we can directly set the Inspection Reinspection Necessary
                        Inspection connectedInspection = ((InspectionItem) settable).TryGetCorrespondingInspection();
                        // Propagation runs only when the inspection is not already flagged, so
                        // repeated checks don't write again.
                        if (!connectedInspection.IsReinspectionNecessary()) {
                            connectedInspection.SetReinspectionNecessary(true);

                            try {
                                // The parent's column save and the change notification share one
                                // transaction. On any exception it is rolled back and the
                                // in-memory flag is reset to false, so memory matches the
                                // database.
                                activity.getAssessmentDb().beginTransaction(false);
                                activity.getAssessmentDb().saveSettableColumn(connectedInspection, "reinspection_necessary");
                                CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
                                activity.getAssessmentDb().commitTransaction();
                            } catch (Exception e) {
                                getLogger().logDbExceptionWithToast("EditableBoolean SaveInspection", e, connectedInspection);

                                BaseActivity.getInstance().getAssessmentDb().rollbackTransaction();
                                connectedInspection.SetReinspectionNecessary(false);
                            }
                        }
                    }
                }

                // Runs after every toggle, checked or unchecked, whatever the outcome of the saves
                // above.
                CheckListApp.getInstanceOrFail().openSettable(editableColumn, settable, activity, newValue);
            }
        });

        return true;
    }

}
