package com.dravanex.checklist.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewHelper {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * The touch feedback of helper.view under this name.
     */
    public static class TouchFeedback extends com.dravanex.checklist.helper.view.TouchFeedback {
    }

    /**
     * The image tints of helper.view under this name.
     */
    public static class ImageTint extends com.dravanex.checklist.helper.view.ImageTint {
    }
}
