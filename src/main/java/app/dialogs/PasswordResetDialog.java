/*
 * Drives the forgot-password flow: a value-input dialog collects a username,
 * PasswordResetHelper.resetPassword is called with it, and its LoginCallback shows an alert for
 * the outcome. The failure alert that carries detail text offers a retry, which restarts the whole
 * flow prefilled with the username the callback reports. A user can therefore cycle through input,
 * request and alert as often as they choose retry.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LoginCallback;
import com.dravanex.checklist.helper.PasswordResetHelper;

public class PasswordResetDialog {
    @SuppressWarnings("deprecation")
    public static void showForgotPasswordDialog(final BaseActivity activity, final String initialUsername) {
        ValueInputDialog.showWithOptions(StringResources.passwort_vergessen,
                StringResources.dialog_message_forget_password,
                StringResources.email,
                initialUsername,
                new MessageCallback() {
                    @Override
                    public void onMessage(final String username) {
                        PasswordResetHelper.resetPassword(activity, new LoginCallback() {
                                    @Override
                                    public void onErrorWithDetail(String stringDetail, final String username) {
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                                        builder2.setTitle(StringResources.password_reset_failed_title);
                                        builder2.setMessage(stringDetail);
                                        builder2.setNegativeButton(android.R.string.ok, null);
                                        builder2.setPositiveButton(StringResources.pwreset_retry, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                showForgotPasswordDialog(activity, username);
                                            }
                                        });
                                        builder2.show();
                                    }

                                    @Override
                                    public void onError(final String username) {
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                                        builder2.setTitle(StringResources.passwort_zuruecksetzen);
                                        builder2.setMessage(StringResources.password_reset_successful_message);
                                        builder2.setPositiveButton(android.R.string.ok, null);
                                        builder2.show();
                                    }
                                }, true, username);
                    }
                }, false, true, activity);
    }
}
