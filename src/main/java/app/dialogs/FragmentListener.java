/*
 * Callbacks for a DialogFragment being shown, cancelled or dismissed; each receives the fragment
 * concerned.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;

public interface FragmentListener 
{
    void onDialogShown(DialogFragment fragment);
    void onDialogCancelled(DialogFragment fragment);
    void onDialogDismissed(DialogFragment fragment);
}
