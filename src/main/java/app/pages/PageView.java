package app.pages;

import android.view.View;

import app.shared.ui.tabs.TabContent;

/**
 * A tab page of the inspection item screen.
 */
public abstract class PageView extends TabContent
{
    public View getBottomBar()
    {
        return getBottomMenu();
    }

    /**
     * The header above the list; it holds the list_header_text view.
     */
    public View getRootView()
    {
        return getListHeaderView();
    }
}
