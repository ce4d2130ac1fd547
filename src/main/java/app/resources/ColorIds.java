/*
 * Gives code outside the generated R class named access to the app's colour resource ids, each
 * copied from R.color.
 */
package app.resources;

import com.dravanex.checklist.R;

/** Colour resource ids, as aapt assigns them in the generated R. */
public final class ColorIds {

    private ColorIds() {
    }

    /**
     * These are resource ids, not colour values; code resolves them with getResources().getColor,
     * as the adapters here do.
     */
    public static final int black = R.color.black;
    public static final int gray = R.color.gray;
    public static final int gray2 = R.color.gray2;
    public static final int gray3 = R.color.gray3;
    public static final int gray4 = R.color.gray4;
    public static final int green = R.color.green;
    public static final int list_selected_bg = R.color.list_selected_bg;
    public static final int primary = R.color.primary;
    public static final int red = R.color.red;
    public static final int secondary1 = R.color.secondary1;
    public static final int text_color_dark = R.color.text_color_dark;
    public static final int ui_separator_color = R.color.ui_separator_color;
    public static final int white = R.color.white;
}
