/*
 * Defines the loader that loads an InspectionList, optionally metadata only, and reports it
 * through a callback.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.data.InspectionList;

public interface InspectionListLoader {
	void loadList(InspectionList inspectionList, boolean onlyMetaData, InspectionListCallback callback);
}
