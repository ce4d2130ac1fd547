/*
 * Logs at debug level the milliseconds since the previous logElapsed call, keeping the last time
 * in static fields shared by all callers. It does nothing while enabled is false or the app is not
 * updated.
 */
package com.dravanex.checklist.helper;

import app.core.CheckListApp;

import java.util.Date;

public class TimingLogger {
    private static Date lastTime;
    private static long lastTimeMillis;
    private static Logger logger = new Logger(TimingLogger.class);
    public static boolean enabled = true;

    public static void logElapsed(String label) {
        if (!TimingLogger.enabled) {
            return;
        }
        if (!CheckListApp.getInstanceOrFail().isUpdated()) {
            return;
        }

        Date curTime;
        // On the first call lastTime is set to now, so the first message shows about 0 ms.
        if (lastTime == null) {
            lastTime = new Date();
        }
        lastTimeMillis = lastTime.getTime();
        curTime = new Date();
        logger.logDebug("====== " + (curTime.getTime() - lastTimeMillis) + "ms - " + label);
        lastTime = curTime;

    }
}
