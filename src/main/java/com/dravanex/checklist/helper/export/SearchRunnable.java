/*
 * Starts a background task that loads all inspection lists and then shows them for selection.
 * CollectListsCallback fills, and SearchResultHandler reads, the same one-slot array created here
 * on each run. The loader and callback are kept for the final load after the license and copy
 * checks.
 */
package com.dravanex.checklist.helper.export;

import app.resources.StringResources;

import java.util.ArrayList;

class SearchRunnable implements Runnable {

    final GenericListHandler handler;
    final InspectionListLoader loader;
    final InspectionListCallback callback;

    SearchRunnable(GenericListHandler handler, InspectionListLoader loader, InspectionListCallback callback) { this.handler = handler; this.loader = loader; this.callback = callback; }

    @Override
    public void run() {
        final ArrayList[] result = new ArrayList[] { new ArrayList<>() };
        handler.host.getActivity()
               .startTaskById(StringResources.pruefobjekt_suchen,
                              new CollectListsCallback(this, result),
                              new SearchResultHandler(this, result),
                              false,
                              true,
                              true,
                              null);
    }

}
