package com.dravanex.checklist.helper;

import android.widget.Toast;

import app.resources.StringResources;

/**
 * owner.result is the task's result text, null on success. registeredAs is the registered email shown in
 * the success toast.
 */
class ToastResultRunnable implements Runnable {
    final RegistrationResultRunnable owner;
    final String registeredAs;

    ToastResultRunnable(RegistrationResultRunnable owner, String registeredAs) {
        this.owner = owner;
        this.registeredAs = registeredAs;
    }

    @Override
    public void run() {
        if (! StringUtils.isBlank(owner.result))
            Toast.makeText(owner.task.activity, owner.result, Toast.LENGTH_LONG).show();
        else if (owner.task.showSuccessMessage)
            Toast.makeText(owner.task.activity, owner.task.activity.getResources().getString(StringResources.registered_as) + " " + registeredAs, Toast.LENGTH_LONG).show();
        // callback is non-null here, because RegistrationResultRunnable only posts this runnable
        // when task.callback is set.
        owner.task.callback.onResult(owner.result);
    }
}
