/*
 * Shows an FTP settings dialog that fills its server address, user name and password fields from
 * the preferences PREF1, PREF2 and PREF3, and writes the edited values back when the user saves. A
 * stored value fills its field only when it is not blank. Saving runs onDone and then onSave. The
 * dialog's dismiss and cancel listeners also run onDone, so closing the dialog in any way reaches
 * onDone, and a save reaches it again through the dismiss that follows the button.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.StringUtils;

public class FtpSettingsDialog {
    public static void  show(final BaseActivity activity, final Runnable onDone, final Runnable onSave){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.ftp);
        LinearLayout container = new LinearLayout(activity);
        // The inflated layout is wrapped in this container so it gets 10 px of padding on each
        // side.
        container.setPadding(10, 0, 10, 0);

        View view = View.inflate(activity, LayoutIds.dialog_ftp, null);

        final EditText url = view.findViewById(ViewIds.ftp_server_url);
        final EditText username = view.findViewById(ViewIds.ftp_server_username);
        final EditText password = view.findViewById(ViewIds.ftp_server_password);

        String urlText = LicenseHelper.getPrefString(activity, "PREF1", null);
        if (!StringUtils.isBlank(urlText)){
            url.setText(urlText);
        }

        String usernameText = LicenseHelper.getPrefString(activity, "PREF2", null);
        if (!StringUtils.isBlank(usernameText)){
            username.setText(usernameText);
        }

        String passwordText = LicenseHelper.getPrefString(activity, "PREF3", null);
        if (!StringUtils.isBlank(passwordText)){
            password.setText(passwordText);
        }

        container.addView(view);

        builder.setView(container);
        // Cancel has no click listener of its own; it reaches onDone only through the dismiss
        // listener below.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(StringResources.speichern, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int arg1) {
                //handle save
                String urlValue = url.getText().toString();
                // store the address without its scheme
                if (!StringUtils.isBlank(urlValue) && urlValue.contains("://")){
                    urlValue = urlValue.substring(urlValue.indexOf("://") + 3, urlValue.length());
                }
                LicenseHelper.setPrefString(activity, "PREF1", urlValue);
                // User name and password are stored exactly as typed, even when empty, and replace
                // the earlier values.
                LicenseHelper.setPrefString(activity, "PREF2", username.getText().toString());
                LicenseHelper.setPrefString(activity, "PREF3", password.getText().toString());

                if (onDone != null) {
                    onDone.run();
                }
                if (onSave != null) {
                    onSave.run();
                }
            }
        });

        // The listeners go on the dialog that show returns, because the builder has already
        // created it by then.
        Dialog simple_dialog = builder.show();
        simple_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
        // A back press first cancels and then dismisses the dialog, so this listener and the
        // dismiss listener both run onDone.
        simple_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }
}
