/*
 * Shows an informational NFC dialog over its own layout and closes the activity when the user
 * confirms with OK. onCreate finishes immediately when NfcHelper reports its dialog as already
 * shown. Otherwise each resume builds a new dialog unless the one kept in nfcDialog is still on
 * screen, which avoids stacking duplicates.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.StringResources;

import com.dravanex.checklist.helper.NfcHelper;

public class NfcActivity extends AppCompatActivity {

	private AlertDialog nfcDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_nfc);

		if (NfcHelper.isNfcDialogShown()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Built on resume unless this instance's dialog is still showing.
		if (nfcDialog != null && nfcDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResources.info);
		builder.setMessage(StringResources.nfc_handle_message);
		// Only OK finishes the activity. Dismissing the dialog another way, such as with back,
		// leaves the activity open.
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> finish());
		nfcDialog = builder.show();
	}
}
