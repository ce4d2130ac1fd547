package app.common.ui.drawer;

/**
 * Marks a screen that is opened from an entry of the navigation drawer.
 */
public interface DrawerItemHost
{
}
