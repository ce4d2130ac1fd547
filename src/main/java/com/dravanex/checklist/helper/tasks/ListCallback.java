/*
 * Callback that receives an ObjectListSet once a list has finished loading.
 */
package com.dravanex.checklist.helper.tasks;

import com.dravanex.checklist.data.helper.ObjectListSet;

public interface ListCallback {
	void onListLoaded(ObjectListSet result);
}
