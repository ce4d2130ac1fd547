/*
 * Completes a successful registration: it logs the email stored under "PREF4" and, when a callback
 * exists, posts ToastResultRunnable to the UI thread to toast and call onResult.
 */
package com.dravanex.checklist.helper;

class RegistrationResultRunnable implements Runnable {
    final RegistrationHelper.RegistrationTask task;
    final String result;

    RegistrationResultRunnable(RegistrationHelper.RegistrationTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        String registeredAs = PreferenceUtils.getPrefString(task.activity, "PREF4", "");
        RegistrationHelper.getLog().logRegistrationSuccess(registeredAs);
        if (task.callback != null)
            task.activity.runOnUiThread(new ToastResultRunnable(this, registeredAs));
    }
}
