package com.dravanex.checklist.onedrive;

/**
 * UI callback to update the app UI while the file is being transferred
 */
public interface UploadView {
    /**
     * MainActivity's implementation moves dialog updates to the UI thread, so callers may use any
     * thread.
     */
    void setProgress(final int progress);
    void setMessage(final String message);
    void showProgress();
    void onFinished();
    void onSuccess(String sucessMessage, String value, ResultCallback callback);
    void onFailure(String errorMessage, String value, ResultCallback callback);
}
