package app.support.ui.listeners;

/**
 * Marks a screen that shows one record with its own title and subtitle.
 */
public interface ScreenListener
{
}
