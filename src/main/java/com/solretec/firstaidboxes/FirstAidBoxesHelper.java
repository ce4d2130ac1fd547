/*
 * Subclass of DatabaseHelper that only forwards the context; getLayoutSettings creates it.
 */
package com.solretec.firstaidboxes;

import android.content.Context;

import com.dravanex.checklist.helper.database.DatabaseHelper;

public class FirstAidBoxesHelper extends DatabaseHelper {

    protected FirstAidBoxesHelper(Context context) {
        super(context);
    }
}
