package app.checklist.main.tabs;

import android.view.View;

import app.shared.ui.tabs.TabContent;

/**
 * A tab page of the inspection screen.
 */
public abstract class TabFragment extends TabContent
{
    /**
     * The header above the list; it holds the list_header_text view.
     */
    public View getContentView()
    {
        return getListHeaderView();
    }
}
