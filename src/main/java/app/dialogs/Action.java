/*
 * Callback with no arguments, run when some action happens.
 */
package app.dialogs;

public interface Action{
    void onAction();
}
