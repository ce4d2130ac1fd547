/*
 * Wraps a fixed title as a dialog list Item that has no subtitle and no id, so it can stand as a
 * plain heading among other list entries.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.UUID;

public class AssessmentListSeparator implements Item
{
    private String _title;

    public AssessmentListSeparator(String title)
    {
        _title = title;
    }

    @Override
    public String GetTitle(Context context)
    {
        return _title;
    }

    @Override
    public String GetSubtitle(Context context)
    {
        return null;
    }

    @Override
    public UUID GetId()
    {
        return null;
    }
}
