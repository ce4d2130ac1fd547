/*
 * Shows an inspection's time logs as text lines, with one button that either stops the
 * inspection's open log or starts a new one. bind refreshes the inspection from the database,
 * writes one line per log, and lets the last log decide what the button does. Starting while
 * another inspection has an open log asks first; confirming stops that log and then starts the new
 * one. After each successful save the button is disabled, the adapter refreshes InspectionRow
 * items and the app is told the inspection changed; the next bind enables the button again.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.checklist.items.InspectionRow;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.Date;

public class TimeLogViewHolder extends RecyclerView.ViewHolder {
    private TextView logText;
    private Button startStopButton;
    /**
     * Set by bind; the click handlers read it through TimeLogViewHolder.this, so they act on the
     * inspection this holder was last bound to.
     */
    private Inspection inspection;
    public TimeLogViewHolder(View itemView) {
        super(itemView);
        this.logText = itemView.findViewById(ViewIds.title);
        this.startStopButton = itemView.findViewById(ViewIds.button_start);
        Button stopButton = itemView.findViewById(ViewIds.button_stop);
    }
    public Inspection getInspection() {
        return this.inspection;
    }
    /**
     * Two holders are equal when their bound inspections are equal by Inspection.equals.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if(!(o instanceof TimeLogViewHolder)) return false;
        TimeLogViewHolder other = (TimeLogViewHolder) o;
        if(!other.getInspection().equals(this.getInspection())) return false;
        return true;
    }
    /**
     * Returns false for a null inspection. The inspection is refreshed first so its time log list
     * is current.
     */
    public boolean bind(Inspection inspection, final BaseActivity activity, final ItemAdapter adapter) {
        if(inspection == null) return false;
        activity.getAssessmentDb().refreshInspection(inspection);
        this.inspection = inspection;
        // The unfinished log may belong to any inspection; askOtherTimer is true only when one
        // exists and its parent id differs from this inspection's id.
        final TimeLog runningLog = activity.getAssessmentDb().getUnfinishedTimeLog();
        final boolean askOtherTimer = runningLog != null && !UuidUtils.uuidEquals(runningLog.GetParentId(), inspection.GetId());

        TimeLog mostRecent = null;
        logText.setText("");
        // The last list element is taken as the most recent log. Each log becomes one line, "date
        // time" or "date time - date time" once stopped.
        if(inspection.GetTimeLogs().size() > 0) {
            mostRecent = inspection.GetTimeLogs().get(inspection.GetTimeLogs().size()-1);
            String text = "";
            for(TimeLog timeLog : inspection.GetTimeLogs()) {
                text += DateFormats.formatDate(timeLog.GetStart()) + " " + DateFormats.formatTime(timeLog.GetStart());
                if(timeLog.GetStop() != null) {
                    text += " - "+DateFormats.formatDate(timeLog.GetStop()) + " " + DateFormats.formatTime(timeLog.GetStop());
                }
                text += "\n";
            }
            logText.setText(text);
        }

        // An open last log turns the button into Stop for that log.
        if(mostRecent != null && mostRecent.GetStop() == null) {
            // already started
            startStopButton.setText(activity.getResources().getString(StringResources.timelog_button_stop));
            final TimeLog openLog = mostRecent;
            startStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stamps the stop time. If the current user setting differs from the log's
                    // user, both are kept, e.g. "A / B"; a null previous user gives "null / B".
                    openLog.SetStop(new Date());
                    String previousPerson = openLog.GetUser();
                    String currentPerson = LicenseHelper.getPrefString(activity, "PREF4", null);
                    if(!StringUtils.areEqualNullSafe(previousPerson, currentPerson)) {
                        openLog.SetUser(previousPerson+" / "+currentPerson);
                    }
                    try {
                        // On success the button is disabled so a second tap cannot repeat the
                        // action; an exception is only printed and leaves the button enabled.
                        activity.getAssessmentDb().saveTimeLog(openLog);
                        activity.getAssessmentDb().refreshInspection(TimeLogViewHolder.this.inspection);
                        startStopButton.setEnabled(false);
                        adapter.notifyItemChangedByClass(InspectionRow.class);
                        CheckListApp.getInstanceOrFail().updateInspection(TimeLogViewHolder.this.inspection, activity);
                        CheckListApp.getInstanceOrFail().onInspectionChanged(TimeLogViewHolder.this.inspection, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // not started
            startStopButton.setText(activity.getResources().getString(StringResources.timelog_button_start));
            final boolean askOtherTimerFinal = askOtherTimer;
            startStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Creates a log for the bound inspection with the current time and user, saves
                    // it and makes the inspection the app's active one.
                    final Runnable startTimer = new Runnable() {
                        @Override
                        public void run() {
                            TimeLog timeLog = new TimeLog(TimeLogViewHolder.this.inspection);
                            timeLog.SetStart(new Date());
                            timeLog.SetUser(LicenseHelper.getPrefString(activity, "PREF4", null));
                            try {
                                activity.getAssessmentDb().saveTimeLog(timeLog);
                                activity.getAssessmentDb().refreshInspection(TimeLogViewHolder.this.inspection);
                                startStopButton.setEnabled(false);
                                adapter.notifyItemChangedByClass(InspectionRow.class);
                                CheckListApp.getInstanceOrFail().setActiveInspection(TimeLogViewHolder.this.inspection, activity);
                                CheckListApp.getInstanceOrFail().onInspectionChanged(TimeLogViewHolder.this.inspection, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // With no open log on another inspection the timer starts at once.
                    if(!askOtherTimerFinal) {
                        startTimer.run();
                    } else {
                        // The dialog names the other inspection by code, name and customer short
                        // title, joined with ", ".
                        Inspection otherInspection = activity.getAssessmentDb().getInspectionById(runningLog.GetInspection().GetId());
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(StringResources.timelog_hint_other));
                        builder.setMessage(String.format(activity.getResources().getString(StringResources.timelog_dialog_other_running), StringUtils.joinStrings(", ", new String[]{otherInspection.GetCode(), otherInspection.GetName(), otherInspection.GetCustomer().GetShortTitle(", ")})));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                        // OK stops the other inspection's log, saves it and
                                        // refreshes that inspection, then starts this timer;
                                        // startTimer runs even when saving the old log threw.
                                        runningLog.SetStop(new Date());
                                        try {
                                            activity.getAssessmentDb().saveTimeLog(runningLog);
                                            activity.getAssessmentDb().refreshInspection(runningLog.GetInspection());
                                            startStopButton.setEnabled(false);
                                            adapter.notifyItemChangedByClass(InspectionRow.class);
                                            CheckListApp.getInstanceOrFail().updateInspection(TimeLogViewHolder.this.inspection, activity);
                                            CheckListApp.getInstanceOrFail().onInspectionChanged(TimeLogViewHolder.this.inspection, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                // open timer for new
                                startTimer.run();
                            }
                        });
                        // No only closes the dialog, so nothing is stopped or started.
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.show();
                    }
                }
            });
        }
        // Every successful bind enables the button again after an earlier tap disabled it.
        startStopButton.setEnabled(true);
        return true;
    }

}
