package app.checklist.core.dialogs;

import android.content.Intent;
import android.os.Bundle;

import app.dialogs.SortDialog;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.TransitionHelper;

/**
 * Carries out the up step that SortHelper.nextEntry planned for a checklist screen: from a
 * checklist to the item or the inspection it belongs to. Where a screen is opened, the activity keeps its
 * pending up step unrun; a pair with nothing to open runs it at once.
 */
public class NavigationHelper
{
    public static void navigate(SortDialog.Entry from, SortDialog.Entry to, BaseActionbarUpNavigationActivity activity)
    {
        if (from == SortDialog.Entry.INSPECTIONLIST && activity instanceof InspectionList_Activity)
        {
            InspectionList list = ((InspectionList_Activity) activity).getInspectionList();
            if (list != null && to == SortDialog.Entry.INSPECTIONITEM && list.GetParent() != null)
            {
                InspectionItem item = list.GetParent();
                Intent intent = new Intent(activity, InspectionItem_Activity.class);
                Bundle extras = new Bundle();
                item.EncodeInto(extras);
                intent.putExtras(extras);
                activity.startActivity(intent);
                TransitionHelper.applySlideTransition(activity);
                return;
            }
            Inspection inspection = list == null ? null : list.TryGetCorrespondingInspection();
            if (to == SortDialog.Entry.INSPECTION && inspection != null)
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
