/*
 * Arranges a tree pane and a content pane to suit the screen orientation. In landscape they sit
 * side by side with bordered backgrounds and 15 dp margins; in portrait they are stacked with no
 * borders or margins. The constructor finds the root and both containers and applies the layout
 * once. The activity must forward onConfigurationChanged so the layout follows rotation.
 */
package com.dravanex.checklist.helper;

import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.resources.DrawableIds;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;

public class TreeLayoutHelper {
    private BaseActivity activity;

    /**
     * Root LinearLayout; its orientation switches between horizontal and vertical together with
     * the pane sizes.
     */
    private final LinearLayout rootLayout;
    private LinearLayout treeContainer;
    private RelativeLayout contentContainer;

    public TreeLayoutHelper(final BaseActivity activity) {
        this.activity = activity;
        this.activity.findViewById(ViewIds.tree);
        this.rootLayout = this.activity.findViewById(ViewIds.layout);
        this.treeContainer = this.activity.findViewById(ViewIds.wrapper_tree);
        this.contentContainer = this.activity.findViewById(ViewIds.wrapper_content);

        applyLayout();
    }

    /**
     * Reads the orientation from the current resources every time, so the Configuration argument
     * of onConfigurationChanged goes unused. Both panes get size 0 along the root's orientation
     * axis and MATCH_PARENT across it.
     */
    public void applyLayout()
    {

        LinearLayout.LayoutParams treeParams = (LinearLayout.LayoutParams) this.treeContainer.getLayoutParams();
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) this.contentContainer.getLayoutParams();
        // 15 dp converted to pixels by DensityUtils.dpToPx and rounded to the nearest whole pixel.
        final int marginDp = Math.round(DensityUtils.dpToPx(this.activity, 15.0F));

        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActiveImports.setBackground(this.treeContainer, ContextCompat.getDrawable(this.activity, DrawableIds.tree_border));
            ActiveImports.setBackground(this.contentContainer, ContextCompat.getDrawable(this.activity, DrawableIds.tree_border));

            treeParams.topMargin = marginDp;
            treeParams.bottomMargin = marginDp;
            treeParams.leftMargin = marginDp;
            treeParams.rightMargin = marginDp;

            treeParams.width = 0;
            treeParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            this.treeContainer.setPadding(1, 1, 1, 1);

            contentParams.topMargin = marginDp;
            contentParams.bottomMargin = marginDp;
            // The content pane has no left margin, so only the tree's right margin separates the
            // panes: one 15 dp gap rather than two.
            contentParams.leftMargin = 0;
            contentParams.rightMargin = marginDp;

            contentParams.width = 0;
            contentParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            this.contentContainer.setPadding(1, 1, 1, 1);

            this.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            ActiveImports.setBackground(this.treeContainer, ContextCompat.getDrawable(this.activity, DrawableIds.tree_noborder));
            ActiveImports.setBackground(this.contentContainer, ContextCompat.getDrawable(this.activity, DrawableIds.tree_noborder));

            this.contentContainer.setPadding(0, 0, 0,0);
            this.treeContainer.setPadding(0, 0, 0, 0);

            treeParams.topMargin = 0;
            treeParams.bottomMargin = 0;
            treeParams.leftMargin = 0;
            treeParams.rightMargin = 0;

            treeParams.width =  LinearLayout.LayoutParams.MATCH_PARENT;
            treeParams.height = 0;

            contentParams.topMargin = 0;
            contentParams.bottomMargin = 0;
            contentParams.leftMargin = 0;
            contentParams.rightMargin = 0;

            contentParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            contentParams.height = 0;

            this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Only the tree container gets setLayoutParams; contentParams is the object already
        // attached to the content container and was changed in place.
        this.treeContainer.setLayoutParams(treeParams);
    }

    public void onConfigurationChanged(final Configuration cfg)
    {
        applyLayout();
    }
}
