/*
 * Handles a tap on the reset icon of a DateTimeViewHolder row. It clears the holder's shared date,
 * writes null into the settable's column, saves that field and notifies the app. It then passes
 * SaveDeadlineCallback and ClearDateResultCallback to activity.startTaskByIdSimple. Both callbacks
 * read this listener's fields, so the deadline clean-up and onDone happen there, not here. The
 * row's texts and icon are blanked last.
 */
package app.checklist.ui.holder;

import android.view.View;

import app.resources.StringResources;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISettable;

class ClearDateClickListener implements View.OnClickListener {

    final DateTimeViewHolder holder;

    final ISettable settable;

    final String columnName;

    final BaseActivity activity;

    final boolean isPoint;

    final boolean updatesDeadline;

    final Runnable onDone;

    ClearDateClickListener(DateTimeViewHolder holder, ISettable settable, String columnName, BaseActivity activity, boolean isPoint, boolean updatesDeadline, Runnable onDone) {
        this.holder = holder;
        this.settable = settable;
        this.columnName = columnName;
        this.activity = activity;
        this.isPoint = isPoint;
        this.updatesDeadline = updatesDeadline;
        this.onDone = onDone;
    }

    @Override
    public void onClick(View v) {

        holder.getLogger().logDebug("CurrentDate: " + holder.date);

        // A null date means there is nothing to clear, so this also skips the save, the task and
        // onDone.
        if (holder.date == null) {
            return;
        }

        holder.date = null;
        settable.Set(columnName, null);
        holder.getLogger().logDebug(("Set: " + settable.Get(columnName)));
        // A failed save is logged with a toast, but the task start and the view reset below still
        // run.
        try {
            activity.getDatabase().saveField(settable, columnName);
            CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);
            holder.getLogger().logDebug(("Saved: " + settable));
        } catch (Exception ex) {
            holder.getLogger().logDbExceptionWithToast("EditableDateTime SaveSettableColumn "
                    + columnName, ex, settable);
        }

        // isPoint, updatesDeadline and onDone are used only through the two callbacks created
        // here.
        activity.startTaskByIdSimple(StringResources.lade, new SaveDeadlineCallback(this), new ClearDateResultCallback(this), false, true);

        // The row is blanked regardless of whether the save above succeeded.
        holder.dateText.setText("");
        holder.timeText.setText("");
        holder.resetIcon.setVisibility(View.INVISIBLE);
        holder.resetIcon.setImageDrawable(null);

    }
}
