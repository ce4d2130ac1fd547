package com.dravanex.checklist.helper;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;

import java.util.UUID;

import com.dravanex.checklist.activities.InspectionListTemplate_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;

/**
 * Opens the inspection and checklist screens with the extras their onCreate reads: the object's
 * id as a ParcelUuid under its bundle key (EncodeInto).
 */
public class ActivityNavigator {

    /**
     * The ACTIVITY_TRANSITIONS setting; a missing setting counts as off.
     */
    public static boolean isActivityTransitionsEnabled(SettingsDatabaseHelper settings) {
        Setting setting = settings.getSetting(Setting.SettingType.ACTIVITY_TRANSITIONS);
        return setting != null && setting.GetValue_AsBoolean();
    }

    public static void openInspection(BaseActivity activity, Inspection inspection) {
        Intent intent = new Intent(activity, Inspection_Activity.class);
        Bundle extras = new Bundle();
        inspection.EncodeInto(extras);
        intent.putExtras(extras);
        activity.startActivity(intent);
        TransitionHelper.applyEnterTransition(activity);
    }

    /**
     * Opens the inspection, which then opens the list once ("inspectionlist_id").
     */
    public static void openInspectionWithList(BaseActivity activity, Inspection inspection, InspectionList list) {
        Intent intent = new Intent(activity, Inspection_Activity.class);
        Bundle extras = new Bundle();
        inspection.EncodeInto(extras);
        extras.putParcelable(InspectionList.BUNDLE_KEY_ID, new ParcelUuid(list.GetId()));
        intent.putExtras(extras);
        activity.startActivity(intent);
        TransitionHelper.applyEnterTransition(activity);
    }

    /**
     * A template, where the caller says it may be one, opens in the template screen; every other
     * list in the checklist screen.
     */
    public static void openInspectionList(BaseActivity activity, InspectionList list, boolean isTemplate) {
        Class<?> screen = isTemplate && list.IsTemplate() ? InspectionListTemplate_Activity.class : InspectionList_Activity.class;
        Intent intent = new Intent(activity, screen);
        Bundle extras = new Bundle();
        list.EncodeInto(extras);
        intent.putExtras(extras);
        activity.startActivity(intent);
        TransitionHelper.applyEnterTransition(activity);
    }

    /**
     * Loads the list first; an id with no list opens nothing.
     */
    public static void openInspectionListById(BaseActivity activity, UUID listId, boolean isTemplate) {
        InspectionList list = activity.getAssessmentDb().getInspectionListById(listId);
        if (list != null) {
            openInspectionList(activity, list, isTemplate);
        }
    }
}
