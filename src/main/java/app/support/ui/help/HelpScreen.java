package app.support.ui.help;

/**
 * Marks a screen that offers the on-screen help from its options menu.
 */
public interface HelpScreen
{
}
