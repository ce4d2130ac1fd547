/*
 * Draws the rows of a list dialog in two view kinds: bold header TextViews for separator items and
 * Row layouts built in code for all other items. getView reapplies all row state each time,
 * including the checkbox state. selectedIds is the only selection state; the checkbox listener,
 * the row tap and setAllSelected all change it, and getSelectedIds hands out the live set itself.
 */
package app.view.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialogs.Item;
import app.resources.ColorIds;

import com.dravanex.checklist.data.dialoglistelements.AssessmentListSeparator;
import com.dravanex.checklist.data.dialoglistelements.InspectionImportInfo;
import com.dravanex.checklist.data.dialoglistelements.InspectionItemSeparator;
import com.dravanex.checklist.helper.DensityUtils;
import com.dravanex.checklist.helper.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * The rows of a list dialog (ListDialogHelper): title and subtitle of each item, headers for the
 * separator items. With checkboxes (multi-select) it keeps which item ids are ticked; nothing is
 * ticked at the start. Headers and items that are disabled in the selection list have no checkbox
 * and are never selected.
 */
public class ListItemAdapter extends BaseAdapter
{
    /**
     * Both values must stay below the 2 that getViewTypeCount reports, because ListView expects
     * view types from 0 up to that count minus one.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    private final ArrayList<? extends Item> items;
    private final boolean withCheckboxes;
    /**
     * A LinkedHashSet keeps the order in which items were first ticked and ignores a repeated tick
     * of the same id.
     */
    private final LinkedHashSet<UUID> selectedIds = new LinkedHashSet<>();

    public ListItemAdapter(ArrayList<? extends Item> items, boolean withCheckboxes)
    {
        this.items = items;
        this.withCheckboxes = withCheckboxes;
    }

    private static boolean isHeader(Item item)
    {
        return item instanceof AssessmentListSeparator || item instanceof InspectionItemSeparator;
    }

    private static boolean isSelectable(Item item)
    {
        // A null item, an item without an id and a header can never be selected; an import info
        // counts only while it is not disabled in the selection list.
        if (item == null || item.GetId() == null || isHeader(item))
            return false;
        return !(item instanceof InspectionImportInfo && ((InspectionImportInfo) item).IsDisabledInSelectionList());
    }

    /**
     * Ticks or unticks every selectable item.
     */
    public void setAllSelected(boolean selected)
    {
        // Clearing first means false leaves nothing ticked, and true rebuilds the set in list
        // order, which drops the earlier tick order.
        selectedIds.clear();
        if (selected)
        {
            for (Item item : items)
            {
                if (isSelectable(item))
                    selectedIds.add(item.GetId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The ids of the ticked items, in the order they were ticked.
     */
    public LinkedHashSet<UUID> getSelectedIds()
    {
        // The live set is returned, not a copy, so later ticks show up in it and a caller's
        // changes alter the adapter's selection.
        return selectedIds;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Item getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return isHeader(getItem(position)) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes ListView ask isEnabled for each row, so header rows take no taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return !isHeader(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context context = parent.getContext();
        final Item item = getItem(position);
        // Only the title is localized; the subtitle is shown as the item returns it.
        String title = StringUtils.localize(item.GetTitle(context), context);

        if (isHeader(item))
        {
            TextView header = convertView instanceof TextView ? (TextView) convertView : createHeader(context);
            header.setText(title);
            return header;
        }

        Row row = convertView instanceof Row ? (Row) convertView : new Row(context);
        row.title.setText(title);
        String subtitle = item.GetSubtitle(context);
        row.subtitle.setText(subtitle);
        // A blank subtitle is removed from the layout, so it takes no space under the title.
        row.subtitle.setVisibility(StringUtils.isBlank(subtitle) ? View.GONE : View.VISIBLE);

        boolean selectable = isSelectable(item);
        // The old listener is detached first so that setChecked on a recycled row does not write
        // the previous item's state into selectedIds.
        row.checkBox.setOnCheckedChangeListener(null);
        // GONE without checkboxes; INVISIBLE for an item that cannot be selected, which keeps the
        // checkbox's space so titles stay aligned; VISIBLE otherwise.
        row.checkBox.setVisibility(withCheckboxes ? (selectable ? View.VISIBLE : View.INVISIBLE) : View.GONE);
        // An item that cannot be selected is shown unchecked even if its id is in the set.
        row.checkBox.setChecked(selectable && selectedIds.contains(item.GetId()));
        row.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    selectedIds.add(item.GetId());
                else
                    selectedIds.remove(item.GetId());
            }
        });
        // Items that cannot be selected are faded to half opacity, but only in multi-select mode.
        row.setAlpha(withCheckboxes && !selectable ? 0.5f : 1.0f);
        if (withCheckboxes)
        {
            // A tap anywhere on the row toggles its checkbox.
            row.setOnClickListener(selectable ? new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggling the checkbox fires its listener, which then updates selectedIds.
                    // The cast holds because this listener is only ever set on a Row.
                    Row clicked = (Row) v;
                    clicked.checkBox.setChecked(!clicked.checkBox.isChecked());
                }
            } : null);
            // The row stays clickable even when it has no listener, so a tap on an item that
            // cannot be selected is taken by the row itself.
            row.setClickable(true);
        }
        else
        {
            // The list's own item click reports the row in single-select mode.
            row.setOnClickListener(null);
            row.setClickable(false);
        }
        return row;
    }

    private static TextView createHeader(Context context)
    {
        int padding = (int) DensityUtils.dpToPx(context, 8);
        TextView header = new TextView(context);
        // Vertical padding is half the horizontal padding: 8dp at the sides, 4dp at top and
        // bottom.
        header.setPadding(padding, padding / 2, padding, padding / 2);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setBackgroundColor(context.getResources().getColor(ColorIds.gray4));
        return header;
    }

    /**
     * An item row: checkbox, then title over subtitle.
     */
    private static class Row extends LinearLayout
    {
        final CheckBox checkBox;
        final TextView title;
        final TextView subtitle;

        Row(Context context)
        {
            super(context);
            int padding = (int) DensityUtils.dpToPx(context, 12);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(padding, padding, padding, padding);
            setMinimumHeight((int) DensityUtils.dpToPx(context, 48));

            checkBox = new CheckBox(context);
            // Not focusable, so the checkbox does not take focus away from the row it sits in.
            checkBox.setFocusable(false);
            addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            title = new TextView(context);
            title.setTextSize(16);
            title.setTextColor(context.getResources().getColor(ColorIds.black));
            subtitle = new TextView(context);
            subtitle.setTextColor(context.getResources().getColor(ColorIds.gray));
            texts.addView(title);
            texts.addView(subtitle);
            // A width of zero with weight 1 lets the texts fill all the space beside the checkbox.
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
