/*
 * Shows one inspection-list template as a detail screen and lets a user template be deleted.
 * onCreate decodes the list from the launching intent's extras against the assessment database. It
 * then builds a flat list of rows and hands them once to an ItemAdapter on a RecyclerView: title
 * and description, creation date, point count, assessment-list types, then sections with their
 * points. prepareMenu exposes the delete item only for user templates. handleMenuItem confirms the
 * delete, then passes it to startTaskByIdNoFlag, which commits or rolls back the database and
 * closes the screen when the result is Boolean.TRUE.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.CountRow;
import app.checklist.items.LabelItem;
import app.checklist.items.PositionRow;
import app.checklist.items.SizedValueRow;

import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.KeyValuePair.Type;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask.TaskType;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class InspectionListTemplate_Activity extends BaseActionbarUpNavigationActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Set in onCreate before any row is built; prepareMenu and the delete task both read it
     * afterwards.
     */
    private InspectionList inspectionList;
    private RecyclerView recyclerView;
    /**
     * Created at the end of onCreate and never replaced; onActivityResult only asks it to redraw.
     */
    private ItemAdapter adapter;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_prueflistenvorlage;
    }

    @Override
    public void prepareMenu(Menu menu) {
        super.prepareMenu(menu);

        // only user templates can be deleted
        if(inspectionList.IsUserTemplate()) {
            // Enabled state and visibility are set together in both branches, so the item follows
            // the template's kind each time the menu is prepared.
            menu.findItem(ViewIds.prueflistenvorlage_loeschen).setEnabled(true).setVisible(true);
        } else {
            menu.findItem(ViewIds.prueflistenvorlage_loeschen).setEnabled(false).setVisible(false);
        }
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.pruefliste_vorlage);
    }


    @Override
    public int getOptionsMenuId() {
        return MenuIds.menu_prueflistenvorlage;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_templates_inspectionlists;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws every row for any returning result, whatever the requestCode or resultCode.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decoding needs the assessment database as well as the extras, and every row below reads
        // this object, so it must come first.
        inspectionList = InspectionList.DecodeFrom(getIntent().getExtras(), getAssessmentDb());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // A raw List, because it mixes several row classes; the order of the add calls is the
        // display order.
        List items = new ArrayList<>();// items = Itemrows/list elements

        // Name and description
        if(inspectionList.IsUserTemplate()) {
            // User templates get ComparableItemRow rows bound to the list object with the keys
            // "title" and "description"; the title row passes true and null where the description
            // row passes false and 3 * 1000 = 3000.
            items.add(new ComparableItemRow(inspectionList, StringResources.bezeichnung_pruefliste, "title", true,
                    null, null, false));
            items.add(new ComparableItemRow(inspectionList, StringResources.beschreibung, "description", false,
                    Integer.valueOf(3 * 1000), null, false));
        } else {
            // Other templates get PositionRow rows holding the title and description strings read
            // at this moment.
            items.add(new PositionRow(StringResources.bezeichnung_pruefliste, inspectionList.GetTitle()));
            items.add(new PositionRow(StringResources.beschreibung, inspectionList.GetDescription()));
        }

        // calculate number of inspectionPoints in all sections
        int inspectionPointCount = 0;

        // Sums the points over all sections, e.g. sections with 4 and 6 points give 10; a list
        // without sections gives 0.
        for(InspectionSection inspectionSection : inspectionList.GetInspectionSections()) {
            inspectionPointCount += inspectionSection.GetInspectionPoints().size();
        }

        // Both parts come from the same GetCreationDate value, joined as long date, " - ", then
        // time.
        items.add(new PositionRow(StringResources.erstellungsdatum, DateFormats.formatLongDate(inspectionList.GetCreationDate()) + " - " + DateFormats.formatTime(inspectionList.GetCreationDate())));
        // Concatenating with "" turns the int count into the String that PositionRow is given
        // here.
        items.add(new PositionRow(StringResources.anzahl_pruefpunkte, "" + inspectionPointCount));

        // show assessment lists with title and subtitle if there are any
        ArrayList<AssessmentList> assessmentLists = new ArrayList<>(getAssessmentDb().getAssessmentLists());

        // The assessment lists come from the whole database, copied into a new ArrayList, not from
        // this template; the header is added only when there is at least one, so no empty header
        // appears.
        if(assessmentLists.size() > 0) {
            // Section header row; the resource id is boxed with Integer.valueOf and shares the 1,
            // false and separator-colour arguments with the rows below it.
            items.add(new CountRow(Integer.valueOf(StringResources.pruefpunkt_typen), 1, false, ColorIds.ui_separator_color));

            for(AssessmentList pli : assessmentLists) {
                // Each assessment list adds two rows, its title as a SizedValueRow and its
                // subtitle as a LabelItem, both resolved with this activity.
                items.add(new SizedValueRow(pli.GetTitle(this), 1, false, ColorIds.ui_separator_color));
                items.add(new LabelItem(pli.GetSubtitle(this)));
            }
        }

        // content: sections with their inspection points
        if(inspectionList.GetInspectionSections().size() > 0) {
            // The content header appears only when there is at least one section.
            items.add(new CountRow(Integer.valueOf(StringResources.inhalt), 1, false, ColorIds.ui_separator_color));

            for(InspectionSection inspectionSection : inspectionList.GetInspectionSections()) {
                // A section with no points still gets its title row; each point follows as a
                // LabelItem prefixed with "- ".
                items.add(new SizedValueRow(inspectionSection.GetTitle(), 1, false, ColorIds.ui_separator_color));

                for(InspectionPoint point : inspectionSection.GetInspectionPoints()) {
                    items.add(new LabelItem("- " + point.GetTitle()));
                }
            }
        }

        // Rows are built only here, so later changes to the template reach the screen only through
        // adapter refreshes, not through new rows.
        adapter = new ItemAdapter(this, items, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        // The base class handles every item first; only the delete id adds the confirmation dialog
        // below.
        super.handleMenuItem(item);

        int itemId = item.getItemId();
        if (itemId == ViewIds.prueflistenvorlage_loeschen) {
            // Yes starts the delete; No has a null listener, so it only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringResources.bottommenu_delete_dialog_title);
            builder.setMessage(StringResources.dialog_message_delete_element);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // accept does the deletion with the tracker it is given, and returns false on
                    // a failed delete and true after commit and file cleanup.
                    startTaskByIdNoFlag(StringResources.bottommenu_delete_dialog_title, new LoggerFilter() {
                        @Override
                        public boolean accept(Configurable tracker) {
                            // The same steps the templates list's delete runs for a selected user template.
                            getAssessmentDb().setAutoCommitAll(false);
                            // Auto-commit is switched off first so that collecting the objects and
                            // deleting them with their photos form one transaction; on failure the
                            // whole database is rolled back and no file step runs.
                            if (!ObjectListSet.FromInspectionList(inspectionList, getAssessmentDb(), true, tracker, 0, 70)
                                    .DeleteObjectsWithPhotos(getAssessmentDb(), getSettingDb(), tracker, 70, 10, true, true)) {
                                getAssessmentDb().rollbackAll();
                                return false;
                            }
                            // Commits only after a successful delete, and the two file passes run
                            // after that commit, in this order: first the
                            // DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT type, then its
                            // _KEEPINDRIVE variant.
                            getAssessmentDb().commitTransaction();
                            FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, InspectionListTemplate_Activity.this, tracker, null, 85, 7, true);
                            FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, InspectionListTemplate_Activity.this, tracker, null, 92, 8, true);
                            return true;
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onResult(Object result) {
                            // The screen closes only if the delete succeeded.
                            if (Boolean.TRUE.equals(result)) {
                                // Any other result, false or non-Boolean, leaves the screen open
                                // on the unchanged template.
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(Configurable tracker) {
                        }
                    }, true, false, TaskType.DELETE);
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        }
    }

    @Override
    public boolean isRootScreen() {
        // Always true for this detail screen, while the templates list returns false.
        return true;
    }
}
