/*
 * Wraps an InspectionItem as a dialog list Item, adding a flag for whether it is disabled in a
 * selection list. Its id and title come from the wrapped item.
 */
package com.dravanex.checklist.data.dialoglistelements;

import android.content.Context;

import app.dialogs.Item;

import com.dravanex.checklist.data.InspectionItem;

import java.util.UUID;

public class InspectionItemSeparator implements Item
{
    public InspectionItemSeparator(InspectionItem inspectionItem, boolean isDisabledInSelectionList)
    {
        _inspectionItem = inspectionItem;
        _isDiabledInSelectionList = isDisabledInSelectionList;
    }

    private InspectionItem _inspectionItem;

    public UUID GetId()
    {
        // Delegates to the wrapped item, so a null item makes this and GetTitle throw.
        return _inspectionItem.GetId();
    }

    public InspectionItem GetInspectionItem()
    {
        return _inspectionItem;
    }

    public String GetTitle(Context context)
    {
        return _inspectionItem.GetTitle(context);
    }

    public String GetSubtitle(Context context)
    {
        return null;
    }

    /**
     * Fixed at construction, with no setter.
     */
    private boolean _isDiabledInSelectionList;

    public boolean IsDisabledInSelectionList()
    {
        return _isDiabledInSelectionList;
    }
}
