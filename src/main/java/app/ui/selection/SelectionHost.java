package app.ui.selection;

/**
 * A screen whose record gets a value picked in a dialog; it saves the record and redraws the row
 * that shows the value.
 */
public interface SelectionHost
{
    void onAction();
}
