package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ui.drawer.DrawerItemHost;
import app.dialogs.FtpSettingsDialog;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.onedrive.AuthCallback;
import com.dravanex.checklist.onedrive.AuthManager;

/**
 * Cloud screen of the drawer: the FTP server that exports and imports use (PREF1-3, edited in
 * FtpSettingsDialog by tapping the FTP info, removed with the reset button) and the OneDrive
 * account (shown, signed in and out).
 */
public class CloudActivity extends BaseLeftNavActivity implements DrawerItemHost {

	private AuthManager authManager;
	/** Whether an account is signed in, as the last OneDrive answer said. */
	private boolean signedIn = false;

	@Override
	public String getActionbarTitle() {
		return getResources().getString(StringResources.menu_verwaltung_cloud);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.activity_cloud;
	}

	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_administration_cloud;
	}

	@Override
	public boolean isRootScreen() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		authManager = new AuthManager(this);

		findViewById(ViewIds.ftp_infos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FtpSettingsDialog.show(CloudActivity.this, null, new Runnable() {
					@Override
					public void run() {
						refreshFtp();
					}
				});
			}
		});

		findViewById(ViewIds.ftp_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.setPrefString(CloudActivity.this, "PREF1", null);
				PreferenceUtils.setPrefString(CloudActivity.this, "PREF2", null);
				PreferenceUtils.setPrefString(CloudActivity.this, "PREF3", null);
				refreshFtp();
			}
		});

		findViewById(ViewIds.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (signedIn) {
					authManager.signOut(oneDriveCallback);
				} else {
					authManager.signIn(true, oneDriveCallback);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFtp();
		// reads the stored account only; signing in is left to the button
		authManager.connect(oneDriveCallback);
	}

	/**
	 * Shows the stored FTP server and user, or that none is set up.
	 */
	void refreshFtp() {
		String server = PreferenceUtils.getPrefString(this, "PREF1", null);
		String user = PreferenceUtils.getPrefString(this, "PREF2", null);
		TextView urlValue = (TextView) findViewById(ViewIds.ftp_url_value);
		TextView userValue = (TextView) findViewById(ViewIds.ftp_user_value);
		boolean hasServer = !StringUtils.isBlank(server);

		urlValue.setText(hasServer ? server : getResources().getString(StringResources.kein_ftp_server));
		userValue.setText(StringUtils.isBlank(user) ? "" : user);
		findViewById(ViewIds.ftp_user_label).setVisibility(hasServer ? View.VISIBLE : View.GONE);
		userValue.setVisibility(hasServer ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.ftp_reset).setVisibility(hasServer ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the OneDrive state: "signed in as <account>" with a sign-out button, or "not signed
	 * in" with a sign-in button. Errors are shown as a toast.
	 */
	private final AuthCallback oneDriveCallback = new AuthCallback() {
		@Override
		public void onSuccess(String message, String account, boolean isSignedIn) {
			signedIn = isSignedIn;
			((TextView) findViewById(ViewIds.status)).setText(isSignedIn
					? getResources().getString(StringResources.onedrive_status_logged_in) + (StringUtils.isBlank(account) ? "" : " " + account)
					: getResources().getString(StringResources.onedrive_status_logged_out));
			((Button) findViewById(ViewIds.login)).setText(isSignedIn ? StringResources.onedrive_logout : StringResources.onedrive_login);
		}

		@Override
		public void onError(String errorMessage) {
			Toast.makeText(CloudActivity.this, errorMessage, Toast.LENGTH_LONG).show();
		}
	};
}
