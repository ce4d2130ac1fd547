/*
 * Receives login errors as one message or as an action plus message.
 */
package com.dravanex.checklist.helper;

public interface LoginCallback {

    void onError(String error);

    void onErrorWithDetail(String action, String message);
}
