/*
 * Callbacks for an input dialog: cancelled, or confirmed with its string value.
 */
package app.dialogs;

public interface InputDialogListener {
    void onCancel();
    void onConfirm(String message);
}
