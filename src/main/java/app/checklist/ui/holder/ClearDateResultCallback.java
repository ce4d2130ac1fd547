/*
 * Passes the result of the clear-date task on to the listener's onDone runnable when one was
 * given. Cancellation does nothing.
 */
package app.checklist.ui.holder;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.tasks.TaskCallback;

class ClearDateResultCallback implements TaskCallback {

    final ClearDateClickListener listener;

    ClearDateResultCallback(ClearDateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object taskResult) {
        if (listener.onDone != null) {
            listener.onDone.run();
        }
    }

    @Override
    public void onCancelled(Configurable configurable) {
    }
}
