/*
 * Reacts to the finished code search by choosing a path from the number of matches collected in
 * lists[0]. No match shows a toast naming the code. Several matches open a search dialog whose
 * pick goes to CodeLicenseCheckCallback. One match is reloaded from the assessment database and
 * checked step by step before the license check and copy question. Every failed check shows a
 * numbered error toast, logs the cause and stops, so later steps can rely on the earlier objects
 * being non-null.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.dialogs.CopyDialog;
import app.dialogs.SearchDialogBuilder;

import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.UUID;

class CodeSearchResultHandler implements TaskCallback {

    final CodeScanListener scanListener;
    /**
     * Shared with CollectCodeSearchCallback; slot 0 holds the matches, or the initial empty list
     * if nothing replaced it.
     */
    final ArrayList[] lists;
    final String code;
    /**
     * Id of the inspection open when scanning, or null; passed on to the multi-match dialog.
     */
    final UUID inspectionId;

    CodeSearchResultHandler(CodeScanListener scanListener, ArrayList[] lists, String code, UUID inspectionId) { this.scanListener = scanListener; this.lists = lists; this.code = code; this.inspectionId = inspectionId; }

    @Override
    public void onResult(Object result) {
        // A size of 0 covers both an empty search result and a slot that was never filled.
        if (lists[0].size() <= 0) {
            Toast.makeText(scanListener.handler.host.getActivity(),
                           scanListener.handler.host.getActivity()
                                               .getResources()
                                               .getString(StringResources.search_from_code_scanner_no_item_found) + " " + code,
                           Toast.LENGTH_LONG)
                 .show();
            return;
        }
        if(lists[0].size() == 1) //exactly one match: load it directly
        {
            // The single match is cast to InspectionList; an element of another type would throw
            // ClassCastException here.
            final DbObject l = (InspectionList) lists[0].get(0);
            if(null==l)
            {
                // Error 1: the list held a null element; both the toast and the log name the
                // scanned code.
                Toast.makeText(scanListener.handler.host.getActivity(),
                               "Error 1: "+ scanListener.handler.host.getActivity()
                                                   .getResources()
                                                   .getString(StringResources.search_from_code_scanner_no_item_found) + code,
                                Toast.LENGTH_LONG)
                                        .show();
                scanListener.handler.getLogger().error("Found null inspectionlist for code "+code);
                return;
            }
            // The list is fetched again by id from the database, so the checks and the copy work
            // on the stored record rather than on the search result object.
            InspectionList pListCopy = scanListener.handler.host.getActivity().getAssessmentDb().getInspectionList(l.GetId());
            if(null==pListCopy)
            {
                Toast.makeText(scanListener.handler.host.getActivity(),
                               "Error 2: "+ scanListener.handler.host.getActivity()
                                                   .getResources()
                                                   .getString(StringResources.search_from_code_scanner_no_item_found) + code,
                                Toast.LENGTH_LONG)
                                        .show();
                scanListener.handler.getLogger().error("Found null inspectionlist from id for code "+code);
                return;
            }
            // Errors 3 to 5 walk up the ownership chain: the list needs a parent, that parent must
            // load as an InspectionItem, and the item must have an inspection.
            if(null==pListCopy.GetParent())
            {
                Toast.makeText(scanListener.handler.host.getActivity(),
                               "Error 3: "+ scanListener.handler.host.getActivity()
                                                   .getResources()
                                                   .getString(StringResources.search_from_code_scanner_no_item_found) + code,
                                Toast.LENGTH_LONG)
                                        .show();
                scanListener.handler.getLogger().error("Found inspectionlist for code "+code+" but inspection list has no parent");
                return;
            }
            InspectionItem pItem = scanListener.handler.host.getActivity().getAssessmentDb().getInspectionItem(pListCopy.GetParent().GetId());
            if(null==pItem)
            {
                Toast.makeText(scanListener.handler.host.getActivity(),
                               "Error 4: "+ scanListener.handler.host.getActivity()
                                                   .getResources()
                                                   .getString(StringResources.search_from_code_scanner_no_item_found) + code,
                                Toast.LENGTH_LONG)
                                        .show();
                scanListener.handler.getLogger().error("Found null inspectionitem from inspection list for code "+code);
                return;
            }
            if(null==pItem.GetInspection())
            {
                Toast.makeText(scanListener.handler.host.getActivity(),
                               "Error 5: "+ scanListener.handler.host.getActivity()
                                                   .getResources()
                                                   .getString(StringResources.search_from_code_scanner_no_item_found) + code,
                                Toast.LENGTH_LONG)
                                        .show();
                scanListener.handler.getLogger().error("Found null inspection from inspection item for code "+code);
                return;
            }
            // Same license prompt as the multi-match path, but here the extend button goes to
            // CodeExtendLicenseClickListener.
            if(!pListCopy.UserHasValidLicense()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(scanListener.handler.host.getActivity());
                builder.setTitle(StringResources.license);
                final String msg = scanListener.handler.host.getActivity()
                                                       .getResources()
                                                       .getString(StringResources.no_license_for_this_app_content)
                                    + "\n\n"
                                    + pListCopy.GetPackage();
                builder.setMessage(msg);
                builder.setNegativeButton(StringResources.close,
                          null);
                final DialogInterface.OnClickListener extendLicenseClickListener = new CodeExtendLicenseClickListener(this);
                builder.setPositiveButton(StringResources.extend_license,
                          extendLicenseClickListener);
                builder.show();
                return;
            }
            // With a valid license, CopyDialog asks whether to copy, and
            // CodeLicenseValidatedCallback loads pListCopy accordingly.
            CopyDialog.show(new CodeLicenseValidatedCallback(this, pListCopy),
                            scanListener.handler.host.getActivity());
        }
        else
        {
            // Two or more matches: the dialog lists them with the current inspection id, and the
            // builder is handed to the callback so it can be dismissed on selection.
            final SearchDialogBuilder dlg = new SearchDialogBuilder();
            dlg.show2(lists[0],
                      true,
                      inspectionId,
                      new CodeLicenseCheckCallback(this, dlg),
                      scanListener.handler.host.getActivity());
        }
    }

    /**
     * Cancelling the search task does nothing.
     */
    @Override
    public void onCancelled(Configurable configurable) {}

}
