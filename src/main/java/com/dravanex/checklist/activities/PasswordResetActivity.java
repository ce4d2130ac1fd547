/*
 * Runs the password-reset screen: a single e-mail field is checked when the reset button is
 * tapped. Only a non-blank, well-formed address is handed to PasswordResetDialog together with
 * this activity. Errors appear on the field's wrapper and are cleared when the field is touched or
 * a new check starts. The logo follows the orientation on resume and on configuration changes.
 * onCreate binds both view fields before any listener can use them.
 */
package com.dravanex.checklist.activities;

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
import com.dravanex.checklist.helper.StringUtils;

public class PasswordResetActivity extends BaseActivity {
    private EditText emailInput;

    private TextInputLayout emailWrapper;

    /**
     * A blank entry gets please_fill. Text that fails the platform EMAIL_ADDRESS pattern gets
     * wrong_email_format; for example 'user' is not blank but has no '@', so it takes the second
     * branch.
     */
    private boolean isInputValid() {
        // Clearing first means a corrected entry loses the old message even when the check now
        // passes.
        emailWrapper.setErrorEnabled(false);
        boolean isValid = true;

        if (StringUtils.isBlank(emailInput.getText().toString())) {
            isValid = false;
            emailWrapper.setError(getResources().getString(StringResources.please_fill));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            isValid = false;
            emailWrapper.setError(getResources().getString(StringResources.wrong_email_format));
        }


        return isValid;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_pwreset;
    }

    // Shows the logo variant that matches the current orientation
    public void updateLogoForOrientation() {
        ImageView ivP = (ImageView) findViewById(ViewIds.portraitLogo);
        ImageView ivL = (ImageView) findViewById(ViewIds.landscapeLogo);
        // Any orientation that is not landscape shows the portrait logo. Both views are used
        // without a null check.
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
        updateLogoForOrientation();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        emailInput = findViewById(ViewIds.email);

        emailWrapper = findViewById(ViewIds.emailWrapper);

        // Returning false keeps the normal touch handling, so the field still takes focus after
        // its error is hidden.
        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailWrapper.setErrorEnabled(false);
                return false;
            }
        });

        findViewById(ViewIds.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogger().log("Login clicked!");
                boolean isValid = isInputValid();
                if (isValid) {
                    getLogger().log("Input is valid to be submitted");
                    // The address passed here is the same text that was just validated.
                    PasswordResetDialog.showForgotPasswordDialog(PasswordResetActivity.this, emailInput.getText().toString());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLogoForOrientation();
    }
}
