package com.dravanex.checklist;

import androidx.core.content.FileProvider;

import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;
import com.dravanex.checklist.onedrive.GraphRequest;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * After each test (an @After in every test class): Robolectric keeps one class loader for all tests of
 * a JVM, while each test gets new app folders and databases, as a new process would. The statics the
 * app keeps for its one process (database helpers, folders, caches) are forgotten here.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        Screens.settle();
        forget(InspectionFiles.class, "rootDirCache");
        forget(DatabaseHelper.class, "instance");
        forget(DatabaseHelper.class, "usageCounter");
        forget(SettingsDatabaseHelper.class, "instance");
        forget(SettingsDatabaseHelper.class, "openCount");
        forget(GraphRequest.class, "queue");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        BaseDaoImpl.clearAllInternalObjectCaches();
        DaoManager.clearCache();
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        if (field.getType() == AtomicInteger.class) {
            ((AtomicInteger) field.get(null)).set(0);
        } else {
            field.set(null, null);
        }
    }
}
