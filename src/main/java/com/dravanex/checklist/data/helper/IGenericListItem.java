/*
 * Contract for rows in a generic sortable, filterable and searchable list: highlight state, view
 * type, separator text, selectability, and comparison or sort keys chosen by SortMode.
 */
package com.dravanex.checklist.data.helper;

import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.UUID;

public interface IGenericListItem
{
    void SetHighlighted(boolean isHighlighted);
    boolean IsHighlighted();
    int GetViewType();
    String GetSeparatorText(SortMode sortMode, DatabaseHelper dbHelper);
    String GetSearchString();
    UUID GetId();

    Object GetObject();

    //region List sort and select management
    boolean CanBeSelected();
    boolean IsSelectable();
    /**
     * Both key methods take a DatabaseHelper, so keys may depend on data looked up through it.
     */
    Comparable GetCompareObj_BySortType(SortMode sortMode, DatabaseHelper dbHelper);

    Comparable GetSortObj_BySortType(SortMode sortMode, DatabaseHelper dbHelper);
    boolean IsFilterOk(ListField field);
    //endregion
}
