package app.checklist.core.dialogs;

import com.dravanex.checklist.helper.LoginProvider;

/**
 * Told by the tour how the user wants to go on: with stored credentials that are checked again,
 * or through the login dialog.
 */
public interface DialogCallback
{
    void onLicenseTypeSelected(LoginProvider loginProvider, boolean haveValidCredentials);
}
