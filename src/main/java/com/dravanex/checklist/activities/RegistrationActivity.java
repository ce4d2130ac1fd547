/*
 * Collects a registration form, checks it locally, then registers the user and validates the
 * license before opening the inspections list. onCreate binds the gender buttons, text fields,
 * their TextInputLayout wrappers and the terms checkbox to fields, and attaches listeners that
 * clear error marks as the user interacts. The register button runs isInputValid and calls
 * RegistrationHelper.register only when it passes. Registration success chains into
 * LicenseChecker.validateWithCredentials, and that success finishes this screen and starts the
 * list. The landscape-only image is refreshed both on resume and on configuration changes.
 */
package com.dravanex.checklist.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.google.android.material.textfield.TextInputLayout;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.ResultListener;
import com.dravanex.checklist.helper.LicenseChecker;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.RegistrationHelper;
import com.dravanex.checklist.helper.ResultListener;
import com.dravanex.checklist.helper.StringUtils;

public class RegistrationActivity extends BaseActivity {

	/**
	 * Views looked up once in onCreate; every listener and isInputValid reads them, so they are
	 * null until onCreate has run.
	 */
	private RadioButton maleRadio, femaleRadio;
	private EditText firstNameField, lastNameField, emailField, phoneField, passwordField;
	private TextInputLayout firstNameWrapper, lastNameWrapper, emailWrapper, phoneWrapper, passwordWrapper;
	private CheckBox termsCheckBox;
	
	@Override	
	public int getLayoutId() {
		return LayoutIds.activity_register;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before the findViewById lookups below, which need the content view in place;
		// nothing in this method sets the content view itself.
		super.onCreate(savedInstanceState);
		
		RadioGroup genderRadioGroup = (RadioGroup) findViewById(ViewIds.genderRadioGroup);

		maleRadio = (RadioButton) findViewById(ViewIds.genderMale);
		femaleRadio = (RadioButton) findViewById(ViewIds.genderFemale);

		firstNameField = (EditText) findViewById(ViewIds.firstname);
		lastNameField = (EditText) findViewById(ViewIds.lastname);
		emailField = (EditText) findViewById(ViewIds.email);
		phoneField = (EditText) findViewById(ViewIds.phone);
		passwordField = (EditText) findViewById(ViewIds.password);
		termsCheckBox = (CheckBox) findViewById(ViewIds.termsOfUsageCheckbox);

		firstNameWrapper = (TextInputLayout) findViewById(ViewIds.firstnameWrapper);
		lastNameWrapper = (TextInputLayout) findViewById(ViewIds.lastnameWrapper);
		emailWrapper = (TextInputLayout) findViewById(ViewIds.emailWrapper);
		phoneWrapper = (TextInputLayout) findViewById(ViewIds.phoneWrapper);
		passwordWrapper = (TextInputLayout) findViewById(ViewIds.passwordWrapper);

		// A change on either gender button resets both labels to the dark colour, undoing the red
		// marking isInputValid applies when neither is chosen.
		maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				maleRadio.setTextColor(getResources().getColor(ColorIds.text_color_dark));
				femaleRadio.setTextColor(getResources().getColor(ColorIds.text_color_dark));

			}
		});
		femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				maleRadio.setTextColor(getResources().getColor(ColorIds.text_color_dark));
				femaleRadio.setTextColor(getResources().getColor(ColorIds.text_color_dark));
			}
		});
		// Touching a field hides its error text; returning false passes the touch on to the
		// EditText, so focus and cursor handling still work.
		firstNameField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				firstNameWrapper.setErrorEnabled(false);
				return false;
			}
		});
		lastNameField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				lastNameWrapper.setErrorEnabled(false);
				return false;
			}
		});
		emailField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				emailWrapper.setErrorEnabled(false);
				return false;
			}
		});
		phoneField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				phoneWrapper.setErrorEnabled(false);
				return false;
			}
		});
		passwordField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				passwordWrapper.setErrorEnabled(false);
				return false;
			}
		});
		
		// Opens the terms-of-use page in whichever app handles a web VIEW intent.
		findViewById(ViewIds.showTermsOfUsage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.vendor.example/termsofusage.html"));
				startActivity(i);
			}
		});

		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Only checking the box restores the dark colour; unchecking leaves it as is until
				// the next submit marks it red again.
				if(b) {
					termsCheckBox.setTextColor(getResources().getColor(ColorIds.text_color_dark));
				}
			}
		});
		
		findViewById(ViewIds.registerBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getLogger().log("Submit clicked!");
				// Nothing is sent unless every check passes; isInputValid has already marked the
				// failing fields when it returns false.
				if(isInputValid()) {
					getLogger().log("Input is valid to be submitted");
					// maleRadio.isChecked() carries the gender: after validation exactly one
					// button is checked, so false here means female.
					RegistrationHelper.register(RegistrationActivity.this,
							new ResultListener() {

								@Override
								public void onResult(String result) {
									// Registration success leads straight into a license check
									// using the stored PREF4 value and the password just typed;
									// the registration result string is not used.
									LicenseChecker.validateWithCredentials(RegistrationActivity.this, new ResultListener() {

										@Override
										public void onResult(String result) {
											Intent intent = new Intent(RegistrationActivity.this, Inspections_ListActivity.class);
											// When the license expires soon, the list screen
											// receives a license_expires_soon extra set to true.
											if(LicenseHelper.isExpiringSoon(RegistrationActivity.this)) {
												Bundle bd = new Bundle();
												bd.putBoolean("license_expires_soon", true);
												intent.putExtras(bd);
											}
											// Finishing this activity keeps it off the back stack,
											// so pressing back in the list does not return to the
											// form.
											finish();
											startActivity(intent);
										}

										@Override
										public void onError(String error) {
										}
									}, true, LicenseHelper.getPrefString((Context) RegistrationActivity.this, "PREF4", (String) null),
											passwordField.getText().toString());
								}

								@Override
								public void onError(String result) {
									// Registration failures show the returned message in a dialog
									// with only an OK button; the form keeps its contents so the
									// user can correct them and resubmit.
									final AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
									builder.setTitle(StringResources.registration_fehler_title);
									builder.setMessage(result);
									builder.setNegativeButton(android.R.string.ok, null);
									builder.show();
								}
							},
							true, maleRadio.isChecked(), firstNameField.getText().toString(),
							lastNameField.getText().toString(), emailField.getText().toString(),
							phoneField.getText().toString(), passwordField.getText().toString());
				}
			}
		});
	}

	// Marks every invalid field and returns whether all input is valid
	private boolean isInputValid() {
		// Each check below runs even after an earlier one fails, so every faulty field is marked
		// in one pass rather than only the first.
		boolean result = true;	
		// Errors from the previous attempt are cleared first, so fields that are now correct lose
		// their mark.
		firstNameWrapper.setErrorEnabled(false);
		lastNameWrapper.setErrorEnabled(false);
		emailWrapper.setErrorEnabled(false);
		phoneWrapper.setErrorEnabled(false);
		passwordWrapper.setErrorEnabled(false);
		
		if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
			maleRadio.setTextColor(getResources().getColor(ColorIds.red));
			femaleRadio.setTextColor(getResources().getColor(ColorIds.red));

			result = false;

		}
		if (StringUtils.isBlank(firstNameField.getText().toString())) {
			firstNameWrapper.setError(getResources().getString(StringResources.please_fill));

			result = false;
		}
		if (StringUtils.isBlank(lastNameField.getText().toString())) {
			lastNameWrapper.setError(getResources().getString(StringResources.please_fill));

			result = false;
		}
		if (StringUtils.isBlank(emailField.getText().toString())) {
			emailWrapper.setError(getResources().getString(StringResources.please_fill));

			result = false;
		}else if(!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
			emailWrapper.setError(getResources().getString(StringResources.wrong_email_format));

			result = false;
		}
		if (StringUtils.isBlank(phoneField.getText().toString())) {
			phoneWrapper.setError(getResources().getString(StringResources.please_fill));

			result = false;
		}
		if (StringUtils.isBlank(passwordField.getText().toString())) {
			passwordWrapper.setError(getResources().getString(StringResources.please_fill));

			result = false;
		}else if(passwordField.getText().toString().length() <= 5){
			passwordWrapper.setError(getResources().getString(StringResources.wrong_password_length));

			result = false;
		}

		if (!termsCheckBox.isChecked()) {
			termsCheckBox.setTextColor(getResources().getColor(ColorIds.red));
			result = false;
		}else{
			termsCheckBox.setTextColor(getResources().getColor(ColorIds.text_color_dark));
		}
		return result;
	}

	// Shows the image only in landscape orientation
	public void updateImageForOrientation() {
		ImageView image = (ImageView)findViewById(ViewIds.imageView);
	    // The image is looked up again on each call and is set to GONE in every orientation other
	    // than landscape.
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        image.setVisibility(View.VISIBLE);
	    } else {
	        image.setVisibility(View.GONE);
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// onConfigurationChanged is only delivered when the activity handles the change itself; if
		// the activity is recreated instead, the onResume call covers it.
		updateImageForOrientation();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateImageForOrientation();
	}
}
