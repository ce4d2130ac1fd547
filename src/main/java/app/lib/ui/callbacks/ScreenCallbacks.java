package app.lib.ui.callbacks;

/**
 * Marks a screen that is opened from the navigation drawer and answers the drawer's callbacks
 * itself.
 */
public interface ScreenCallbacks
{
}
