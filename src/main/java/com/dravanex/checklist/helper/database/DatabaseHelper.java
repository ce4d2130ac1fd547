/*
 * Gives the app's local SQLite database to the rest of the code through ORMLite. It creates and
 * migrates the schema, hands out DAOs that are fetched on first use, and offers reads, saves,
 * refreshes and deletes for inspections and the objects below them. Callers get the shared helper
 * from getInstance, and each such call must be matched by one close, because a reference counter
 * decides when the connection really closes. Saves pass down the tree from an inspection to its
 * items, lists, sections and points, and most of these cascades happen only when a row is first
 * created. Deletes remove children, files and label values before the parent row and report
 * progress on the way. A manual transaction spans every DAO: setAutoCommitAll(false) opens it,
 * commitAll or rollbackAll ends it, and while it is open the save methods rethrow failures instead
 * of printing them.
 */
package com.dravanex.checklist.helper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.resources.StringResources;
import app.core.CheckListApp;
import app.dialogs.ItemGroup;
import app.dialogs.OrderableItem;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.FileMapping;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ILabelValueHolder;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.ListPartitioner;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends ORMLite's OrmLiteSqliteOpenHelper, which calls onCreate when the database file is new
 * and onUpgrade when the stored schema version is lower than the one given to the constructor.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Counts the getInspectionInstance calls with a non-null context that close has not yet
     * balanced. Example: two callers each call getInstance, so the counter is 2. The first close
     * brings it to 1 and everything stays open. The second close brings it to 0 and the database
     * really closes.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Shared helper handed out by getInstance. close sets it back to null when the counter reaches
     * zero, so the next getInstance obtains a new one.
     */
    private static DatabaseHelper instance = null;

    /**
     * Each DAO field is a cache keyed by UUID. It stays null until its getter first calls getDao,
     * and close sets the fields it lists back to null so they are fetched again.
     */
    private Dao<Inspection, UUID> inspectionDao = null;
    private Dao<TimeLog, UUID> timeLogDao = null;
    private Dao<InspectionItem, UUID> inspectionItemDao = null;
    private Dao<LabelValue, UUID> labelValueDao = null;
    private Dao<Contact, UUID> contactDao = null;
    private Dao<InspectionList, UUID> inspectionListDao = null;
    private Dao<TextTemplate, UUID> textTemplateDao = null;
    private Dao<InspectionSection, UUID> inspectionSectionDao = null;
    private Dao<InspectionPoint, UUID> inspectionPointDao = null;
    private Dao<AssessmentList, UUID> assessmentListDao = null;
    private Dao<Assessment, UUID> assessmentDao = null;
    private Dao<FileAttachment, UUID> fileAttachmentDao = null;
    private Dao<FileMapping, UUID> fileMappingDao = null;

    /**
     * Value reported by isObjectCacheEnabled. Only enableObjectCacheAll sets it to true. Turning
     * any cache off through the disable or set methods sets it to false. The query helpers that
     * switch a DAO's cache off and back on around one query do not change it.
     */
    private boolean objectCacheEnabled = false;

    private Logger logger;

    /**
     * The file name is app.db and the schema version is 23. When a stored database has a lower
     * version, the open helper calls onUpgrade with that version and 23. onCreate passes the same
     * 23 as its upgrade target, so both numbers must change together.
     */
    protected DatabaseHelper(Context context) {
        super(context, "app.db", null, 23);
    }

    /**
     * Creates the Logger on first use, tagged with the runtime class of this helper.
     */
    private Logger getLogger() {
        if (logger == null) {
            logger = new Logger(getClass());
        }
        return logger;

    }

    /**
     * Loads every inspection list row with all its columns. A null result from the DAO and any
     * exception both give a new empty list, so callers never receive null. A failed query is only
     * printed and looks the same as an empty table.
     */
    public List<InspectionList> getInspectionLists() {
        try {
            List<InspectionList> list = getInspectionListDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same null-free full load as getInspectionLists, here for inspection points.
     */
    public List<InspectionPoint> getInspectionPoints() {
        try {
            List<InspectionPoint> list = getInspectionPointDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same null-free full load as getInspectionLists, here for inspection sections.
     */
    public List<InspectionSection> getInspectionSections() {
        try {
            List<InspectionSection> list = getInspectionSectionDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same null-free full load as getInspectionLists, here for inspections with every column.
     */
    public List<Inspection> getInspections() {
        try {
            List<Inspection> list = getInspectionDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Row count of the inspections table. It returns 0 both for an empty table and when the count
     * fails.
     */
    public long countInspections() {
        try {
            return getInspectionDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads only five columns with DISTINCT. The returned Inspection objects therefore have only
     * id, name, code, start date and contacts filled, and every other field keeps its default.
     * Unlike the full loaders, the result of query() is returned without a null check.
     */
    public List<Inspection> getInspectionSummaries() {
        try {
            QueryBuilder<Inspection, UUID> query = getInspectionDao().queryBuilder();

            query = query.distinct();

            query = query.selectColumns("id", "name", "code", "inspection_date_start", "contacts");

            return query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Loads all inspections with a reduced column set. The set is the static XML property columns
     * plus five named ones, minus six others. The removed columns are not read from the database
     * at all.
     */
    public List<Inspection> getInspectionsLightweight() {
        try {
            Dao<Inspection, UUID> dao = getInspectionDao();
            // The object cache is off during this query so the partly filled objects are not
            // stored in it, where a later lookup by id could return one instead of a full row. The
            // cache is switched on again afterwards, whatever its state was before the call.
            dao.setObjectCache(false);

            QueryBuilder<Inspection, UUID> query = dao.queryBuilder();

            query = query.distinct();

            // The list from GetStaticXmlProperties is changed in place with add and remove. That
            // requires a modifiable list. The query uses only its final contents.
            ArrayList<String> list = Inspection.GetStaticXmlProperties();
            list.add("inspectionpoints_deadlines");
            list.add("contacts");
            list.add("error");
            list.add("changed_since_last_sync");
            list.add("extended_properties");

            list.remove("comment");
            list.remove("report_salutation");
            list.remove("report_content");
            list.remove("sign");
            list.remove("sign_photo");
            list.remove("inspector");

            query = query.selectColumns(list);

            List<Inspection> result = query.query();

            // This line is not reached when the query throws. The catch then returns an empty
            // list, and the inspection DAO keeps its cache off.
            dao.setObjectCache(true);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same null-free full load as getInspectionLists, here for label values.
     */
    public List<LabelValue> getLabelValues() {
        try {
            List<LabelValue> list = getLabelValueDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same null-free full load as getInspectionLists, here for text templates.
     */
    public List<TextTemplate> getTextTemplates() {
        try {
            List<TextTemplate> list = getTextTemplateDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Row count of text templates. It returns 0 for an empty table and on failure alike.
     */
    public long countTextTemplates() {
        try {
            return getTextTemplateDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Selects text templates with no language. Both a NULL language and the empty string count as
     * none, so a template stored either way matches. An error gives an empty list.
     */
    public List<TextTemplate> getDefaultTextTemplates() {
        try {
            QueryBuilder<TextTemplate, UUID> query = getTextTemplateDao().queryBuilder();

            Where<TextTemplate, UUID> where = query.where();
            where.or(
                    where.isNull("language"),
                    where.eq("language", ""));

            List<TextTemplate> list = query.query();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Row count of assessment lists. It returns 0 on failure.
     */
    public long countAssessmentLists() {
        try {
            return getAssessmentListDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Runs the same count as countInspections, and hasInspections relies on it.
     */
    public long countAllInspections() {
        try {
            return getInspectionDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns a time log that is still open, meaning one whose stop column is NULL. It returns
     * null when there is none or when the query fails.
     */
    public TimeLog getUnfinishedTimeLog() {
        try {
            //Check in database
            QueryBuilder<TimeLog, UUID> qb = getTimeLogDao()
                    .queryBuilder();

            Where where = qb.where();

            where.isNull("stop");

            List<TimeLog> lstTimeLogs = qb.query();

            if (lstTimeLogs != null && lstTimeLogs.size() > 0) {
                // More than one open entry is logged as a state that should not occur. The query
                // has no ordering, so the database decides which entry is first and therefore
                // returned.
                if(lstTimeLogs.size() > 1){
                    getLogger().logShouldNeverHappen("GetTimeLog_NotFinished", "Has more than one unfinished TimeLog Entries! " + lstTimeLogs.size() + " - " + lstTimeLogs);
                }
                return lstTimeLogs.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when at least one inspection row exists. A failed count reads as false, because it
     * yields 0.
     */
    public boolean hasInspections() {
        return countAllInspections() > 0;
    }

    public boolean isObjectCacheEnabled() {
        return objectCacheEnabled;
    }

    /**
     * Writes the current inspection count to the debug log. rollbackAll calls it before and after
     * its work.
     */
    public void logInspectionCount(){
        getLogger().logDebug("Inspections Count: " + countInspections());
    }

    /**
     * Ends a manual transaction on every DAO in getDaoList. For each DAO it takes the read-write
     * connection for that DAO's table, commits it, and then turns auto-commit back on.
     */
    public void commitAll() {
        Dao dao;
        DatabaseConnection con = null;
        getLogger().logDebug("commit");

        ArrayList<Dao> daos = getDaoList();

        for (Iterator<Dao> iterator = daos.iterator(); iterator.hasNext(); ) {
            dao = iterator.next();

            // A DAO whose connection cannot be obtained is skipped entirely. It is neither
            // committed nor switched back to auto-commit.
            try {
                con = dao.getConnectionSource().getReadWriteConnection(dao.getTableName());
            } catch (SQLException e) {
                e.printStackTrace();
                continue;
            }

            // A failed commit is swallowed without a message. The setAutoCommit call below still
            // runs, so the DAO leaves manual mode even when its commit did not go through.
            try {
                //noinspection ConstantConditions
                dao.commit(con);
            } catch (Exception e) {
            }

            // A failure to restore auto-commit is logged with the DAO, and the loop moves on to
            // the next DAO.
            try {
                //noinspection ConstantConditions
                dao.setAutoCommit(con, true);
            } catch (Exception ex) {
                getLogger().logError("Couldnt set auto commit to true for " + dao + " - " + ex.toString());
            }
        }
    }

    /**
     * Lazy getter. The first call asks the base helper's getDao for the class and keeps the result
     * in the field. Later calls return that same object. Every DAO getter in this class works this
     * way and passes on whatever getDao throws.
     */
    public Dao<Assessment, UUID> getAssessmentDao() throws Exception {
        if (assessmentDao == null) {
            assessmentDao = getDao(Assessment.class);
        }
        return assessmentDao;
    }
    public Dao<AssessmentList, UUID> getAssessmentListDao() throws Exception {
        if (assessmentListDao == null) {
            assessmentListDao = getDao(AssessmentList.class);
        }
        return assessmentListDao;
    }
    public Dao<Contact, UUID> getContactDao() throws Exception {
        if (contactDao == null) {
            contactDao = getDao(Contact.class);
        }
        return contactDao;
    }

    public Dao<FileAttachment, UUID> getFileAttachmentDao() throws Exception {
        if (fileAttachmentDao == null) {
            fileAttachmentDao = getDao(FileAttachment.class);
        }
        return fileAttachmentDao;
    }

    public Dao<FileMapping, UUID> getFileMappingDao() throws Exception {
        if (fileMappingDao == null) {
            fileMappingDao = getDao(FileMapping.class);
        }
        return fileMappingDao;
    }

    public Dao<Inspection, UUID> getInspectionDao() throws Exception {
        if (inspectionDao == null) {
            inspectionDao = getDao(Inspection.class);
        }
        return inspectionDao;
    }

    public Dao<InspectionItem, UUID> getInspectionItemDao() throws Exception {
        if (inspectionItemDao == null) {
            inspectionItemDao = getDao(InspectionItem.class);
        }
        return inspectionItemDao;
    }

    public Dao<InspectionList, UUID> getInspectionListDao() throws Exception {
        if (inspectionListDao == null) {
            inspectionListDao = getDao(InspectionList.class);
        }
        return inspectionListDao;
    }

    public Dao<InspectionPoint, UUID> getInspectionPointDao() throws Exception {
        if (inspectionPointDao == null) {
            inspectionPointDao = getDao(InspectionPoint.class);
        }
        return inspectionPointDao;
    }

    /**
     * Turns the object cache of the inspection list DAO on or off. Only switching it off updates
     * objectCacheEnabled. Switching it on leaves the flag as it was. Errors are printed and
     * ignored.
     */
    public void setInspectionListObjectCache(final boolean enabled) {
        try {
            Dao<InspectionList, UUID> dao = getInspectionListDao();

            dao.setObjectCache(enabled);

            if (!enabled) {
                objectCacheEnabled = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<InspectionSection, UUID> getInspectionSectionDao() throws Exception {
        if (inspectionSectionDao == null) {
            inspectionSectionDao = getDao(InspectionSection.class);
        }
        return inspectionSectionDao;
    }

    /**
     * Same cache switch as setInspectionListObjectCache, for the inspection point DAO.
     */
    public void setInspectionPointObjectCache(final boolean enabled) {
        try {
            Dao<InspectionPoint, UUID> dao = getInspectionPointDao();

            dao.setObjectCache(enabled);

            if (!enabled) {
                objectCacheEnabled = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<LabelValue, UUID> getLabelValueDao() throws Exception {
        if (labelValueDao == null) {
            labelValueDao = getDao(LabelValue.class);
        }
        return labelValueDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {

        // Each close undoes one getInstance. Only when the counter drops to exactly zero is the
        // base helper closed and the shared instance released. Any other result, including a
        // negative count after an unmatched close, leaves everything open and only logs the count.
        if (usageCounter.decrementAndGet() == 0) {
            getLogger().logDebug("close now");

            // super.close closes ORMLite's connection source. Clearing the DAO fields afterwards
            // makes the next call to their getters ask getDao again instead of returning the old
            // object.
            super.close();

            inspectionDao = null;
            inspectionItemDao = null;
            inspectionListDao = null;
            inspectionSectionDao = null;
            inspectionPointDao = null;
            contactDao = null;
            assessmentDao = null;
            assessmentListDao = null;
            timeLogDao = null;
            contactDao = null;
            textTemplateDao = null;
            labelValueDao = null;

            // With the instance cleared, the next getInstance takes a new helper from the
            // application object.
            instance = null;

        } else {
            getLogger().logDebug("Didnt close all db connections because usageCounter != 0: " + usageCounter.get());
        }
    }

    /**
     * Same cache switch as setInspectionListObjectCache, for the inspection section DAO.
     */
    public void setInspectionSectionObjectCache(final boolean enabled) {
        try {
            Dao<InspectionSection, UUID> dao = getInspectionSectionDao();

            dao.setObjectCache(enabled);

            if (!enabled) {
                objectCacheEnabled = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<TextTemplate, UUID> getTextTemplateDao() throws Exception {
        if (textTemplateDao == null) {
            textTemplateDao = getDao(TextTemplate.class);
        }
        return textTemplateDao;
    }

    /**
     * Same cache switch as setInspectionListObjectCache, for the label value DAO.
     */
    public void setLabelValueObjectCache(final boolean enabled) {
        try {
            Dao<LabelValue, UUID> dao = getLabelValueDao();

            dao.setObjectCache(enabled);

            if (!enabled) {
                objectCacheEnabled = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<TimeLog, UUID> getTimeLogDao() throws Exception {
        if (timeLogDao == null) {
            timeLogDao = getDao(TimeLog.class);
        }
        return timeLogDao;
    }

    /**
     * Deletes the given sections in one transaction. ListPartitioner splits the list using the
     * value 50, and each non-empty part is removed with one batch delete. If a part throws,
     * TransactionManager rolls back the parts already deleted. There is no catch here, so the
     * exception reaches the caller. Only the section rows are removed, not their points.
     */
    public void deleteInspectionSections(final List<InspectionSection> abschnitte) throws Exception {
        final Dao<InspectionSection, UUID> dao = getInspectionSectionDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {

                        for (ArrayList<InspectionSection> innerListe : ListPartitioner.partitionInspectionSections(abschnitte, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Asks each DAO's read-write connection whether it is in auto-commit mode and stops at the
     * first one that is not. An empty DAO list gives true. Any exception also gives true, so a
     * failing check makes the save methods behave as if no manual transaction were open.
     */
    public boolean isAllAutoCommit() {
        boolean result = true;

        try {
            ArrayList<Dao> daos = getDaoList();

            for (Dao dao : daos) {
                ConnectionSource source = dao.getConnectionSource();
                DatabaseConnection connection = source.getReadWriteConnection(dao.getTableName());

                if (!dao.isAutoCommit(connection)) {
                    result = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return result;
    }

    /**
     * Puts every DAO connection into or out of auto-commit mode. false opens the manual
     * transaction that commitAll or rollbackAll end. A DAO whose call fails keeps its previous
     * mode, and the loop carries on with the rest.
     */
    public void setAutoCommitAll(boolean enabled) {
        getLogger().logDebug("setAutoCommit " + enabled);

        ArrayList<Dao> daos = getDaoList();

        for (Dao dao : daos) {
            try {
                ConnectionSource source = dao.getConnectionSource();
                DatabaseConnection connection = source.getReadWriteConnection(dao.getTableName());

                dao.setAutoCommit(connection, enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Discards uncommitted work on every DAO connection and then turns auto-commit back on, in the
     * same order as commitAll. The inspection count is logged before and after, so the debug log
     * shows the rollback's effect on that table.
     */
    public void rollbackAll() {
        Dao dao;

        ArrayList<Dao> daos = getDaoList();

        getLogger().logDebug("===== BEFORE ROLLBACK COUNTS!");
        logInspectionCount();

        for (Iterator<Dao> iterator = daos.iterator(); iterator.hasNext(); ) {
            dao = iterator.next();
            // Unlike in commitAll, a failed connection lookup does not skip the DAO. con stays
            // null, and the two calls below run with it inside their own empty catches.
            DatabaseConnection con = null;
            try {
                con = dao.getConnectionSource().getReadWriteConnection(dao.getTableName());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                //noinspection ConstantConditions
                dao.rollBack(con);
            } catch (Exception e) {
            }
            try {
                //noinspection ConstantConditions
                dao.setAutoCommit(con, true);
            } catch (Exception e) {
            }
        }

        getLogger().logDebug("===== AFTER ROLLBACK COUNTS!");
        logInspectionCount();

    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections, for label values.
     */
    public void deleteLabelValues(final List<LabelValue> labelValuen) throws Exception {
        final Dao<LabelValue, UUID> dao = getLabelValueDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {

                        for (ArrayList<LabelValue> innerListe : ListPartitioner.partitionLabelValues(labelValuen, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Deletes all rows from the listed tables and keeps the tables themselves. Text templates are
     * not in the list, so their rows remain. All calls share one try, so the first failure stops
     * the remaining tables from being cleared, and it is only printed.
     */
    public void clearAllTables() {
        try {
            TableUtils.clearTable(getConnectionSource(), Inspection.class);
            TableUtils.clearTable(getConnectionSource(), Contact.class);
            TableUtils.clearTable(getConnectionSource(), InspectionList.class);
            TableUtils.clearTable(getConnectionSource(), LabelValue.class);
            TableUtils.clearTable(getConnectionSource(), InspectionItem.class);
            TableUtils.clearTable(getConnectionSource(), LabelValue.class);
            TableUtils.clearTable(getConnectionSource(), LabelValue.class);
            TableUtils.clearTable(getConnectionSource(), InspectionSection.class);
            TableUtils.clearTable(getConnectionSource(), InspectionPoint.class);
            TableUtils.clearTable(getConnectionSource(), AssessmentList.class);
            TableUtils.clearTable(getConnectionSource(), Assessment.class);
            TableUtils.clearTable(getConnectionSource(), TimeLog.class);
            TableUtils.clearTable(getConnectionSource(), FileAttachment.class);
            TableUtils.clearTable(getConnectionSource(), FileMapping.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches off the object cache of every DAO except those whose data class is Assessment or a
     * supertype of it. isAssignableFrom is true for exactly those, and they are skipped with a
     * debug note. The flag becomes false once any DAO has been switched off. A failure on one DAO
     * is ignored and the loop goes on.
     */
    public void disableObjectCacheAll() {
        ArrayList<Dao> daos = getDaoList();
        Dao dao;

        for (Iterator<Dao> iterator = daos.iterator(); iterator.hasNext(); ) {
            dao = iterator.next();
            try {
                if (dao.getDataClass().isAssignableFrom(Assessment.class)) {
                    getLogger().logDebug("Excluded from disable cache: Assessment");
                    continue;
                }
                //noinspection ConstantConditions
                dao.setObjectCache(false);
                objectCacheEnabled = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Switches off only the label value DAO's cache and clears the flag. Errors are ignored
     * without a message.
     */
    public void disableLabelValueObjectCache() {
        try {
            Dao<LabelValue, UUID> dao = getLabelValueDao();
            //noinspection ConstantConditions
            dao.setObjectCache(false);
            objectCacheEnabled = false;
        } catch (Exception e) {
        }
    }

    /**
     * Turns caching on for every DAO, Assessment's included. The flag becomes true as soon as one
     * DAO succeeds, even if later ones fail.
     */
    public void enableObjectCacheAll() {

        ArrayList<Dao> daos = getDaoList();
        Dao dao;

        for (Iterator<Dao> iterator = daos.iterator(); iterator.hasNext(); ) {
            dao = iterator.next();
            try {
                //noinspection ConstantConditions
                dao.setObjectCache(true);
                objectCacheEnabled = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates or updates every contact in one transaction, so a failure on one contact rolls back
     * the others. It returns true once the transaction has completed and false when it threw. Here
     * the exception is only printed and not rethrown, whatever the auto-commit state.
     */
    public boolean saveContacts(final List<Contact> kontakte) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveContact: " + kontakte.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<Contact, UUID> kontaktDao = getContactDao();

            TransactionManager.callInTransaction(kontaktDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {

                            for (Contact kontakt : kontakte) {
                                kontaktDao.createOrUpdate(kontakt);
                            }
                            return null;
                        }
                    });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Creates or updates all attachments in one transaction. When auto-commit is off, meaning a
     * manual transaction is open, a failure is rethrown so the caller can roll back. Otherwise the
     * failure is printed and swallowed.
     */
    public boolean saveFileAttachments(final List<FileAttachment> fileAttachments) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveFileAttachments: " + fileAttachments.size());
        }
        // The auto-commit state comes from the helper returned by BaseActivity's getAssessmentDb.
        // It is read before any writing and only decides what happens to an exception below.
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<FileAttachment, UUID> attachmentDao = getFileAttachmentDao();

            TransactionManager.callInTransaction(attachmentDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {

                            for (FileAttachment fileAttachment : fileAttachments) {
                                attachmentDao.createOrUpdate(fileAttachment);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            if (!autocommit) {
                e.printStackTrace();
                throw e;
            } else {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Row count of contacts. It returns 0 on failure.
     */
    public long countContacts() {
        try {
            return getContactDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Runs when the database file does not exist yet. It creates every table from its ORMLite
     * class and then runs onUpgrade from 1 to 23. The new file therefore goes through every
     * migration step, and every table gets its db_version stamp.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");

            TableUtils.createTableIfNotExists(source, Inspection.class);
            TableUtils.createTableIfNotExists(source, Contact.class);
            TableUtils.createTableIfNotExists(source, InspectionList.class);
            TableUtils.createTableIfNotExists(source, LabelValue.class);
            TableUtils.createTableIfNotExists(source, InspectionItem.class);
            TableUtils.createTableIfNotExists(source, LabelValue.class);
            TableUtils.createTableIfNotExists(source, LabelValue.class);
            TableUtils.createTableIfNotExists(source, TextTemplate.class);
            TableUtils.createTableIfNotExists(source, InspectionSection.class);
            TableUtils.createTableIfNotExists(source, InspectionPoint.class);
            TableUtils.createTableIfNotExists(source, AssessmentList.class);
            TableUtils.createTableIfNotExists(source, Assessment.class);
            TableUtils.createTableIfNotExists(source, TimeLog.class);
            TableUtils.createTableIfNotExists(source, FileAttachment.class);
            TableUtils.createTableIfNotExists(source, FileMapping.class);

        } catch (Exception e) {
            // A table that cannot be created is rethrown as a RuntimeException, so opening the
            // database fails instead of going on without a complete schema.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

        // Passing 1 as the old version selects every migration block. On tables just built from
        // the current classes, an ALTER whose column already exists fails and is skipped by its
        // empty catch.
        onUpgrade(database, source, 1, 23);
    }

    /**
     * Brings an older schema up to newVersion. Each block runs when the stored version is below
     * its number, so an old database runs every block above its version. Example: from version 20,
     * the blocks for below 23, 22 and 21 run, then the db_version stamp. Later blocks have lower
     * numbers and are skipped. The blocks are not in numeric order: the stamp sits between the
     * blocks for below 4 and below 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource tds, int oldVersion, int newVersion) {

        try {
            getLogger().logDebug("onUpgrade " + oldVersion + " - " + newVersion);

            // Most ALTER statements have their own try with an empty catch. A statement that
            // fails, for example because the column is already there, therefore does not stop
            // later ones. Many columns are added without a declared type, which SQLite accepts.
            if (oldVersion < 23) {

                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN staticfields;");
                } catch (Exception ex) {
                }

                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN extrafields;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionListDao().executeRaw("ALTER TABLE `inspectionlists` ADD COLUMN hide_code_title;");
                } catch (Exception ex) {
                }

            }
            if (oldVersion < 22) {
                try {
                    getInspectionListDao().executeRaw("ALTER TABLE `inspectionlists` ADD COLUMN package;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 21) {
                try {
                    // executeRaw sends the SQL as written. The table named in the statement
                    // decides what changes, not the DAO it is called on, so here the inspection
                    // list DAO alters the inspections table.
                    getInspectionListDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN report_customer;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionListDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN customer_sign;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionListDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN customer_sign_photo;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 20) {
                try {
                    getInspectionListDao().executeRaw("ALTER TABLE `inspectionlists` ADD COLUMN title_labelvalues;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 19) {
                // These two statements share one try. If the first fails, the second is not
                // attempted.
                try {
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN sign;");
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN sign_photo;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 18) {
                // All five visibility columns share one try, so the first failure skips the rest
                // of them.
                try {
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN is_comment_hidden;");
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN is_measure_hidden;");
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN is_media_hidden;");
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN is_responsible_hidden;");
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN is_deadline_hidden;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 17) {
                try {
                    getInspectionSectionDao().executeRaw("ALTER TABLE `inspectionsections` ADD COLUMN is_deletable;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 16) {
                try {
                    getInspectionSectionDao().executeRaw("ALTER TABLE `inspectionsections` ADD COLUMN is_title_editable;");
                } catch (Exception ex) {
                }
            }

            if (oldVersion < 15) {
                // All six statements in this block, which touch four tables, share one try. The
                // first failure skips everything after it in the block.
                try {
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN description;");
                    getInspectionSectionDao().executeRaw("ALTER TABLE `inspectionsections` ADD COLUMN description;");
                    getInspectionSectionDao().executeRaw("ALTER TABLE `inspectionsections` ADD COLUMN is_inspectionpoint_editing_enabled;");

                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN next_inspection_date;");
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN last_inspection_date;");
                    getLabelValueDao().executeRaw("ALTER TABLE `labelvalues` ADD COLUMN value_type;");
                } catch (Exception ex) {
                }
            }


            if (oldVersion < 14) {
                try {
                    getFileMappingDao().executeRaw("ALTER TABLE `filemappings` ADD COLUMN has_changed;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 13) {
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN sample_inspection;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 12) {
                try {
                    getFileMappingDao().executeRaw("ALTER TABLE `filemappings` ADD COLUMN is_deleted;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 11) {
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN remote_id;");
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 10) {
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN remote_modified_date;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN changed_since_last_sync;");
                } catch (Exception ex) {
                }
            }
            // New tables are created with createTableIfNotExists, which does nothing when the
            // table already exists. A failure is printed and the upgrade continues.
            if (oldVersion < 9) {
                try {
                    TableUtils.createTableIfNotExists(tds, FileMapping.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 8) {
                try {
                    // The FileAttachment table is created here, before the fileattachments columns
                    // are added to four other tables below.
                    TableUtils.createTableIfNotExists(tds, FileAttachment.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    getInspectionPointDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN fileattachments;");
                } catch (Exception ex) {
                }
                try {
                    getContactDao().executeRaw("ALTER TABLE `contacts` ADD COLUMN fileattachments;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionListDao().executeRaw("ALTER TABLE `inspectionlists` ADD COLUMN fileattachments;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionItemDao().executeRaw("ALTER TABLE `inspectionitems` ADD COLUMN fileattachments;");
                } catch (Exception ex) {
                }
            }

            // This block runs before the db_version stamp below, which updates the timelogs table.
            // On an old database that table therefore exists by the time it is stamped.
            if (oldVersion < 4) {
                try {
                    TableUtils.createTableIfNotExists(tds, TimeLog.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // For any target of 2 or higher, db_version is set to newVersion in every row of all
            // thirteen tables. These statements go straight to the SQLiteDatabase with no try of
            // their own. A table or column that does not exist makes execSQL throw, and the outer
            // catch turns that into a RuntimeException.
            if (newVersion >= 2) {
                // Stamp every table with the new schema version
                LinkedHashMap<Dao, String> daoMap = new LinkedHashMap<>();

                // LinkedHashMap keeps insertion order, so the tables are stamped in the order
                // listed. These getters fetch and cache every DAO during the upgrade.
                daoMap.put(getInspectionDao(), "inspections");
                daoMap.put(getInspectionItemDao(), "inspectionitems");
                daoMap.put(getInspectionListDao(), "inspectionlists");
                daoMap.put(getInspectionSectionDao(), "inspectionsections");
                daoMap.put(getInspectionPointDao(), "inspectionpoints");
                daoMap.put(getLabelValueDao(), "labelvalues");
                daoMap.put(getContactDao(), "contacts");
                daoMap.put(getTextTemplateDao(), "texttemplates");
                daoMap.put(getAssessmentDao(), "assessments");
                daoMap.put(getAssessmentListDao(), "assessmentlists");
                daoMap.put(getTimeLogDao(), "timelogs");
                daoMap.put(getFileAttachmentDao(), "fileattachments");
                daoMap.put(getFileMappingDao(), "filemappings");

                for (Dao dao : daoMap.keySet()) {

                    String tableName = daoMap.get(dao);

                    // Example: with newVersion 23, the first statement is UPDATE 'inspections' SET
                    // 'db_version' = 23;.
                    db.execSQL("UPDATE '" + tableName + "' SET 'db_version' = " + newVersion + ";");
                }
            }


            // The blocks for below 3, 4, 5 and 7 run after the stamp. None of them touches
            // db_version, so the stamped value is the same either way.
            if (oldVersion < 3) {
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN inspection_date_end DATE;");
                } catch (Exception ex) {
                }
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN extended_properties;");
                } catch (Exception ex) {
                }

                try {
                    getAssessmentDao().executeRaw("ALTER TABLE `inspectionpoints` ADD COLUMN type INTEGER;");
                } catch (Exception ex) {
                }

            }

            // Second block for versions below 4. The first one, above the stamp, creates the
            // TimeLog table.
            if (oldVersion < 4) {
                try {
                    getInspectionDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN timelogs BLOB;");
                } catch (Exception ex) {
                }
                try {
                    getAssessmentDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN duration VARCHAR;");
                } catch (Exception ex) {
                }

            }

            if (oldVersion < 5) {
                try {
                    getAssessmentDao().executeRaw("ALTER TABLE `inspectionitems` ADD COLUMN code VARCHAR;");
                } catch (Exception ex) {
                }
                try {
                    getAssessmentDao().executeRaw("ALTER TABLE `inspectionlists` ADD COLUMN code VARCHAR;");
                } catch (Exception ex) {
                }
                try {
                    getAssessmentDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN code VARCHAR;");
                } catch (Exception ex) {
                }
            }

            if (oldVersion < 7) {
                try {
                    getAssessmentDao().executeRaw("ALTER TABLE `inspections` ADD COLUMN error VARCHAR;");
                } catch (Exception ex) {
                }
            }

            getLogger().logDebug("Finished onUpgrade " + oldVersion + " - " + newVersion);


        } catch (Exception e) {
            // Any exception a step does not catch itself, such as one from fetching a DAO or from
            // the stamp, is logged and rethrown as a RuntimeException, so opening the database
            // fails.
            getLogger().logError("Failed during onUpgrade " + oldVersion + " - " + newVersion + " - " + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Batch create-or-update of inspection lists in one transaction, with the same exception rule
     * as saveFileAttachments. Unlike saveInspectionList, it writes only the list rows, not their
     * label values, attachments or sections.
     */
    public boolean saveInspectionLists(final List<InspectionList> inspectionLists) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("Save InspectionLists: " + inspectionLists.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<InspectionList, UUID> dao = getInspectionListDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (InspectionList list : inspectionLists) {
                                dao.createOrUpdate(list);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Collects the DAOs in a fixed order and fetches any that are not cached yet. If a getter
     * throws, the list stops there and holds only the DAOs before it. commitAll, rollbackAll,
     * setAutoCommitAll, isAllAutoCommit and the cache switches then silently cover only those
     * DAOs.
     */
    public ArrayList<Dao> getDaoList() {
        ArrayList<Dao> daoList = new ArrayList<>();

        try {
            daoList.add(getInspectionDao());
            daoList.add(getInspectionItemDao());
            daoList.add(getInspectionListDao());
            daoList.add(getContactDao());
            daoList.add(getInspectionSectionDao());
            daoList.add(getInspectionPointDao());
            daoList.add(getLabelValueDao());
            daoList.add(getTextTemplateDao());
            daoList.add(getAssessmentDao());
            daoList.add(getAssessmentListDao());
            daoList.add(getTimeLogDao());
            daoList.add(getFileAttachmentDao());
            daoList.add(getFileMappingDao());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return daoList;
    }

    /**
     * Row count of inspection items. It returns 0 on failure.
     */
    public long countInspectionItems() {
        try {
            return getInspectionItemDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Batch create-or-update of inspection rows in one transaction, with the exception rule of
     * saveFileAttachments. No items, contacts or label values are written, unlike in
     * saveInspection.
     */
    public boolean saveInspections(final List<Inspection> inspections) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveInspections: " + inspections.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<Inspection, UUID> dao = getInspectionDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (Inspection list : inspections) {
                                dao.createOrUpdate(list);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Counts lists whose is_template column is true. It returns 0 on failure.
     */
    public long countTemplateLists() {
        try {
            return getInspectionListDao().queryBuilder().where().eq("is_template", true).countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Counts lists that are not templates. It returns 0 on failure.
     */
    public long countNonTemplateLists() {
        try {
            return getInspectionListDao().queryBuilder().where().eq("is_template", false).countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Batch create-or-update of time logs in one transaction, with the exception rule of
     * saveFileAttachments.
     */
    public boolean saveTimeLogs(final List<TimeLog> timeLogs) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveTimeLogs: " + timeLogs.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<TimeLog, UUID> dao = getTimeLogDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (TimeLog timeLog : timeLogs) {
                                dao.createOrUpdate(timeLog);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns template lists whose is_user_template column is false. It returns an empty list on
     * failure.
     */
    public List<InspectionList> getUserTemplateLists() {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            Where<InspectionList, UUID> where = query.where();

            where.eq("is_template", true)
                    .and()
                    .eq("is_user_template", false);

            List<InspectionList> result = query.query();

            if (result == null) {
                return new ArrayList<>();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Runs the same query as countTemplateLists.
     */
    public long countTemplates() {
        try {
            return getInspectionListDao().queryBuilder().where().eq("is_template", true).countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Counts rows with the given id instead of loading the row. It gives false both when no row
     * exists and when the count fails.
     */
    public boolean hasInspection(UUID UUID) {
        try {
            long count = getInspectionDao().queryBuilder().where().eq("id", UUID).countOf();

            return count > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when a row with this id exists and is marked as a template. An unknown id, a
     * non-template and an error all give false.
     */
    public boolean isTemplateList(UUID UUID) {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            Where<InspectionList, UUID> where = query.where();

            where.eq("id", UUID)
                    .and()
                    .eq("is_template", true);

            List<InspectionList> result = query.query();

            if (result == null) {
                result = new ArrayList<>();
            }

            return result.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the shared helper and counts one more user. A null context returns null without
     * touching the counter, so such a call must not be paired with close. The first call after
     * creation or after the last close takes the helper from the application object's
     * getLayoutSettings(context). synchronized keeps two threads from both finding instance null.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = CheckListApp.getInstanceOrFail().getLayoutSettings(context);
        }

        usageCounter.incrementAndGet();

        return instance;
    }

    /**
     * queryForId returns null when no row has the id. An error also gives null.
     */
    public Contact getContactById(UUID id) {
        try {
            return getContactDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null id returns null before any query is made.
     */
    public FileAttachment getFileAttachmentById(UUID id) {
        if (id == null) {
            return null;
        }

        try {
            return getFileAttachmentDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Batch create-or-update of assessment lists in one transaction, with the exception rule of
     * saveFileAttachments.
     */
    public boolean saveAssessmentLists(final List<AssessmentList> assessmentlists) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveAssessmentLists: " + assessmentlists.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<AssessmentList, UUID> dao = getAssessmentListDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (AssessmentList assessmentList : assessmentlists) {
                                dao.createOrUpdate(assessmentList);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reloads a point, together with its section when subItems is true, or a section by itself.
     * Any other kind is only logged as not handled.
     */
    public void refreshOrdableItem(OrderableItem orderableItem, boolean subItems) {
        try {
            if ((orderableItem instanceof InspectionPoint)) {
                refreshInspectionPoint((InspectionPoint) orderableItem, subItems);
            } else if (orderableItem instanceof InspectionSection) {
                refreshInspectionSection((InspectionSection) orderableItem);
            } else {
                getLogger().logMissingImplementation("Refresh IOrdableItem", orderableItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored. The DAO is chosen by getDao2 from the object's type, and refresh overwrites
     * the object's fields with its stored row.
     */
    public void refreshInspection(Inspection inspection) {
        if (inspection == null) {
            return;
        }

        try {
            Dao dao = getDao2(inspection);

            //noinspection ConstantConditions
            dao.refresh(inspection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save one Inspection
     */
    public boolean saveInspection(Inspection inspection) throws Exception {
        // The auto-commit state decides at the end whether a failure is rethrown (manual
        // transaction open) or printed and turned into false.
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("Save Inspection " + inspection);
        }
        try {
            // Items, label values and both contact ids are taken from the object before the write
            // and refresh below, because refresh reloads the inspection's fields from its row.
            ArrayList<InspectionItem> inspectioitems = new ArrayList<>();
            inspectioitems.addAll(inspection.GetFromXmlCreatedInspectionItems());

            ArrayList<LabelValue> labelvalues = new ArrayList<>();
            labelvalues.addAll(inspection.GetFromXmlCreatedLabelValues());

            UUID contractorId = null;
            UUID customerId = null;

            if (inspection.GetCustomer() != null) {
                customerId = inspection.GetCustomer().GetId();
            }
            if (inspection.GetContractor() != null) {
                contractorId = inspection.GetContractor().GetId();
            }

            Dao<Inspection, UUID> dao = getInspectionDao();

            // createOrUpdate inserts when no row has the inspection's id and updates otherwise.
            // The returned status tells which of the two happened, and the block below depends on
            // it.
            Dao.CreateOrUpdateStatus updateStatus = dao.createOrUpdate(inspection);

            dao.refresh(inspection);

            // Label values are written on every save, whether the row is new or not.
            for (LabelValue labelValue : labelvalues) {
                saveLabelValue(labelValue);
            }

            // Contacts and items are written only when the inspection row was just created. An
            // update of an existing inspection leaves them as they are.
            if (updateStatus.isCreated()) {

                // This branch needs both ids. If only one contact was set before the save, the
                // else branch runs instead.
                if (inspection.GetCustomer() == null && inspection.GetContractor() == null && customerId != null && contractorId != null) {
                    // Contacts are no longer attached after the refresh: load them by id and link them again
                    Contact customer = getContactById(customerId);
                    if (customer != null) {
                        customer.SetInspection(inspection);

                        saveContact(customer);
                    }

                    Contact contractor = getContactById(contractorId);
                    if (contractor != null) {
                        contractor.SetInspection(inspection);

                        saveContact(contractor);
                    }

                } else {

                    // The contacts are read after InitializeDefaultContent, so they reflect
                    // whatever it leaves on the inspection.
                    inspection.InitializeDefaultContent(BaseActivity.getInstance());

                    Contact customer = inspection.GetCustomer();
                    Contact contractor = inspection.GetContractor();

                    if (customer != null) {
                        customer.SetInspection(inspection);

                        saveContact(customer);
                    }
                    if (contractor != null) {
                        contractor.SetInspection(inspection);

                        saveContact(contractor);
                    }

                }

                // When an item is new, its save refreshes this inspection, adds the item and calls
                // saveInspection again. That nested call finds the row already present, so it
                // updates, skips this block, and the recursion ends.
                for (InspectionItem inspectioItem : inspectioitems) {
                    saveInspectionItem(inspectioItem);
                }
            }

            return updateStatus.isCreated() || updateStatus.isUpdated();
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections, for point rows only. No
     * photo files are removed.
     */
    public void deleteInspectionPoints(final List<InspectionPoint> pruefpunkte) throws Exception {
        final Dao<InspectionPoint, UUID> dao = getInspectionPointDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {

                        for (ArrayList<InspectionPoint> innerListe : ListPartitioner.partitionInspectionPoints(pruefpunkte, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Batch create-or-update of assessments in one transaction, with the exception rule of
     * saveFileAttachments.
     */
    public boolean saveAssessments(final List<Assessment> assessments) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveAssessments: " + assessments.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<Assessment, UUID> dao = getAssessmentDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (Assessment assessment : assessments) {
                                dao.createOrUpdate(assessment);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Batch create-or-update of item rows in one transaction. Unlike saveInspectionItem, it does
     * not add the items to their inspection or write their lists.
     */
    public boolean saveInspectionItems(final List<InspectionItem> inspectionitems) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveInspectionItems: " + inspectionitems.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<InspectionItem, UUID> dao = getInspectionItemDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (InspectionItem inspectioItem : inspectionitems) {
                                dao.createOrUpdate(inspectioItem);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Batch create-or-update of section rows in one transaction. Their points are not written.
     */
    public boolean saveInspectionSections(final List<InspectionSection> inspectionsections) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("Save InspectionSections: " + inspectionsections.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<InspectionSection, UUID> dao = getInspectionSectionDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (InspectionSection inspectionsection : inspectionsections) {
                                dao.createOrUpdate(inspectionsection);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Batch create-or-update of label values in one transaction. A failure is printed before it is
     * rethrown under a manual transaction.
     */
    public boolean saveLabelValues(final List<LabelValue> labelValues) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveLabelValues: " + labelValues.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<LabelValue, UUID> dao = getLabelValueDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (LabelValue labelValue : labelValues) {
                                dao.createOrUpdate(labelValue);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                exception.printStackTrace();
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Batch create-or-update of text templates in one transaction, with no refresh afterwards,
     * unlike saveTextTemplate.
     */
    public boolean saveTextTemplates(final List<TextTemplate> textTemplates) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveTextTemplate: " + textTemplates.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<TextTemplate, UUID> dao = getTextTemplateDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {

                            for (TextTemplate textTemplate : textTemplates) {
                                dao.createOrUpdate(textTemplate);
                            }

                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Loads only id and inspection_id of the time log whose own id equals the argument. If nothing
     * matches, get(0) throws, and the catch turns that into null.
     */
    public TimeLog getTimeLogSummary(UUID inspectionitemId) {
        try {
            QueryBuilder<TimeLog, UUID> query = getTimeLogDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspection_id");

            query = query.selectColumns(columns);

            Where<TimeLog, UUID> where = query.where();

            where.eq("id", inspectionitemId);

            List<TimeLog> list = query.query();

            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns all template lists, user templates included, copied into a new ArrayList.
     */
    public List<InspectionList> getTemplateLists() {
        ArrayList<InspectionList> result = new ArrayList<>();

        List<InspectionList> list = getTemplateListsFiltered(false);    //false: not user templates only

        result.addAll(list);

        return result;
    }

    /**
     * Loads every matching row to answer whether a template with this id exists. An error gives
     * false.
     */
    public boolean hasTextTemplate(UUID UUID) {
        try {
            QueryBuilder<TextTemplate, UUID> query = getTextTemplateDao().queryBuilder();

            Where<TextTemplate, UUID> where = query.where();

            where.eq("id", UUID);

            List<TextTemplate> result = query.query();

            if (result == null) {
                result = new ArrayList<>();
            }

            return result.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the assessment list with this id, or null when there is none or the lookup fails.
     */
    public AssessmentList getAssessmentList(UUID UUID) {
        try {
            return getAssessmentListDao().queryForId(UUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * true restricts the result to lists that are both templates and user templates. false returns
     * every template. A null query result becomes an empty list.
     */
    public List<InspectionList> getTemplateListsFiltered(boolean onlyUserTemplates) {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            Where<InspectionList, UUID> where = query.where();

            if (onlyUserTemplates) {
                where.eq("is_template", true).and().eq("is_user_template", true);
            } else {
                where.eq("is_template", true);
            }

            List<InspectionList> result = query.query();

            if (result == null) {
                result = new ArrayList<>();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Batch deletion of inspection rows only. Unlike deleteInspection, it removes no files,
     * contacts, time logs or items.
     */
    public void deleteInspections(final List<Inspection> inspectionen) throws Exception {

        final Dao<Inspection, UUID> dao = getInspectionDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {

                        for (ArrayList<Inspection> innerListe : ListPartitioner.partitionInspections(inspectionen, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections, for time logs.
     */
    public void deleteTimeLogs(final List<TimeLog> timeLogs) throws Exception {
        final Dao<TimeLog, UUID> dao = getTimeLogDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {

                        for (ArrayList<TimeLog> innerListe : ListPartitioner.partitionTimeLogs(timeLogs, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Same cache switch as setInspectionListObjectCache, for the inspection item DAO.
     */
    public void setInspectionItemObjectCache(final boolean enabled) {
        try {
            Dao<InspectionItem, UUID> dao = getInspectionItemDao();

            dao.setObjectCache(enabled);

            if (!enabled) {
                objectCacheEnabled = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lists created from the template parentId, which are rows whose id_template
     * equals it and that are not templates themselves. Only five columns are loaded. The cache is
     * off during the query for the same reason as in getInspectionsLightweight.
     */
    public List<InspectionList> getChildLists(UUID parentId) {
        try {
            Dao<InspectionList, UUID> dao = getInspectionListDao();

            dao.setObjectCache(false);

            QueryBuilder<InspectionList, UUID> query = dao.queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("title");
            columns.add("package");
            columns.add("id_template");
            columns.add("is_template");

            query = query.selectColumns(columns);

            Where<InspectionList, UUID> where = query.where();

            where.eq("id_template", parentId).and().eq("is_template", false);

            List<InspectionList> list = query.query();

            dao.setObjectCache(true);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Loads only id and inspectionitem of the list and returns GetParentId of that partial object.
     * A missing row makes get(0) throw, and that, like any error, gives null.
     */
    public UUID getInspectionListParentId(UUID id) {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspectionitem");

            query = query.selectColumns(columns);

            Where<InspectionList, UUID> where = query.where();

            where.eq("id", id);

            return query.query().get(0).GetParentId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads only id and inspection_id of one contact. It returns null when no row matches or the
     * query fails.
     */
    public Contact getContactSummary(UUID UUID) {
        try {
            QueryBuilder<Contact, UUID> query = getContactDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspection_id");

            query = query.selectColumns(columns);

            Where<Contact, UUID> where = query.where();

            where.eq("id", UUID);

            return query.query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null id returns null without a query. Otherwise this is a full-row lookup that gives null
     * when the row is absent.
     */
    public Inspection getInspectionById(UUID id) {
        if (id == null) {
            return null;
        }

        try {
            return getInspectionDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null-free full load as getInspectionLists, here for contacts.
     */
    public List<Contact> getContacts() {
        try {
            List<Contact> list = getContactDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same null-free full load as getInspectionLists, here for every inspection item of every
     * inspection.
     */
    public List<InspectionItem> getInspectionItems() {
        try {
            List<InspectionItem> list = getInspectionItemDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Returns the full label value row by id, or null.
     */
    public LabelValue getLabelValueById(UUID id) {
        try {
            return getLabelValueDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public TextTemplate getTextTemplateById(UUID id) {
        try {
            return getTextTemplateDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Template lists with no language: is_template is true, and language is NULL or the empty
     * string. A template with language '' matches. A non-template without a language does not.
     */
    public List<InspectionList> getEmptyTemplateLists() {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            Where<InspectionList, UUID> where = query.where();

            where.and(where.eq("is_template", true),
                    where.or(where.isNull("language"),
                            where.eq("language", "")));

            List<InspectionList> result = query.query();
            if (result == null) {
                result = new ArrayList<>();
            }

            getLogger().logDebug("EmptyTempates: " + result.size());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Loads only id and inspection_id of one item. It returns null when no row matches or on
     * error.
     */
    public InspectionItem getInspectionItemSummary(UUID UUID) {
        try {
            QueryBuilder<InspectionItem, UUID> query = getInspectionItemDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspection_id");

            query = query.selectColumns(columns);

            Where<InspectionItem, UUID> where = query.where();

            where.eq("id", UUID);

            return query.query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Refreshes an object that carries attachments through the refresh method for its type. Items
     * and lists are refreshed without their parents, while a contact's refresh also reloads its
     * inspection. It returns false only for an unsupported type. The refresh methods catch their
     * own errors, so true does not mean the reload worked.
     */
    public boolean refreshAttachable(IFileAttachmentable fileAttachmentable) throws Exception {

        try {
            if (fileAttachmentable instanceof Inspection) {
                refreshInspection((Inspection) fileAttachmentable);
            } else if (fileAttachmentable instanceof InspectionItem) {
                getLogger().logDebug("RefreshInspectionItem from RefreshPHotoable");
                refreshInspectionItem((InspectionItem) fileAttachmentable, false);
            } else if (fileAttachmentable instanceof InspectionList) {
                refreshInspectionList((InspectionList) fileAttachmentable, false);
            } else if (fileAttachmentable instanceof InspectionPoint) {
                refreshInspectionPoint((InspectionPoint) fileAttachmentable, false);
            } else if (fileAttachmentable instanceof Contact) {
                refreshContact((Contact) fileAttachmentable);
            } else {
                getLogger().logMissingImplementation("RefreshPhotoable", fileAttachmentable);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Writes a single time log with no transaction, cascade or refresh. It returns true when a row
     * was inserted or changed.
     */
    public boolean saveTimeLog(TimeLog timeLog) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao<TimeLog, UUID> dao = getTimeLogDao();

            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(timeLog);
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads id and inspection_id of one item and returns GetParentId of that partial object. It
     * returns null when the row is absent or the query fails.
     */
    public UUID getInspectionItemParentId(UUID UUID) {
        try {
            QueryBuilder<InspectionItem, UUID> query = getInspectionItemDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspection_id");

            query = query.selectColumns(columns);

            Where<InspectionItem, UUID> where = query.where();

            where.eq("id", UUID);

            return query.query().get(0).GetParentId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the full item row by id, or null.
     */
    public InspectionItem getInspectionItemById(UUID id) {
        try {
            return getInspectionItemDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads five columns of one item: id, inspection_id, title, code and icon_res_name. It returns
     * null when the row is absent.
     */
    public InspectionItem getInspectionItemDetails(UUID id) {
        try {
            QueryBuilder<InspectionItem, UUID> query = getInspectionItemDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspection_id");
            columns.add("title");
            columns.add("code");
            columns.add("icon_res_name");

            query = query.selectColumns(columns);

            Where<InspectionItem, UUID> where = query.where();

            where.eq("id", id);

            return query.query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the full point row by id, or null.
     */
    public InspectionPoint getInspectionPointById(UUID id) {
        try {
            return getInspectionPointDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads only id and inspectionlist_id of one section. It returns null when the row is absent
     * or on error.
     */
    public InspectionSection getInspectionSectionSummary(UUID UUID) {
        try {
            QueryBuilder<InspectionSection, UUID> query = getInspectionSectionDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspectionlist_id");

            query = query.selectColumns(columns);

            Where<InspectionSection, UUID> where = query.where();

            where.eq("id", UUID);

            return query.query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every list with is_template false, with all columns. An error gives an empty list.
     */
    public List<InspectionList> getNonTemplateLists() {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            Where<InspectionList, UUID> where = query.where();

            where.eq("is_template", false);

            List<InspectionList> result = query.query();

            if (result == null) {
                result = new ArrayList<>();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Returns the full section row by id, or null.
     */
    public InspectionSection getInspectionSectionById(UUID id) {
        try {
            return getInspectionSectionDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the full list row by id, or null.
     */
    public InspectionList getInspectionListById(UUID id) {
        try {
            return getInspectionListDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads only id and inspectionsection_id of one point. It returns null when the row is absent
     * or on error.
     */
    public InspectionPoint getInspectionPointSummary(UUID UUID) {
        try {
            QueryBuilder<InspectionPoint, UUID> query = getInspectionPointDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspectionsection_id");

            query = query.selectColumns(columns);

            Where<InspectionPoint, UUID> where = query.where();

            where.eq("id", UUID);

            return query.query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes one label value with no cascade or refresh. The auto-commit state decides whether a
     * failure is rethrown or printed.
     */
    public boolean saveLabelValue(LabelValue labelValue) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao<LabelValue, UUID> dao = getLabelValueDao();

            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(labelValue);

            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections, for text templates.
     */
    public void deleteTextTemplates(final List<TextTemplate> textTemplates) throws Exception {
        final Dao<TextTemplate, UUID> dao = getTextTemplateDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for (ArrayList<TextTemplate> innerListe : ListPartitioner.partitionTextTemplates(textTemplates, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Batch create-or-update of point rows in one transaction. Unlike saveInspectionPoint, it
     * writes the points as they are, with no default assessment list and no refresh.
     */
    public boolean saveInspectionPoints(final List<InspectionPoint> inspectionpoints) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("Save InspectionPoint: " + inspectionpoints.size());
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            final Dao<InspectionPoint, UUID> dao = getInspectionPointDao();

            TransactionManager.callInTransaction(dao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (InspectionPoint inspectionpoint : inspectionpoints) {
                                dao.createOrUpdate(inspectionpoint);
                            }
                            return null;
                        }
                    });
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Same null-free full load as getInspectionLists, here for assessment lists.
     */
    public List<AssessmentList> getAssessmentLists() {
        try {
            List<AssessmentList> list = getAssessmentListDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * A null id returns null before the query. Otherwise it returns the full row, or null.
     */
    public FileMapping getFileMappingById(UUID id) {
        if (id == null) {
            return null;
        }

        try {
            return getFileMappingDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null-free full load as getInspectionLists, here for assessments.
     */
    public List<Assessment> getAssessments() {
        try {
            List<Assessment> list = getAssessmentDao().queryForAll();

            if (list == null) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Counts items whose inspection_id matches the given inspection. It gives false when there are
     * none and when the count fails.
     */
    public boolean hasInspectionItems(Inspection inspection) {
        try {
            long count = getInspectionItemDao().queryBuilder().where().eq("inspection_id", inspection).countOf();

            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Batch deletion of item rows only. deleteInspectionItemWithProgress is the variant that also
     * removes files, label values and lists.
     */
    public void deleteInspectionItems(final List<InspectionItem> inspectionitems) throws Exception {

        final Dao<InspectionItem, UUID> dao = getInspectionItemDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for (ArrayList<InspectionItem> innerListe : ListPartitioner.partitionInspectionItems(inspectionitems, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * A list is refreshed with refreshParents passed on, so true also reloads its parent item and
     * that item's inspection. A section is refreshed by itself. Other groups are only logged.
     */
    public void refreshOrdable(ItemGroup group, boolean refreshParents) {
        try {
            if (group instanceof InspectionList) {
                refreshInspectionList((InspectionList) group, refreshParents);
            } else if (group instanceof InspectionSection) {
                refreshInspectionSection((InspectionSection) group);
            } else {
                getLogger().logMissingImplementation("Refresh IOrdable", group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only id and inspectionitem of one list. It returns null when the row is absent.
     */
    public InspectionList getInspectionListWithItem(UUID id) {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("inspectionitem");

            query = query.selectColumns(columns);

            Where<InspectionList, UUID> where = query.where();

            where.eq("id", id);

            return query.query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The group value is wrapped in a SelectArg. It is therefore sent as a bound parameter, and
     * quotes inside it do not change the SQL. An error gives false.
     */
    public boolean hasTextTemplateInGroup(String group) {
        try {
            long count = getTextTemplateDao().queryBuilder().where().eq("group", new SelectArg(group)).countOf();

            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies an optional ascending sort on the named column, selects eleven columns, and filters
     * by the parent item id. A blank or null sort name leaves the order to the database. The name
     * is not checked, so it must be a real column.
     */
    public List<InspectionList> getInspectionListsByItem(UUID pruefobjektId, String columnNameToSortAfter) {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();
            if (!StringUtils.isBlank(columnNameToSortAfter)) {
                query = query.orderBy(columnNameToSortAfter, true);
            }

            query = query.distinct();

            query = query.selectColumns(
                    "id",
                    "title",
                    "package",
                    "code",
                    "inspectionitem",
                    "hide_code_title",
                    "icon_res_name",
                    "staticfields",
                    "extrafields",
                    "creationdate",
                    "id_template");

            query.where().eq("inspectionitem", pruefobjektId);

            return query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Writes the template, then refreshes it so the object matches its stored row. The refresh
     * errors are caught inside refreshTextTemplate.
     */
    public boolean saveTextTemplate(TextTemplate textTemplate) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao<TextTemplate, UUID> dao = getTextTemplateDao();

            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(textTemplate);

            refreshTextTemplate(textTemplate);

            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Saves the whole object by dispatching on its type to the matching save method. allowSplit is
     * passed only to the list, section and point savers. An unsupported type is logged and gives
     * false.
     */
    public boolean updateColumnOrFail(ISettable settable, boolean allowSplit) throws Exception {

        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("Save " + settable);
        }

        // The inner savers apply the same auto-commit rule themselves. An exception one of them
        // rethrows passes through this catch the same way.
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            if (settable instanceof Inspection) {
                return saveInspection((Inspection) settable);
            } else if (settable instanceof InspectionItem) {
                return saveInspectionItem((InspectionItem) settable);
            } else if (settable instanceof InspectionList) {
                return saveInspectionList((InspectionList) settable, allowSplit);
            } else if (settable instanceof LabelValue) {
                return saveLabelValue((LabelValue) settable);
            } else if (settable instanceof Contact) {
                return saveContact((Contact) settable);
            } else if (settable instanceof InspectionSection) {
                return saveInspectionSection((InspectionSection) settable, allowSplit);
            } else if (settable instanceof InspectionPoint) {
                return saveInspectionPoint((InspectionPoint) settable, allowSplit);
            } else if (settable instanceof TextTemplate) {
                return saveTextTemplate((TextTemplate) settable);
            } else {
                getLogger().logMissingImplementation("Save ISettable", settable);
            }
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns lists with the given code, with twelve columns and no ordering. Unlike
     * getInspectionListsByItem, it also reads most_dangerous_assessment.
     */
    public List<InspectionList> getInspectionListsByCode(String code) {
        try {
            QueryBuilder<InspectionList, UUID> query = getInspectionListDao().queryBuilder();

            query = query.distinct();

            query = query.selectColumns(
                    "id",
                    "title",
                    "package",
                    "code",
                    "inspectionitem",
                    "hide_code_title",
                    "icon_res_name",
                    "staticfields",
                    "extrafields",
                    "creationdate",
                    "id_template",
                    "most_dangerous_assessment");

            query.where().eq("code", code);

            return query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections. Each attachment in a part
     * is logged before that part is deleted. Only database rows are removed here, not the files.
     */
    public void deleteFileAttachments(final List<FileAttachment> attachments) throws Exception {

        final Dao<FileAttachment, UUID> dao = getFileAttachmentDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {

                        for (ArrayList<FileAttachment> innerListe : ListPartitioner.partitionFileAttachments(attachments, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                for (FileAttachment attachment : innerListe) {
                                    getLogger().logDebug("Try delete "+ attachment);
                                }
                                dao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections, for list rows only.
     */
    public void deleteInspectionLists(final List<InspectionList> inspectionlists) throws Exception {
        final Dao<InspectionList, UUID> dao = getInspectionListDao();

        TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for (ArrayList<InspectionList> innerListe : ListPartitioner.partitionInspectionLists(inspectionlists, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                dao.delete(innerListe);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Saves one item and, depending on whether it is new, links it into its inspection. Its label
     * values, attachments and lists are saved on every call.
     */
    public boolean saveInspectionItem(InspectionItem inspectionItem) throws Exception {
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("SaveInspectionItem: " + inspectionItem);
        }
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            // Lists, label values and attachments are copied before createOrUpdate and refresh, as
            // in saveInspection. They therefore come from the object as the caller built it, not
            // from the refreshed one.
            ArrayList<InspectionList> lists = new ArrayList<>();
            lists.addAll(inspectionItem.GetInspectionLists());

            ArrayList<LabelValue> labelvalues = new ArrayList<>();
            labelvalues.addAll(inspectionItem.GetFromXmlCreatedLabelValues());

            ArrayList<FileAttachment> fileAttachments = new ArrayList<>();
            fileAttachments.addAll(inspectionItem.GetFromXmlCreatedFileAttachments());

            Dao<InspectionItem, UUID> dao = getInspectionItemDao();

            Dao.CreateOrUpdateStatus updateStatus = dao.createOrUpdate(inspectionItem);

            dao.refresh(inspectionItem);

            for (LabelValue labelValue : labelvalues) {
                saveLabelValue(labelValue);
            }

            for (FileAttachment fileAttachment : fileAttachments) {
                saveFileAttachment(fileAttachment);
            }

            // A new item is added to its parent inspection: the parent is refreshed, the item
            // appended, and the parent saved. The parent row already exists, so that save updates
            // it and does not write its items again.
            if (updateStatus.isCreated()) {
                Inspection parent = inspectionItem.GetInspection();
                refreshInspection(parent);

                parent.AddInspectionItem(inspectionItem);

                saveInspection(parent);
            }

            // Second refresh, after the parent save, so the item reflects its stored row again
            // before its lists are linked to it.
            dao.refresh(inspectionItem);

            // Lists are written on every save of the item, not only when it is new. allowSplit
            // false keeps each list from refreshing its parents.
            for (InspectionList inspectionList : lists) {
                inspectionList.SetParent(inspectionItem);

                saveInspectionList(inspectionList, false);
            }

            return ((updateStatus.isCreated() || updateStatus.isUpdated()));
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * A null id returns null before any query. Otherwise it returns the full assessment row, or
     * null.
     */
    public Assessment getAssessmentById(UUID id) {
        if (id == null) {
            return null;
        }

        try {
            return getAssessmentDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only holders that are also ISettable can be saved. They go through updateColumnOrFail with
     * allowSplit false. Other holders are logged and give false.
     */
    public boolean saveLabelValueHolder(ILabelValueHolder labelValueHolder) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
        try {
            if (labelValueHolder instanceof ISettable) {
                return updateColumnOrFail((ISettable) labelValueHolder, false);
            } else {
                getLogger().logMissingImplementation("Save ILabelValueHolder", labelValueHolder);
            }
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reloads the contact and then its inspection. refreshInspection ignores a null inspection, so
     * a contact without one is still refreshed.
     */
    public void refreshContact(Contact contact) {
        try {
            getContactDao().refresh(contact);
            if (CheckListApp.getInstanceOrFail().isUpdated()) {
                getLogger().logDebug("Refreshed " + contact);
            }

            refreshInspection(contact.GetInspection());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * subItems true also reloads the parent inspection. false reloads only the item row.
     */
    public void refreshInspectionItem(InspectionItem inspectionItem, boolean subItems) {
        try {
            getInspectionItemDao().refresh(inspectionItem);
            if (CheckListApp.getInstanceOrFail().isUpdated()) {
                getLogger().logDebug("Refreshed " + inspectionItem);
            }

            if (subItems) {
                refreshInspection(inspectionItem.GetInspection());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an object to the cached DAO for its class. Thirteen types are known. An unknown type is
     * logged and yields null, and so does a getter failure. updateColumn and refreshInspection
     * then fail when they call the null DAO.
     */
    public Dao getDao2(ISettable iSettable) {

        try {
            if (iSettable instanceof Inspection) {
                return getInspectionDao();
            } else if (iSettable instanceof InspectionItem) {
                return getInspectionItemDao();
            } else if (iSettable instanceof InspectionList) {
                return getInspectionListDao();
            } else if (iSettable instanceof Contact) {
                return getContactDao();
            } else if (iSettable instanceof InspectionSection) {
                return getInspectionSectionDao();
            } else if (iSettable instanceof InspectionPoint) {
                return getInspectionPointDao();
            } else if (iSettable instanceof LabelValue) {
                return getLabelValueDao();
            } else if (iSettable instanceof TextTemplate) {
                return getTextTemplateDao();
            } else if (iSettable instanceof FileAttachment) {
                return getFileAttachmentDao();
            } else if (iSettable instanceof FileMapping) {
                return getFileMappingDao();
            } else if (iSettable instanceof TimeLog) {
                return getTimeLogDao();
            } else if (iSettable instanceof Assessment) {
                return getAssessmentDao();
            } else if (iSettable instanceof AssessmentList) {
                return getAssessmentListDao();
            } else {
                getLogger().logMissingImplementation("GetDao", iSettable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the contact and refreshes it, then saves its XML-created label values and attachments
     * on every call. Finally it refreshes the owning inspection, so that object reflects the
     * stored contact.
     */
    public boolean saveContact(Contact contact) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            ArrayList<LabelValue> labelvalues = new ArrayList<>();
            labelvalues.addAll(contact.GetFromXmlCreatedLabelValues());

            ArrayList<FileAttachment> fileAttachments = new ArrayList<>();
            fileAttachments.addAll(contact.GetFromXmlCreatedFileAttachments());

            Dao<Contact, UUID> dao = getContactDao();

            Dao.CreateOrUpdateStatus updateStatus = dao.createOrUpdate(contact);

            dao.refresh(contact);

            for (LabelValue labelValue : labelvalues) {
                saveLabelValue(labelValue);
            }

            for (FileAttachment fileAttachment : fileAttachments) {
                saveFileAttachment(fileAttachment);
            }

            if (CheckListApp.getInstanceOrFail().isUpdated()) {
                getLogger().logDebug("Saved Contact " + contact);
            }

            refreshInspection(contact.GetInspection());

            return ((updateStatus.isCreated() || updateStatus.isUpdated()));
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns true only when exactly one row was removed. A null id is logged. A null id, an
     * absent row and an error all give false.
     */
    public boolean deleteLabelValue(UUID id) {
        if (id == null) {
            getLogger().logWarn("DeleteLabelValue - Object is NULL!");
            return false;
        }

        try {
            return getLabelValueDao().deleteById(id) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Saves one list. Its label values, attachments and sections are written only when the list
     * row is new.
     */
    public boolean saveInspectionList(final InspectionList inspectionList, boolean allowSplit) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            getLogger().logDebug("Save InspectionList " + inspectionList);
        }

        try {
            ArrayList<LabelValue> labelvalues = new ArrayList<>();
            labelvalues.addAll(inspectionList.GetFromXmlCreatedLabelValues());

            ArrayList<FileAttachment> fileAttachments = new ArrayList<>();
            fileAttachments.addAll(inspectionList.GetFromXmlCreatedFileAttachments());

            ArrayList<InspectionSection> sections = new ArrayList<>();
            sections.addAll(inspectionList.GetInspectionSections());

            Dao<InspectionList, UUID> dao = getInspectionListDao();

            Dao.CreateOrUpdateStatus updateStatus = dao.createOrUpdate(inspectionList);

            dao.refresh(inspectionList);

            // Label values and attachments are written only for a newly created list. An update of
            // an existing list leaves them untouched.
            if (updateStatus.isCreated()) {
                for (LabelValue labelValue : labelvalues) {
                    saveLabelValue(labelValue);
                }

                for (FileAttachment fileAttachment : fileAttachments) {
                    saveFileAttachment(fileAttachment);
                }

            }
            // With allowSplit, the list is reloaded together with its parent item and that item's
            // inspection.
            if (allowSplit) {
                refreshInspectionList(inspectionList, allowSplit);
            }

            // For a new list, the sections are attached to it and saved with allowSplit true. Each
            // new section then saves its points with allowSplit true, and those points are
            // refreshed with their section.
            if (updateStatus.isCreated()) {
                refreshInspectionList(inspectionList, false);

                for (InspectionSection section : sections) {
                    section.SetParent(inspectionList);
                    saveInspectionSection(section, true);
                }
            }

            return ((updateStatus.isCreated() || updateStatus.isUpdated()));
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Update single column, if value is null, update to "NULL" column value in database
     */
    public boolean updateColumn(ISettable iSettable, String columnName) throws Exception {

        // The package column is never updated on its own
        if (StringUtils.areEqualNullSafe(columnName, "package")) {
            return false;
        }

        // The auto-commit state decides whether an exception during the update is rethrown or
        // printed and turned into false.
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            // getDao2 picks the DAO from the object's type. The update touches only the row whose
            // id equals GetId.
            Dao dao = getDao2(iSettable);
            @SuppressWarnings("ConstantConditions") UpdateBuilder compiledStatement = dao.updateBuilder();
            compiledStatement.where().eq("id", iSettable.GetId());
            // The value is wrapped in a SelectArg and bound as a parameter, so a null from Get
            // becomes SQL NULL and a string is stored as given. The column name is not bound and
            // must be a real column of the table.
            compiledStatement.updateColumnValue(columnName, new SelectArg(iSettable.Get(columnName)));

            // update returns the number of changed rows. If no row has the object's id, the count
            // is 0 and the result is false.
            return compiledStatement.update() > 0;
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Like updateColumn, but the row is chosen by whereId while the value still comes from the
     * given object. One object's field can therefore be written into another row. Unlike
     * updateColumn, it does not skip the package column.
     */
    public boolean updateColumnById(ISettable iSettable, String columnName, UUID whereId) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao dao = getDao2(iSettable);
            @SuppressWarnings("ConstantConditions") UpdateBuilder compiledStatement = dao.updateBuilder();
            compiledStatement.where().eq("id", whereId);
            compiledStatement.updateColumnValue(columnName, new SelectArg(iSettable.Get(columnName)));

            return compiledStatement.update() > 0;
        } catch (Exception exception) {
            if (!autocommit) {
                throw exception;
            } else {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns full item rows of one inspection, or of all inspections when the argument is null.
     * The cache is switched off and on as in getInspectionsLightweight, although here all columns
     * are read.
     */
    public List<InspectionItem> getInspectionItemsOf(Inspection inspection) {
        try {
            Dao<InspectionItem, UUID> dao = getInspectionItemDao();

            dao.setObjectCache(false);

            QueryBuilder<InspectionItem, UUID> query = dao.queryBuilder();

            if (inspection != null) {
                Where<InspectionItem, UUID> where = query.where();

                where.eq("inspection_id", inspection.GetId());
            }

            List<InspectionItem> list = query.query();

            dao.setObjectCache(true);

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * The second read by id is used only for the debug message. The caller's object is updated by
     * refresh.
     */
    public void refreshTextTemplate(TextTemplate textTemplate) {
        try {
            getTextTemplateDao().refresh(textTemplate);
            TextTemplate fromDatabase = getTextTemplateDao().queryForId(textTemplate.GetId());
            if (CheckListApp.getInstanceOrFail().isUpdated()) {
                getLogger().logDebug("Refreshed " + fromDatabase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns lists with twelve columns, plus inspectionitem when an item is given. With a null
     * item there is no filter and that column is left out, so every list is returned without its
     * parent reference. The cache is handled as in getChildLists.
     */
    public List<InspectionList> getInspectionListsForItem(InspectionItem inspectionItem) {
        try {
            Dao<InspectionList, UUID> dao = getInspectionListDao();

            dao.setObjectCache(false);

            QueryBuilder<InspectionList, UUID> query = dao.queryBuilder();

            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("title");
            columns.add("package");
            columns.add("code");
            columns.add("id_template");
            columns.add("is_user_template");
            columns.add("is_template");
            columns.add("most_dangerous_assessment");
            columns.add("count_dangerous_assessments");
            columns.add("creationdate");
            columns.add("extrafields");
            columns.add("staticfields");

            if (inspectionItem != null) {
                columns.add("inspectionitem");
            }

            query = query.selectColumns(columns);

            if (inspectionItem != null) {
                query.where().eq("inspectionitem", inspectionItem.GetId());
            }

            List<InspectionList> list = query.query();

            dao.setObjectCache(true);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Writes one attachment row with no refresh. It returns true when a row was inserted or
     * changed.
     */
    public boolean saveFileAttachment(FileAttachment fileAttachment) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao<FileAttachment, UUID> dao = getFileAttachmentDao();

            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(fileAttachment);

            return status.isCreated() || status.isUpdated();

        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Saves one point. If no assessment list id is set, a default one is filled in first.
     */
    public boolean saveInspectionPoint(InspectionPoint inspectionPoint, boolean allowSplit) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao<InspectionPoint, UUID> dao = getInspectionPointDao();

            if (inspectionPoint.GetAssessmentListId() == null) {
                // Fall back to the default assessment list
                inspectionPoint.SetAssessmentListId(UUID.fromString("defb3ab9-b3f1-4f02-8a54-523defd8a000"));
            }

            // createOrUpdate runs after the default is set, so the stored row always has an
            // assessment list id. Only with allowSplit is the point refreshed together with its
            // section.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(inspectionPoint);
            if (allowSplit) {
                refreshInspectionPoint(inspectionPoint, true);
            }

            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns items of one inspection with ten columns. A blank or null sort column leaves the
     * order to the database. deleteInspection calls it with null to look for leftovers.
     */
    public List<InspectionItem> getInspectionItemsSorted(UUID inspectionId, String columnToSort) {
        try {
            QueryBuilder<InspectionItem, UUID> query = getInspectionItemDao().queryBuilder();

            if (!StringUtils.isBlank(columnToSort)) {
                query = query.orderBy(columnToSort, true);
            }
            query = query.distinct();

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("id");
            columns.add("title");
            columns.add("code");
            columns.add("inspection_id");
            columns.add("icon_res_name");

            columns.add("staticfields");
            columns.add("extrafields");

            columns.add("mark_as_complete");
            columns.add("reinspection_necessary");
            columns.add("report_date");

            query = query.selectColumns(columns);

            Where<InspectionItem, UUID> where = query.where();

            where.eq("inspection_id", inspectionId);

            return query.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Same all-or-nothing batched deletion as deleteInspectionSections, for contact rows only.
     * Their label values and photos are left alone, unlike in deleteContact.
     */
    public void deleteContacts(final List<Contact> kontakte) throws Exception {
        final Dao<Contact, UUID> kontaktDao = getContactDao();

        TransactionManager.callInTransaction(kontaktDao.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for (ArrayList<Contact> innerListe : ListPartitioner.partitionContacts(kontakte, 50)) {
                            if (innerListe != null && innerListe.size() > 0) {
                                kontaktDao.delete(innerListe);
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Deletes an inspection with everything under it and returns the files it tried to remove. The
     * order is: its own files, the customer, its time logs, the contractor, each item with its
     * lists, sections and points, and finally the inspection row. startProgess and sumProgress
     * mark the part of the progress bar this call may fill.
     */
    public ArrayList<File> deleteInspection(Inspection inspection, boolean refreshParents, Configurable progress, final String step, int startProgess, int sumProgress) throws Exception {
        if (inspection == null) {
            getLogger().logWarn("DeleteInspection - Object is NULL!");
            return new ArrayList<>();
        }

        UUID id = inspection.GetId();

        ArrayList<File> deletedFiles = new ArrayList();

        //Fotos und Attachments..
        ArrayList<File> files = InspectionFiles.getAllInspectionFiles(inspection);
        // The results of File.delete are not checked. Every path is reported and returned whether
        // or not the file existed.
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }

        // The paths are copied into an array in list order for PhotoHelper's notifyFiles and
        // removeFilesFromDrive.
        String[] deletedFileNames = new String[files.size()];
        int k = 0;
        for (File file : files) {
            deletedFileNames[k] = file.getPath();

            k++;
        }
        PhotoHelper.notifyFiles(BaseActivity.getInstance(), deletedFileNames);
        PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), deletedFileNames);

        deletedFiles.addAll(files);

        // Cancellation is checked between steps. An early return keeps everything already deleted,
        // and the inspection row itself stays in place.
        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        //Alle Kontakte im Inspection löschen
        deletedFiles.addAll(deleteContact(inspection.GetCustomer(), progress));

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }
        // deleteTimeLog logs a null entry and returns false. Otherwise it deletes by id. The
        // result is not used here.
        for (TimeLog timeLog : inspection.GetTimeLogs()) {
            deleteTimeLog(timeLog);
        }

        deletedFiles.addAll(deleteContact(inspection.GetContractor(), progress));

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        // GetCountInspectionItems gives the total shown in labels and used for progress. The loop
        // itself runs over GetInspectionItems.
        int totalItemCount = inspection.GetCountInspectionItems();
        int i = 1;
        for (InspectionItem item : inspection.GetInspectionItems()) {
            if (FileTransactionHelper.isCancelled(progress)) {
                return deletedFiles;
            }

            // Label example: the third of five items shows the resource text followed by " 3/5",
            // with step on the line above when it is given.
            String appendToMessage = BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + i + "/" + totalItemCount;
            if (step != null) {
                appendToMessage = step + "\n" + appendToMessage;
            }

            if (progress != null) {
                progress.setLabel(appendToMessage);
            }

            if (progress != null) {
                getLogger().logDebug("=========== DELETE INSPECTIONITEM: " + startProgess + " - " + i + " - " + sumProgress + " - " + totalItemCount + " - " + (int) ((sumProgress * i) / totalItemCount));
                // Example with startProgess 10, sumProgress 100 and 4 items: item 1 sets the bar
                // to 35 and gets a range starting at 10 with size 25. Item 4 sets it to 110, the
                // end of the range.
                progress.setLimit((int) ((sumProgress * i) / (float) totalItemCount) + startProgess);
            }

            // Each item's range starts where the previous item ended and has size
            // sumProgress/totalItemCount. Example: with start 10, sum 100 and 4 items, item 2 gets
            // start 35 and size 25.
            deletedFiles.addAll(deleteInspectionItemWithProgress(item, refreshParents, progress, appendToMessage, startProgess + (int) ((sumProgress * (i - 1)) / (float) totalItemCount), (int) ((sumProgress) / (float) totalItemCount)));

            if (FileTransactionHelper.isCancelled(progress)) {
                return deletedFiles;
            }

            i++;
        }

        // The row is removed by id only after every item has been deleted and no cancellation
        // occurred.
        getInspectionDao().deleteById(inspection.GetId());

        // Reads back any items still stored under the id, with no ordering. If any remain, the
        // method throws, and by then the inspection row has already been deleted.
        List<InspectionItem> leftovers = getInspectionItemsSorted(id, null);
        getLogger().logDebug("InspectionItems still in db!? Count: " + leftovers.size());
        if (leftovers.size() > 0) {
            throw new Exception("There are still inspection items for the deleted inspection in the database! This should never happen!");
        }

        return deletedFiles;
    }

    /**
     * Removes one item: its sign files, its photos, its label values, each of its lists with their
     * sections and points, its entry in the parent inspection, and finally its row. Files are
     * collected and returned as in deleteInspection.
     */
    public ArrayList<File> deleteInspectionItemWithProgress(InspectionItem item, final boolean refreshParents, Configurable progress, final String step, int startProgess, int sumProgress) throws Exception {
        if (item == null) {
            getLogger().logWarn("DeleteInspectionItem - Object is NULL!");
            return new ArrayList<>();
        }

        ArrayList<File> deletedFiles = new ArrayList();

        //ITEM Sign!
        ArrayList<File> files = InspectionFiles.getItemSignFiles(item);
        // As in deleteInspection, delete results are ignored and every candidate path is reported
        // and returned.
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }

        String[] deletedFileNames = new String[files.size()];
        int k = 0;
        for (File file : files) {
            deletedFileNames[k] = file.getPath();

            k++;
        }
        PhotoHelper.notifyFiles(BaseActivity.getInstance(), deletedFileNames);
        PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), deletedFileNames);

        deletedFiles.addAll(files);

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        //Item FOTOS
        files = PhotoHelper.getPhotoFiles(item);
        // Photo files are handled like the sign files above, and each group is reported to
        // PhotoHelper separately.
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }

        deletedFileNames = new String[files.size()];
        k = 0;
        for (File file : files) {
            deletedFileNames[k] = file.getPath();

            k++;
        }
        PhotoHelper.notifyFiles(BaseActivity.getInstance(), deletedFileNames);
        PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), deletedFileNames);

        deletedFiles.addAll(files);

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        // The parent inspection is saved before the label values and lists are removed. Under a
        // manual transaction, a failing save is rethrown and stops the deletion here.
        saveInspection(item.GetInspection());

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }


        //Eventuelle Labelvalues löschen
        for (UUID id : item.GetStaticAndExtraFields()) {
            // GetStaticAndExtraFields yields label value ids. deleteLabelValue logs a null id and
            // returns false for a missing row, so neither stops the loop.
            deleteLabelValue(id);
        }

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        int i = 0;
        int countPruefliste = item.GetInspectionLists().size();

        for (InspectionList list : item.GetInspectionLists()) {
            // The counter starts at 0, so the label reads 0/n for the first list and (n-1)/n for
            // the last one.
            final String txt = BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + i + "/" + countPruefliste;

            String appendToMessage = txt;
            if (step != null) {
                appendToMessage = step + "\n" + appendToMessage;
            }

            if (progress != null) {
                progress.setLabel(appendToMessage);

                if (FileTransactionHelper.isCancelled(progress)) {
                    return deletedFiles;
                }
            }

            // Range example with start 10, sum 25 and two lists: the first list gets start 10 and
            // size 12, because 12.5 is cut to an int, and the bar then moves to 22. The second
            // gets start 22 and size 12, and the bar ends at 35.
            deletedFiles.addAll(deleteInspectionList(list, refreshParents, progress, startProgess + (int) ((sumProgress * i) / (float) countPruefliste), (int) ((sumProgress) / (float) countPruefliste)));

            i++;

            if (progress != null) {
                progress.setLimit(startProgess + (int) ((sumProgress * i) / (float) countPruefliste));
            }

        }

        Dao<InspectionItem, UUID> dao = getInspectionItemDao();

        // The item is removed from the parent's collection in memory before its row goes. A false
        // result is logged but does not stop the row deletion.
        boolean result = item.GetInspection().DeleteInspectionItem(item);

        if (!result) {
            getLogger().logShouldNeverHappen("Didnt successfully delete pruefobjekt from pruefung!", item);
        }

        dao.deleteById(item.GetId());

        return deletedFiles;
    }


    /**
     * Deletes by id and returns true when at least one row went. A null log is logged and gives
     * false.
     */
    public boolean deleteTimeLog(TimeLog timeLog) throws Exception {

        if (timeLog == null) {
            getLogger().logWarn("DeleteTimeLog - Object is NULL!");
            return false;
        }

        return getTimeLogDao().deleteById(timeLog.GetId()) > 0;
    }

    /**
     * A null attachment is logged and gives false. Otherwise the row is deleted by the
     * attachment's id, and the file itself is not touched.
     */
    public boolean deleteFileAttachment(FileAttachment fileAttachment) throws Exception {
        if (fileAttachment == null) {
            getLogger().logWarn("DeleteFileAttachment - Object is NULL!");
            return false;
        }

        boolean result = deleteFileAttachmentById(fileAttachment.GetId());
        return result;
    }

    /**
     * Returns true when at least one row was deleted. A null id is logged and gives false.
     * Database errors are thrown.
     */
    public boolean deleteFileAttachmentById(UUID id) throws Exception {

        if (id == null) {
            getLogger().logWarn("DeleteFileAttachment - Object is NULL!");
            return false;
        }

        return getFileAttachmentDao().deleteById(id) > 0;
    }

    /**
     * Deletes the contact's extra-field label values, its photo files and its row, and then
     * reports the paths. It returns every photo file found, existing or not. The progress argument
     * is not read here.
     */
    public ArrayList<File> deleteContact(Contact kontakt, Configurable progress) throws Exception {
        if (kontakt == null) {
            getLogger().logWarn("DeleteContact - Object is NULL!");
            return new ArrayList<>();
        }

        for (UUID id : kontakt.GetExtraFields()) {
            deleteLabelValue(id);
        }

        ArrayList<File> files = PhotoHelper.getPhotoFiles(kontakt);
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }

        String[] deletedFileNames = new String[files.size()];
        int k = 0;
        for (File file : files) {
            deletedFileNames[k] = file.getPath();

            k++;
        }


        // The row is deleted before PhotoHelper is told about the files. An exception from
        // deleteById therefore means PhotoHelper never hears about files already removed from
        // disk.
        getContactDao().deleteById(kontakt.GetId());

        PhotoHelper.notifyFiles(BaseActivity.getInstance(), deletedFileNames);

        PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), deletedFileNames);

        return files;
    }

    /**
     * Deletes by the value's id and logs the outcome at warning level. It returns true only when
     * exactly one row was removed. An error gives false.
     */
    public boolean deleteKontaktLabelValue(LabelValue labelValue) {
        if (labelValue == null) {
            getLogger().logWarn("DeleteKontaktLabelValue - Object is NULL!");
            return false;
        }

        try {
            boolean result = getLabelValueDao().deleteById(labelValue.GetId()) == 1;
            getLogger().logWarn("DeleteLabelValue - " + result);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public ArrayList<File> deleteInspectionList(final InspectionList inspectionlist, boolean refreshParents, Configurable progress, int startProgess, int sumProgress) throws Exception {
        // Removes one list with its label values, sections, points and, for non-templates, photo
        // files. Its row is deleted last.
        ArrayList deletedFiles = new ArrayList();
        //Eventuelle Labelvalues löschen

        for (UUID id : inspectionlist.GetStaticAndExtraFields()) {
            deleteLabelValue(id);
        }

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        // Sections share the first half of this list's progress range. The photo step and the end
        // of the method then move the bar to the end of the range.
        int m = inspectionlist.GetInspectionSections().size();

        int i = 0;
        // Example: start 10, sum 12 and three sections give a half of 6, so after each section the
        // bar is at 12, 14 and 16, and at 22 once the photos are done. With no sections the loop
        // does not run, so m is never a zero divisor.
        float percentage = sumProgress / 2.0F;
        for (InspectionSection section : inspectionlist.GetInspectionSections()) {
            deletedFiles.addAll(deleteInspectionSection(section, refreshParents, progress));

            i++;
            if (progress != null && sumProgress > 0) {
                progress.setLimit((int) ((percentage * i) / m) + startProgess);
            }
        }

        // Template lists keep their photo files. Only non-template lists lose them.
        if (!inspectionlist.IsTemplate()) {
            ArrayList<File> files = PhotoHelper.getPhotoFiles(inspectionlist);
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }

            String[] deletedFileNames = new String[files.size()];
            int k = 0;
            for (File file : files) {
                deletedFileNames[k] = file.getPath();

                k++;
            }
            PhotoHelper.notifyFiles(BaseActivity.getInstance(), deletedFileNames);
            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), deletedFileNames);

            deletedFiles.addAll(files);
        }

        if(progress != null && sumProgress > 0) {
            progress.setLimit(startProgess + sumProgress);
        }

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        // The row goes last, after the cancellation check. A cancelled run keeps the list row even
        // when its sections and label values are already gone.
        getInspectionListDao().deleteById(inspectionlist.GetId());

        return deletedFiles;
    }

    /**
     * subObjects true also refreshes the parent item, and through it that item's inspection.
     * Errors are printed and ignored.
     */
    public void refreshInspectionList(InspectionList inspectionList, boolean subObjects) {
        try {
            getInspectionListDao().refresh(inspectionList);
            if (subObjects) {
                if (inspectionList.GetParent() != null) {
                    getLogger().logDebug("RefreshInspectionItem from RefreshInspectionList");
                    refreshInspectionItem(inspectionList.GetParent(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only the section row. Errors are printed and ignored.
     */
    public void refreshInspectionSection(InspectionSection inspectionSection) {
        try {
            getInspectionSectionDao().refresh(inspectionSection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sub true also reloads the point's section, when the point has one.
     */
    public void refreshInspectionPoint(InspectionPoint inspectionPoint, boolean sub) {
        try {
            getInspectionPointDao().refresh(inspectionPoint);
            if (sub) {
                if (inspectionPoint.GetInspectionSection() != null) {
                    refreshInspectionSection(inspectionPoint.GetInspectionSection());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one section. Its points are written only when the section row is new.
     */
    public boolean saveInspectionSection(final InspectionSection inspectionSection, boolean allowSplit) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            // Points are copied before the write and refresh, so the set held in memory at call
            // time is what gets saved.
            ArrayList<InspectionPoint> points = new ArrayList<>();
            points.addAll(inspectionSection.GetInspectionPoints());

            Dao<InspectionSection, UUID> dao = getInspectionSectionDao();

            Dao.CreateOrUpdateStatus updateStatus = dao.createOrUpdate(inspectionSection);
            dao.refresh(inspectionSection);

            // Points are written only for a new section, each one linked with SetParent first and
            // saved with allowSplit passed on.
            if (updateStatus.isCreated()) {
                for (InspectionPoint point : points) {
                    point.SetParent(inspectionSection);
                    saveInspectionPoint(point, allowSplit);
                }
            }

            // With allowSplit, the section is reloaded once more after its points are saved.
            if (allowSplit) {
                refreshInspectionSection(inspectionSection);
            }

            return (updateStatus.isCreated() || updateStatus.isUpdated());
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Writes one file mapping with no refresh. It returns true when a row was inserted or changed.
     */
    public boolean saveFileMapping(FileMapping fileMapping) throws Exception {
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();

        try {
            Dao<FileMapping, UUID> dao = getFileMappingDao();

            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(fileMapping);
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            if (!autocommit) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Removes a section's points and then the section row, returning the photo files of those
     * points.
     */
    public ArrayList<File> deleteInspectionSection(InspectionSection inspectionSection, boolean refreshParents, Configurable progress) throws Exception {
        ArrayList<File> deletedFiles = new ArrayList<>();

        Dao<InspectionSection, UUID> dao = getInspectionSectionDao();

        // Refreshing first reloads the section from its row before its points are walked.
        dao.refresh(inspectionSection);

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        for (InspectionPoint point : inspectionSection.GetInspectionPoints()) {
            deletedFiles.addAll(deleteInspectionPoint(point, refreshParents, progress));

            if (FileTransactionHelper.isCancelled(progress)) {
                return deletedFiles;
            }
        }

        // The section row is deleted only after every point has been handled without cancellation.
        dao.deleteById(inspectionSection.GetId());

        // With refreshParents, the owning list is refreshed with the same flag, which in turn
        // reloads its item and that item's inspection.
        if (refreshParents) {
            refreshInspectionList(inspectionSection.GetInspectionList(), refreshParents);
        }

        return deletedFiles;
    }

    public ArrayList<File> deleteInspectionPoint(InspectionPoint inspectionPoint, boolean refreshParents, Configurable progress) throws Exception {
        ArrayList deletedFiles = new ArrayList();
        // The template check reads the point's section and that section's list, so both must be
        // set. Photos are removed only for points of non-template lists.
        if (!inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate()) {
            ArrayList<File> files = PhotoHelper.getPhotoFiles(inspectionPoint);
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }

            String[] deletedFileNames = new String[files.size()];
            int k = 0;
            for (File file : files) {
                deletedFileNames[k] = file.getPath();

                k++;
            }
            PhotoHelper.notifyFiles(BaseActivity.getInstance(), deletedFileNames);
            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), deletedFileNames);

            deletedFiles.addAll(files);
        }

        if (FileTransactionHelper.isCancelled(progress)) {
            return deletedFiles;
        }

        // The point row is deleted after its photos and the cancellation check, so a cancelled run
        // keeps the row.
        getInspectionPointDao().deleteById(inspectionPoint.GetId());

        return deletedFiles;
    }

    /**
     * Removes the row with the template's id. A database error is thrown.
     */
    public boolean deleteTextTemplate(TextTemplate textTemplate) throws Exception {
        getTextTemplateDao().deleteById(textTemplate.GetId());

        return true;
    }

    /**
     * Deletes a point or a section, with no progress object. Other ordered items are logged and
     * give an empty list.
     */
    public ArrayList<File> deleteOrdableItem(OrderableItem orderableItem, boolean refreshParents) throws Exception {

        if (orderableItem instanceof InspectionPoint) {
            return deleteInspectionPoint((InspectionPoint) orderableItem, refreshParents, null);
        } else if (orderableItem instanceof InspectionSection) {
            return deleteInspectionSection((InspectionSection) orderableItem, refreshParents, null);
        } else {
            getLogger().logMissingImplementation("Delete IOrdableItem", orderableItem);
        }

        return new ArrayList<>();
    }

    /**
     * Other names the screens use for the transaction methods above: begin turns auto-commit off
     * (setAutoCommitAll), commit and rollback end it (commitAll, rollbackAll).
     */
    public void beginTransaction(boolean autoCommit) {
        // The argument goes straight to setAutoCommitAll, so beginTransaction(false) opens the
        // manual transaction and beginTransaction(true) leaves auto-commit on.
        setAutoCommitAll(autoCommit);
    }

    /**
     * Same as beginTransaction: passes the flag to setAutoCommitAll.
     */
    public void setAutoCommit(boolean autoCommit) {
        setAutoCommitAll(autoCommit);
    }

    public void commitTransaction() {
        // Same as commit and commitAll: commits every DAO and restores auto-commit.
        commitAll();
    }

    public void commit() {
        commitAll();
    }

    public void rollback() {
        // Same as rollbackTransaction and rollbackAll: discards uncommitted work and restores
        // auto-commit.
        rollbackAll();
    }

    public void rollbackTransaction() {
        rollbackAll();
    }

    /**
     * Other names for the lookups by id above.
     */
    public Inspection getInspection(UUID id) {
        // Delegates to getInspectionById, so a null id gives null without a query.
        return getInspectionById(id);
    }

    public InspectionItem getInspectionItem(UUID id) {
        return getInspectionItemById(id);
    }

    public InspectionList getInspectionList(UUID id) {
        return getInspectionListById(id);
    }

    public LabelValue getLabelValue(UUID id) {
        return getLabelValueById(id);
    }

    public FileAttachment getFileAttachment(UUID id) {
        return getFileAttachmentById(id);
    }

    public Assessment getAssessment(UUID id) {
        return getAssessmentById(id);
    }

    public Contact getContact(UUID id) {
        return getContactById(id);
    }

    /**
     * Overloads deleteFileAttachment(FileAttachment). A bare null argument would be ambiguous
     * between the two at compile time, so callers pass a typed value.
     */
    public boolean deleteFileAttachment(UUID id) throws Exception {
        return deleteFileAttachmentById(id);
    }

    public List<InspectionList> getInspectionListsOfItem(UUID itemId, String columnNameToSortAfter) {
        // Delegates to getInspectionListsByItem with the same optional sort column.
        return getInspectionListsByItem(itemId, columnNameToSortAfter);
    }

    /**
     * Other names for updateColumn: writes one column of the object's row.
     */
    public boolean updateField(ISettable iSettable, String columnName) throws Exception {
        // Delegates to updateColumn, so the package column is skipped here too.
        return updateColumn(iSettable, columnName);
    }

    public boolean saveField(ISettable iSettable, String columnName) throws Exception {
        return updateColumn(iSettable, columnName);
    }

    public boolean saveColumn(ISettable iSettable, String columnName) throws Exception {
        return updateColumn(iSettable, columnName);
    }

    public boolean saveSettableColumn(ISettable iSettable, String columnName) throws Exception {
        return updateColumn(iSettable, columnName);
    }

    /**
     * Other name for updateColumnOrFail: saves the whole object through the save method for its
     * type.
     */
    public boolean saveSettable(ISettable settable, boolean allowSplit) throws Exception {
        // Delegates to updateColumnOrFail, which saves the object through the saver for its type.
        return updateColumnOrFail(settable, allowSplit);
    }

    /**
     * Other names for the refresh methods above: the object is read again from its row.
     */
    public void reload(InspectionList inspectionList, boolean subObjects) {
        // Same as refreshInspectionList: subObjects true also reloads the parent item and its
        // inspection.
        refreshInspectionList(inspectionList, subObjects);
    }

    public void reloadInspection(Inspection inspection) {
        refreshInspection(inspection);
    }
}
