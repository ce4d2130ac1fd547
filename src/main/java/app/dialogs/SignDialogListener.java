package app.dialogs;

/**
 * Implemented by the host activity of SignDialogFragment. It is called on close or OK, just before
 * dismiss.
 */
public interface SignDialogListener 
{
    void onSignDone();
}
