/*
 * Opens the shared date-and-time dialog layout with the date picker hidden, so the user chooses
 * only the time. If the holder already has a date, both pickers are preset from it, and the hidden
 * date picker carries the old day into TimePickerConfirmListener. Without a date, the date picker
 * keeps its default day, which the confirm listener then uses. Cancel closes the dialog without
 * changes.
 */
package app.checklist.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISettable;

import java.util.Calendar;

class TimePickerClickListener implements View.OnClickListener {

    /**
     * These fields are read by TimePickerConfirmListener through its listener reference.
     */
    final DateTimeViewHolder holder;

    final BaseActivity activity;

    final ISettable settable;

    final String columnName;

    final boolean isPoint;

    final boolean updatesDeadline;

    final Runnable onDone;

    TimePickerClickListener(DateTimeViewHolder holder, BaseActivity activity, ISettable settable, String columnName, boolean isPoint, boolean updatesDeadline, Runnable onDone) {
        this.holder = holder;
        this.activity = activity;
        this.settable = settable;
        this.columnName = columnName;
        this.isPoint = isPoint;
        this.updatesDeadline = updatesDeadline;
        this.onDone = onDone;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_dateandtime, null);

        builder.setView(view);
        final TimePicker timePicker = (TimePicker) view
                .findViewById(ViewIds.timePicker1);

        final DatePicker datePicker = (DatePicker) view
                .findViewById(ViewIds.datePicker1);

        // Only hidden: its year, month and day still go into the Date built on OK.
        datePicker.setVisibility(View.GONE);

        // 24-hour mode makes the hour match Calendar.HOUR_OF_DAY (0 to 23), both when presetting
        // and when reading back.
        timePicker.setIs24HourView(true);

        if (holder.date != null) {
            // A failure while presetting is only printed, and the dialog still opens.
            try {

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(holder.date);

                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

                datePicker.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Only OK has a listener, so cancelling leaves everything unchanged.
        builder.setPositiveButton(android.R.string.ok, new TimePickerConfirmListener(this, timePicker, datePicker));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();


    }
}
