/*
 * Presents a Locale as a dialog list Item whose title is its language name, written in a second,
 * chosen Locale.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.Locale;
import java.util.UUID;

public class LocaleElement implements Item
{
    public UUID GetId()
    {
        return null;
    }

    public String GetTitle(Context context)
    {
        // Names the language in the display locale, so a German locale shown in English gives
        // "German".
        return _locale.getDisplayLanguage(_languageToDisplayTheTitle);
    }

    public String GetSubtitle(Context context)
    {
        return null;
    }

    private final Locale  _locale;

    public Locale GetLocale() { return _locale; }

    /**
     * Only used to pick the language the title is written in.
     */
    private Locale _languageToDisplayTheTitle;

    public LocaleElement(Locale locale, Locale languageToDisplayTheTitle)
    {
        _locale = locale;
        _languageToDisplayTheTitle = languageToDisplayTheTitle;
    }
}
