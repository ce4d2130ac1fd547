/*
 * Host callbacks for a dialog fragment being cancelled, shown or hidden.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;

public interface DialogActionListener {
    void onDialogCancel(DialogFragment dialog);
    void onDialogShow(DialogFragment dialog);
    void onDialogHide(DialogFragment dialog);
}
