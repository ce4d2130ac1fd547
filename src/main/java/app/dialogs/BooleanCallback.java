/*
 * Callback that takes a single boolean result.
 */
package app.dialogs;

public interface BooleanCallback{
    void onResult(boolean bool);
}
