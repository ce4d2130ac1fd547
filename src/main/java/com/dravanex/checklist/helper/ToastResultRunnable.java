package com.dravanex.checklist.helper;

import android.widget.Toast;

import app.resources.StringResources;

/**
 * owner.result is the task's result text, null on success. result is the registered email shown in
 * the success toast.
 */
class ToastResultRunnable implements Runnable {
    final RegistrationResultRunnable owner;
    final String result;

    ToastResultRunnable(RegistrationResultRunnable owner, String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (! StringUtils.isBlank(owner.result))
            Toast.makeText(owner.task.activity, owner.result, Toast.LENGTH_LONG).show();
        else if (owner.task.showSuccessMessage)
            Toast.makeText(owner.task.activity, owner.task.activity.getResources().getString(StringResources.registered_as) + " " + result, Toast.LENGTH_LONG).show();
        // callback is non-null here, because RegistrationResultRunnable only posts this runnable
        // when task.callback is set.
        owner.task.callback.onResult(owner.result);
    }
}
