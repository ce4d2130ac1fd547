/*
 * Wraps a plain string as a dialog list Item titled with that string, with no subtitle.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.UUID;

public class SelectionValue implements Item
{
    public UUID GetId()
    {
        // A new UUID is produced per call, so this id cannot be used to find the same value again.
        return UUID.randomUUID();
    }

    public String GetTitle(Context context)
    {
        return GetValue();
    }

    public String GetValue()
    {
        return _value;
    }

    public String GetSubtitle(Context context)
    {
        return null;
    }

    private String _value;

    @Override
    public String toString()
    {
        return "SelectionValue - " + GetValue();
    }

    public SelectionValue(String value)
    {
        _value = value;
    }
}
