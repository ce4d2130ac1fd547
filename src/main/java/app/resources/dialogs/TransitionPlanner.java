package app.resources.dialogs;

import app.dialogs.SortDialog;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.base.BaseRightNavActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.helper.ActivityNavigator;

/**
 * Carries out the up step that {@link app.dialogs.SortHelper#nextEntry} planned for a screen with
 * a right navigation drawer.
 */
public class TransitionPlanner
{
    /**
     * From an inspection item back to the inspection it belongs to: the inspection screen is
     * opened for that inspection. The pending up step of the activity is then left unrun.
     * Any other pair runs the pending up step at once.
     */
    public static void performTransition(SortDialog.Entry from, SortDialog.Entry to, BaseRightNavActivity activity)
    {
        if (from == SortDialog.Entry.INSPECTIONITEM && to == SortDialog.Entry.INSPECTION && activity instanceof InspectionItem_Activity)
        {
            InspectionItem item = ((InspectionItem_Activity) activity).getCurrentInspection();
            Inspection inspection = item == null ? null : item.GetInspection();
            if (inspection != null)
            {
                ActivityNavigator.openInspection(activity, inspection);
                return;
            }
        }
        Runnable pending = activity.getPendingRunnable();
        activity.clearPendingRunnable();
        if (pending != null)
            pending.run();
    }
}
