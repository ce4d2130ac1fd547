// Stand-in for the pre-androidx support library class android.support.v4.view.GestureDetectorCompat
// (com.android.support:appcompat-v7, which no registry here serves). compact-calendar-view 3.0.0 was built
// against it and uses only this class; it hands on to androidx.core.view.GestureDetectorCompat.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureDetectorCompat {
    private final androidx.core.view.GestureDetectorCompat delegate;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        delegate = new androidx.core.view.GestureDetectorCompat(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return delegate.onTouchEvent(event);
    }
}
