/*
 * Judges a hex RGB color light when the weighted brightness of its channels is above one half.
 */
package com.dravanex.checklist.helper;

public class ColorUtils {

    public static boolean isLightColor(String colorHex)
    {
        if (colorHex.startsWith("#"))
            colorHex = colorHex.substring(1,colorHex.length());

        int color = Integer.parseInt(colorHex, 16);
        int r = (color & 0xFF0000) >> 16;
        int g = (color & 0x00FF00) >> 8;
        int b = (color & 0x0000FF);

        // weighted brightness of the RGB channels
        float luminance = (
                r * 0.299f +
                g * 0.587f +
                b * 0.114f) / 256f;
        // The weights sum to 1, so #808080 gives 128/256 = 0.5, which is not above 0.5 and counts
        // as dark.
        return (luminance > 0.5);
    }
}
