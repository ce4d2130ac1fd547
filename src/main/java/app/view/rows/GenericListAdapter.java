/*
 * Supplies RecyclerView rows for list screens that mix several record kinds with label rows. Each
 * item's GetViewType picks the layout and holder in onCreateViewHolder. onBindViewHolder binds
 * label rows to the item's search string and every other row to the item itself, both with the
 * current sort mode. Selection lives in one SelectionTracker keyed by item id, and every
 * selectable holder built here gets it, so holders and the adapter's select-all, count and
 * per-kind getters read the same state. setItems swaps list and sort mode together, while
 * replaceItemId removes a single row in place.
 */
package app.view.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.ui.holder.BaseViewHolder;
import app.checklist.ui.holder.InspectionItemViewHolder;
import app.checklist.ui.holder.InspectionListViewHolder;
import app.checklist.ui.holder.InspectionViewHolder3;
import app.checklist.ui.holder.LabelViewHolder;
import app.checklist.ui.holder.TextTemplateViewHolder;
import app.resources.LayoutIds;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.selection.SelectionTracker;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the rows of every generic list screen (inspections, inspection items, checklists and
 * their templates, text templates) and keeps which of them are selected.
 */
public class GenericListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The separator value lies in the gap that {@link ItemAdapter}'s own view types leave, because
     * ItemAdapter also draws separator rows.
     */
    public static final int ViewTypeListSeparator = 9;
    /**
     * Equals the list separator value 9, well apart from the record types 101 to 104;
     * onCreateViewHolder treats every value other than those four as a label row anyway.
     */
    public static final int VIEW_TYPE_SEPARATOR = ViewTypeListSeparator;
    public static final int VIEW_TYPE_INSPECTION = 101;
    public static final int VIEW_TYPE_INSPECTION_ITEM = 102;
    public static final int VIEWTYPE_INSPECTIONLIST = 103;
    public static final int VIEW_TYPE_TEXT_TEMPLATE = 104;

    /**
     * Gives each holder its activity and the database from getAssessmentDb.
     */
    private final BaseActionbarActivity activity;
    /**
     * The caller's list itself is held, not a copy, so the removal in replaceItemId also changes
     * the caller's list.
     */
    private ArrayList<IGenericListItem> items;
    private SortMode sortMode;
    private final SelectionTracker selection;

    /**
     * @param onSelectionChanged runs after every change of a row's selection
     * @param onModeChanged      runs after selection mode was switched on or off
     */
    public GenericListAdapter(BaseActionbarActivity activity, ArrayList<IGenericListItem> items, Runnable onSelectionChanged, SortMode sortMode, Runnable onModeChanged)
    {
        this.activity = activity;
        this.items = items;
        this.sortMode = sortMode;
        // Built once with this adapter and both callbacks, so the selection outlives every
        // setItems call.
        this.selection = new SelectionTracker(onSelectionChanged, this, activity, onModeChanged);
    }

    /**
     * Shows the given rows, drawn for the given sort mode, from now on.
     */
    public void setItems(ArrayList<IGenericListItem> items, SortMode sortMode)
    {
        this.items = items;
        this.sortMode = sortMode;
        // A full redraw, since the new list may share no positions with the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // A null list shows no rows; the other methods that walk the list check for null in the
        // same way.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each item decides its own row kind.
        return items.get(position).GetViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder;
        if (viewType == VIEW_TYPE_INSPECTION)
        {
            View view = inflater.inflate(LayoutIds.listitem_pruefung, parent, false);
            holder = new InspectionViewHolder3(view, selection);
        }
        else if (viewType == VIEW_TYPE_INSPECTION_ITEM)
        {
            View view = inflater.inflate(R.layout.listitem_pruefobjekt, parent, false);
            holder = new InspectionItemViewHolder(view, selection);
        }
        else if (viewType == VIEWTYPE_INSPECTIONLIST)
        {
            View view = inflater.inflate(R.layout.listitem_pruefliste, parent, false);
            holder = new InspectionListViewHolder(view, selection);
        }
        else if (viewType == VIEW_TYPE_TEXT_TEMPLATE)
        {
            View view = inflater.inflate(R.layout.listitem_textvorlage, parent, false);
            holder = new TextTemplateViewHolder(view, selection);
        }
        else
        {
            // The fallback for the separator type and any unknown type: a label row that gets no
            // selection tracker and so takes no part in selection.
            View view = inflater.inflate(LayoutIds.listitem_separator, parent, false);
            holder = new LabelViewHolder(view);
        }
        // Every holder, label rows included, gets the activity and its database before it is first
        // bound.
        holder.setActivity(activity);
        holder.setPresenter(activity.getAssessmentDb());
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        IGenericListItem item = items.get(position);
        // Mirrors the fallback in onCreateViewHolder: a label row shows only the item's search
        // string.
        if (holder instanceof LabelViewHolder)
            ((LabelViewHolder) holder).bind(item.GetSearchString(), sortMode);
        else
            ((BaseViewHolder) holder).bind(item, sortMode);
    }

    //region Selection
    public boolean isSelectionMode()
    {
        return selection.getSelectionMode();
    }

    public void setSelectionMode(boolean selectionMode)
    {
        selection.setSelectionMode(selectionMode);
    }

    /**
     * Selects or deselects every row that can be selected.
     */
    public void selectAll(boolean selected)
    {
        // Rows without an id, or whose CanBeSelected is false, are skipped and keep their current
        // state.
        if (items != null)
        {
            for (IGenericListItem item : items)
            {
                if (item.GetId() != null && item.CanBeSelected())
                    selection.setSelected(item.GetId(), selected);
            }
        }
        // Redraws every row so each one shows its new selection state; this runs even when the
        // list is null.
        notifyDataSetChanged();
    }

    public int getSelectedCount()
    {
        return selection.countSelected();
    }

    public List<UUID> getSelectedIds()
    {
        return selection.getSelectedIds();
    }

    /**
     * After a delete: drops the selection kept for the item and for the given id, and the row
     * with that id.
     */
    public void replaceItemId(IGenericListItem item, UUID id)
    {
        // Both ids are cleared from the tracker, even when they are the same id.
        if (item != null && item.GetId() != null)
            selection.removeSelected(item.GetId());
        if (id != null)
        {
            selection.removeSelected(id);
            // Only the first row whose id matches is removed, because the loop breaks there.
            for (int i = 0; items != null && i < items.size(); i++)
            {
                if (id.equals(items.get(i).GetId()))
                {
                    // Removing one position and notifying only that position redraws just that row
                    // instead of the whole list.
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    public List<Inspection> getSelectedInspections()
    {
        return getSelected(Inspection.class);
    }

    public List<InspectionItem> getSelectedInspectionItems()
    {
        return getSelected(InspectionItem.class);
    }

    public List<InspectionList> getSelectedLists()
    {
        return getSelected(InspectionList.class);
    }

    public List<TextTemplate> getSelectedTextTemplates()
    {
        return getSelected(TextTemplate.class);
    }

    public boolean hasSelectedInspections()
    {
        // Each of these checks builds the full list of one kind first, so it walks every row.
        return !getSelectedInspections().isEmpty();
    }

    public boolean hasSelectedInspectionItems()
    {
        return !getSelectedInspectionItems().isEmpty();
    }

    public boolean hasSelectedLists()
    {
        return !getSelectedLists().isEmpty();
    }

    public boolean hasSelectedTextTemplates()
    {
        return !getSelectedTextTemplates().isEmpty();
    }

    /**
     * The selected rows of one kind, in list order.
     */
    private <T> List<T> getSelected(Class<T> type)
    {
        List<T> result = new ArrayList<>();
        if (items != null)
        {
            for (IGenericListItem item : items)
            {
                // A row counts only if it is of the requested class, has an id and that id is
                // selected. For example, with one inspection and one text template selected,
                // getSelected(Inspection.class) returns only the inspection.
                if (type.isInstance(item) && item.GetId() != null && selection.isSelected(item.GetId()))
                    result.add(type.cast(item));
            }
        }
        return result;
    }
    //endregion
}
