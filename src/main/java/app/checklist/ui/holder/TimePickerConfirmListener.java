/*
 * Applies the time chosen in the time-only dialog. It builds a Date from both pickers and writes
 * it to the holder and the settable column. It saves the field, notifies the app, and refreshes
 * the row's texts and reset icon. For inspection points with deadline tracking, it then updates
 * the list's earliest deadline and the inspection's deadline for this point. onDone runs last.
 * Unlike the date confirm listener, it never replaces the time with midnight.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.core.CheckListApp;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.view.ImageTint;

import java.util.Date;
import java.util.GregorianCalendar;

class TimePickerConfirmListener implements DialogInterface.OnClickListener {

    final TimePickerClickListener listener;

    final TimePicker timePicker;

    final DatePicker datePicker;

    TimePickerConfirmListener(TimePickerClickListener listener, TimePicker timePicker, DatePicker datePicker) {
        this.listener = listener;
        this.timePicker = timePicker;
        this.datePicker = datePicker;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.holder.getLogger().logVerbose("Picked RAW date/time: "
                + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour()
                + " - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear()
                + " - " + datePicker.getMonth());

        // The hidden date picker supplies the day. Example: preset to 9 March, user picks 07:05,
        // and the result is 9 March 07:05.
        GregorianCalendar calendar = new GregorianCalendar(
                datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());

        Date date = calendar.getTime();

        // Stored before the save, so the holder keeps the new date even if saving fails.
        listener.holder.date = date;

        listener.settable.Set(listener.columnName, listener.holder.date);

        // If the save throws, the text and icon updates are skipped, but the deadline handling and
        // onDone still run.
        try {

            listener.activity.getDatabase().saveField(listener.settable, listener.columnName);
            CheckListApp.getInstanceOrFail().onInspectionChanged(listener.settable, true);

            listener.holder.dateText.setText(DateFormats.formatLongDate(date));
            // A chosen 00:00 is shown as a literal "00:00", matching the date listener's midnight
            // case; any other time goes through DateFormats.formatTime.
            if (timePicker.getCurrentHour() == 0 && timePicker.getCurrentMinute() == 0) {
                listener.holder.timeText.setText("00:00");
            } else {
                listener.holder.timeText.setText(DateFormats.formatTime(date));
            }

            // When canAccess is true the icon is hidden, otherwise a red-tinted close icon is
            // shown. This matches bind.
            if (CheckListApp.getInstanceOrFail().canAccess(listener.activity, listener.columnName)) {
                listener.holder.resetIcon.setVisibility(View.INVISIBLE);
                listener.holder.resetIcon.setImageDrawable(null);
            } else {
                listener.holder.resetIcon.setVisibility(View.VISIBLE);
                listener.holder.resetIcon.setImageDrawable(ContextCompat.getDrawable(listener.activity, DrawableIds.ic_close_color));
                ImageTint.applyTint(listener.holder.resetIcon, ColorIds.red);
            }

        } catch (Exception ex) {
            listener.holder.getLogger().logDbExceptionWithToast("EditableDateTime SaveSettableColumn " + listener.columnName, ex, listener.settable);
        }

        // isPoint guarantees the InspectionPoint cast below. The list is fetched again by id after
        // setInspectionListObjectCache(false).
        if (listener.isPoint && listener.updatesDeadline) {

            listener.activity.getDatabase().setInspectionListObjectCache(false);

            InspectionPoint point = (InspectionPoint) listener.settable;
            Inspection inspection = point.TryGetCorrespondingInspection();

            InspectionList list = listener.activity.getDatabase().getInspectionListById(point
                    .GetInspectionSection().GetInspectionList()
                    .GetId());

            // earliest_deadline is saved only when HandleNewDeadline returns true; failures are
            // only printed.
            if (list.HandleNewDeadline(listener.holder.date)) {
                listener.holder.getLogger().logDebug("Set new frist on InspectionList to "+list.GetEarliestDeadline());
                try {
                    listener.activity.getDatabase().saveField(list, "earliest_deadline");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Updates this point's deadline on the inspection and saves
            // inspectionpoints_deadlines; failures are only printed.
            inspection.HandleNewDeadline(point.GetId(), listener.holder.date);
            try {
                listener.activity.getDatabase().saveField(inspection, "inspectionpoints_deadlines");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs whether or not any save above succeeded.
        if (listener.onDone != null) {
            listener.onDone.run();
        }

        listener.holder.getLogger().logVerbose("Picked date/time: " + listener.holder.date);

    }
}
