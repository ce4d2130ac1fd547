/*
 * Abstracts a list screen for the export helpers. It hands out the screen's host activity, views,
 * presenter binding, sort mode, row fields and items, along with its current state flags. Only
 * isSearchable has a default, so implementers supply everything else.
 */
package com.dravanex.checklist.helper.export;

import android.view.View;
import android.widget.TextView;

import app.checklist.base.list.ListPresenter;

import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.List;

public interface ListScreen {

	public abstract BaseActionbarActivity getActivity();

	public abstract TextView getTitleView();

	public abstract Class getItemClass();

	public abstract boolean isChecked();

	public abstract boolean isVisible();

	public abstract boolean isFiltered();

	public abstract TextView getSubtitleView();

	public abstract boolean isLoading();

	public abstract View getContentView();

	public abstract boolean isSelectionMode();

	public abstract SortMode getSortMode();

	public abstract boolean isMultiSelect();

	/**
	 * The search entry follows isMultiSelect unless a screen answers this itself.
	 */
	public default boolean isSearchable() { return isMultiSelect(); }

	/**
	 * ShareClickListener searches this presenter's root view for the bottom close button, so the
	 * root must contain that view.
	 */
	public abstract ListPresenter getBinding();

	public abstract List<ListField> getRows();

	public abstract List<IGenericListItem> getItems();

	public abstract boolean isEnabled();

}
