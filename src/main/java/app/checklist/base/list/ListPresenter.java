package app.checklist.base.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of a list screen (or of the list tab of a screen): the recycler view, the header above
 * it, the text shown when the list is empty and the bottom bar that is shown in selection mode.
 */
public interface ListPresenter
{
    RecyclerView getRecyclerView();

    View getListHeaderView();

    View getNoItemsView();

    View getBottomMenu();

    /**
     * The bottom bar; it holds the select, share, delete, more and close buttons.
     */
    default View getRoot()
    {
        return getBottomMenu();
    }

    default View getEmptyView()
    {
        return getNoItemsView();
    }
}
