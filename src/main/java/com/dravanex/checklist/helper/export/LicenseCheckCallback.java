/*
 * Handles the list picked in the plain search dialog. After dismissing the dialog, it either shows
 * a no-license alert whose extend button uses ExtendLicenseClickListener, or asks through
 * CopyDialog whether to copy, with LicenseValidatedCallback loading the list. It follows the same
 * steps as the scanned-code variant but reaches the activity through the search runnable.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.dialogs.CopyDialog;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.SearchDialogBuilder;

import com.dravanex.checklist.data.InspectionList;

class LicenseCheckCallback implements ItemCallback {

    final SearchResultHandler resultHandler;
    final SearchDialogBuilder dialog;

    LicenseCheckCallback(SearchResultHandler resultHandler, SearchDialogBuilder dialog) { this.resultHandler = resultHandler; this.dialog = dialog; }

    @Override
    public void onItem(Item selectedItem) {
        // Null or non-InspectionList selections are ignored and the dialog stays open.
        if(null == selectedItem)
            return;
        if( ! (selectedItem instanceof InspectionList))
            return;
        // A failed dismiss is printed and does not stop the check.
        try { if(null != dialog) dialog.dismiss(); } catch(final Exception e) { e.printStackTrace(); }
        final InspectionList inspectionListAsItem = (InspectionList) selectedItem;
        if( ! inspectionListAsItem.UserHasValidLicense()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(resultHandler.runnable.handler.host.getActivity());
            builder.setTitle(StringResources.license);
            // The list's package follows the localized text after a blank line, so the user sees
            // which package lacks a license.
            final String msg = resultHandler.runnable.handler.host.getActivity().getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + inspectionListAsItem.GetPackage();
            builder.setMessage(msg);
            builder.setNegativeButton(StringResources.close,
                      null);
            final DialogInterface.OnClickListener extendLicenseClickListener = new ExtendLicenseClickListener(this);
            builder.setPositiveButton(StringResources.extend_license,
                      extendLicenseClickListener);
            builder.show();
            return;
        }
        CopyDialog.show(new LicenseValidatedCallback(this, inspectionListAsItem), resultHandler.runnable.handler.host.getActivity());
    }

}
