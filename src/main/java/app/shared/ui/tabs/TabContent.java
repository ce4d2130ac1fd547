/*
 * Builds one tab page's widgets in code and, on every page but ELEMENTS, fills them with the rows
 * of the screen's current inspection or inspection item. The page type is read from the fragment
 * arguments, so they must be set before the view is created. onCreateView builds the tree once and
 * keeps it in root; the header, list, empty text and bottom bar are kept in fields and handed out
 * through the ListPresenter getters. On the ELEMENTS page those getters are how the list handler
 * reaches the widgets, while the INFO and ABSCHLUSS pages get their own ItemAdapter in fillRows.
 */
package app.shared.ui.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.base.list.ListPresenter;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.ExpandableItem;
import app.checklist.items.InspectionFlagRow;
import app.checklist.items.InspectionItem2;
import app.checklist.items.InspectionRow;
import app.checklist.items.LabelValueRow;
import app.checklist.items.Row;
import app.checklist.items.TextRow;
import app.checklist.items.TitledSettableRow;
import app.core.CheckListApp;
import app.pages.PageType;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.helper.TypeHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One tab page of the inspection or inspection item screen. The INFO and ABSCHLUSS pages show the
 * rows of the inspection or item; the ELEMENTS page holds the list that the screen's
 * GenericListHandler fills (header, recycler view, empty text and the bottom selection bar).
 */
public abstract class TabContent extends Fragment implements ListPresenter
{
    /**
     * Kept after the fragment's view is destroyed, so the page is built and filled only once per
     * fragment instance; the other view fields point into this tree.
     */
    private View root;
    private View header;
    private RecyclerView recyclerView;
    private View noItems;
    private View bottomMenu;
    /**
     * Assigned only in fillRows, which runs only when root is first built, so one adapter serves
     * the page for the fragment's lifetime.
     */
    private ItemAdapter adapter;

    public PageType getPageType()
    {
        // Read from the arguments on every call rather than cached.
        return PageType.fromArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The first call builds and, for INFO or ABSCHLUSS, fills the page; later calls reuse the
        // same widgets and rows.
        if (root == null)
        {
            root = buildViews(inflater.getContext());
            // ELEMENTS is left unfilled here because its rows come from the list handler through
            // the getters.
            if (getPageType() != PageType.ELEMENTS)
                fillRows();
        }
        else if (root.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // A view can have only one parent, so a reused root is first detached from its old
        // container; adding a view that still has a parent throws IllegalStateException.
        return root;
    }

    /**
     * The rows of the INFO or ABSCHLUSS page of the screen's inspection or inspection item.
     */
    private void fillRows()
    {
        // Without a BaseActivity no adapter is set and the page stays blank, with the empty text
        // still hidden.
        if (!(getActivity() instanceof BaseActivity))
            return;
        BaseActivity activity = (BaseActivity) getActivity();
        ArrayList<Row> rows = new ArrayList<>();
        PageType type = getPageType();
        if (activity instanceof InspectionItem_Activity)
        {
            // A null item adds no rows, so the empty text is shown.
            InspectionItem item = ((InspectionItem_Activity) activity).getCurrentInspection();
            if (item != null)
                rows.addAll(TypeHelper.GetInspectionItemViewables(type, item));
            // The item's fields (the product's static fields and any extra ones) under its attribute header.
            if (item != null && type == PageType.INFO)
                for (UUID fieldId : item.GetStaticAndExtraFields())
                    rows.add(new LabelValueRow(item, activity.getAssessmentDb().getLabelValue(fieldId), null));
        }
        else if (activity instanceof Inspection_Activity)
        {
            // A null inspection likewise leaves the rows empty and shows the empty text.
            Inspection inspection = ((Inspection_Activity) activity).getInspection();
            if (inspection != null)
                rows.addAll(getInspectionRows(type, inspection));
        }
        adapter = new ItemAdapter(activity, rows, recyclerView);
        recyclerView.setAdapter(adapter);
        // The empty text sits over the list; for example, an ABSCHLUSS page with no inspection has
        // zero rows and shows it.
        noItems.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * INFO: name, code, start and end date, customer, contractor, time logging and the product's extra
     * rows. ABSCHLUSS: completion, re-inspection, comment, inspector, report date and the
     * signatures.
     */
    private static ArrayList<Row> getInspectionRows(PageType type, Inspection inspection)
    {
        // Any page type other than INFO or ABSCHLUSS returns this list empty.
        ArrayList<Row> rows = new ArrayList<>();
        if (type == PageType.INFO)
        {
            // Rows are shown in the order they are added here.
            rows.add(new ComparableItemRow(inspection, StringResources.name, Inspection.COL_NAME, false, null, null, false));
            rows.add(new ComparableItemRow(inspection, StringResources.code, Inspection.COL_CODE, false, null, null, false));
            rows.add(new TextRow(inspection, StringResources.pruefungsdatum, Inspection.COL_INSPECTION_DATE_START, null));
            rows.add(new TextRow(inspection, StringResources.pruefungsdatum_ende, Inspection.COL_INSPECTION_DATE_END, null));
            rows.add(new InspectionFlagRow(inspection, true, null));
            rows.add(new InspectionItem2(inspection, null));
            rows.add(new InspectionFlagRow(inspection, false, null));
            rows.add(new InspectionRow(inspection, null));
            // Only the finished INFO list is passed to the application object, after all of its
            // rows are added; the ABSCHLUSS rows are not.
            CheckListApp.getInstanceOrFail().setInspectionItems(inspection, rows);
        }
        else if (type == PageType.ABSCHLUSS)
        {
            rows.add(new TitledSettableRow(inspection, StringResources.pruefung_als_abgeschlossen_markieren, Inspection.COL_COMPLETED, null));
            rows.add(new TitledSettableRow(inspection, StringResources.ist_nachpruefung_erforderlich, Inspection.COL_REINSPECTION_NECESSARY, null));
            rows.add(new ComparableItemRow(inspection, StringResources.anmerkung, Inspection.COL_COMMENT, false, 3000, null, false));
            rows.add(new ComparableItemRow(inspection, StringResources.pruefer, Inspection.COL_INSPECTOR, true, null, null, false));
            rows.add(new TextRow(inspection, StringResources.datum_pdf, Inspection.COL_REPORT_DATE, null));
            rows.add(new ExpandableItem(inspection, null, false));
            rows.add(new ExpandableItem(inspection, null, true));
        }
        return rows;
    }

    /**
     * Header with its text, the list with the empty text over it, and the bottom bar (select-all,
     * count, share, delete, more, close), all with the ids the list handler looks up.
     */
    private View buildViews(Context context)
    {
        // The whole page: header on top, list area in the middle, bar at the bottom.
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout headerLayout = new LinearLayout(context);
        // Hidden until the list handler shows it.
        headerLayout.setId(ViewIds.list_header);
        headerLayout.setVisibility(View.GONE);
        TextView headerText = new TextView(context);
        headerText.setId(ViewIds.list_header_text);
        // setPadding takes pixels, so this spacing is not scaled for screen density.
        headerText.setPadding(24, 12, 24, 12);
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header = headerLayout;

        // A FrameLayout stacks the empty text over the list, with both filling the same area.
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        content.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView emptyText = new TextView(context);
        emptyText.setId(ViewIds.no_items);
        emptyText.setText(StringResources.no_items);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        content.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A height of zero with weight 1 gives the list area all the height the header and bar
        // leave free.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        noItems = emptyText;

        LinearLayout bar = new LinearLayout(context);
        bar.setId(ViewIds.bottom_menu);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden until the list handler shows it.
        bar.setVisibility(View.GONE);
        CheckBox selectAll = new CheckBox(context);
        selectAll.setId(ViewIds.bottom_select_btn);
        bar.addView(selectAll);
        TextView count = new TextView(context);
        count.setId(ViewIds.bottom_text);
        // Weight 1 lets the count text take the free width, which pushes the four buttons to the
        // end of the bar.
        bar.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(barButton(context, ViewIds.bottom_share_btn, DrawableIds.ic_share));
        bar.addView(barButton(context, ViewIds.bottom_delete_btn, DrawableIds.ic_delete));
        bar.addView(barButton(context, ViewIds.bottom_more_btn, DrawableIds.ic_more_vert_dark));
        bar.addView(barButton(context, ViewIds.bottom_close_btn, DrawableIds.ic_close_color));
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomMenu = bar;
        return page;
    }

    /**
     * An icon-only button with the given view id and drawable.
     */
    private static View barButton(Context context, int id, int drawable)
    {
        ImageButton button = new ImageButton(context);
        button.setId(id);
        button.setImageResource(drawable);
        // Clearing the background leaves only the icon drawn.
        button.setBackground(null);
        return button;
    }

    /**
     * The row adapter of an INFO or ABSCHLUSS page; null on the ELEMENTS page, whose rows belong
     * to the list handler.
     */
    public ItemAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        // Each view getter returns null until onCreateView has built the page.
        return recyclerView;
    }

    @Override
    public View getListHeaderView()
    {
        return header;
    }

    @Override
    public View getNoItemsView()
    {
        return noItems;
    }

    @Override
    public View getBottomMenu()
    {
        return bottomMenu;
    }
}
