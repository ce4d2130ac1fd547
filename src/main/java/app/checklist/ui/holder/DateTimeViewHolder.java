/*
 * Shows and edits a date-time value stored under one column of an ISettable in a RecyclerView row.
 * bind decides whether the row is read-only from template flags and the app's hasAccess check. For
 * editable rows it attaches the date picker, time picker and clear listeners to the date text,
 * time text and reset icon. It then loads the column's current value into the date field. Those
 * listeners read and write date, dateText, timeText and resetIcon directly, which is why these
 * members are package-visible.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.DateUtils;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.view.ImageTint;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.Date;

public class DateTimeViewHolder extends RecyclerView.ViewHolder {

    private TextView labelText;
    /**
     * Package-visible so the picker and clear listeners can update the row after a change.
     */
    TextView dateText;
    final ImageView resetIcon;
    TextView timeText;

    /**
     * The value currently shown, where null means no date. bind sets it, the listeners replace it,
     * and the pickers are preset from it.
     */
    Date date;

    private Logger logger;

    public DateTimeViewHolder(View itemView) {
        super(itemView);
        labelText = (TextView) itemView.findViewById(ViewIds.label);
        dateText = (TextView) itemView.findViewById(ViewIds.date);
        resetIcon = (ImageView) itemView.findViewById(ViewIds.reset);
        timeText = (TextView) itemView.findViewById(ViewIds.time);

    }

    /**
     * Created on first use and reused for the holder's lifetime.
     */
    public Logger getLogger() {
        if (logger == null) {
            logger = new Logger(DateTimeViewHolder.class.getName());
        }
        return logger;
    }

    /**
     * Returns false without touching any view when settable or columnName is null; otherwise
     * returns true.
     */
    public boolean bind(final ISettable settable, int labelResource, String label, final String columnName,
                        final Runnable onDone, final BaseActivity activity) {

        if (settable == null || columnName == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + settable + " - " + columnName);
            return false;
        }

        // Both texts are tagged with the column name under the tag_iviewable_columnname key.
        timeText.setTag(ViewIds.tag_iviewable_columnname, columnName);
        dateText.setTag(ViewIds.tag_iviewable_columnname, columnName);

        boolean readOnly = false;
        boolean isPoint = false;
        boolean changeDeadline = false;


        // Template lists are read-only; for lists, isPoint and changeDeadline stay false.
        if (settable instanceof InspectionList) {
            InspectionList list = (InspectionList) settable;

            // editable if no template
            readOnly = list.IsTemplate();

        } else if (settable instanceof InspectionPoint) {
            // A point with a null type also gets changeDeadline; read-only follows the template
            // flag of the point's owning list.
            InspectionPoint point = (InspectionPoint) settable;

            // changeDeadline, unless the point is of type 403
            changeDeadline = point.GetType() == null || !IntegerUtils.valuesEqual(point.GetType(), Integer.valueOf(InspectionPoint.Type_Sign));

            // editable if no template
            readOnly = point.GetInspectionSection().GetInspectionList().IsTemplate();
            // Lets the listeners cast the settable back to InspectionPoint for the deadline
            // updates.
            isPoint = true;
        } else if (settable instanceof LabelValue && activity instanceof InspectionList_Activity && ((InspectionList_Activity) activity).getInspectionList().IsTemplate()) {
            // A LabelValue row becomes read-only only inside an InspectionList_Activity whose list
            // is a template.
            readOnly = true;
        }

        // A true hasAccess result makes the row read-only whatever the checks above decided.
        if (CheckListApp.getInstanceOrFail().hasAccess(activity, columnName)) {
            readOnly = true;
        }

        // Cleared first because a recycled holder may still show the icon from its previous row.
        resetIcon.setVisibility(View.INVISIBLE);
        resetIcon.setImageDrawable(null);

        if (readOnly) {

            // Empty listeners replace any picker listeners left over from an earlier bind of this
            // holder.
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Cleared here and filled again below if a date exists, so read-only rows still
            // display their value.
            dateText.setText("");
            timeText.setText("");
            resetIcon.setVisibility(View.INVISIBLE);
            resetIcon.setImageDrawable(null);

        } else {

            // When canAccess is true the icon is hidden; otherwise a red-tinted close icon is
            // shown. The confirm listeners apply the same rule.
            if (CheckListApp.getInstanceOrFail().canAccess(activity, columnName)) {
                resetIcon.setVisibility(View.INVISIBLE);
                resetIcon.setImageDrawable(null);
            } else {
                resetIcon.setVisibility(View.VISIBLE);
                resetIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_close_color));
                ImageTint.applyTint(resetIcon, ColorIds.red);
            }

            TouchFeedback.addDefaultFadeFeedback(dateText);
            TouchFeedback.addDefaultFadeFeedback(timeText);
            TouchFeedback.addDefaultFadeFeedback(resetIcon);

            // All three listeners get the isPoint and changeDeadline flags computed above, plus
            // the same onDone.
            resetIcon.setOnClickListener(new ClearDateClickListener(DateTimeViewHolder.this, settable, columnName, activity, isPoint, changeDeadline, onDone));

            dateText.setOnClickListener(new DatePickerClickListener(DateTimeViewHolder.this, activity, settable, columnName, isPoint, changeDeadline, onDone));

            //Time Picker
            timeText.setOnClickListener(new TimePickerClickListener(DateTimeViewHolder.this, activity, settable, columnName, isPoint, changeDeadline, onDone));

        }

        // A positive resource id sets the label first; a non-blank label string then replaces it.
        if (labelResource > 0) {
            labelText.setText(labelResource);
        }

        if (!StringUtils.isBlank(label)) {
            labelText.setText(label);
        }

        // The stored value may be a String, which is parsed with DateUtils.parseDate, or a Date.
        // Any other non-null type throws ClassCastException at the cast.
        Object labelValue = settable.Get(columnName);

        if (labelValue instanceof String) {
            date = DateUtils.parseDate((String) labelValue);
        } else {
            date = (Date) labelValue;
        }

        if (date != null) {

            dateText.setText(DateFormats.formatLongDate(date));
            timeText.setText(DateFormats.formatTime(date));
            // Read-only rows never show the reset icon, even when a date is present.
            if (readOnly || CheckListApp.getInstanceOrFail().canAccess(activity, columnName)) {
                resetIcon.setVisibility(View.INVISIBLE);
                resetIcon.setImageDrawable(null);
            } else {
                resetIcon.setVisibility(View.VISIBLE);
                resetIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_close_color));
                ImageTint.applyTint(resetIcon, ColorIds.red);
            }


        } else {


            // No value (or a string that parses to null) leaves the row blank and the icon hidden.
            dateText.setText("");
            timeText.setText("");
            resetIcon.setVisibility(View.INVISIBLE);
            resetIcon.setImageDrawable(null);


        }

        return true;

    }


}
