package com.dravanex.checklist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/**
 * Lets the main looper run until the app's background tasks have posted their results and it stays
 * quiet, and no task of the app's thread pools still works (a long import or a PDF posts nothing to the
 * main looper for a while).
 */
public final class Screens {

    private Screens() {
    }

    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        do {
            idle(end);
        } while (busyWorkers() && System.currentTimeMillis() < end);
    }

    private static void idle(long end) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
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

    private static boolean busyWorkers() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            String name = t.getKey().getName();
            if ((name.startsWith("pool-") || name.startsWith("AsyncTask")) && t.getValue().length > 0
                    && Arrays.stream(t.getValue()).noneMatch(f -> f.getMethodName().equals("getTask")
                            || f.getClassName().startsWith("org.apache.mina"))) {   // idle, or the FTP server's own
                return true;
            }
        }
        return false;
    }
}
