/*
 * Takes a scanned code string, checks and sanitizes it, then starts a background search for
 * inspection lists carrying that code. CollectCodeSearchCallback fills a shared one-slot list
 * array during the task and CodeSearchResultHandler reads it afterwards, so both receive the same
 * array and filtered code. The loader and callback fields are kept here for the later callbacks
 * that load the chosen list.
 */
package com.dravanex.checklist.helper.export;

import android.util.Pair;
import android.widget.Toast;

import app.resources.StringResources;

import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.helper.StringCallback;
import com.dravanex.checklist.helper.StringUtils;

import java.util.ArrayList;
import java.util.UUID;

class CodeScanListener implements StringCallback {

    final GenericListHandler handler;
    final InspectionListLoader loader;
    final InspectionListCallback callback;

    CodeScanListener(GenericListHandler handler, InspectionListLoader loader, InspectionListCallback callback) { this.handler = handler; this.loader = loader; this.callback = callback; }

    @Override
    public void onValue(final String code) {
        // A null code gets the same empty-code notice as a blank one and starts no search.
        if(code == null) {
            Toast.makeText(handler.host.getActivity(),
                           handler.host.getActivity().getResources().getString(StringResources.search_from_code_scanner_empty_code),
                           Toast.LENGTH_LONG)
                 .show();
            return;
        }
        final Pair<String, Boolean> tmp = StringUtils.sanitizeForXml(code, false);
        // A false flag triggers the invalid-character notice, but processing still continues with
        // the sanitized text in tmp.first.
        if(!tmp.second) {
            try {
                Toast.makeText(handler.host.getActivity(), StringResources.invalid_char_in_scanned_code, Toast.LENGTH_SHORT)
                     .show();
            } catch (Exception e) {}
        }
        final String filteredCode = tmp.first;
        if(StringUtils.isBlank(filteredCode)) {
            Toast.makeText(handler.host.getActivity(),
                           handler.host.getActivity().getResources().getString(StringResources.search_from_code_scanner_empty_code),
                           Toast.LENGTH_LONG)
                 .show();
            return;
        }
        // One-element array so the search task can replace the list and the result handler sees
        // the replacement.
        final ArrayList[] result = new ArrayList[] { new ArrayList<>() };
        final UUID currentinspectionid;
        // When scanning from an inspection screen, its id goes to the multi-match dialog;
        // elsewhere null is passed.
        if(handler.host.getActivity() instanceof Inspection_Activity)
            currentinspectionid = ((Inspection_Activity) handler.host.getActivity()).getInspection().GetId();
        else
            currentinspectionid = null;
        handler.host.getActivity()
               .startTaskById(StringResources.pruefobjekt_suchen,
                                   new CollectCodeSearchCallback(this, result, filteredCode),
                                   new CodeSearchResultHandler(this, result, filteredCode, currentinspectionid),
                                   false,
                                   true,
                                   true,
                                   null);
    }

}
