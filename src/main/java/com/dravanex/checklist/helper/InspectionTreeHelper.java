/*
 * Builds a navigation tree for the inspection the current activity shows and displays it in a
 * RecyclerView. buildTree gathers the rows on a background task through the activity, inside a
 * database transaction. A result callback then creates or refreshes the ItemAdapter and scrolls to
 * the relevant row. addItems, removeItems and refreshFrom are the entry points that honour the
 * treeEnabled flag, while refreshViewable updates a single shown row in place. Static inspection,
 * item and list caches are shared by every instance: updateCaches maintains them, and buildTree
 * skips loading children whose cache entry is non-empty.
 */
package com.dravanex.checklist.helper;

import android.content.res.Configuration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import app.resources.StringResources;
import app.view.rows.ItemAdapter;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.checklist.items.Row;
import app.checklist.items.group.TreeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Holds one RecyclerView and its adapter for the owning activity; the adapter is created lazily by
 * the first successful tree build and reused afterwards.
 */
public class InspectionTreeHelper
{
    private BaseActivity activity;
    /**
     * Stays null until the first onResult that is not rejected by the landscape check;
     * refreshViewable does nothing while it is null, and buildTree reads its ids to keep expanded
     * branches across rebuilds.
     */
    private ItemAdapter treeAdapter;
    /**
     * When set, a finished build is discarded unless the device is in landscape orientation, and a
     * different task flag is passed when the in-memory model is off.
     */
    private boolean landscapeOnly = false;

    /**
     * Creates the logger on first use, so the constructor's debug call below is what normally
     * initialises it.
     */
    public Logger getLogger()
    {
        if (logger == null)
        {
            logger = new Logger(InspectionTreeHelper.class.getSimpleName());
        }
        return logger;
    }

    private Logger logger;
    private RecyclerView recyclerView;

    /**
     * Configures the RecyclerView once with a vertical LinearLayoutManager; no adapter is attached
     * until a tree build completes.
     */
    public InspectionTreeHelper(BaseActivity activity, RecyclerView recyclerView, boolean landscapeOnly)
    {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.landscapeOnly = landscapeOnly;

        getLogger().logDebug("Init RecyclerView!");
        // With no item animator, the notifyItemInserted, notifyItemRemoved and notifyItemChanged
        // calls made later update rows without animation.
        recyclerView.setItemAnimator(null);
        // Tells RecyclerView that adapter content changes do not alter its own size, which lets it
        // skip a full relayout on each change.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Static, so these maps are shared by every helper instance and outlive any one activity; they
     * are reset only by clearCaches, and the inspection cache is rebuilt by updateCaches.
     */
    private static LinkedHashMap<UUID, Inspection> inspectionsCache;
    private static LinkedHashMap<UUID, ArrayList<InspectionItem>> itemsCache;
    private static LinkedHashMap<UUID, ArrayList<InspectionList>> listsCache;

    /**
     * After this call the next updateCaches reloads all inspections from the database, and
     * buildTree no longer skips any inspection or item because of a cached child list.
     */
    public static void clearCaches()
    {
        inspectionsCache = null;
        itemsCache = null;
        listsCache = null;
    }

    /**
     * Rebuilds the tree, marking the given ids as highlighted and notifying the adapter of
     * removals at their positions; any exception thrown while starting the build is logged to the
     * stack trace and swallowed.
     */
    public void removeItems(final ArrayList<UUID> ids)
    {
        getLogger().logDebug("DeletedItem " + ids);
        try
        {
            // The flag check sits inside the try, so even this early return happens without error
            // propagation.
            if(!com.dravanex.checklist.helper.FeatureFlags.treeEnabled)
            {
                return;
            }
            buildTree(ids, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tree with no highlights and no insert or remove notifications; the caller's
     * label is used only for the log line.
     */
    public void refreshFrom(final String from)
    {
        getLogger().logDebug("Show from where: " + from);
        if(!com.dravanex.checklist.helper.FeatureFlags.treeEnabled)
        {
            return;
        }
        buildTree(null, null);
    }

    // Fills the inspection cache if empty, then adds (true) or removes (false) the given inspections
    public static void updateCaches(final ArrayList<UUID> uuids, Boolean addorrem, BaseActivity activity)
    {
        // Works on a copy so additions and removals can be applied before the cache is replaced as
        // a whole at the end.
        final HashMap<UUID, DbObject> insps = new HashMap<>();
        // An empty cache is treated the same as a missing one and triggers a full reload from the
        // database.
        if(inspectionsCache != null && inspectionsCache.size() > 0)
        {
            insps.putAll(inspectionsCache);
        }
        else
        {
            // Both branches load every inspection from the database in the same way, so the
            // in-memory flag does not change how the cache is filled.
            if(FeatureFlags.inMemoryModel) {
                ArrayList<Inspection> allInspections = new ArrayList<>();
                allInspections.addAll(activity.getAssessmentDb().getInspections());
                inspectionsCache = new LinkedHashMap<>();
                for (Inspection insp : allInspections) {
                    inspectionsCache.put(insp.GetId(), insp);
                }
                insps.putAll(inspectionsCache);
            }
            else
            {
                ArrayList<Inspection> allInspections = new ArrayList<>();
                allInspections.addAll(activity.getAssessmentDb().getInspections());
                inspectionsCache = new LinkedHashMap<>();
                for (Inspection insp : allInspections) {
                    inspectionsCache.put(insp.GetId(), insp);
                }
                insps.putAll(inspectionsCache);
            }
        }
        // With a null addorrem, or an empty id list, the method only ensures the inspection cache
        // is loaded and leaves it untouched otherwise.
        if(null != addorrem && uuids.size() > 0)
        {
            if (addorrem)
            {
                for (final UUID id : uuids)
                {
                    // Each added id is fetched fresh from the database and stored under the
                    // returned object's own id, replacing any cached copy with the same key.
                    DbObject inspection = activity.getAssessmentDb().getInspection(id);
                    insps.put(inspection.GetId(), inspection);
                }
            } else
            {
                for (final UUID id : uuids)
                {
                    if (insps.containsKey(id))
                    {
                        // Removing an inspection cascades: its cached item list is dropped, and
                        // for every one of those items the list cache entry keyed by the item id
                        // is dropped too. Ids not present in the working copy are ignored.
                        if (itemsCache != null && itemsCache.containsKey(id))
                        {
                            final ArrayList<InspectionItem> removeitems = itemsCache.get(id);
                            for (InspectionItem item : removeitems)
                            {
                                if (listsCache != null && listsCache.containsKey(item.GetId()))
                                {
                                    listsCache.remove(item.GetId());
                                }
                            }
                            itemsCache.remove(id);
                        }
                        insps.remove(id);
                    }
                }
            }
            // The cache is replaced by a new map filled from the working HashMap, so its order
            // follows that map's iteration order rather than the original load order.
            inspectionsCache = new LinkedHashMap<>();
            inspectionsCache.putAll((HashMap) insps);
        }
    }

    /**
     * Updates one visible row in place without rebuilding the tree: the row's wrapped object is
     * swapped if it is a TreeItem, then the adapter redraws that position.
     */
    public void refreshViewable(final Item viewable)
    {
        if(null == treeAdapter) return;
        final UUID id = viewable.GetId();
        // The index is looked up before the row is changed; notifyItemChanged is called with it
        // even when the row found is not a TreeItem.
        final int index = treeAdapter.indexOfId(id);
        final Row shown = treeAdapter.findItemById(id);
        if (shown instanceof TreeItem)
        {
            ((TreeItem)shown).setValue(viewable);
        }
        treeAdapter.notifyItemChanged(index);
    }

    /**
     * Starts an asynchronous rebuild. ids are the elements to highlight and, together with
     * addorrem, drive adapter notifications and scrolling: true means inserted, false means
     * removed, null means a plain refresh.
     */
    public void buildTree(final ArrayList<UUID> ids, final Boolean addorrem)
    {
        // These three collections are filled by the background step and read by the result
        // callback, so they are created per call and captured by both anonymous classes.
        final ArrayList<Row> items = new ArrayList<>();
        final ArrayList<UUID> expand = new ArrayList<>();
        // A one-element array lets the anonymous callable record the row to scroll to, since
        // captured locals must be final.
        final Row[] current = new Row[]{null};
        // Read once before the task starts; every commit below, including the one in onCancelled,
        // depends on this captured value.
        final boolean commitAfterDone = activity.getAssessmentDb().isAllAutoCommit();
        // Builds the tree rows in the background; only branches listed in expand get their children
        final LoggerFilter callable = new LoggerFilter()
        {
            // Returns false when there is no current inspection or the task was cancelled, true
            // once all rows are built; the rows themselves are delivered through the captured
            // items list.
            @Override
            public boolean accept(final Configurable context)
            {
                // Every database read below, including those made inside the sort comparators,
                // runs within this transaction.
                activity.getAssessmentDb().beginTransaction(false);
                try
                {
                final HashMap<UUID, DbObject> insps = new HashMap<>();
                final DbObject _current;
                // The root inspection is derived from whichever object the activity shows:
                // directly for Inspection_Activity, otherwise from the item, list, point or
                // contact via TryGetCorrespondingInspection. Any other activity yields null.
                if(activity instanceof Inspection_Activity)
                {
                    _current = ((Inspection_Activity)activity).getInspection();
                }
                else if(activity instanceof InspectionItem_Activity)
                {
                    _current = ((InspectionItem_Activity)activity).getCurrentInspection().TryGetCorrespondingInspection();
                }
                else if(activity instanceof InspectionList_Activity)
                {
                    _current = ((InspectionList_Activity)activity).getInspectionList().TryGetCorrespondingInspection();
                }
                else if(activity instanceof InspectionPoint_Activity)
                {
                    _current = ((InspectionPoint_Activity)activity).getInspectionPoint().TryGetCorrespondingInspection();
                }
                else if(activity instanceof ContactActivity)
                {
                    _current = ((ContactActivity)activity).getContact().TryGetCorrespondingInspection();
                }
                else
                {
                    _current = null;
                }
                // With no inspection there is nothing to show; the transaction is committed when
                // auto commit is on and the task reports false.
                if(_current == null)
                {
                    if (commitAfterDone)
                    {
                        activity.getAssessmentDb().commitTransaction();
                    }
                    return false;
                }
                // The map holds only the current inspection, so the tree always has exactly one
                // root row when this point is reached.
                insps.put(_current.GetId(), _current);
                final ArrayList<DbObject> inspList = new ArrayList<>(insps.values());
                // Cancellation returns false without committing here; onCancelled below commits
                // when commitAfterDone is set.
                if (FileTransactionHelper.isCancelled(context))
                {
                    return false;
                }
                // Every activity that reaches this point must implement ChecklistSource, otherwise
                // this cast throws and the catch block below commits and rethrows.
                final ChecklistSource source = (ChecklistSource) activity;
                final Item currentViewable;
                if (source.getCurrentViewable() != null)
                {
                    currentViewable = source.getCurrentViewable();
                }
                else
                {
                    currentViewable = null;
                }
                // Keep the adapter's expanded ids, or expand the path to the current object
                if (treeAdapter != null)
                {
                    // On a rebuild the adapter's current ids are copied, so branches the user has
                    // opened stay open and the current object's path is not recomputed.
                    expand.addAll(treeAdapter.getIds());
                }
                else if (currentViewable != null)
                {
                    // For a list, both its parent item and that item's parent inspection are
                    // expanded, so the list's item becomes visible under the root.
                    if (currentViewable instanceof InspectionList)
                    {
                        final DbObject list = (InspectionList) currentViewable;
                        final UUID itemId = activity.getAssessmentDb().getInspectionListParentId(list.GetId());
                        final UUID thisinspection = activity.getAssessmentDb().getInspectionItemParentId(itemId);
                        expand.add(itemId);
                        expand.add(thisinspection);
                    }
                    else if (currentViewable instanceof InspectionItem)
                    {
                        final DbObject item = (InspectionItem) currentViewable;
                        final UUID thisinspection = activity.getAssessmentDb().getInspectionItemParentId(item.GetId());
                        expand.add(thisinspection);
                    }
                }
                if (FileTransactionHelper.isCancelled(context))
                {
                    return false;
                }
                // Highlight flags are reset on every pass, so an element highlighted in an earlier
                // build is cleared unless its id is in ids again.
                for (int i = 0, l = inspList.size(); i < l; i++)
                {
                    if (FileTransactionHelper.isCancelled(context))
                    {
                        return false;
                    }
                    final Inspection insp = (Inspection) inspList.get(i);
                    if (null != ids && ids.contains(insp.GetId()))
                    {
                        insp.SetHighlighted(true);
                    }
                    else
                    {
                        insp.SetHighlighted(false);
                    }
                    final TreeItem inspItem = new TreeItem(insp);
                    items.add(inspItem);
                    // Records the root as the scroll target when it is the object currently shown;
                    // a deeper match later in the loop overwrites it.
                    if (null != currentViewable && UuidUtils.uuidEquals(currentViewable.GetId(), insp.GetId()))
                    {
                        current[0] = inspItem;
                    }
                    // Children of the inspection are loaded only while it is expanded and only on
                    // item, list or point activities; other activities show the root row alone.
                    if (expand.size() > 0 && expand.contains(insp.GetId()) && (activity instanceof InspectionItem_Activity || activity instanceof InspectionList_Activity || activity instanceof InspectionPoint_Activity))
                    {
                        final ArrayList<InspectionItem> inspItems = new ArrayList<>();
                        // A non-empty item cache entry for this inspection skips loading its items
                        // entirely, so no item rows are added for it in this build.
                        if (itemsCache != null && itemsCache.keySet().size() > 0 && itemsCache.containsKey(insp.GetId()) && itemsCache.get(insp.GetId()).size() > 0)
                        {
                            continue;
                        }
                        // The in-memory model takes items from the inspection object, while
                        // otherwise they come from the database; both are re-sorted below anyway.
                        if (FeatureFlags.inMemoryModel)
                        {
                            inspItems.addAll(insp.GetInspectionItems());
                        }
                        else
                        {
                            inspItems.addAll(activity.getAssessmentDb().getInspectionItemsSorted(insp.GetId(), null));
                        }
                        // Items are ordered by a string key: the app's custom key when enabled,
                        // otherwise the code and title joined with " - ".
                        Collections.sort(inspItems, new Comparator<InspectionItem>()
                        {
                            @Override
                            public int compare(final InspectionItem item, final InspectionItem item2)
                            {
                                String s1 = "";
                                String s2 = "";

                                if(CheckListApp.getInstanceOrFail().useCustomItemOrder())
                                {
                                    s1 = (String) CheckListApp.getInstanceOrFail().itemSortKeySimple(item);
                                    s2 = (String) CheckListApp.getInstanceOrFail().itemSortKeySimple(item2);
                                }
                                else
                                {
                                    // A blank code is replaced by "ZZZZZZZZZZ", so under
                                    // String.compareTo such items sort after codes that begin with
                                    // a digit or an uppercase letter; non-blank codes go through
                                    // padNumericPrefix with width 8.
                                    String code1 = StringUtils.isBlank(item.GetCode()) ? "ZZZZZZZZZZ" : StringUtils.padNumericPrefix(item.GetCode(), 8);
                                    String code2 = StringUtils.isBlank(item2.GetCode()) ? "ZZZZZZZZZZ" : StringUtils.padNumericPrefix(item2.GetCode(), 8);
                                    s1 = StringUtils.joinStrings(" - ", new String[]{code1, item.GetTitle()});
                                    s2 = StringUtils.joinStrings(" - ", new String[]{code2, item2.GetTitle()});
                                    // joinStrings may return null; an empty string is used instead
                                    // so compareTo below never sees null.
                                    if (s1 == null)
                                    {
                                        s1 = "";
                                    }
                                    if (s2 == null)
                                    {
                                        s2 = "";
                                    }
                                }
                                return s1.compareTo(s2);
                            }
                        });
                        // Every item of an expanded inspection becomes a row, and the cancellation
                        // check runs once per item.
                        for(int j = 0, k = inspItems.size(); j < k; j++)
                        {
                            if (FileTransactionHelper.isCancelled(context))
                            {
                                return false;
                            }
                            final InspectionItem item = inspItems.get(j);
                            // In the in-memory model each item is refreshed from the database
                            // before its flags are set and its row is built.
                            if(FeatureFlags.inMemoryModel)
                            {
                                activity.getAssessmentDb().refreshInspectionItem(item, false);
                            }
                            if (null != ids && ids.contains(item.GetId()))
                            {
                                item.SetHighlighted(true);
                            }
                            else
                            {
                                item.SetHighlighted(false);
                            }
                            // The item row is created with the inspection row as its parent,
                            // placing it one level below the root.
                            final TreeItem dbItem = new TreeItem(item, inspItem);
                            items.add(dbItem);
                            if (null != currentViewable && UuidUtils.uuidEquals(currentViewable.GetId(), item.GetId()))
                            {
                                current[0] = dbItem;
                            }
                            // Lists are processed only for the expanded item and only on list or
                            // point activities.
                            if (expand.contains(item.GetId()) && (activity instanceof InspectionList_Activity || activity instanceof InspectionPoint_Activity))
                            {
                                final ArrayList<InspectionList> itemsLisItems = new ArrayList<>();
                                // As with items, a non-empty list cache entry for this item skips
                                // its lists, and continue moves on to the next item.
                                if (listsCache != null && listsCache.keySet().size() > 0 && listsCache.containsKey(item.GetId()) && listsCache.get(item.GetId()).size() > 0)
                                {
                                    continue;
                                }
                                if (FeatureFlags.inMemoryModel)
                                {
                                    itemsLisItems.addAll(item.GetInspectionLists());
                                }
                                else
                                {
                                    // The database query already orders by title, yet the result
                                    // is still sorted by the comparator below.
                                    itemsLisItems.addAll(activity.getAssessmentDb().getInspectionListsByItem(item.GetId(), "title"));
                                }
                                Collections.sort(itemsLisItems, new Comparator<InspectionList>()
                                {
                                    @Override
                                    public int compare(InspectionList obj1, InspectionList obj2)
                                    {
                                        // With custom list order enabled, only the app's list sort
                                        // key decides; the code, title and field pools below are
                                        // not built.
                                        if (CheckListApp.getInstanceOrFail().useCustomListOrder())
                                        {
                                            return CheckListApp.getInstanceOrFail().listSortKey(obj1).compareTo(CheckListApp.getInstanceOrFail().listSortKey(obj2));
                                        }
                                        else
                                        {
                                            // Each list is turned into an ordered pool of
                                            // lowercased keys: code, then title, then one entry
                                            // per static or extra field; blank values become
                                            // "ZZZZZZZ".
                                            final ArrayList<String> pool1 = new ArrayList<>();
                                            final ArrayList<String> pool2 = new ArrayList<>();
                                            if (StringUtils.isBlank(obj1.GetCode()))
                                            {
                                                pool1.add("ZZZZZZZ");
                                            }
                                            else
                                            {
                                                pool1.add(obj1.GetCode().toLowerCase());
                                            }
                                            if (StringUtils.isBlank(obj2.GetCode()))
                                            {
                                                pool2.add("ZZZZZZZ");
                                            }
                                            else
                                            {
                                                pool2.add(obj2.GetCode().toLowerCase());
                                            }
                                            if (StringUtils.isBlank(obj1.GetTitle()))
                                            {
                                                pool1.add("ZZZZZZZ");
                                            }
                                            else
                                            {
                                                pool1.add(obj1.GetTitle().toLowerCase());
                                            }
                                            if (StringUtils.isBlank(obj2.GetTitle()))
                                            {
                                                pool2.add("ZZZZZZZ");
                                            }
                                            else
                                            {
                                                pool2.add(obj2.GetTitle().toLowerCase());
                                            }
                                            // Field values are read from the database on every
                                            // comparison; missing label values are skipped and add
                                            // no entry, so the two pools can differ in length.
                                            for (final UUID staticOrExtra : obj1.GetStaticAndExtraFields())
                                            {
                                                final LabelValue val = activity.getAssessmentDb().getLabelValue(staticOrExtra);
                                                if (val == null)
                                                {
                                                    continue;
                                                }
                                                if (!StringUtils.isBlank(val.GetValue()))
                                                {
                                                    // A date field uses its formatted date string only
                                                    // when the value parses as a date; otherwise the raw
                                                    // text is used.
                                                    if (val.IsDate() && val.GetValue_AsDate() != null)
                                                    {
                                                        pool1.add(val.GetDateValue_AsString().toLowerCase());
                                                    }
                                                    else
                                                    {
                                                        pool1.add(val.GetValue().toLowerCase());
                                                    }
                                                }
                                                else
                                                {
                                                    pool1.add("ZZZZZZZ");
                                                }
                                            }
                                            for (final UUID staticOrExtra : obj2.GetStaticAndExtraFields())
                                            {
                                                final LabelValue val = activity.getAssessmentDb().getLabelValue(staticOrExtra);
                                                if (val == null)
                                                {
                                                    continue;
                                                }
                                                if (!StringUtils.isBlank(val.GetValue()))
                                                {
                                                    if (val.IsDate() && val.GetValue_AsDate() != null)
                                                    {
                                                        pool2.add(val.GetDateValue_AsString().toLowerCase());
                                                    }
                                                    else
                                                    {
                                                        pool2.add(val.GetValue().toLowerCase());
                                                    }
                                                }
                                                else
                                                {
                                                    pool2.add("ZZZZZZZ");
                                                }
                                            }
                                            // Compare field by field; missing fields sort last
                                            int i = 0;
                                            // Example: pools ["a1","pump","ZZZZZZZ"] and
                                            // ["a1","pump"] compare equal at indexes 0 and 1; at
                                            // index 2 the shorter pool is filled with "ZZZZZZZ",
                                            // which matches, so the result is 0.
                                            while (i < Math.max(pool1.size(), pool2.size()))
                                            {
                                                final String num1 = pool1.size() > i ? pool1.get(i) : "ZZZZZZZ";
                                                final String num2 = pool2.size() > i ? pool2.get(i) : "ZZZZZZZ";
                                                if (!num1.equals(num2))
                                                {
                                                    // Unequal entries are compared after
                                                    // padNumericPrefix with width 8; if the padded forms
                                                    // are equal, the next entry decides.
                                                    final int tmpCompRes = StringUtils.padNumericPrefix(num1, 8).compareTo(StringUtils.padNumericPrefix(num2, 8));
                                                    if (tmpCompRes != 0)
                                                    {
                                                        return tmpCompRes;
                                                    }
                                                }
                                                i++;
                                            }
                                            return 0;
                                        }
                                    }
                                });
                                // Lists never become rows of their own: this loop only sets their
                                // highlight flags and notes whether one of them is the current
                                // object.
                                for(int il = 0, ll = itemsLisItems.size(); il < ll; il++)
                                {
                                    if (FileTransactionHelper.isCancelled(context))
                                    {
                                        return false;
                                    }
                                    final InspectionList lititem = itemsLisItems.get(il);
                                    if (null != ids && ids.contains(lititem.GetId()))
                                    {
                                        lititem.SetHighlighted(true);
                                    }
                                    else
                                    {
                                        lititem.SetHighlighted(false);
                                    }
                                    if (null != currentViewable && UuidUtils.uuidEquals(currentViewable.GetId(), lititem.GetId()))
                                    {
                                        // When the current object is a list, the scroll target
                                        // becomes its parent item's row, because the list itself
                                        // has no row.
                                        current[0] = dbItem;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only after every row is built; the cancelled branches above return
                // before this commit.
                if (commitAfterDone)
                {
                    activity.getAssessmentDb().commitTransaction();
                }
                return true;
                }
                catch (RuntimeException e)
                {
                    // On a runtime failure the transaction is still committed under auto commit,
                    // and the exception is rethrown to the task runner.
                    if (commitAfterDone)
                    {
                        activity.getAssessmentDb().commitTransaction();
                    }
                    throw e;
                }
            }

        };
        // Runs with the rows the callable collected and applies them to the adapter, then scrolls.
        final TaskCallback resultCallback = new TaskCallback()
        {
            @Override
            public void onResult(final Object result)
            {
                // In portrait on a landscape-only tree the built rows are discarded, and the
                // adapter, if any, keeps its previous content.
                if(landscapeOnly && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                {
                    getLogger().logDebug("Dont show InspectionTree because i'm not in landscape!");
                    return;
                }

                if(treeAdapter == null)
                {
                    // The first successful build creates the adapter; its ids are seeded with the
                    // expand list so the computed path stays open on later rebuilds.
                    treeAdapter = new ItemAdapter(activity, items, recyclerView);
                    treeAdapter.getIds().addAll(expand);
                    recyclerView.setAdapter(treeAdapter);
                }
                else
                {
                    // Later builds replace all rows, then report each id as inserted or removed at
                    // the position indexOfId gives for it in the new rows.
                    treeAdapter.replaceItems(items);
                    if(ids != null && addorrem != null)
                    {
                        for (UUID uuid : ids)
                        {
                            if(addorrem)
                            {
                                treeAdapter.notifyItemInserted(treeAdapter.indexOfId(uuid));
                            }
                            else
                            {
                                treeAdapter.notifyItemRemoved(treeAdapter.indexOfId(uuid));
                            }
                        }
                    }
                }

                final Integer scrollPos;

                // The current object is a scroll target only when no ids were passed, so
                // highlight-driven builds do not jump to it.
                if (null != current && null != current[0] && (null == ids || ids.size() < 1))
                {
                    getLogger().logDebug("GotCurrentViewable: " + current[0]);
                    scrollPos = treeAdapter.indexOfItem(current[0]);
                }
                else
                {
                    scrollPos = null;
                }
                // A newly added element takes precedence over the current object
                if (null != addorrem && addorrem && null != ids && ids.size() > 0)
                {
                    getLogger().logDebug("GotChangedElement: " + ids);
                    // Only the first id is used; for example, addItems([A, B]) scrolls to A's row
                    // when indexOfId returns a position for it.
                    final Integer addedIndex = treeAdapter.indexOfId(ids.get(0));
                    if (null != addedIndex)
                    {
                        getLogger().logDebug("ScrollTo " + addedIndex);
                        // InspectionPoint_Activity jumps straight to the row, while other
                        // activities scroll smoothly; the same split applies to the current-object
                        // scroll below.
                        if(activity instanceof InspectionPoint_Activity)
                        {
                            treeAdapter.scrollTo(addedIndex);
                        }
                        else
                        {
                            treeAdapter.smoothScrollTo(addedIndex);
                        }
                    }
                }
                else if (null != scrollPos)
                {
                    // A removal with a non-empty id list reaches neither branch, because scrollPos
                    // is null whenever ids is non-empty, so no scroll happens.
                    getLogger().logDebug("ScrollTo " + scrollPos);
                    if(activity instanceof InspectionPoint_Activity)
                    {
                        treeAdapter.scrollTo(scrollPos);
                    }
                    else
                    {
                        treeAdapter.smoothScrollTo(scrollPos);
                    }
                }
            }

            // Commits the transaction opened in accept when auto commit is on.
            @Override
            public void onCancelled(final Configurable ctx)
            {
                if (commitAfterDone)
                {
                    activity.getAssessmentDb().commitTransaction();
                }
            }
        };
        // The task is labelled with two joined string resources; the third boolean is false only
        // when the in-memory model is off and landscapeOnly is set, and every other combination
        // passes identical arguments.
        if (FeatureFlags.inMemoryModel)
        {
            if(landscapeOnly)
            {
                activity.startTaskByText(activity.getResources().getString(StringResources.lade) + " " + activity.getResources().getString(StringResources.tree), callable, resultCallback, true, false, true, RunnableAsyncTask.TaskType.NAVIGATION_TREE);
            }
            else
            {
                activity.startTaskByText(activity.getResources().getString(StringResources.lade) + " " + activity.getResources().getString(StringResources.tree), callable, resultCallback, true, false, true, RunnableAsyncTask.TaskType.NAVIGATION_TREE);
            }
        }
        else
        {
            if(landscapeOnly)
            {
                activity.startTaskByText(activity.getResources().getString(StringResources.lade) + " " + activity.getResources().getString(StringResources.tree), callable, resultCallback, true, false, false, RunnableAsyncTask.TaskType.NAVIGATION_TREE);
            }
            else
            {
                activity.startTaskByText(activity.getResources().getString(StringResources.lade) + " " + activity.getResources().getString(StringResources.tree), callable, resultCallback, true, false, true, RunnableAsyncTask.TaskType.NAVIGATION_TREE);
            }
        }
    }


    /**
     * Rebuilds the tree, highlighting the given ids, notifying insertions at their positions and
     * scrolling to the first one; exceptions thrown while starting the build are printed and
     * swallowed.
     */
    public void addItems(final ArrayList<UUID> ids)
    {
        getLogger().logDebug("AddedItem " + ids);
        try
        {
            if(!com.dravanex.checklist.helper.FeatureFlags.treeEnabled)
            {
                return;
            }
            buildTree(ids, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
