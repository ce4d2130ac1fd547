/*
 * A list row that holds only a string and serves as a section separator in a generic list. The
 * same string serves as its search text, its separator text, and its compare and sort key, so it
 * sorts next to rows with matching keys. It is never selectable, has no id or settable object, and
 * fails every filter.
 */
package com.dravanex.checklist.data.helper;

import androidx.recyclerview.widget.RecyclerView;

import app.checklist.items.Row;
import app.view.rows.GenericListAdapter;

import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.UUID;

public class StringListSeparator implements IGenericListItem, Row
{
    private String _value;
    private boolean _isHighlighted = false;

    /**
     * Title, search text, separator text and sort key all come from this one value.
     */
    public StringListSeparator(String value) { _value = value; }

    //region Abstract functions
    public String GetSearchString()
    {
        return _value;
    }

    /**
     * Makes the adapter draw it with the separator layout rather than as a normal row.
     */
    @Override
    public int GetViewType() { return GenericListAdapter.VIEW_TYPE_SEPARATOR; }

    //region Highlighting
    @Override
    public void SetHighlighted(boolean isHighlighted) { _isHighlighted = isHighlighted; }
    @Override
    public boolean IsHighlighted() { return _isHighlighted; }
    //endregion Highlighting

    @Override
    public UUID GetId() { return null; }

    //region Object
    @Override
    public Object GetObject()
    {
        // The object behind this row is the string itself, not a data item.
        return _value;
    }
    //endregion

    @Override
    public ISettable GetSettableObject()
    {
        return null;
    }
    //endregion

    //region Separator
    @Override
    public String GetSeparatorText(SortMode sortMode, DatabaseHelper dbHelper)
    {
        return _value;
    }
    //endregion Separator

    //region Selectable
    @Override
    public boolean CanBeSelected()
    {
        // Both selection checks return false, so selection logic always skips separators.
        return false;
    }

    @Override
    public boolean IsSelectable()
    {
        return false;
    }
    //endregion Selectable

    //region Sorting

    public Comparable GetCompareObj_BySortType(SortMode sortMode, DatabaseHelper dbHelper)
    {
        // Returns the raw string whatever the SortMode or helper, so separators compare by text
        // alone.
        return _value;
    }

    public Comparable GetSortObj_BySortType(SortMode sortMode, DatabaseHelper dbHelper)
    {
        return _value;
    }
    //endregion Sorting

    //region List Filter
    public boolean IsFilterOk(ListField field)
    {
        // Rejects every field, so any filter that checks this hides the separator.
        return false;
    }
    //endregion List Filter
    //endregion Abstract functions

    public RecyclerView.ViewHolder GetParentViewholder()
    {
        // No parent view holders are tracked; both getters return null.
        return null;
    }

    public RecyclerView.ViewHolder GetParentsParentViewholder()
    {
        return null;
    }
}
