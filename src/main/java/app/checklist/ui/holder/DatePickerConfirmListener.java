/*
 * Applies the day chosen in the date-only dialog. It builds a Date from the picker values and
 * writes it to the holder's shared date and the settable column. It saves the field, notifies the
 * app, and refreshes the row's texts and reset icon. For inspection points with deadline tracking,
 * it then updates the list's earliest deadline and the inspection's deadline for this point.
 * onDone runs last.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.DateFormats;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.core.CheckListApp;
import com.dravanex.checklist.helper.view.ImageTint;

import java.util.Date;
import java.util.GregorianCalendar;

class DatePickerConfirmListener implements DialogInterface.OnClickListener {

    final DatePickerClickListener listener;

    final TimePicker timePicker;

    final DatePicker datePicker;

    DatePickerConfirmListener(DatePickerClickListener listener, TimePicker timePicker, DatePicker datePicker) {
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

        Date resetedDate = null;

        boolean tryReset = false;

        // With an earlier date, the hidden time picker still holds its time. Example: old value 5
        // March 14:30, user picks 9 March, and the result is 9 March 14:30.
        if (listener.holder.date != null) {

            // DatePicker.getMonth and the GregorianCalendar month argument are both zero-based, so
            // the value passes through unchanged.
            GregorianCalendar calendar = new GregorianCalendar(
                    datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
            resetedDate = calendar.getTime();
        } else {

            // no date before: start at midnight
            resetedDate = new GregorianCalendar(datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();

            // Marks the midnight case so the time text below is set to a literal "00:00" rather
            // than formatted.
            tryReset = true;
        }

        // The holder is updated before the save, so it keeps the new date even if saving fails.
        listener.holder.date = resetedDate;

        listener.settable.Set(listener.columnName, listener.holder.date);

        // If the save throws, the text and icon updates are skipped, but the deadline handling and
        // onDone below still run.
        try {

            listener.activity.getDatabase().saveField(listener.settable, listener.columnName);
            CheckListApp.getInstanceOrFail().onInspectionChanged(listener.settable, true);
            listener.holder.dateText.setText(DateFormats.formatLongDate(resetedDate));
            if (!tryReset) {
                listener.holder.timeText.setText(DateFormats.formatTime(resetedDate));
            } else {
                listener.holder.timeText.setText("00:00");
            }
            // Same icon rule as in DateTimeViewHolder.bind: when canAccess is true the icon is
            // hidden, otherwise a red-tinted close icon is shown.
            if (CheckListApp.getInstanceOrFail().canAccess(listener.activity, listener.columnName)) {
                listener.holder.resetIcon.setVisibility(View.INVISIBLE);
                listener.holder.resetIcon.setImageDrawable(null);
            } else {
                listener.holder.resetIcon.setVisibility(View.VISIBLE);
                listener.holder.resetIcon.setImageDrawable(ContextCompat.getDrawable(listener.activity, DrawableIds.ic_close_color));
                ImageTint.applyTint(listener.holder.resetIcon, ColorIds.red);
            }

        } catch (Exception ex) {
            listener.holder.getLogger().logDbExceptionWithToast("EditableDateTime SaveSettableColumn "
                    + listener.columnName, ex, listener.settable);
        }

        // isPoint is true only for InspectionPoint settables, which makes the cast below valid. In
        // bind, updatesDeadline is false only for points whose type equals Type_Sign.
        if (listener.isPoint && listener.updatesDeadline) {
            // Passes false to setInspectionListObjectCache. Only the list id is taken from the
            // point's own object graph; the list itself is then fetched by that id from the
            // database.
            listener.activity.getDatabase().setInspectionListObjectCache(false);

            InspectionPoint point = (InspectionPoint) listener.settable;
            Inspection inspection = point.TryGetCorrespondingInspection();

            InspectionList list = listener.activity.getDatabase().getInspectionListById(point
                    .GetInspectionSection().GetInspectionList()
                    .GetId());

            // earliest_deadline is saved only when HandleNewDeadline returns true; save failures
            // here are printed and otherwise ignored.
            if (list.HandleNewDeadline(listener.holder.date)) {
                listener.holder.getLogger().logDebug("Set new frist on InspectionList to "+list.GetEarliestDeadline());
                try {
                    listener.activity.getDatabase().saveField(list, "earliest_deadline");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Records the new deadline on the inspection under this point's id and then saves
            // inspectionpoints_deadlines; failures are only printed.
            inspection.HandleNewDeadline(point.GetId(), listener.holder.date);
            try {
                listener.activity.getDatabase().saveField(inspection, "inspectionpoints_deadlines");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // onDone runs whether or not the saves above succeeded.
        if (listener.onDone != null) {
            Runnable onDone = listener.onDone;

            onDone.run();
        }

        listener.holder.getLogger().logVerbose("Picked date/time: " + listener.holder.date);


    }
}
