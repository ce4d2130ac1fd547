/*
 * Callback that receives a task's result, or its progress reporter when the task is cancelled.
 */
package com.dravanex.checklist.helper.tasks;

import com.dravanex.checklist.helper.Configurable;

public interface TaskCallback {
	void onCancelled(Configurable config);

	void onResult(Object result);
}
