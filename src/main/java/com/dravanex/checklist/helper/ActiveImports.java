package com.dravanex.checklist.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background helpers for the tree panes and read-only fields.
 */
public class ActiveImports {

    public static void setBackground(View view, Drawable background) {
        ViewHelper.setBackground(view, background);
    }

    /**
     * Sets the view's background; a null background removes it, e.g. the underline of a
     * read-only EditText.
     */
    public static void attach(View view, Drawable background) {
        ViewHelper.setBackground(view, background);
    }
}
