package app.support.activity;

/**
 * Marks a screen that the application object keeps a reference to while it is shown (see
 * {@link app.core.CheckListApp#setupProfile}).
 */
public interface ActivityProvider
{
}
