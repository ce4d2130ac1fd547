package com.dravanex.checklist.activities.base;

import android.content.Context;

import app.core.CheckListApp;

/**
 * App-wide access for code that holds no activity or context: the current activity and the
 * application context.
 */
public class AppHolder {

    public static BaseActivity getInstance() {
        return BaseActivity.getInstance();
    }

    public static Context getAppContext() {
        return CheckListApp.getInstanceOrFail();
    }
}
