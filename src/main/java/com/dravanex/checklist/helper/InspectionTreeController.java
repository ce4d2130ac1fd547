package com.dravanex.checklist.helper;

import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;

/**
 * The navigation tree of a tree screen: lays out the tree and content panes (TreeLayoutHelper) and
 * the tree list (InspectionTreeHelper), which the screen refreshes when it resumes.
 */
public class InspectionTreeController {

    private final TreeLayoutHelper layoutHelper;
    private final InspectionTreeHelper treeHelper;

    public InspectionTreeController(BaseActivity activity) {
        this.layoutHelper = new TreeLayoutHelper(activity);
        this.treeHelper = new InspectionTreeHelper(activity, (RecyclerView) activity.findViewById(ViewIds.tree), false);
    }

    public InspectionTreeHelper getTreeHelper() {
        return treeHelper;
    }

    public InspectionTreeHelper getTreeManager() {
        return treeHelper;
    }

    /**
     * Must be forwarded from the activity's onConfigurationChanged.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        layoutHelper.onConfigurationChanged(newConfig);
    }

    public void onConfigChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }
}
