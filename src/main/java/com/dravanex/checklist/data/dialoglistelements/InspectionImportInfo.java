/*
 * Holds the id, display title and disabled flag of one inspection item found in a checklist being
 * imported, for listing in a selection dialog.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import java.util.UUID;

/**
 * Saves information about an inspection item contained in a checklist.
 */
public class InspectionImportInfo implements Item
{
    private UUID _uuid;

    public UUID GetId()
    {
        return _uuid;
    }

    public String GetTitle(Context context)
    {
        // Turns the stored marker into a comma list, so "A###SEPARATOR###B" shows as "A, B".
        return _title.replace("###SEPARATOR###", ", ");
    }

    public String GetSubtitle(Context context)
    {
        return null;
    }

    /**
     * Set only by the constructor and read through IsDisabledInSelectionList.
     */
    private boolean _isDiabledInSelectionList;
    private String  _title;

    public InspectionImportInfo(UUID uuid, String title, boolean isDiabledInSelectionList)
    {
        _uuid = uuid;
        _title = title;
        _isDiabledInSelectionList = isDiabledInSelectionList;
    }

    public boolean IsDisabledInSelectionList()
    {
        return _isDiabledInSelectionList;
    }

}
