/*
 * Acts as the entry choice screen: the register button opens RegistrationActivity and the login
 * button opens LoginActivity, each started on top of this screen, which stays open. The portrait
 * and landscape logo views are swapped on every resume and on configuration changes, so the
 * visible logo follows the device orientation.
 */
package com.dravanex.checklist.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;

public class LoginRegisterActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return LayoutIds.activity_loginregister;
    }

    // Shows the logo variant that matches the current orientation
    public void updateLogoForOrientation() {
        ImageView ivP = (ImageView) findViewById(ViewIds.portraitLogo);
        ImageView ivL = (ImageView) findViewById(ViewIds.landscapeLogo);
        // Any orientation that is not landscape shows the portrait logo. Both views are used
        // without a null check, so the layout must contain both.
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
        // This callback arrives instead of a restart, so the logo must be updated here as well as
        // in onResume.
        updateLogoForOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Button registerButton = findViewById(ViewIds.registerBtn);
        Button loginButton = findViewById(ViewIds.loginBtn);
        // Set the OnClickListener for the register button
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flags are set and this screen is not finished, so backing out of registration
                // lands here again.
                Intent intentReg = new Intent(LoginRegisterActivity.this, RegistrationActivity.class);
                startActivity(intentReg);
            }
        });

        // Set the OnClickListener for the login button
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentReg = new Intent(LoginRegisterActivity.this, LoginActivity.class);
                // The login screen opens in the same way, and backing out of it returns here.
                startActivity(intentReg);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        updateLogoForOrientation();
    }
}
