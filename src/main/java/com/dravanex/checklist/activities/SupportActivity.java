/*
 * Shows the support screen inside the left-navigation frame: a checkbox for the overscreen help
 * setting, email and website links, and the app version. onCreate calls setupViews, which loads
 * the stored OVERSCREEN_HELP value into the checkbox, saves every later change back through
 * getInspectionDb, and reads the version name and code from the package manager. Final copies of
 * those version values let the email click handler put them, together with platform and device
 * details, into a prefilled support message.
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.common.ui.drawer.DrawerItemHost;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.DeviceInfo;

public class SupportActivity extends BaseLeftNavActivity implements DrawerItemHost{

	@Override
	public String getActionbarTitle() {
		return getResources().getString(StringResources.menu_verwaltung_support);
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.activity_support;
	}
	
	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_administration_support;
	}
	public void setupViews() {
		final CheckBox overscreenHelpCheckbox = (CheckBox) findViewById(ViewIds.overscreen_help);
		final Setting s = getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP);
		// A missing setting leaves the checkbox unchecked, the same as a stored false.
		if(s != null && s.GetValue_AsBoolean()){
			overscreenHelpCheckbox.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so loading the stored value does
		// not trigger a save.
		overscreenHelpCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP,isChecked));
			}
		});
		
		// While the app instance reports it is not initialized, the checkbox is hidden.
		if(!CheckListApp.getInstanceOrFail().isInitialized()){
			overscreenHelpCheckbox.setVisibility(View.GONE);
		}
		
		// Fallbacks used if the package lookup throws, so the screen still shows some version.
		String versionName = "1";
		int versionCode = 1;
		try {
			PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = appInfo.versionName;
			versionCode = appInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Final copies let the anonymous click listener below read the values found in the try
		// block.
		final String versionNameValue = versionName;
		final int versionCodeValue = versionCode;
		
		findViewById(ViewIds.email).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// SENDTO with a mailto URI limits the choice to email apps; the body leaves
					// blank lines for the user's text above a footer with package, version code
					// and name, SDK level, brand, manufacturer, model and device UUID.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", getResources().getString(StringResources.support_email), null ));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringResources.support_email_subject));
					emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringResources.ihre_nachricht) + " \n\n\n\n\n" + getResources().getString(StringResources.email_footer) + "\nApp: " + getPackageName() +
							"\nVersionCode: " + versionCodeValue + "\nVersionName: " + versionNameValue + "\nAndroid " + Build.VERSION.SDK_INT + "\nDevice: " + Build.BRAND + ", " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + new DeviceInfo(SupportActivity.this).getDeviceUuid().toString());
					startActivity(Intent.createChooser(emailIntent, getResources().getString(StringResources.email_senden)));
				} catch (Exception e) {
					// Any failure, such as no app handling the intent, is shown as a long toast
					// with the exception text instead of propagating.
					Toast.makeText(getActivityContext(), getResources().getString(StringResources.android_meldet) + " " + e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		findViewById(ViewIds.www).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String url = getResources().getString(StringResources.solretec_url);
					if (!url.startsWith("http://")) url = "http://" + url;
					Intent internetIntent = new Intent(Intent.ACTION_VIEW);
				    internetIntent.setData(Uri.parse(url));
				    startActivity(internetIntent);
				} catch (Exception e) {
					Toast.makeText(getActivityContext(), getResources().getString(StringResources.android_meldet) + " " + e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		((TextView)findViewById(ViewIds.versionname)).setText("VersionName: " + versionName);
		((TextView)findViewById(ViewIds.versioncode)).setText("VersionCode: " + versionCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupViews();
	}
	
	@Override
	public boolean isRootScreen() {
		return false;
	}
	
	/**
	 * Gives the anonymous listeners the activity itself as the Toast context.
	 */
	public Activity getActivityContext() {
		return SupportActivity.this;
	}
}
