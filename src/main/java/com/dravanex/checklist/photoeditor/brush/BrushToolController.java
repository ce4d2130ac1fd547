package com.dravanex.checklist.photoeditor.brush;

/**
 * Holds the listener that is told when the brush's colour, opacity or size is changed.
 */
public class BrushToolController
{
    private OnPropertiesChangeListener listener;

    public void setPropertiesChangeListener(OnPropertiesChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the brush changes.
     */
    public interface OnPropertiesChangeListener
    {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }
}
