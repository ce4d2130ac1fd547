/*
 * Runs as the filter passed with the clear-date task. For an inspection point with deadline
 * tracking, it removes the point's deadline from its list's earliest deadline and from the
 * inspection, saving each changed field. It reports progress on the given Configurable along the
 * way. For any other settable it does nothing. It always returns true.
 */
package app.checklist.ui.holder;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;

import java.util.Random;
import java.util.UUID;

class SaveDeadlineCallback implements LoggerFilter {

    final ClearDateClickListener listener;

    SaveDeadlineCallback(ClearDateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accept(final Configurable progressor) {
        if (listener.isPoint && listener.updatesDeadline) {

            listener.activity.getDatabase().setInspectionListObjectCache(false);

            InspectionPoint point = (InspectionPoint) listener.settable;
            Inspection inspection = point.TryGetCorrespondingInspection();
            // Read before the list step and used afterwards to clear this point's entry on the
            // inspection.
            UUID inspectionPointsDeadlineId = point.GetId();

            InspectionList list = listener.activity.getDatabase().getInspectionListById(point
                    .GetInspectionSection().GetInspectionList()
                    .GetId());

            // nextInt(10 - 1) yields 0 to 8, so the limit lands between 80 and 88; the second step
            // below gives 90 to 98.
            progressor.setLimit(80 + new Random().nextInt(10 - 1));

            // null is passed as the new deadline because the date has just been cleared.
            if (list.HandleNewDeadline(null)) {
                listener.holder.getLogger().logDebug("Set new frist on InspectionList to "+list.GetEarliestDeadline());
                try {
                    listener.activity.getDatabase().saveField(list, "earliest_deadline");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            progressor.setLimit(90 + new Random().nextInt(10 - 1));

            // Save failures here and above are printed and do not change the return value.
            inspection.HandleNewDeadline(inspectionPointsDeadlineId, null);
            try {
                listener.activity.getDatabase().saveField(inspection, "inspectionpoints_deadlines");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return true;
    }
}
