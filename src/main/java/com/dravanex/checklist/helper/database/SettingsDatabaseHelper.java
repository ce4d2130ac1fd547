/*
 * Keeps app settings and key-value pairs in a local SQLite file through ORMLite, behind one shared
 * helper that counts its holders. Callers get it with getInstance and must release it with close;
 * the database is closed and the cached DAOs dropped only when the last holder releases. Both DAOs
 * are built lazily and cached, and most read, save and delete methods catch SQL errors and report
 * failure as false, null or 0 instead of throwing. setAutoCommitAll, commitAllDaos and rollBackAll
 * act on the read-write connection of each DAO that getAllDaos returns, and the last two turn
 * auto-commit back on. deleteKeyValueList runs in its own transaction and lets errors escape.
 */
package com.dravanex.checklist.helper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.CheckListApp;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.ListPartitioner;
import com.dravanex.checklist.helper.TagLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingsDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Number of getInstance calls not yet matched by a close, shared by all callers because there
     * is a single static instance.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    /**
     * Set by the first getInstance and cleared by the last close, so a later getInstance builds a
     * new helper.
     */
    private static SettingsDatabaseHelper instance;
    /**
     * Both DAOs are built on demand by their getters and set to null in close, so a reopened
     * helper does not reuse them.
     */
    private Dao<Setting, Integer> settingDao = null;
    private TagLogger logger;
    private Dao<KeyValuePair, Integer> keyValueDao = null;

    private static final int DATABASE_VERSION = 1;

    /**
     * Private so instances come only from getInstance; opens settings.db at DATABASE_VERSION.
     */
    private SettingsDatabaseHelper(Context context) {
        super(context, "settings.db", null, DATABASE_VERSION);
    }

    /**
     * Static synchronized, so it holds the same class lock that close takes. The count rises on
     * every call, the first included, so each call needs its own close. Example: two callers get
     * the helper and the count is 2; the first close leaves it open at 1, and the second closes it
     * at 0.
     */
    public synchronized static SettingsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDatabaseHelper(context);
        }

        openCount.incrementAndGet();
        return instance;
    }

    private TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(SettingsDatabaseHelper.class);
        }

        return logger;
    }

    /**
     * True only when a row exists for the type's id and its value is not null; a missing row and
     * an SQL error both give false.
     */
    public boolean hasSettingValue(Setting.SettingType settingType) {
        try {
            Setting setting = this.getSettingDao().queryForId(settingType.GetId());
            if (setting == null) {
                return false;
            }
            String value = setting.GetValue();

            return value != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void close() {
        // Same lock as getInstance, so the count change and the teardown cannot interleave with a
        // new getInstance.
        synchronized (SettingsDatabaseHelper.class) {
            if (openCount.decrementAndGet() == 0) {
                super.close();
                settingDao = null;
                keyValueDao = null;
                instance = null;
            }
        }
    }

    /**
     * Key-value DAO first, then settings. If building the key-value DAO fails, the list comes back
     * empty; if only the settings DAO fails, it holds just the key-value DAO, and the batch
     * methods then act on that table alone.
     */
    public ArrayList<Dao> getAllDaos() {
        ArrayList<Dao> daos = new ArrayList<Dao>();
        try {
            daos.add(getKeyValueDao());
            daos.add(getSettingDao());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return daos;
    }

    /**
     * Returns 0 on any error, so an empty table and a failed count look the same; rollBackAll uses
     * it only for logging.
     */
    public long countKeyValues() {
        try {
            return getKeyValueDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void commitAllDaos() {
        // Each DAO's read-write connection is fetched for its table, and the DAO is skipped if
        // that fails. A failing commit does not stop auto-commit being turned back on or the next
        // DAO being handled.
        for (Dao dao : getAllDaos()) {

            DatabaseConnection connection = null;

            try {
                connection = dao.getConnectionSource().getReadWriteConnection(dao.getTableName());
            } catch (SQLException e) {
                e.printStackTrace();
                continue;
            }

            try {
                dao.commit(connection);
            } catch (Exception e) {
            }

            try {
                dao.setAutoCommit(connection, true);
            } catch (Exception e) {
                getLogger().logError("Couldnt set auto commit to true for " + dao + " - " + e.toString());
            }
        }
    }

    /**
     * Built once with ORMLite's object cache switched on, so rows read through this DAO are held
     * in memory by id for as long as the DAO lives; close drops it.
     */
    public Dao<KeyValuePair, Integer> getKeyValueDao() throws SQLException {
        if (keyValueDao == null) {
            keyValueDao = getDao(KeyValuePair.class);
            keyValueDao.setObjectCache(true);
        }

        return keyValueDao;
    }

    /**
     * Same lazy, cached setup as getKeyValueDao, for the settings table.
     */
    public Dao<Setting, Integer> getSettingDao() throws SQLException {
        if (settingDao == null) {
            settingDao = getDao(Setting.class);
            settingDao.setObjectCache(true);
        }

        return settingDao;
    }

    /**
     * Undoes uncommitted work on each DAO's read-write connection, then turns auto-commit back on.
     * Errors from both steps are dropped so every DAO is tried. The key-value row count is logged
     * before and after.
     */
    public void rollBackAll() {
        getLogger().logDebug("===== BEFORE rollBack!");

        getLogger().logDebug("===== KeyValueCount: " + countKeyValues());

        for (Dao dao : getAllDaos()) {

            DatabaseConnection connection = null;

            try {
                connection = dao.getConnectionSource().getReadWriteConnection(dao.getTableName());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                dao.rollBack(connection);
            } catch (Exception e) {
            }

            try {
                dao.setAutoCommit(connection, true);
            } catch (Exception e) {
            }
        }

        getLogger().logDebug("===== AFTER rollBack!");

        getLogger().logDebug("===== KeyValueCount: " + countKeyValues());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            getLogger().logInfo("onCreate");
            TableUtils.createTableIfNotExists(connectionSource, Setting.class);
            TableUtils.createTableIfNotExists(connectionSource, KeyValuePair.class);
        } catch (SQLException e) {
            getLogger().logError("Can't create database " + e.toString());
            throw new RuntimeException(e);
        }

    }

    /**
     * Applies the flag to each table's read-write connection; a failure on one DAO is printed and
     * the loop moves on to the next.
     */
    public void setAutoCommitAll(boolean autoCommit) {
        for (Dao dao : getAllDaos()) {

            try {
                dao.setAutoCommit(dao.getConnectionSource().getReadWriteConnection(dao.getTableName()), autoCommit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Writes every pair in one transaction, so either all are stored or none are. Null or empty
     * input returns true without touching the database. When isAllAutoCommit() is true, errors are
     * printed and swallowed; otherwise they are rethrown. Whenever no exception escapes, the
     * result is true.
     */
    public boolean saveKeyValues(final List<KeyValuePair> keyValues) throws Exception {
        if (keyValues == null || keyValues.size() <= 0) return true;

        // Read before the transaction starts, from the assessment database's auto-commit state; it
        // decides whether a failure is rethrown.
        boolean ignoreExceptions = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try
        {
            final Dao<KeyValuePair, Integer> dao = this.getKeyValueDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {

                            for (KeyValuePair keyValuePair : keyValues) {
                                // createOrUpdate inserts a pair whose id is not yet stored and
                                // updates the row otherwise.
                                dao.createOrUpdate(keyValuePair);
                            }

                            return null;
                        }
                    });
        } catch (Exception e) {
            if (!ignoreExceptions)
                throw e;

            e.printStackTrace();
        }

        return true;
    }

    /**
     * True when createOrUpdate reports an insert or an update, false on an SQL error. The saved
     * setting is logged only when the app reports isUpdated().
     */
    public boolean saveSetting(Setting setting) {
        try {
            Dao.CreateOrUpdateStatus status = this.getSettingDao().createOrUpdate(setting);

            if (CheckListApp.getInstanceOrFail().isUpdated())
                getLogger().logDebug("Save: " + setting);

            return (status.isCreated() || status.isUpdated());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same as saveSetting for one key-value pair, outside any transaction and without logging.
     */
    public boolean saveKeyValue(KeyValuePair keyValuePair) {
        try {
            Dao.CreateOrUpdateStatus status = this.getKeyValueDao().createOrUpdate(keyValuePair);

            return (status.isCreated() || status.isUpdated());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Looks the row up by the type's id; null means either no row or an SQL error.
     */
    public Setting getSetting(Setting.SettingType settingType) {
        try {
            return this.getSettingDao().queryForId(settingType.GetId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Matches rows whose key column equals the type's id, bound through SelectArg. A query that
     * finds nothing yields an empty list, while an SQL error yields null, so callers must handle
     * both.
     */
    public List<KeyValuePair> getKeyValues(KeyValuePair.Type keyValueType) {
        try {
            QueryBuilder<KeyValuePair, Integer> queryBuilder = this.getKeyValueDao().queryBuilder();
            queryBuilder.where().eq("key", new SelectArg(keyValueType.GetId()));

            List<KeyValuePair> results = queryBuilder.query();
            return (results == null) ? new ArrayList<KeyValuePair>() : results;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes every row whose key equals the type's id. Returns true even when no row matched and
     * false only on an SQL error.
     */
    public boolean deleteKeyValues(KeyValuePair.Type keyValueType) {
        try {
            Dao<KeyValuePair, Integer> dao = this.getKeyValueDao();

            DeleteBuilder<KeyValuePair, Integer> builder = dao.deleteBuilder();
            builder.where().eq("key", new SelectArg(keyValueType.GetId()));

            PreparedDelete<KeyValuePair> preparedDelete = builder.prepare();

            dao.delete(preparedDelete);

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Filters by type and, when a uuid is given, also by the corresponding_uuid column; a null
     * uuid returns every pair of the type. Empty and error results behave as in getKeyValues.
     */
    public List<KeyValuePair> getKeyValuesForUuid(KeyValuePair.Type keyValueType, UUID uuidToCompareWith) {
        try {
            QueryBuilder<KeyValuePair, Integer> queryBuilder = this.getKeyValueDao().queryBuilder();

            Where where = queryBuilder.where();
            where.eq("key", new SelectArg(keyValueType.GetId()));

            if (uuidToCompareWith != null) {
                where.and().eq("corresponding_uuid", new SelectArg(uuidToCompareWith));
            }

            List<KeyValuePair> results = queryBuilder.query();
            return (results == null) ? new ArrayList<KeyValuePair>() : results;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null uuid widens the delete to every row of the type, matching getKeyValuesForUuid.
     * Returns true even when nothing matched.
     */
    public boolean deleteKeyValuesForUuid(KeyValuePair.Type keyValueType, UUID uuidToCompareWith) {
        try {
            Dao<KeyValuePair, Integer> dao = this.getKeyValueDao();

            DeleteBuilder<KeyValuePair, Integer> builder = dao.deleteBuilder();

            if (uuidToCompareWith != null) {
                builder.where().eq("key", new SelectArg(keyValueType.GetId())).and().eq("corresponding_uuid", uuidToCompareWith);
            } else {
                builder.where().eq("key", new SelectArg(keyValueType.GetId()));
            }

            PreparedDelete<KeyValuePair> preparedDelete = builder.prepare();

            dao.delete(preparedDelete);

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes by the pair's own id and returns true unless SQL fails, whether or not a row
     * existed.
     */
    public boolean deleteKeyValue(KeyValuePair keyValuePair) {
        try {
            getKeyValueDao().deleteById(keyValuePair.GetId());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unlike the other deletes, this lets errors escape. ListPartitioner splits the items into
     * groups of 50, and each group is removed with one delete call. All calls share one
     * transaction, so a failure in any group undoes the earlier ones.
     */
    public void deleteKeyValueList(final List<KeyValuePair> items) throws Exception {
        final Dao<KeyValuePair, Integer> dao = this.getKeyValueDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                        ArrayList<ArrayList<KeyValuePair>> partitionedKeyValuePairs = ListPartitioner.partitionKeyValuePairs(items, 50);

                        for (ArrayList<KeyValuePair> partition : partitionedKeyValuePairs) {
                            dao.delete(partition);
                        }

                        return null;
                    }
                });
    }

    /**
     * Other names the screens use for hasSettingValue, rollBackAll and the key-value queries by
     * type and uuid.
     */
    public boolean hasSetting(Setting.SettingType settingType) {
        return hasSettingValue(settingType);
    }

    public void rollback() {
        rollBackAll();
    }

    public List<KeyValuePair> getByTypeAndId(KeyValuePair.Type keyValueType, UUID uuidToCompareWith) {
        return getKeyValuesForUuid(keyValueType, uuidToCompareWith);
    }

    public boolean removeByTypeAndId(KeyValuePair.Type keyValueType, UUID uuidToCompareWith) {
        return deleteKeyValuesForUuid(keyValueType, uuidToCompareWith);
    }

}
