/*
 * Carries a map of item ids to true or false through the dialog Item type, with no id, title or
 * subtitle of its own.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.HashMap;
import java.util.UUID;

public class InspectionImportInfoResult implements Item
{
    public UUID GetId()
    {
        return null;
    }

    public String GetTitle(Context context)
    {
        return null;
    }

    public String GetSubtitle(Context context)
    {
        return null;
    }

    private HashMap<UUID, Boolean> _markings = new HashMap<UUID, Boolean>();

    public InspectionImportInfoResult(HashMap<UUID, Boolean> markings)
    {
        // putAll copies the entries, so later changes to the caller's map do not reach this one.
        _markings.putAll(markings);
    }

    public HashMap<UUID, Boolean> GetMarkings()
    {
        // Returns the internal map itself, so edits by the caller change this result.
        return _markings;
    }
}
