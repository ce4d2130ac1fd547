package com.dravanex.checklist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/** Lets the main looper run until the app's background tasks have posted their results and it stays quiet. */
public final class Screens {

    private Screens() {
    }

    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 25 && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                quiet++;
            } else {
                looper.idle();
                quiet = 0;
            }
            Thread.sleep(20);
        }
    }
}
