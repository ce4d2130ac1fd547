/*
 * Runs as the filter step of the code search task. It replaces slot 0 of the shared array with a
 * fresh copy of the inspection lists the assessment database returns for the code, which
 * CodeSearchResultHandler then reads, and it always returns true.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;

import java.util.ArrayList;

class CollectCodeSearchCallback implements LoggerFilter {

    final CodeScanListener scanListener;
    final ArrayList[] lists;
    final String code;

    CollectCodeSearchCallback(CodeScanListener scanListener, ArrayList[] lists, String code) { this.scanListener = scanListener; this.lists = lists; this.code = code; }

    @Override
    public boolean accept(final Configurable configurable) {
        lists[0] = new ArrayList<>(scanListener.handler.host.getActivity()
                                                       .getAssessmentDb()
                                                       .getInspectionListsByCode(code));
        return true;
    }

}
