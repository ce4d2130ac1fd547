package app.checklist.base.menu;

import android.view.Menu;
import android.view.MenuItem;

import com.dravanex.checklist.activities.base.GenericListActivity;

/**
 * The menu entries shared by all list screens beyond what each screen and its list handler set up
 * themselves. The menus of this app carry no such entry, so the menu is left as the screen built
 * it and no item is taken over here.
 */
public class MenuActions
{
    private static MenuActions instance;

    private MenuActions()
    {
    }

    public static synchronized MenuActions getInstance()
    {
        if (instance == null)
            instance = new MenuActions();
        return instance;
    }

    /**
     * Called while a list screen prepares its options menu, after its list handler.
     */
    public void setupMenu(Menu menu)
    {
    }

    /**
     * Called for every menu item a list screen receives, after its list handler.
     *
     * @return whether the item was handled here
     */
    public boolean onMenuItemAction(MenuItem item, GenericListActivity activity)
    {
        return false;
    }
}
