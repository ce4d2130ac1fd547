/*
 * Forwards the color code chosen in the palette to the activity's photoEditor as the brush color.
 */
package com.dravanex.checklist.photoeditor;

import com.dravanex.checklist.photoeditor.tools.PaletteCallbacks;

final class SizeListener implements PaletteCallbacks.SizeSelectionListener {

    private final ImageEditActivity activity;

    private SizeListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    public static PaletteCallbacks.SizeSelectionListener create(ImageEditActivity activity) {
        return new SizeListener(activity);
    }

    @Override
    public void onValueSelected(int colorCode) {
        // Reads the package-visible photoEditor field, so onCreate must have built the editor
        // before any palette selection.
        activity.photoEditor.setBrushColor(colorCode);
    }

}
