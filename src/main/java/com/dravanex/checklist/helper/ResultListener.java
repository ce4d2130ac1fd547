/*
 * Receives either a string result or an error message.
 */
package com.dravanex.checklist.helper;

public interface ResultListener {

    public void onResult(String result);
    public void onError(String error);
}
