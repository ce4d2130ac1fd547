/*
 * Filter step of the plain search task: it stores a copy of every inspection list from the
 * assessment database in slot 0 of the array shared with SearchResultHandler, and always returns
 * true.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;

import java.util.ArrayList;

class CollectListsCallback implements LoggerFilter {

    final SearchRunnable runnable;
    final ArrayList[] lists;

    CollectListsCallback(SearchRunnable runnable, ArrayList[] lists) { this.runnable = runnable; this.lists = lists; }

    @Override
    public boolean accept(Configurable configurable) {
        lists[0] = new ArrayList<>(runnable.handler.host.getActivity()
                                                   .getAssessmentDb()
                                                   .getInspectionLists());
        return true;
    }

}
