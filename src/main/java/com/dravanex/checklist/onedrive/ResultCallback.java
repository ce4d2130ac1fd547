/*
 * Callback with a message and a result string, or a message alone.
 */
package com.dravanex.checklist.onedrive;

public interface ResultCallback {
    void onResult(String message, String result);
    void onMessage(String message);
}
