/*
 * Receives the list the user picks when a scanned code matched several lists, closes the search
 * dialog, and then either blocks on a license alert or moves on to the copy question. Without a
 * valid license, the alert's extend button goes to CodeMultiExtendLicenseClickListener. With one,
 * CopyDialog asks whether to copy and CodeMultiLicenseValidatedCallback loads the list. All UI is
 * built on the activity reached through resultHandler.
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

class CodeLicenseCheckCallback implements ItemCallback {

    final CodeSearchResultHandler resultHandler;
    final SearchDialogBuilder dialog;

    CodeLicenseCheckCallback(CodeSearchResultHandler resultHandler, SearchDialogBuilder dialog) { this.resultHandler = resultHandler; this.dialog = dialog; }

    @Override
    public void onItem(Item selectedItem) {
        // A null selection, or one that is not an InspectionList, is ignored and the dialog stays
        // open.
        if(null == selectedItem)
            return;
        if( ! (selectedItem instanceof InspectionList))
            return;
        // A failed dismiss is only printed, so the license check still runs.
        try { if(null != dialog) dialog.dismiss(); } catch(final Exception e) { e.printStackTrace(); }
        final InspectionList inspectionListAsItem = (InspectionList) selectedItem;
        inspectionListAsItem.TryGetCorrespondingInspection();
        if( ! inspectionListAsItem.UserHasValidLicense()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(resultHandler.scanListener.handler.host.getActivity());
            builder.setTitle(StringResources.license);
            // The message is the localized no-license text, a blank line, then the list's package,
            // so the user sees which package lacks a license.
            final String msg = resultHandler.scanListener.handler.host.getActivity()
                                                                 .getResources()
                                                                 .getString(StringResources.no_license_for_this_app_content)
                                    + "\n\n"
                                    + inspectionListAsItem.GetPackage();
            builder.setMessage(msg);
            builder.setNegativeButton(StringResources.close,
                      null);
            final DialogInterface.OnClickListener extendLicenseClickListener = new CodeMultiExtendLicenseClickListener(this);
            builder.setPositiveButton(StringResources.extend_license,
                      extendLicenseClickListener);
            builder.show();
            return;
        }
        CopyDialog.show(new CodeMultiLicenseValidatedCallback(this, inspectionListAsItem),
                        resultHandler.scanListener.handler.host.getActivity());
    }

}
