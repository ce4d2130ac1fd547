package com.dravanex.checklist.helper;

import android.app.Activity;

/**
 * Window animations of screen changes; called right after startActivity, finish or navigating up.
 */
public class TransitionHelper {

    /**
     * For a screen opened on top of the current one.
     */
    public static void applyEnterTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * For going back to the previous screen.
     */
    public static void applySlideTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
