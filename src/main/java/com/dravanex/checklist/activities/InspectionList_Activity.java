/*
 * Shows one inspection list, either a template or an instance, as a single RecyclerView of rows:
 * header fields, attribute fields, date fields, then each section with its inspection points and
 * an add row. The list is decoded from the intent in onCreate and re-read on each resume, and the
 * screen finishes once the list can no longer be found in the database. rebuildItems builds the
 * whole row list and hands it to appendSectionRows, whose finish runnable creates the ItemAdapter.
 * Most later edits patch that adapter in place rather than rebuilding it; these include added
 * fields, points and sections, results from the point screen, and chosen answers. New fields,
 * points, sections and template copies are saved in a transaction with rollback on failure, and
 * the list is reloaded afterwards so the in-memory object matches the database. The menu, a help
 * overlay shown on first visit, and a side tree for instances only are handled here too.
 */
package com.dravanex.checklist.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;
import app.ui.bindings.FlagSource;
import app.core.CheckListApp;
import app.dialogs.Action;
import app.dialogs.AssessmentListDialog;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.MessageCallback;
import app.dialogs.OrderDialogs;
import app.dialogs.SortDialog;
import app.dialogs.SortHelper;
import app.dialogs.ListDialogHelper;
import app.dialogs.ValueInputDialog;
import app.checklist.items.ActionRow;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.CountRow;
import app.checklist.items.InspectionPointRow;
import app.checklist.items.InspectionSectionRow;
import app.checklist.items.LabelValueRow;
import app.checklist.items.NamedRow;
import app.checklist.items.NamedSettableRow;
import app.checklist.items.PositionedRow;
import app.checklist.items.Row;
import app.checklist.items.SizedValueRow;
import app.checklist.items.TextRow;
import app.checklist.items.TitledSettableRow;
import app.checklist.items.ToggleRow;
import app.support.ui.help.HelpScreen;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.TypeHelper;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.ColorUtils;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.InspectionTreeController;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TimingLogger;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as its own callback for several dialog and list interfaces. onItem receives chosen
 * inspection points or assessments, onAction refreshes after an icon change, and getTemplate and
 * getStore expose the list's parent and the tree helper to collaborators.
 */
public class InspectionList_Activity extends BaseActionbarUpNavigationActivity implements PopupMenu.OnMenuItemClickListener, MessageCallback, ItemCallback, ChecklistSource, StatusListener, Action, HelpScreen {

    /**
     * The list being shown, decoded from the intent extras in loadInspectionList. Several methods
     * return early while it is null.
     */
    private InspectionList inspectionList;
    /**
     * Scroll state of the layout manager, captured in onPause and at the start of rebuildItems. It
     * is restored once the new adapter is set, so a rebuild keeps the user's place.
     */
    private Parcelable savedState;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreate only for non-template lists and left null for templates. Callers such as
     * getStore, onAction and onConfigurationChanged check it before use.
     */
    private InspectionTreeController treeHelper;
    /**
     * Null until the finish runnable of the first rebuildItems call creates it. The
     * onActivityResult handlers fall back to rebuildItems while it is still null.
     */
    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set once the help overlay has been shown, so onSuccess never shows it twice within the same
     * activity instance.
     */
    private boolean helpShown = false;
    /**
     * The answer cell passed to showAntwortDialog. onItem paints the chosen assessment into it and
     * then clears it; while it is null, onItem reloads the whole list instead.
     */
    private View answerView;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_pruefliste;
    }

    @Override
    public String getActionbarSubtitle() {
        // With a custom list title configured, the app's listLabel supplies the subtitle and none
        // of the logic below runs.
        if (CheckListApp.getInstanceOrFail().hasCustomListTitle()) {
            return CheckListApp.getInstanceOrFail().listLabel(inspectionList, this);
        }
        if (inspectionList != null) {
            getAssessmentDb().setLabelValueObjectCache(false);
            String objectNo = "";
            // Only the first field id is read, because the loop breaks after one pass. With no
            // fields, objectNo stays empty.
            for (UUID fieldId : inspectionList.GetStaticAndExtraFields()) {
                LabelValue lv = getAssessmentDb().getLabelValue(fieldId);
                objectNo = lv.GetValue();
                break;
            }
            String result = StringUtils.joinStrings(" - ", new String[]{inspectionList.GetCode(), inspectionList.GetTitle(), objectNo});
            // A non-blank joined string is not returned here. Templates get the template label and
            // instances get the object label prefixed with '../'; a blank joined string yields
            // null.
            if (!StringUtils.isBlank(result)) {
                if (inspectionList.IsTemplate()) {
                    return getResources().getString(StringResources.pruefliste_vorlage);
                }
                result = ".." + "/" + getResources().getString(StringResources.objekt_actionbar);
                return result;
            }
        }
        return null;
    }

    @Override
    public String getActionbarTitle() {
        // Mirrors getActionbarSubtitle but returns the joined code, title and first-field value.
        // Only when that text is blank does it fall back to the template label or the '../' object
        // label.
        if (CheckListApp.getInstanceOrFail().hasCustomListSubtitle()) {
            return CheckListApp.getInstanceOrFail().listSubtitle(inspectionList, this);
        }
        if (inspectionList != null) {
            getAssessmentDb().setLabelValueObjectCache(false);
            String objectNo = "";
            for (UUID fieldId : inspectionList.GetStaticAndExtraFields()) {
                LabelValue lv = getAssessmentDb().getLabelValue(fieldId);
                objectNo = lv.GetValue();
                break;
            }
            String result = StringUtils.joinStrings(" - ", new String[]{inspectionList.GetCode(), inspectionList.GetTitle(), objectNo});
            if (StringUtils.isBlank(result)) {
                if (inspectionList.IsTemplate()) {
                    return getResources().getString(StringResources.pruefliste_vorlage);
                }
                result = ".." + "/" + getResources().getString(StringResources.objekt_actionbar);
            }
            return result;
        }
        return null;
    }

    @Override
    public int getOptionsMenuId() {
        return MenuIds.menu_pruefliste;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_inspections_list;
    }

    @Override
    public boolean isRootScreen() {
        return true;
    }

    /**
     * Decodes the list with the label value cache disabled, then passes the list to
     * PhotoHelper.notifyAttachments. Callers must check inspectionList for null afterwards, as
     * onCreate does.
     */
    public void loadInspectionList() {
        getAssessmentDb().disableLabelValueObjectCache();
        inspectionList = InspectionList.DecodeFrom(getIntent().getExtras(), getAssessmentDb());
        PhotoHelper.notifyAttachments(inspectionList);
    }

    @Override
    public Item getTemplate() {
        // Returns null before the list is loaded; otherwise it returns the list's parent.
        if (inspectionList == null) {
            return null;
        }
        return inspectionList.GetParent();
    }

    public InspectionList getInspectionList() {
        return inspectionList;
    }

    /** Up opens the item screen for this list's item. */
    @Override
    public Intent getParentActivityIntent() {
        Bundle extras = new Bundle();
        inspectionList.GetParent().EncodeInto(extras);
        return super.getParentActivityIntent().putExtras(extras);
    }

    @Override
    public InspectionTreeHelper getStore() {
        // Null for templates, where no tree controller exists.
        if (treeHelper != null) {
            return treeHelper.getTreeHelper();
        }
        return null;
    }

    /**
     * Re-reads the list from the database and rebuilds every row. rebuildItems saves the scroll
     * position first and restores it once the new adapter is set.
     */
    public void reloadContent() {
        getAssessmentDb().reload(inspectionList, false);
        rebuildItems(true);
    }

    public void scrollToFirstVisible() {
        // Scrolls to the position that is already first visible, which pins the view in place
        // after the content changes.
        Integer firstVisibleView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisibleView != null) {
            recyclerView.getLayoutManager().scrollToPosition(firstVisibleView.intValue());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code this class uses when it opens InspectionPoint_Activity, as in
        // the delayed start below. The extras say whether the point was added, deleted or changed,
        // and added is checked first.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            UUID id = ((UUID) data.getSerializableExtra("id"));
            boolean isDeleted = data.getBooleanExtra("deleted", false);
            boolean isAdded = data.getBooleanExtra("added", false);
            boolean hasChanged = data.getBooleanExtra("inspectionpoint_changed", false);
            if (isAdded) {
                UUID belowAddedId = ((UUID) data.getSerializableExtra("below_inspectionpoint_id"));
                // One-element arrays let the anonymous task and callback classes share the loaded
                // point, since captured locals cannot be reassigned.
                final InspectionPoint[] newItem = new InspectionPoint[]{null};
                // The task gets the loading string as its label, the task body as a LoggerFilter,
                // and result and cancel callbacks; the cancel callback does nothing.
                startTaskByIdSimple((((StringResources) null)).lade, new LoggerFilter() {
                    @Override
                    public boolean accept(Configurable task) {
                        // Loads the new point by id inside the task body. The returned false is
                        // not read by onResult.
                        newItem[0] = getAssessmentDb().getInspectionPointById(id);
                        return false;
                    }
                }, new TaskCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (adapter != null) {

                            // The new row goes directly after the row whose id arrived as
                            // below_inspectionpoint_id. For example, if that row sits at index 7,
                            // the new point is inserted at 8.
                            int startPos = adapter.indexOfId(belowAddedId) + 1;
                            getLogger().debug("Pos of " + belowAddedId + ": " + startPos);
                            Row row = new InspectionPointRow(newItem[0], null);
                            adapter.insertItemAt(row, startPos, true);

                        }
                        // After 500 ms the new point is opened in InspectionPoint_Activity with
                        // the same request code, so its outcome comes back through this method
                        // again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(BaseActivity.getInstance(), InspectionPoint_Activity.class);
                                Bundle b = new Bundle();
                                newItem[0].EncodeInto(b);
                                intent.putExtras(b);
                                startActivityForResult(intent, 123);
                                TransitionHelper.applyEnterTransition(BaseActivity.getInstance());
                            }
                        }, 500);
                    }


                    @Override
                    public void onCancelled(Configurable task) {

                    }
                }, false, false);
            } else {
                if (isDeleted) {
                    if (adapter != null) {
                        // Removes only the deleted point's row; without an adapter a full rebuild
                        // is done instead.
                        adapter.removeItemById(id);
                    } else {
                        rebuildItems(false);
                    }
                } else {
                    if (hasChanged) {
                        final InspectionPoint[] pruefpunkt = new InspectionPoint[]{null};
                        startTaskByIdSimple((((StringResources) null)).lade, new LoggerFilter() {
                            @Override
                            public boolean accept(Configurable task) {
                                if (inspectionList == null) {
                                    return false;
                                }
                                // Searches the in-memory sections for the changed point and stops
                                // both loops at the first id match. That object is then refreshed
                                // from the database.
                                for (InspectionSection section : inspectionList.GetInspectionSections()) {
                                    for (InspectionPoint inspectionPoint : section.GetInspectionPoints()) {
                                        if (UuidUtils.uuidEquals(inspectionPoint.GetId(), id)) {
                                            pruefpunkt[0] = inspectionPoint;
                                            getLogger().debug("InspPoint found " + pruefpunkt[0]);
                                            break;
                                        }
                                    }
                                    if (pruefpunkt[0] != null) {
                                        break;
                                    }
                                }
                                if (pruefpunkt[0] != null) {
                                    getAssessmentDb().refreshInspectionPoint(pruefpunkt[0], false);
                                }
                                return false;
                            }
                        }, new TaskCallback() {
                            @Override
                            public void onResult(Object result) {
                                if (pruefpunkt[0] != null) {
                                    if (adapter != null) {
                                        // The index is read before removal so the refreshed row
                                        // goes back into the same slot. For example, a point at
                                        // index 12 is removed and its new row is inserted at 12.
                                        int position = adapter.indexOfId(id);
                                        adapter.removeItemById(id);
                                        InspectionPoint item = pruefpunkt[0];
                                        Row row = new InspectionPointRow(item, null);
                                        adapter.insertItemAt(row, position, false);
                                    } else {
                                        rebuildItems(false);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(Configurable task) {

                            }


                        }, false, false);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only instance lists have a tree. Its layout update is queued through
        // putActionAfterLastTask instead of running immediately, so it follows whatever task is
        // still pending.
        if (inspectionList.IsTemplate() == false && treeHelper != null) {
            RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
                @Override
                public void run() {
                    treeHelper.onConfigurationChanged(newConfig);
                }
            }, InspectionList_Activity.class.getSimpleName() + " " + "onConfigurationChanged InspectionTreeLayoutHelper", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables the item, section and point object caches before anything is loaded; onResume
        // repeats the same three calls.
        getAssessmentDb().setInspectionItemObjectCache(false);
        getAssessmentDb().setInspectionSectionObjectCache(false);
        getAssessmentDb().setInspectionPointObjectCache(false);
        // Registers the inspection-list sort entry in the static SortHelper.entries collection.
        SortHelper.entries.add(SortDialog.Entry.INSPECTIONLIST);
        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view_pruefliste);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        loadInspectionList();
        // Closes the screen when the intent carried no list or the list id no longer exists in the
        // database. The return keeps the rest of setup away from a missing list.
        if (inspectionList == null || getAssessmentDb().getInspectionList(inspectionList.GetId()) == null) {
            finish();
            return;
        }

        // Rows are built before the tree controller exists. Only the save runnables inside the
        // rows use the store, and they run later, when a row is saved.
        rebuildItems(false);

        // Templates hide the tree view entirely and keep treeHelper null.
        if (inspectionList.IsTemplate() == false) {
            treeHelper = new InspectionTreeController(BaseActivity.getInstance());
        } else {
            findViewById(ViewIds.tree).setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
        // May show the help overlay on a first visit; see onSuccess.
        onSuccess();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (layoutManager != null) {
            // Remembers the scroll state so the next rebuildItems can restore it.
            savedState = layoutManager.onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is queued after the last running task rather than run directly inside
        // onResume.
        RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
            @Override
            public void run() {
                getAssessmentDb().setInspectionItemObjectCache(false);
                getAssessmentDb().setInspectionSectionObjectCache(false);
                getAssessmentDb().setInspectionPointObjectCache(false);
                if (inspectionList == null) {
                    return;
                }
                // Re-reads the list. If the list was removed from the database meanwhile, the
                // screen finishes instead of refreshing.
                getAssessmentDb().reload(inspectionList, false);
                if (inspectionList == null || getAssessmentDb().getInspectionList(inspectionList.GetId()) == null) {
                    finish();
                    return;
                }
                PhotoHelper.notifyAttachments(inspectionList);
                invalidateOptionsMenu();
            }
        }, InspectionList_Activity.class.getSimpleName() + " " + "onResume Refresh and InitContent", true);
    }

    /**
     * Opens the order dialog for the list's orderable items. After reordering, run replaces every
     * section block in the adapter with freshly built ones, while the header and field rows above
     * them stay.
     */
    public void startSectionEditing() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Collects every row of the section area, with positions gathered in ascending
                // order alongside their rows. That means point rows, section rows, all action
                // rows, and checked toggle rows whose index is the add-point label.
                ArrayList<Row> itemsToRemove = new ArrayList();
                ArrayList<Integer> positionsToRemove = new ArrayList();
                Integer firstVisibleView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int i = 0;
                Integer startPos = null;
                for (Row item : adapter.getItems()) {
                    if (item instanceof InspectionPointRow) {
                        itemsToRemove.add(item);
                        positionsToRemove.add(i);
                    } else if (item instanceof InspectionSectionRow) {
                        // startPos is the index of the first section row, where the rebuilt blocks
                        // are inserted. For example, if headers and fields fill rows 0 to 5 and
                        // the first section is row 6, the new blocks start at 6.
                        if (startPos == null) {
                            startPos = i;
                        }
                        itemsToRemove.add(item);
                        positionsToRemove.add(i);
                    } else if (item instanceof ToggleRow) {
                        ToggleRow tr = (ToggleRow) item;
                        if (tr.isChecked() && tr.getIndex() == StringResources.pruefpunk_hinzufuegen) {
                            itemsToRemove.add(item);
                            positionsToRemove.add(i);
                        }
                    } else if (item instanceof ActionRow) {
                        ActionRow ar = (ActionRow) item;
                        itemsToRemove.add(item);
                        positionsToRemove.add(i);
                    }
                    i++;
                }
                // Nothing is rebuilt when no such rows exist. Otherwise the list is reloaded so
                // appendSectionRows sees the new order, and the first visible position captured
                // before removal is applied again afterwards.
                if (itemsToRemove.size() > 0) {
                    adapter.removeItems(positionsToRemove, itemsToRemove);
                    getAssessmentDb().reload(inspectionList, false);
                    appendSectionRows(null, startPos, new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.getLayoutManager().scrollToPosition(firstVisibleView);
                        }
                    });
                }
            }
        };
        // The list is reloaded before the dialog reads GetOrdables; run reloads it again after
        // ordering.
        getAssessmentDb().reload(inspectionList, true);

        OrderDialogs.showOrderDialog(inspectionList, inspectionList.GetOrdables(), this, run);

    }

    @Override
    public void onStart2() {
        // Shows the help layer and fills it with a centered help text. A tap on the text, its
        // container or the help layout itself hides the layer again.
        showHelpLayer();
        RelativeLayout bind = getHelpLayout();
        View view = View.inflate(this, LayoutIds.centered_text, null);
        bind.addView(view);
        TextView message = (TextView) view.findViewById(ViewIds.centered_text);
        message.setText(getResources().getString(StringResources.help_inspectionlist));
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelpLayer();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelpLayer();
            }
        });
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelpLayer();
            }
        });
    }

    /**
     * Reloads the list, refreshes the row at indexOfFirstNamedRow and refreshes the tree. The tree
     * refresh is skipped for templates, where treeHelper is null.
     */
    @Override
    public void onAction() {
        getAssessmentDb().reload(inspectionList, false);

        int pos = adapter.indexOfFirstNamedRow();
        adapter.notifyItemChanged(pos);
        if (treeHelper != null) {
            if (treeHelper.getTreeHelper() != null) {
                treeHelper.getTreeHelper().refreshFrom("onIconSelected");
            }
        }
    }


    /**
     * The view's tag must hold the InspectionPoint whose answer is being chosen. The view is kept
     * in answerView so onItem can paint the selected assessment into it.
     */
    public void showAntwortDialog(View view) {
        answerView = view;
        InspectionPoint pruefpunkt = (InspectionPoint) view.getTag();
        getLogger().debug("Show antwort dialog from: " + pruefpunkt);
        // Fetched for the debug log only.
        AssessmentList antwortList = getAssessmentDb().getAssessmentList(pruefpunkt.GetAssessmentListId());
        getLogger().debug(antwortList);
        // Templates get no dialog and answerView is cleared, so a later onItem takes the reload
        // branch instead of painting this cell.
        if (pruefpunkt.GetInspectionSection().GetInspectionList().IsTemplate() == false) {
            AssessmentListDialog dialog = AssessmentListDialog.newInstance(pruefpunkt);
            dialog.show(getSupportFragmentManager(), "dialog_antwort");
        } else {
            answerView = null;
        }
    }


    @Override
    public void onSuccess() {
        // Runs at most once per activity instance, and only with a loaded list.
        if (helpShown == true) {
            return;
        }
        if (inspectionList == null) {
            return;
        }

        // The outer test passes when help is switched on globally or when either once-flag, for
        // instances or for templates, is still missing. The inner test then needs global help, or
        // the once-flag for this list's kind to be missing: instances check
        // OVERSCREEN_HELP_ONCE_PRUEFLISTE, templates OVERSCREEN_HELP_ONCE_PRUEFLISTE_VORLAGE.
        if (
                (helpShown == false && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) == true && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean() == true) ||
                        (getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTE) == false || getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTE_VORLAGE) == false)) {
            if (
                    getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) == true && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean() == true ||
                            (helpShown == false && (inspectionList.IsTemplate() == true || getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTE) == false) && helpShown == false && (inspectionList.IsTemplate() == false || getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTE_VORLAGE) == false))) {

                // Saves the once-flag for this list's kind so the next visit skips the overlay.
                // Example: an instance opened with global help off and no instance flag shows help
                // and stores the flag. On its next opening the template flag may still be missing,
                // so the outer test passes, but the inner test fails because the instance flag now
                // exists.
                if (inspectionList.IsTemplate() == false) {
                    getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTE, true));
                } else {
                    getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTE_VORLAGE, true));
                }

                helpShown = true;
                onStart2();
            }
        }

    }


    /**
     * Builds the complete row list from scratch and installs a new ItemAdapter. The order is:
     * header rows for a template or an instance, optional date, package and template-id rows,
     * template settings, the attribute heading with text and other fields, the add-field toggle,
     * the date fields, and finally all sections via appendSectionRows.
     */
    public void rebuildItems(final boolean addOnlyNewInspectionPoints) {
        if (inspectionList == null) {
            return;
        }
        // Captured here as well as in onPause, so a rebuild while the screen is visible keeps its
        // position.
        if (layoutManager != null) {
            savedState = layoutManager.onSaveInstanceState();
        }

        Button addButton = (Button) findViewById(ViewIds.pruefliste_hinzu);
        // The add button stays hidden; only its label is set from the list type.
        addButton.setVisibility(View.GONE);
        addButton.setText(TypeHelper.GetStringInspectionListAdd(inspectionList));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs after an edit is saved from a row. For instances it refreshes the action bar titles
        // and the tree node of the parent InspectionItem; for templates it does nothing. getStore
        // relies on the tree controller that onCreate gives every non-template list.
        final Runnable onSaveRun = new Runnable() {
            @Override
            public void run() {
                if (inspectionList.IsTemplate()) {
                    return;
                }
                refreshActionbarTitles();
                InspectionItem inspectionItem = getAssessmentDb().getInspectionItem(inspectionList.GetParentId());
                if (inspectionItem == null) {
                    getLogger().error("InspectionItem is NULL of InspectionList " + inspectionList);
                    return;
                }
                getStore().refreshViewable(inspectionItem);
            }
        };

        // Used by the code and title rows. For instances it copies the list's code and title onto
        // the parent InspectionItem, saves both fields and then calls onSaveRun. A missing parent
        // item returns early and skips onSaveRun; a failing update is only printed, and onSaveRun
        // still runs.
        final Runnable onSaveTitle = new Runnable() {
            @Override
            public void run() {
                if (inspectionList.IsTemplate() == false) {
                    InspectionItem inspectionItem = getAssessmentDb().getInspectionItem(inspectionList.GetParentId());
                    if (inspectionItem == null) {
                        getLogger().error("InspectionItem is NULL of InspectionList " + inspectionList);
                        return;
                    }
                    inspectionItem.SetCode(inspectionList.GetCode());
                    inspectionItem.SetTitle(inspectionList.GetTitle());
                    try {
                        BaseActivity.getInstance().getAssessmentDb().updateField(inspectionItem, "code");
                        BaseActivity.getInstance().getAssessmentDb().updateField(inspectionItem, "title");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                onSaveRun.run();
            }
        };

        final ArrayList<Row> newItemList = new ArrayList();

        // Templates show a properties heading and, for user templates only, editable title and
        // icon rows. Instances show code and title rows unless ShouldHideCodeTitle, and each of
        // those rows is also gated by an app feature switch.
        if (inspectionList.IsTemplate()) {
            CountRow cell = new CountRow((String) getResources().getString((StringResources.inspectionlisttemplate_properties)), 2, false, ColorIds.secondary1);
            newItemList.add(cell);
            if (inspectionList.IsUserTemplate()) {
                // For a template this row's onSaveTitle skips the parent update and calls
                // onSaveRun, which returns at once for templates, so saving here triggers no
                // further refresh.
                ComparableItemRow r = new ComparableItemRow(inspectionList, StringResources.bezeichnung_pruefliste, "title", true, null, null, false);
                newItemList.add(r.setAction(onSaveTitle));

                NamedRow row = new NamedRow(inspectionList, getResources().getString(StringResources.icon));
                newItemList.add(row);
            }
        } else {
            if (inspectionList.ShouldHideCodeTitle() == false) {
                if (CheckListApp.getInstanceOrFail().isCodeEnabled()) {
                    ComparableItemRow r = new ComparableItemRow(inspectionList, StringResources.code, "code", true, null, null, false);
                    newItemList.add(r.setAction(onSaveTitle));
                }
                if (CheckListApp.getInstanceOrFail().isTitleEnabled()) {
                    ComparableItemRow r = new ComparableItemRow(inspectionList, StringResources.bezeichnung_pruefliste, "title", true, null, null, false);
                    newItemList.add(r.setAction(onSaveTitle));
                }
            }
            if (CheckListApp.getInstanceOrFail().isIconEnabled()) {
                NamedRow row = new NamedRow(inspectionList, getResources().getString(StringResources.icon));
                newItemList.add(row);
            }
        }

        if (CheckListApp.getInstanceOrFail().isCreationDateEnabled()) {
            TextRow row = new TextRow(inspectionList, StringResources.datum, "creationdate", null);
            newItemList.add(row);
        }

        // Package name and template id rows appear when the app reports isUpdated.
        if (CheckListApp.getInstanceOrFail().isUpdated()) {
            newItemList.add(new ComparableItemRow(inspectionList, StringResources.package_name, "package", true, null, null, false));
            newItemList.add(new ComparableItemRow(inspectionList, StringResources.menu_templates, "id_template", true, null, null, false));
        }

        if (inspectionList.IsTemplate() == true) {
            newItemList.add(new ComparableItemRow(inspectionList, StringResources.beschreibung, "description", false, null, null, false));
        }

        //Gruppenauswahl
        if (inspectionList.IsTemplate() == true) {
            // Template settings follow: group, then language (only when more than one language is
            // supported), then the instances-editable switch bound to the instances_not_editable
            // field, then the content heading.
            newItemList.add(new ComparableItemRow(inspectionList, StringResources.gruppe, "group", true, null, null, false));

            if (StartUpChecks.getSupportedLanguages() != null && StartUpChecks.getSupportedLanguages().size() > 1) {
                PositionedRow r = new PositionedRow(inspectionList, StringResources.sprache, "language", null);
                newItemList.add(r);
            }

            newItemList.add(new TitledSettableRow(inspectionList, StringResources.instances_are_editable, "instances_not_editable", null));

            CountRow cell2 = new CountRow((String) getResources().getString((StringResources.inspectionlisttemplate_content)), 2, false, ColorIds.secondary1);
            newItemList.add(cell2);
        }

        // Copying into a LinkedHashSet drops duplicate field ids while keeping the order in which
        // they were first seen.
        Set<UUID> staticExtraFields = new LinkedHashSet<>(inspectionList.GetStaticAndExtraFields());
        ArrayList<LabelValue> suchfelder = new ArrayList();
        ArrayList<LabelValue> termine = new ArrayList();

        // Date-typed fields go to termine and are shown later as date rows; text fields and every
        // other type go to suchfelder as attribute rows.
        for (UUID senderId : staticExtraFields) {
            LabelValue lv = getAssessmentDb().getLabelValue(senderId);
            if (StringUtils.areEqual(lv.GetValueType(), "text")) {
                suchfelder.add(lv);
            } else if (StringUtils.areEqual(lv.GetValueType(), "date")) {
                termine.add(lv);
            } else {
                suchfelder.add(lv);
            }
        }

        // Heading row for the attribute rows, bound to the title_labelvalues field of the list.
        NamedSettableRow namedRow = new NamedSettableRow(inspectionList, "title_labelvalues", (String) getResources().getString(StringResources.pruefliste_attribute));
        newItemList.add(namedRow);

        boolean first = true;
        for (LabelValue lv : suchfelder) {
            Row row = new LabelValueRow(inspectionList, lv, null);

            // Only the first attribute row triggers onSaveRun. The first field's value is the one
            // getActionbarSubtitle and getActionbarTitle put into the titles.
            if (first == true) {
                LabelValueRow r = (LabelValueRow) row;
                r.setAction(onSaveRun);
            }
            newItemList.add(row);
            first = false;
        }

        // The add-field toggle exists only for user templates and for instances that are not
        // locked.
        if ((inspectionList.IsTemplate() == true && inspectionList.IsUserTemplate() == true) || (inspectionList.IsTemplate() == false && inspectionList.InstancesAreLocked() == false)) {

            // Reloads the list on every call so the count is current. Outside test runs it returns
            // true once static plus extra fields reach 150. For example, 120 static and 30 extra
            // fields give 150 and true, while 149 gives false.
            FlagSource enabler = new FlagSource() {
                @Override
                public boolean isEnabled() {
                    if (inspectionList.IsTemplate() == false && inspectionList.InstancesAreLocked() == true) {
                        return true;
                    }
                    getAssessmentDb().reload(inspectionList, false);

                    int countFields = inspectionList.GetCountStaticFields() + inspectionList.GetCountExtraFields();
                    return !CheckListApp.isTestRun() && countFields >= 150;

                }
            };

            final ToggleRow add = new ToggleRow(null, enabler, StringResources.extrafeld_hinzufuegen, null, true, null);

            add.setAction(new Runnable() {
                @Override
                public void run() {
                    // Repeats the 150-field check at click time and logs a warning instead of
                    // adding.
                    if ((inspectionList.GetCountExtraFields() + inspectionList.GetCountStaticFields()) >= 150 && !CheckListApp.isTestRun()) {
                        getLogger().warn("Can only add 150");
                        return;
                    }
                    // Saving the new field, appending its id to the extra fields, updating
                    // extrafields and marking the list changed all happen in one transaction. Any
                    // exception rolls all of it back, and no row is added.
                    LabelValue lv = new LabelValue();
                    lv.SetDbVersion(23);
                    try {
                        getAssessmentDb().beginTransaction(false);
                        getAssessmentDb().saveLabelValue(lv);
                        inspectionList.AddExtraField(lv.GetId());
                        getAssessmentDb().updateField(inspectionList, "extrafields");
                        CheckListApp.getInstanceOrFail().markChanged(inspectionList, true);
                        getAssessmentDb().commitTransaction();
                        getAssessmentDb().reload(inspectionList, false);

                        LabelValueRow row = new LabelValueRow(inspectionList, lv, null, null);
                        // indexOfClass finds the toggle row, so inserting there places the new
                        // field directly above the toggle, after the existing attribute rows.
                        insertRow(row, adapter.indexOfClass(ToggleRow.class), false);
                    } catch (Exception e) {
                        getLogger().logException("InspectionList Add LabelValue", e, lv);
                        getAssessmentDb().rollbackTransaction();
                    }
                }
            });

            newItemList.add(add);
        }

        // A date heading is added only when at least one date field exists; its size argument
        // differs between templates and instances.
        if (termine.size() > 0) {

            if (inspectionList.IsTemplate()) {
                newItemList.add(new SizedValueRow(getResources().getString(StringResources.termine), 0, false, ColorIds.ui_separator_color));
            } else {
                newItemList.add(new SizedValueRow(getResources().getString(StringResources.termine), 1, false, ColorIds.ui_separator_color));
            }

        }

        // Each date field becomes a text row bound to the field's own value and labelled via
        // getLabelText.
        for (LabelValue lv : termine) {
            String label = StringUtils.getLabelText(lv, BaseActivity.getInstance());
            TextRow row = new TextRow(lv, label, "value", null);
            newItemList.add(row);
        }
        // Sections are appended at the end of the list. The finish runnable creates the adapter
        // from the full list, sets it on the UI thread, and then restores savedState so the
        // previous scroll position returns.
        appendSectionRows(newItemList, newItemList.size(), new Runnable() {
            @Override
            public void run() {
                recyclerView.setNestedScrollingEnabled(false);
                adapter = new ItemAdapter(BaseActivity.getInstance(), newItemList, recyclerView);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TimingLogger.logElapsed("setAdapter start");
                        recyclerView.setAdapter(adapter);

                        TimingLogger.logElapsed("setAdapter finished");
                        if (savedState != null) {
                            if (layoutManager != null) {
                                layoutManager.onRestoreInstanceState(savedState);
                            }
                        }
                        TimingLogger.logElapsed("onRestoreInstanceState");

                    }
                });

            }
        });

    }


    /**
     * With toList null, rows for all sections are inserted into the live adapter at startPos, as
     * startSectionEditing does; otherwise they are appended to toList, as rebuildItems does. In
     * both cases finishRunnable runs synchronously at the end.
     */
    public void appendSectionRows(final List<Row> toList, int startPos, Runnable finishRunnable) {
        ArrayList<Row> sectionItems = new ArrayList<>();

        for (final InspectionSection section : inspectionList.GetInspectionSections()) {
            Row lastRow = null;

            // Reloads only this section's points: it removes their rows, refreshes the section
            // from the database and reinserts fresh rows right after the section row. If the
            // section currently shows no point rows, nothing is refreshed or inserted.
            final Runnable onEdit = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Row> itemsToRemove = new ArrayList();
                    ArrayList<Integer> positionsToRemove = new ArrayList();
                    int i = 0;
                    for (Row item : adapter.getItems()) {
                        if (item instanceof InspectionPointRow) {
                            InspectionPointRow pr = (InspectionPointRow) item;
                            InspectionPoint ip = (InspectionPoint) pr.GetSettableObject();

                            if (UuidUtils.uuidEquals(ip.GetInspectionSection().GetId(), section.GetId())) {
                                itemsToRemove.add(item);
                                positionsToRemove.add(i);
                            }
                        }
                        i++;
                    }
                    if (itemsToRemove.size() > 0) {
                        adapter.removeItems(positionsToRemove, itemsToRemove);

                        getAssessmentDb().refreshInspectionSection(section);

                        ArrayList<Row> insertItems = new ArrayList();
                        for (InspectionPoint ip : section.GetInspectionPoints()) {
                            Row irow = new InspectionPointRow(ip, null);
                            insertItems.add(irow);
                        }
                        adapter.insertItems(insertItems, adapter.indexOfId(section.GetId()) + 1);
                    }

                }
            };
            Row sectionRow = new InspectionSectionRow(section, "title", onEdit);
            sectionItems.add(sectionRow);
            lastRow = sectionRow;

            // lastRow ends as the section's last point row, or as the section row when the section
            // has no points; the add row is anchored to it.
            for (InspectionPoint pruefpunkt : section.GetInspectionPoints()) {
                Row row = new InspectionPointRow(pruefpunkt, null);
                sectionItems.add(row);
                lastRow = row;
            }

            // Editing is allowed for instances and user templates, but not for locked instances. A
            // locked instance may still allow it per section through
            // IsInspectionPointEditingEnabled, and null there keeps it off. Example: a locked
            // instance whose section returns true gets an add row; one whose section returns null
            // does not.
            boolean editingAllowed = (section.GetInspectionList().IsTemplate() == false || section.GetInspectionList().IsUserTemplate() == true) && (section.GetInspectionList().IsTemplate() == true || section.GetInspectionList().InstancesAreLocked() == false);
            if (section.GetInspectionList().IsTemplate() == false && section.GetInspectionList().InstancesAreLocked() == true) {
                editingAllowed = false;
                if (section.IsInspectionPointEditingEnabled() != null) {
                    editingAllowed = section.IsInspectionPointEditingEnabled();
                }
            }

            if (editingAllowed) {
                sectionItems.add(createAddRow(lastRow, section));
            }

        }

        // A list with no sections gets one add row with no anchor and no section, under the same
        // user-template or unlocked-instance condition, so that a first section can be created.
        if (inspectionList.GetInspectionSections().size() <= 0 && ((inspectionList.IsTemplate() == true && inspectionList.IsUserTemplate() == true) || (inspectionList.IsTemplate() == false && inspectionList.InstancesAreLocked() == false))) {
            sectionItems.add(createAddRow(null, null));
        }

        if (toList == null) {
            adapter.insertItems(sectionItems, startPos);
            // Scrolls to the current first visible position after the insert, so the inserted
            // block does not shift the view.
            int firstVisibleViewPos = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            recyclerView.getLayoutManager().scrollToPosition(firstVisibleViewPos);
        } else {
            toList.addAll(sectionItems);
        }

        if (finishRunnable != null) {
            finishRunnable.run();
        }
    }


    /**
     * Builds the add row below a section. The primary action adds an inspection point to the
     * anchor's section, and the secondary action adds a new section after it. The anchor may be a
     * section row, a point row, or null for the empty-list row.
     */
    public ActionRow createAddRow(final Row anchor, final InspectionSection section) {
        FlagSource enabledSource = new FlagSource() {

            @Override
            public boolean isEnabled() {
                // Returns the inverse of the editing rule: false when the section may be edited,
                // true otherwise, and always true for a null section. The section's own
                // IsInspectionPointEditingEnabled, when set, overrides the list rules.
                boolean enable = false;
                if (section != null) {
                    enable = (section.GetInspectionList().IsTemplate() == false || section.GetInspectionList().IsUserTemplate() == true);
                    if (section.GetInspectionList().IsTemplate() == false && section.GetInspectionList().InstancesAreLocked() == true) {
                        enable = false;
                    }

                    if (section.IsInspectionPointEditingEnabled() != null) {
                        enable = section.IsInspectionPointEditingEnabled();
                    }

                }
                return !enable;
            }
        };
        FlagSource visibleSource = new FlagSource() {

            @Override
            public boolean isEnabled() {
                // True for non-user templates and for locked instances; false for user templates
                // and unlocked instances.
                if (inspectionList.IsTemplate() == true) {
                    return !inspectionList.IsUserTemplate();
                }

                if (inspectionList.InstancesAreLocked() == true) {
                    return true;
                }

                return false;
            }

        };

        final ActionRow actionRow = new ActionRow(enabledSource, visibleSource, StringResources.pruefpunk_hinzufuegen, StringResources.sektion_hinzufuegen, null);

        // The row's settable is the anchor's section. For a point anchor it is that point's
        // section; for the empty-list row it is null.
        if (anchor instanceof InspectionSectionRow) {
            InspectionSectionRow row = (InspectionSectionRow) anchor;
            actionRow.setSettable(row.getSection());
        } else if (anchor instanceof InspectionPointRow) {
            InspectionPointRow row = (InspectionPointRow) anchor;
            InspectionPoint point = ((InspectionPoint) row.GetSettableObject());
            actionRow.setSettable(point.GetInspectionSection());
        } else {
            actionRow.setSettable((InspectionSection) null);
        }

        actionRow.setAction(new Runnable() {
            @Override
            public void run() {
                // The section is resolved again from the anchor at click time; with a null anchor,
                // section2 stays null.
                InspectionSection section2 = null;
                if (anchor instanceof InspectionSectionRow) {
                    InspectionSectionRow row = (InspectionSectionRow) anchor;
                    section2 = row.getSection();
                } else if (anchor instanceof InspectionPointRow) {
                    InspectionPointRow row = (InspectionPointRow) anchor;
                    InspectionPoint point = ((InspectionPoint) row.GetSettableObject());
                    section2 = point.GetInspectionSection();
                }

                // When the app reports isListComplete, adding is handed to its showSection.
                // Otherwise a point is created here, in a way that depends on how many assessment
                // lists exist.
                if (CheckListApp.getInstanceOrFail().isListComplete(inspectionList) == true) {
                    CheckListApp.getInstanceOrFail().showSection(InspectionList_Activity.this, inspectionList, section2, adapter, actionRow);
                } else {
                    long antwortmoeglichkeiten = getAssessmentDb().countAssessmentLists();
                    // With no assessment list only a warning is logged. With exactly one, the
                    // point is created with it without asking. With more than one, the user picks
                    // from an options dialog.
                    if (antwortmoeglichkeiten < 1) {
                        getLogger().warn("pruefliste.GetAntwortmoeglichkeitenIds().size < 1", inspectionList);
                    } else if (antwortmoeglichkeiten == 1) {
                        ArrayList<AssessmentList> apList2 = new ArrayList(getAssessmentDb().getAssessmentLists());
                        InspectionPoint pruefpunkt = new InspectionPoint(section2, apList2.get(0).GetId());
                        pruefpunkt.SetDbVersion(23);
                        try {
                            getAssessmentDb().beginTransaction(false);
                            // Save, change mark and commit run in one transaction, followed by a
                            // reload. Inserting at the add row's index puts the new point directly
                            // above the add row, at the end of its section.
                            getAssessmentDb().saveInspectionPoint(pruefpunkt, true);
                            CheckListApp.getInstanceOrFail().markChanged(inspectionList, true);
                            getAssessmentDb().commitTransaction();
                            getAssessmentDb().reload(inspectionList, false);

                            InspectionPointRow row2 = new InspectionPointRow(pruefpunkt, null);
                            adapter.insertItemAt(row2, adapter.indexOfItem(actionRow), false);
                        } catch (Exception e) {
                            getLogger().logException("InspectionList Add Prüfpunkt", e, pruefpunkt);
                            getAssessmentDb().rollbackTransaction();
                        }

                    } else {
                        final InspectionSection section3 = section2;
                        showOptionsDialog(StringResources.antworttyp_auswaehlen, ListDialogHelper.DialogType.ANTWORTMOEGLICHKEITEN, new ItemCallback() {
                            @Override
                            public void onItem(Item selected) {
                                AssessmentList assessmentList = (AssessmentList) selected;
                                // section3 is a final copy of section2 so the dialog callback can
                                // capture it.
                                final InspectionPoint pruefpunkt = new InspectionPoint(section3, assessmentList.GetId());
                                pruefpunkt.SetDbVersion(23);

                                try {
                                    getAssessmentDb().beginTransaction(false);
                                    getAssessmentDb().saveInspectionPoint(pruefpunkt, true);
                                    CheckListApp.getInstanceOrFail().markChanged(inspectionList, true);
                                    getAssessmentDb().commitTransaction();
                                    getAssessmentDb().reload(inspectionList, false);

                                    InspectionPointRow row = new InspectionPointRow(pruefpunkt, null);
                                    adapter.insertItemAt(row, adapter.indexOfItem(actionRow), false);
                                } catch (Exception e) {
                                    getLogger().logException("InspectionList Add Prüfpunkt 2", e, pruefpunkt);
                                    getAssessmentDb().rollbackTransaction();

                                }
                            }
                        }, false);
                    }
                }

            }
        });

        actionRow.setSecondaryAction(new Runnable() {
            @Override
            public void run() {
                InspectionSection section2 = null;
                if (anchor instanceof InspectionSectionRow) {
                    InspectionSectionRow row = (InspectionSectionRow) anchor;
                    section2 = row.getSection();
                } else if (anchor instanceof InspectionPointRow) {
                    InspectionPointRow row = (InspectionPointRow) anchor;
                    InspectionPoint point = ((InspectionPoint) row.GetSettableObject());
                    section2 = point.GetInspectionSection();
                }

                // Makes room after the anchor's section: every section with a higher order id is
                // shifted up by one and persisted, and the new section takes the anchor's order id
                // plus one. Example: orders 1, 2, 3 with anchor 2 become 1, 2, 4, and the new
                // section gets 3. These shifts run outside the transaction, and a failure returns
                // before any section is created.
                Integer orderId = null;
                if (section2 != null) {
                    try {
                        getAssessmentDb().refreshInspectionSection(section2);
                        getAssessmentDb().reload(inspectionList, false);
                        orderId = section2.GetOrderId();
                        for (InspectionSection sect : inspectionList.GetInspectionSections()) {
                            if (sect.GetOrderId() > section2.GetOrderId()) {
                                sect.SetOrderId(sect.GetOrderId() + 1);
                                getAssessmentDb().updateField(sect, "order_id");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        return;
                    }
                }


                // With no anchor, orderId stays null and the new section keeps the order id its
                // constructor gives it.
                final InspectionSection section3 = new InspectionSection(inspectionList);
                if (orderId != null) {
                    section3.SetOrderId(orderId + 1);
                }

                section3.SetDbVersion(23);

                try {
                    getAssessmentDb().beginTransaction(false);
                    getAssessmentDb().saveInspectionSection(section3, false);
                    CheckListApp.getInstanceOrFail().markChanged(inspectionList, true);
                    getAssessmentDb().commitTransaction();
                    getAssessmentDb().reload(inspectionList, false);

                } catch (Exception e) {
                    getLogger().logException("InspectionList Add InspectionSection", e, section3);
                    getAssessmentDb().rollbackTransaction();
                    return;
                }

                // Same point-reload logic as onEdit in appendSectionRows, bound to the new
                // section.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        ArrayList<Row> itemsToRemove = new ArrayList();
                        ArrayList<Integer> positionsToRemove = new ArrayList();
                        int i = 0;
                        for (Row item : adapter.getItems()) {
                            if (item instanceof InspectionPointRow) {
                                InspectionPointRow pr = (InspectionPointRow) item;
                                InspectionPoint ip = (InspectionPoint) pr.GetSettableObject();

                                if (UuidUtils.uuidEquals(ip.GetInspectionSection().GetId(), section3.GetId())) {
                                    itemsToRemove.add(item);
                                    positionsToRemove.add(i);
                                }
                            }
                            i++;
                        }

                        if (itemsToRemove.size() > 0) {
                            adapter.removeItems(positionsToRemove, itemsToRemove);

                            getAssessmentDb().refreshInspectionSection(section3);

                            ArrayList<Row> insertItems = new ArrayList();
                            for (InspectionPoint ip : section3.GetInspectionPoints()) {
                                Row irow = new InspectionPointRow(ip, null);
                                insertItems.add(irow);
                            }
                            adapter.insertItems(insertItems, adapter.indexOfId(section3.GetId()) + 1);
                        }
                    }
                };
                // The anchorless add row of an empty list is removed, because the new section
                // brings its own add row.
                if (anchor == null) {
                    adapter.removeItem(actionRow);
                }

                InspectionSectionRow row = new InspectionSectionRow(section3, "title", r);
                ArrayList<Row> sectionItems = new ArrayList();
                sectionItems.add(row);
                ActionRow addRow2 = createAddRow(row, section3);
                sectionItems.add(addRow2);

                // Without an anchor the block goes at the end, using the size read after the
                // removal above; otherwise it goes right after this add row. The scroll targets
                // insertPosition + 1, which is the new section's add row.
                int insertPosition = anchor == null ? adapter.getItems().size() : adapter.indexOfItem(actionRow) + 1;
                adapter.insertItems(sectionItems, insertPosition);
                adapter.smoothScrollTo(insertPosition + 1);
            }
        });

        return actionRow;
    }

    public void insertRow(Row row, int position, boolean anim) {
        adapter.insertItemAt(row, position, anim);
    }

    @Override
    public void prepareMenu(Menu menu) {
        super.prepareMenu(menu);
        MenuItem antwortenSetzenItem = menu.findItem(ViewIds.alle_antworten_setzen);
        MenuItem sektionenBearbeitenItem = menu.findItem(ViewIds.sektionen_bearbeiten);
        MenuItem saveTemplateItem = menu.findItem(ViewIds.pruefliste_als_vorlage_speichern);
        MenuItem sitemapItem = menu.findItem(ViewIds.menu_sitemap);
        // The help item stays hidden until the app is initialized.
        if (menu.findItem(ViewIds.menu_help) != null) {
            if (CheckListApp.getInstanceOrFail().isInitialized() == false) {
                menu.findItem(ViewIds.menu_help).setEnabled(false).setVisible(false);
            }
        }
        // The overflow item starts visible only when the app is initialized. Any of three cases
        // below turns it on: an editable list with sections, set-all-answers being possible, or
        // save-as-template enabled for an instance.
        boolean allowOverflowAccess = CheckListApp.getInstanceOrFail().isInitialized();
        if (inspectionList == null) {
            return;
        }
        // Editable here means a user template or an unlocked instance, and at least one section
        // must exist.
        if ((inspectionList.IsTemplate() != true || (inspectionList.IsTemplate() == true && inspectionList.IsUserTemplate() == true)) && inspectionList.GetInspectionSections().size() > 0 && (inspectionList.IsTemplate() == true || inspectionList.InstancesAreLocked() != true)) {
            allowOverflowAccess = true;
        }
        boolean answerSet = false;
        if (antwortenSetzenItem != null) {
            // answerSet becomes true when any section has at least one point. It is only computed
            // when the menu contains the set-all-answers item.
            for (InspectionSection is : inspectionList.GetInspectionSections()) {
                if (is.GetInspectionPoints().size() > 0) {
                    answerSet = true;
                    break;
                }
            }
        }
        if (answerSet == true && (inspectionList.IsTemplate() != true) && CheckListApp.getInstanceOrFail().isSetAllAnswersEnabled()) {
            allowOverflowAccess = true;
        }

        // Set-all-answers shows only for instances that have at least one point and the feature
        // enabled.
        if (antwortenSetzenItem != null) {
            if (answerSet == false || inspectionList.IsTemplate() == true) {
                antwortenSetzenItem.setVisible(false).setEnabled(false);
            } else {
                if (CheckListApp.getInstanceOrFail().isSetAllAnswersEnabled()) {
                    antwortenSetzenItem.setVisible(true).setEnabled(true);
                } else {
                    antwortenSetzenItem.setVisible(false).setEnabled(false);
                }
            }
        }
        // The section editing item is always hidden.
        if (sektionenBearbeitenItem != null) {
            sektionenBearbeitenItem.setVisible(false).setEnabled(false);
        }

        if (inspectionList.IsTemplate() != true && CheckListApp.getInstanceOrFail().isSaveAsTemplateEnabled()) {
            allowOverflowAccess = true;
        }

        // Templates never offer save-as-template or the sitemap. For instances, save-as-template
        // follows isSaveAsTemplateEnabled alone, locked or not, and the sitemap is hidden in
        // landscape.
        if (inspectionList.IsTemplate() == true) {
            if (saveTemplateItem != null) {
                saveTemplateItem.setVisible(false).setEnabled(false);
            }

            if (sitemapItem != null) {
                sitemapItem.setVisible(false).setEnabled(false);
            }
        } else {
            if (saveTemplateItem != null) {
                if (inspectionList.InstancesAreLocked() != true) {
                    if (CheckListApp.getInstanceOrFail().isSaveAsTemplateEnabled()) {
                        saveTemplateItem.setVisible(true).setEnabled(true);
                    } else {
                        saveTemplateItem.setVisible(false).setEnabled(false);
                    }
                } else {
                    if (CheckListApp.getInstanceOrFail().isSaveAsTemplateEnabled()) {
                        saveTemplateItem.setVisible(true).setEnabled(true);
                    } else {
                        saveTemplateItem.setVisible(false).setEnabled(false);
                    }
                }
            }

            if (sitemapItem != null) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sitemapItem.setVisible(false);
                } else {
                    sitemapItem.setVisible(true);
                }
            }
        }

        MenuItem overFlowItem = menu.findItem(ViewIds.overflow);
        if (overFlowItem != null) {
            if (allowOverflowAccess == true) {
                overFlowItem.setVisible(true).setEnabled(true);
            } else {
                overFlowItem.setVisible(false).setEnabled(false);
            }
        }
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        // Nothing is handled, not even by the base class, while no list is loaded.
        if (inspectionList == null) {
            return;
        }
        super.handleMenuItem(item);
        if (item.getItemId() == ViewIds.menu_navigation) {
            Intent intent = new Intent(BaseActivity.getInstance(), Inspections_ListActivity.class);
            startActivity(intent);
        }

        if (item.getItemId() == ViewIds.sektionen_bearbeiten) {
            startSectionEditing();
        }

        if (item.getItemId() == ViewIds.pruefliste_loeschen) {

        } else if (item.getItemId() == ViewIds.pruefliste_als_vorlage_speichern) {
            // Asks for a title, then duplicates the list as a template inside a task and one
            // transaction, saving the copy with saveSettable. The task limit is raised to 10, to
            // 90 after duplication and to 100 on success; a failure rolls back and returns false.
            showTextInputDialog(new MessageCallback() {
                @Override
                public void onMessage(final String title) {
                    startTaskByIdSimple((((StringResources) null)).pruefliste_als_vorlage_speichern, new LoggerFilter() {
                        @Override
                        public boolean accept(Configurable task) {
                            getAssessmentDb().reload(inspectionList, false);

                            task.setLimit(10);
                            try {
                                getAssessmentDb().beginTransaction(false);
                                InspectionList vorlage = inspectionList.DuplicateAsVorlage(title, task, 10, 80);
                                getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
                                task.setLimit(90);
                                getAssessmentDb().saveSettable((ISettable) vorlage, false);
                                getAssessmentDb().commitTransaction();

                            } catch (Exception e) {
                                getLogger().logException("Save InspectionList as Vorlage", e, inspectionList);
                                getAssessmentDb().rollbackTransaction();
                                return false;
                            }

                            task.setLimit(100);
                            return true;
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onResult(Object result) {
                            Toast.makeText(InspectionList_Activity.this, getResources().getString((((StringResources) null)).pruefliste_als_vorlage_gespeichert), Toast.LENGTH_LONG).show();
                        }


                        @Override
                        public void onCancelled(Configurable task) {

                        }
                    }, false, true);
                }
            }, (((StringResources) null)).pruefliste_als_vorlage_speichern, (((StringResources) null)).bezeichnung_pruefliste);
        } else if (item.getItemId() == ViewIds.kopieren) {

        } else if (item.getItemId() == ViewIds.alle_antworten_setzen) {

            // Clears any pending answer cell; with answerView null, onItem reloads the list rather
            // than painting a cell.
            answerView = null;

            // Given the chosen assessment list, collects every point in the list that uses it,
            // checking for cancellation before each section and each point. It then opens the
            // assessment dialog for those points.
            final ItemCallback onAssessmentListSelected = new ItemCallback() {
                @Override
                public void onItem(Item selected) {
                    final ArrayList<InspectionPoint> ips = new ArrayList();
                    startTaskByIdSimple((((StringResources) null)).lade, new LoggerFilter() {
                        @Override
                        public boolean accept(Configurable task) {
                            if (selected instanceof AssessmentList) {
                                AssessmentList antwort = (AssessmentList) selected;
                                if (inspectionList.GetInspectionSections().size() > 0) {
                                    int totalSizes = inspectionList.GetInspectionSections().size();
                                    int processed = 0;
                                    for (InspectionSection section : inspectionList.GetInspectionSections()) {
                                        if (FileTransactionHelper.isCancelled(task)) {
                                            return false;
                                        }
                                        for (InspectionPoint ip : section.GetInspectionPoints()) {
                                            if (FileTransactionHelper.isCancelled(task)) {
                                                return false;
                                            }
                                            if (UuidUtils.uuidEquals(ip.GetAssessmentListId(), antwort.GetId())) {
                                                ips.add(ip);
                                            }
                                        }

                                        if (task != null) {
                                            // Progress per section uses integer division and is
                                            // set before processed is incremented. With 3
                                            // sections, 100 / 3 is 33, giving limits 0, 33 and 66.
                                            task.setLimit((100 / totalSizes) * processed);
                                        }

                                        processed++;
                                    }
                                }
                            } else {
                                // Anything that is not an AssessmentList, including null from the
                                // single-list path, is only logged. The task still returns true,
                                // and ips stays empty.
                                getLogger().debug("onElementSelected", "Unknown Type, should be AssessmentList! " + selected);
                            }
                            return true;
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onResult(Object result) {
                            AssessmentListDialog.newInstanceForList(ips).show(getSupportFragmentManager(), "dialog_alle_antworten_setzen");
                        }


                        @Override
                        public void onCancelled(Configurable task) {

                        }
                    }, true, true);
                }
            };
            // First loads all available assessment lists in a task; the result callback then
            // decides whether the user has to choose.
            final ArrayList<Item> allAvailableAntwortmoeglichkeitItem = new ArrayList<>();
            startRunnableTaskByIdSimple((((StringResources) null)).alle_antworten_setzen, new Runnable() {
                @Override
                public void run() {
                    allAvailableAntwortmoeglichkeitItem.addAll(getItems(ListDialogHelper.DialogType.ALL_AVAILABLE_ANTWORTMOEGLICHKEITEN));
                }
            }, new TaskCallback() {
                @Override
                public void onResult(Object result) {
                    // Counts AssessmentList items only up to 2, which is enough to tell one from
                    // many.
                    int found = 0;
                    for (Item i : allAvailableAntwortmoeglichkeitItem) {
                        if (i instanceof AssessmentList) {
                            found++;
                            if (found > 1) {
                                break;
                            }
                        }
                    }

                    // With at most one, the choice is made without a dialog. It takes the
                    // assessment list of the first point whose list has at least one assessment,
                    // or null when no point qualifies.
                    if (found <= 1) {
                        AssessmentList toInsert = null;
                        for (InspectionSection s : inspectionList.GetInspectionSections()) {
                            for (InspectionPoint ip : s.GetInspectionPoints()) {
                                AssessmentList list = getAssessmentDb().getAssessmentList(ip.GetAssessmentListId());
                                int size = list.GetAssessments().size();
                                if (size > 0) {
                                    toInsert = list;
                                    break;
                                }
                            }
                            if (toInsert != null) {
                                break;
                            }
                        }
                        onAssessmentListSelected.onItem(toInsert);
                    } else {
                        showOptionsDialog((((StringResources) null)).antworttyp_auswaehlen, ListDialogHelper.DialogType.ALL_AVAILABLE_ANTWORTMOEGLICHKEITEN, onAssessmentListSelected, false);

                    }
                }


                @Override
                public void onCancelled(Configurable task) {

                }
            }, false, true);
        } else if (item.getItemId() == ViewIds.overflow) {
            // The popup is anchored to the overflow view and forwards its clicks to
            // onOptionsItemSelected. onPrepareOptionsMenu then runs on the popup's menu, so its
            // items get the same preparation as the options menu.
            PopupMenu pop = new PopupMenu(this, findViewById(ViewIds.overflow));
            pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onOptionsItemSelected(item);
                    return false;
                }
            });
            pop.getMenuInflater().inflate((((MenuIds) null)).popup_pruefliste, pop.getMenu());
            pop.show();
            onPrepareOptionsMenu(pop.getMenu());
        }
    }

    /**
     * Opens a value input dialog with the given title and hint resources and no preset value; the
     * entered text goes to callback.
     */
    public void showTextInputDialog(MessageCallback callback, int title, int hint) {
        ValueInputDialog.show(title, null, hint, callback, this);
    }

    @Override
    public void onItem(Item item) {
        super.onItem(item);
        // An InspectionPoint result replaces that point's row in place: the index is read first,
        // the old row is removed, and a new row is inserted at the same index.
        if (item != null && item instanceof InspectionPoint) {
            InspectionPoint pruefpunkt = (InspectionPoint) item;
            int position = adapter.indexOfId(pruefpunkt.GetId());
            adapter.removeItemForObject(pruefpunkt);
            InspectionPointRow result2 = new InspectionPointRow(pruefpunkt, null);
            adapter.insertItemAt(result2, position, false);
            return;
        } else {
            // A pending answer cell from showAntwortDialog is painted with the chosen result and
            // then released.
            if (answerView != null) {

                TextView answer_text = (TextView) answerView.findViewById(ViewIds.answer_text);

                // A null item clears the answer: the plus marker returns, the background turns
                // gray and the text is emptied.
                if (item == null) {
                    answerView.findViewById(ViewIds.answer_plus).setVisibility(View.VISIBLE);
                    answerView.setBackgroundColor(getResources().getColor(ColorIds.gray3));
                    answer_text.setText("");
                } else {
                    if (item instanceof Assessment) {
                        answerView.findViewById(ViewIds.answer_plus).setVisibility(View.GONE);
                        Assessment assessment = (Assessment) item;

                        // Only a cell tagged with an InspectionPoint can look up its assessment
                        // list to check for the matrix layout; any other cell just shows the
                        // title.
                        if (answerView.getTag() != null && answerView.getTag() instanceof InspectionPoint) {
                            InspectionPoint pr = (InspectionPoint) answerView.getTag();

                            AssessmentList apList = getAssessmentDb().getAssessmentList(pr.GetAssessmentListId());

                            // Matrix lists show the x and y position plus a fixed string instead
                            // of the title. The text is black on light colors and white otherwise.
                            if (apList.IsMatrix()) {
                                answer_text.setText(assessment.GetXPos() + " / " + assessment.GetYPos() + "\n" + getResources().getString(StringResources.nach_nohl));
                            } else {

                                // A blank title leaves the previous text unchanged.
                                if (StringUtils.isBlank((assessment.GetTitle())) == false) {

                                    answer_text.setText(StringUtils.resolveResourceString(assessment.GetTitle(), this));
                                }
                            }
                            answer_text.setTextColor(getResources().getColor(ColorIds.black));
                            if (ColorUtils.isLightColor(assessment.GetColor()) == false) {
                                answer_text.setTextColor(getResources().getColor(ColorIds.white));
                            }
                        } else {
                            if (StringUtils.isBlank(assessment.GetTitle()) == false) {
                                answer_text.setText(StringUtils.resolveResourceString(assessment.GetTitle(), this));
                            }
                        }
                        String colorString = assessment.GetColor();

                        // Color strings may come with or without a leading '#': 'FF0000' becomes
                        // '#FF0000' before Color.parseColor.
                        if (colorString.startsWith("#")) {
                            answerView.setBackgroundColor(Color.parseColor(assessment.GetColor()));
                        } else {
                            colorString = "#" + colorString;
                            answerView.setBackgroundColor(Color.parseColor(colorString));
                        }
                    } else {
                        getLogger().debug("onElementSelected", item);
                    }
                }

                answerView = null;
            } else {
                // With no pending answer cell, all rows are redrawn, then the list is reloaded and
                // rebuilt from the database.
                recyclerView.getAdapter().notifyDataSetChanged();
                reloadContent();
            }
        }
    }

    @Override
    public void onMessage(String message) {

    }

}
