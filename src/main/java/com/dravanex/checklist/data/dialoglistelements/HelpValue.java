/*
 * Pairs a text value with a caller-chosen id as a dialog list Item whose title is that text and
 * whose subtitle is empty.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.UUID;

public class HelpValue implements Item
{
    private UUID _id;

    /**
     * Parsed from constant strings, so these ids are the same on every run and can be handed to
     * the two-argument constructor.
     */
    public static final UUID ID_OnScreen = UUID.fromString("f767913b-3421-419f-a2dc-7d2bbe36d72b");
    public static final UUID ID_VideoTutorials = UUID.fromString("60f4359c-b200-4968-b7ad-ef51532710c8");

    /**
     * Leaves both the value and the id null.
     */
    HelpValue()
    {

    }

    public UUID GetId() { return _id; }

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
        return "HelpValue - " + GetValue();
    }

    public HelpValue(String value, UUID id)
    {
        _value = value;
        _id = id;
    }
}
