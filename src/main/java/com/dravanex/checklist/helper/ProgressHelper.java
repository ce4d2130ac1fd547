package com.dravanex.checklist.helper;

/**
 * Cancel check for the progress reporter handed to background work; the same check as
 * FileTransactionHelper.isCancelled.
 */
public class ProgressHelper {

    public static boolean isCancelled(Configurable progress) {
        return FileTransactionHelper.isCancelled(progress);
    }
}
