package com.dravanex.checklist.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.w1.LogReporter;

/**
 * The default uncaught-exception handler CheckListApp installs: it sends the crash through
 * LogReporter.sendCrash and then hands the exception to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter() {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            LogReporter.sendCrash(BaseActivity.findInstance(true), LogReporter.ReportType.CRASH, throwable.toString(), stackTraceToString(throwable));
        } catch (Throwable ignored) {
            // Reporting must never hide the crash itself.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * The full stack trace text as printStackTrace writes it; "" for null.
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
