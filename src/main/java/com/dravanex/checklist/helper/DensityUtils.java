package com.dravanex.checklist.helper;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * dp converted to pixels with the display density, e.g. 15 dp give 30 px at density 2.0.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A size in screen pixels resolved against the display metrics, so a bitmap scaled to it
     * matches a view of that pixel size.
     */
    public static float scaleByDensity(Context context, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, context.getResources().getDisplayMetrics());
    }
}
