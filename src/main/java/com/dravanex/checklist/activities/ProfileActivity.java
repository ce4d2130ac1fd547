/*
 * Fills a profile screen with the stored email and name, a list of licenses and an analytics
 * opt-in checkbox, and wires buttons that show a sign-in web page in a dialog, open the license
 * contact and log out. onCreate calls populateViews once, which reads everything from preferences
 * and settings and attaches all listeners. Licenses come either from a string preference parsed by
 * UserLicenses, when hasUserLicenses() is true, or from one license built from separate
 * preferences. They are then sorted by localized bundle name and get one inflated row each.
 * Logging out clears all preferences before opening the tour screen.
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.support.activity.ActivityProvider;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.custom_views.LiveWebView;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.AppConstants;
import com.dravanex.checklist.helper.License;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UserLicenses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;

/**
 * Profil activity
 */
public class ProfileActivity extends BaseLeftNavActivity implements ActivityProvider {
    @Override
    public int getLayoutId() {
        return LayoutIds.activity_profil;
    }
    
    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_verwaltung_profillizenz);
    }
    
    @Override
    public boolean isRootScreen() {
        return false;
    }
    
    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_administration_profile_licenses;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        
        populateViews();
    }
    
    /**
     * Rows are appended to licenses_wrapper without removing existing children, so each call adds
     * another full set; here it runs once from onCreate.
     */
    public void populateViews() {
        // The titles are labels inside included header views, hence the nested findViewById.
        TextView appTitle = (TextView)findViewById(ViewIds.app_title).findViewById(ViewIds.label);
        TextView googleAnalyticsTitle = (TextView)findViewById(ViewIds.googleanalytics_title).findViewById(ViewIds.label);
        
        googleAnalyticsTitle.setText(getResources().getString(StringResources.google_analytics_tracking));
        appTitle.setText(getResources().getString(StringResources.checklist_app));
        
        // The app object sets up the profile with this activity, which it gets as an
        // ActivityProvider.
        CheckListApp.getInstanceOrFail().setupProfile(this);
        
        final TextView email = (TextView)findViewById(ViewIds.email);
        TextView name = (TextView)findViewById(ViewIds.name);
        LinearLayout licensesWrapper = (LinearLayout) findViewById(ViewIds.licenses_wrapper);
        
        TextView licenseTitle = (TextView)findViewById(ViewIds.license_title).findViewById(ViewIds.label);
        Button extendLicense = (Button) findViewById(ViewIds.extend_license);
        Button showProfile = (Button) findViewById(ViewIds.show_profile);
        Button logout = (Button)findViewById(ViewIds.logout);
        
        // Missing preferences yield null, which TextView shows as empty text.
        email.setText(PreferenceUtils.getPrefString(this, "PREF4", null));
        name.setText(PreferenceUtils.getPrefString(this, "PREF6", null));
        
        ArrayList<License> licenses = new ArrayList<License>();
        
        // Choosing the source also chooses between the plural and singular section title.
        if (hasUserLicenses()) {
            licenseTitle.setText(StringResources.licenses);
            
            // A blank preference or a JSON error leaves the list empty, so no license rows are
            // shown.
            String stringifiedUserLicensesBase64 = PreferenceUtils.getPrefString(this, "PREF24", null);
            if (!StringUtils.isBlank(stringifiedUserLicensesBase64)) {
                try {
                    UserLicenses userLicenses = new UserLicenses(stringifiedUserLicensesBase64);
                    
                    licenses.addAll(userLicenses.getLicenses());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            licenseTitle.setText(StringResources.license);
            
            // The single license takes its bundle id from this app's package name.
            License license = new License();

            license.setName(PreferenceUtils.getPrefString(this, "PREF7", null));
            license.setBundleId(getPackageName());

            // The expiry date must be stored as yyyy-MM-dd; a blank or unparsable value silently
            // means no license row at all.
            String licenseExpirationDateStr = PreferenceUtils.getPrefString(this, "PREF8", null);

            if (!StringUtils.isBlank(licenseExpirationDateStr)) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    license.setExpiryDate(dateFormat.parse(licenseExpirationDateStr));

                    // Licensed status follows only from the expiry date, via isExpired.
                    license.setLicensed(!license.isExpired());

                    licenses.add(license);
                }
                catch (Exception e) {}
            }
        }

        // Sorting compares lower-cased localized bundle names, so case does not affect the order.
        Collections.sort(licenses, new Comparator<License>() {

			@Override
			public int compare(License lhs, License rhs) {
				return lhs.getLocalizedBundleName(ProfileActivity.this).toLowerCase().compareTo(rhs.getLocalizedBundleName(ProfileActivity.this).toLowerCase());
			}
        	
        });
        
        for (License license : licenses) {
        	
        	LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent; addView below attaches it.
            View licenseItemView = inflater.inflate(LayoutIds.license_item, null);
            
            TextView title = (TextView)licenseItemView.findViewById(ViewIds.title);
            TextView subtitle = (TextView)licenseItemView.findViewById(ViewIds.value);
            
            title.setText(license.getLocalizedBundleName(this));
            
            Date validUntil = license.getExpiryDate();
            
            // Dates are shown as day.month.year, unlike the yyyy-MM-dd storage format.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            
            String validity = null;
            String expiresSoon = null;
            
            // Unlicensed rows show the warning icon, the expired text and a dimmed subtitle at
            // half opacity; licensed rows hide the icon, use full opacity and may add the
            // expires-soon text.
            if (!license.isLicensed()) {
                validity = getResources().getString(StringResources.license_status_expired);
                licenseItemView.findViewById(ViewIds.icon).setVisibility(View.VISIBLE);
                subtitle.setAlpha(0.5f);
            }
            else {
                licenseItemView.findViewById(ViewIds.icon).setVisibility(View.GONE);
                subtitle.setAlpha(1f);
                if (license.isExpiringSoon())
                    expiresSoon = getResources().getString(StringResources.license_status_expires_soon);
            }
            
            String maxDevices = null;
            if (license.isMaxDevicesLimitReached()) {
                maxDevices = getResources().getString(StringResources.license_status_max_device_limit_reached);
            }
            
            // The subtitle joins name, date, validity, expires-soon and device-limit texts with "
            // - "; parts not set above stay null.
            subtitle.setText(StringUtils.joinStrings(" - ", new String[]{license.getName(), dateFormat.format(validUntil), validity, expiresSoon, maxDevices}));
            
            licensesWrapper.addView(licenseItemView);
        }
        
        showProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in address is the app's base URL followed by "signin".
                final String signInUrl = AppConstants.baseUrl + "signin";
                Activity activity = ProfileActivity.this;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                RelativeLayout content = (RelativeLayout) View.inflate(activity, LayoutIds.dialog_webview, null);
                LiveWebView webView = (LiveWebView)content.findViewById(ViewIds.webview);

                // This check picks software rendering for the web view.
                if (CheckListApp.getInstanceOrFail().isDeleted())
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                
                // The page is loaded once before the dialog is built and again by loadUrl after it
                // is shown.
                webView.loadPage(signInUrl);
                builder.setView(content);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                webView.loadUrl(signInUrl);
                
                // The soft keyboard is hidden using the web view's window token once the dialog is
                // up.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            }
        });
        
        extendLicense.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Uses getActivity, which returns this screen, and tags the request as coming from
                // the profile.
                LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.PROFILE);
            }
        });
        
        logout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The email is read before resetAll clears the preferences, so it can still be
                // logged afterwards.
                final String email = PreferenceUtils.getPrefString(BaseActivity.getCurrentInstance(), "PREF4", null);
                
                Runnable logout = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.getCurrentInstance(), StringResources.logged_out, Toast.LENGTH_LONG).show();
                        
                        getLogger().log(email);
                        
                        Intent intent = new Intent(BaseActivity.getCurrentInstance(), TourActivity.class);
                        
                        Bundle bundle = new Bundle();
                        // false here makes the tour show even if the user saw it before.
                        bundle.putBoolean("skip_if_already_seen", false);
                        
                        intent.putExtras(bundle);
                        
                        startActivity(intent);
                    }
                };
                
                // Preferences are reset first; run() is then called directly on this thread, not
                // scheduled.
                PreferenceUtils.resetAll(BaseActivity.getCurrentInstance());
                
                logout.run();
            }
        });
        
        
        CheckBox checkBox = (CheckBox) findViewById(ViewIds.google_analytics);
        checkBox.setVisibility(View.VISIBLE);
        // The checkbox starts from the stored setting, before the listener is attached, so this
        // initial state triggers nothing.
        checkBox.setChecked(getSettings().getSetting(Setting.SettingType.GOOGLE_ANALYTICS).GetValue_AsBoolean());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setting is saved before analytics is switched, so an exception while
				// switching, which is swallowed, still leaves the new choice stored.
				getSettings().saveSetting(new Setting(Setting.SettingType.GOOGLE_ANALYTICS, Boolean.valueOf(isChecked)));
				
				try {
					if(isChecked) {
						CheckListApp.getInstanceOrFail().enableAnalytics();
					} else {
						CheckListApp.getInstanceOrFail().disableAnalytics();
					}
					
				} catch(Exception e) {}
			}
		});
        
    }
    
    /**
     * Lets the listeners above pass this screen where an Activity is required.
     */
    public Activity getActivity() {
        return this;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results for request code 5315 are not passed on
        if (requestCode != 5315) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
