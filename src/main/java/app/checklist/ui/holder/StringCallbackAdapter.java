package app.checklist.ui.holder;

import com.dravanex.checklist.helper.StringCallback;

/**
 * A {@link StringCallback} that forwards each value to the edit field
 * callback of an {@link InspectionMenuHandler}.
 */
final class StringCallbackAdapter implements StringCallback {
    private final InspectionMenuHandler callback;

    private StringCallbackAdapter(InspectionMenuHandler callback) {
        this.callback = callback;
    }

    /**
     * Creates a {@link StringCallback} for the given handler.
     */
    public static StringCallback create(InspectionMenuHandler callback) {
        return new StringCallbackAdapter(callback);
    }

    @Override
    public void onValue(String value) {
        // Each value is passed on unchanged. create does not check for null, so a null handler
        // fails here.
        this.callback.setEditFieldCallback(value);
    }
}
