/*
 * Switches a Button or TextView between an enabled and a disabled look. Disabled sets enabled and
 * activated to false and alpha to 0.5; enabled sets both to true and alpha to 1. Buttons get white
 * text in both states.
 */
package com.dravanex.checklist.helper;

import android.widget.Button;
import android.widget.TextView;

import app.resources.ColorIds;

public class ViewEnableHelper {

    public static void setButtonEnabled(final Button btn, final boolean bEnable) {
        if(!bEnable)
        {
            btn.setEnabled(false);
            btn.setActivated(false);
            btn.setAlpha(.5f);
            btn.setTextColor(btn.getResources().getColor(  ColorIds.white));
        }
        else {
            btn.setEnabled(true);
            btn.setActivated(true);
            btn.setAlpha(1f);
            btn.setTextColor(btn.getResources().getColor(  ColorIds.white));
        }
    }

    public static void setTextViewEnabled(final TextView txt, final boolean bEnable) {
        if(!bEnable)
        {
            txt.setEnabled(false);
            txt.setActivated(false);
            txt.setAlpha(.5f);
        }
        else {
            txt.setEnabled(true);
            txt.setActivated(true);
            txt.setAlpha(1f);
        }
    }
}
