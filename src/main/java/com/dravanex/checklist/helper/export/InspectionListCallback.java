/*
 * Defines the callback that receives an InspectionList once it has been loaded.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.data.InspectionList;

public interface InspectionListCallback {
	void onListLoaded(InspectionList inspectionList);
}
