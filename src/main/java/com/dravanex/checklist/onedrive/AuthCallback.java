/*
 * Receives the outcome of sign-in, account loading and sign-out as text.
 */
package com.dravanex.checklist.onedrive;

public interface AuthCallback {
    void onSuccess(String sucessMessage, String value, boolean isSignedIn);
    void onError(String errorMessage);
}
