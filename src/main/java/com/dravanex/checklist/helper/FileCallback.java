/*
 * Receives a file together with the XmlImportTask import type it belongs to.
 */
package com.dravanex.checklist.helper;

import com.dravanex.checklist.helper.tasks.XmlImportTask;

import java.io.File;

public interface FileCallback {

	void onFileReady(XmlImportTask.ImportType type, File file);
}
