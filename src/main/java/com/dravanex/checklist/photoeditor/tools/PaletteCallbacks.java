package com.dravanex.checklist.photoeditor.tools;

/**
 * Callbacks of the photo editor's settings palette.
 */
public interface PaletteCallbacks
{
    /**
     * Told which colour the user picked in the palette.
     */
    interface SizeSelectionListener
    {
        void onValueSelected(int colorCode);
    }
}
