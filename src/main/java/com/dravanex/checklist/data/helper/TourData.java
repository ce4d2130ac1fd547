/*
 * Plain holder for one tour page: image, title and text resource ids, plus whether the page shows
 * a start button.
 */
package com.dravanex.checklist.data.helper;

public class TourData
{
    /**
     * Public mutable fields, set once by the constructor.
     */
    public boolean IsStartBtn;
    public int ImageRes;
    public int TextRes;
    public int TitleRes;

    public TourData(int imageRes, int titleRes, int textRes, boolean isStartBtn)
    {
        ImageRes = imageRes;
        TitleRes = titleRes;
        TextRes = textRes;
        IsStartBtn = isStartBtn;
    }
}
