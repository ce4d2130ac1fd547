/*
 * Runs the login screen: each tap on the login button validates the e-mail and password fields,
 * shows inline errors on their wrappers, and passes the entered text to the license checker only
 * when both fields pass. A successful check opens the inspection list and flags the intent when
 * the license is expiring soon. A failure is only logged. Touching a field clears its error, and
 * the logo follows the orientation on resume and on configuration changes. onCreate binds the four
 * view fields before any listener or validation uses them, and fills in the e-mail from a stored
 * preference.
 */
package com.dravanex.checklist.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.PasswordResetDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LicenseChecker;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.ResultListener;
import com.dravanex.checklist.helper.StringUtils;

public class LoginActivity extends BaseActivity {
    private EditText emailInput;
    private EditText passwordInput;

    private TextInputLayout emailWrapper;
    private TextInputLayout passwordWrapper;

    /**
     * Clears both errors first so that a field fixed since the last attempt loses its old message.
     * It then checks each field on its own, so both can show an error at once. The blank test
     * comes first, so an empty password gets please_fill rather than the length message. A
     * password of 5 characters or fewer fails: 'abcde' (length 5) is rejected, while 'abcdef'
     * (length 6) passes.
     */
    private boolean isInputValid() {
        emailWrapper.setErrorEnabled(false);
        passwordWrapper.setErrorEnabled(false);

        boolean isValid = true;

        if (StringUtils.isBlank(emailInput.getText().toString())) {
            isValid = false;
            emailWrapper.setError(getResources().getString(StringResources.please_fill));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            isValid = false;
            emailWrapper.setError(getResources().getString(StringResources.wrong_email_format));
        }

        if (StringUtils.isBlank(passwordInput.getText().toString())) {
            isValid = false;
            passwordWrapper.setError(getResources().getString(StringResources.please_fill));
        } else if (passwordInput.getText().toString().length() <= 5) {
            isValid = false;
            passwordWrapper.setError(getResources().getString(StringResources.wrong_password_length));
        }

        return isValid;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_login;
    }

    // Shows the logo variant that matches the current orientation
    public void updateLogoForOrientation() {
        ImageView ivP = (ImageView) findViewById(ViewIds.portraitLogo);
        ImageView ivL = (ImageView) findViewById(ViewIds.landscapeLogo);
        // Any orientation that is not landscape shows the portrait logo. Both image views are used
        // without a null check, so the layout must contain them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivL.setVisibility(View.VISIBLE);
            ivP.setVisibility(View.GONE);
        } else {
            ivL.setVisibility(View.GONE);
            ivP.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The logo is refreshed here because this callback arrives while the activity stays alive
        // through the change, so onResume alone would not run.
        updateLogoForOrientation();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        emailInput = findViewById(ViewIds.email);
        passwordInput = findViewById(ViewIds.password);

        emailWrapper = findViewById(ViewIds.emailWrapper);
        passwordWrapper = findViewById(ViewIds.passwordWrapper);


        // Returning false lets the touch go on to the field, so it still takes focus and moves the
        // cursor. The listener only hides the error.
        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailWrapper.setErrorEnabled(false);
                return false;
            }
        });

        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordWrapper.setErrorEnabled(false);

                return false;
            }
        });
        findViewById(ViewIds.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogger().log("Login clicked!");
                boolean isValid = isInputValid();
                if (isValid) {
                    getLogger().log("Input is valid to be submitted");
                    // Only reached after isInputValid returned true.
                    login(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });
        findViewById(ViewIds.pwReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives whatever is in the e-mail field at that moment, without
                // validation, so the text may be empty.
                PasswordResetDialog.showForgotPasswordDialog(LoginActivity.this, emailInput.getText().toString());
            }
        });
        // Prefill the e-mail field from the stored preference
        String email = PreferenceUtils.getPrefString(this, "PREF13", null);
        // A missing preference comes back as the null default, and a blank result leaves the field
        // untouched.
        if (!StringUtils.isBlank(email)) {
            emailInput.setText(email);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the logo matches the orientation the screen was created or
        // returned in.
        updateLogoForOrientation();
    }


    private void login(String email, String password) {
        // On success the listener's onResult opens the next screen. onError only logs the message,
        // so the user stays on this screen with the fields as typed.
        LicenseChecker.validateWithCredentials(this, new ResultListener() {
            @Override
            public void onResult(String details) {
                getLogger().log("onSuccess " + details);
                Intent i = new Intent(LoginActivity.this, Inspections_ListActivity.class);
                // The extra is attached only when the stored preferences report that the license
                // is expiring soon. Otherwise the list activity gets no extras.
                if(PreferenceUtils.isExpiringSoon(LoginActivity.this)) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("license_expires_soon", true);
                    i.putExtras(extras);
                }

                // This activity is not finished, so going back from the list returns to the login
                // screen.
                startActivity(i);
            }

            @Override
            public void onError(String message) {
                getLogger().log("onFail " + message);
            }
        }, true, email, password);
    }
}
