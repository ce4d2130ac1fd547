/*
 * Renders a text template row that is either a single template or a group that expands in place. A
 * row click hands a single template to the item callback, or toggles a group. Expanding inserts
 * one child TemplateGroupItem per template directly after the group and records the group's uuid
 * in the adapter; collapsing removes the linked children and forgets the uuid. The arrow view has
 * its own listener with the same toggle, and its icon shows right when collapsed and down when
 * expanded. bind must run before any click, because onClick uses the item, adapter, callback and
 * activity it stores.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.ItemCallback;
import app.checklist.items.Row;
import app.checklist.items.group.TemplateGroupItem;
import app.view.rows.ItemAdapter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.ArrayList;
import java.util.List;

public class TemplateViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    private final TextView textView;
    private final ImageView arrowView;
    private final View separatorView;
    private final TextView titleView;
    private final ImageView neuBadgeView;
    private final ImageView licenseView;
    private final ImageView iconView;
    private final View indicatorView;
    private final View rightIndicatorView;
    private final LinearLayout layoutView;
    private final View itemView;
    private TemplateGroupItem item;

    private TagLogger logger;
    /**
     * Stored by bind for the row click handler that the constructor registers.
     */
    private ItemCallback callback;
    private ItemAdapter adapter;

    private BaseActivity activity;

    public TemplateViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        textView = (TextView) itemView.findViewById(ViewIds.text);
        titleView = (TextView) itemView.findViewById(ViewIds.title);
        arrowView = (ImageView) itemView.findViewById(ViewIds.arrow);
        separatorView = itemView.findViewById(ViewIds.separator);
        neuBadgeView = (ImageView) itemView.findViewById(ViewIds.neu_badge);
        licenseView = (ImageView) itemView.findViewById(ViewIds.license);
        iconView = (ImageView) itemView.findViewById(ViewIds.icon);
        indicatorView=itemView.findViewById(ViewIds.indicator);
        rightIndicatorView=itemView.findViewById(ViewIds.right_indicator);
        layoutView=(LinearLayout)itemView.findViewById(ViewIds.layout);
        this.itemView=itemView;
    }

    @Override
    public void onClick(View v) {
        // An item that has its own template is handed to the callback instead of being expanded.
        if(item.getTemplate()!=null) {
            callback.onItem(item.getTemplate());
        }
        else if (!adapter.containsId(item.getUuid())) {
            int index = adapter.indexOfItem(item);
            List<Row> itemsToAdd = new ArrayList<Row>();
            for (TextTemplate template : item.getTemplates()) {

                TemplateGroupItem itemToAdd = new TemplateGroupItem(template,
                        item);
                itemToAdd.setDetails(callback);
                itemsToAdd.add(itemToAdd);
            }

            // A group at adapter index 4 passes 5 to insertItems, so its children follow it
            // directly.
            index = index + 1;

            getLogger().logDebug(
                    "Viewables to add: " + itemsToAdd.size() + " - Pos: "
                            + index);
            arrowView.setImageDrawable(ContextCompat.getDrawable(activity,
                    DrawableIds.ic_arrow_down));
            // Remembering the uuid makes later binds of this group draw the down arrow.
            adapter.rememberId(item.getUuid());
            adapter.insertItems(itemsToAdd, index);
        } else {
            getLogger().logDebug("RemoveItems!");
            arrowView.setImageDrawable(ContextCompat.getDrawable(activity,
                    DrawableIds.ic_arrow_right));
            // Children are removed through their link to this group, and the uuid is then
            // forgotten so that the next click expands the group again.
            adapter.removeLinkedItems(item);
            adapter.forgetId(item.getUuid());
        }
    }

    public TagLogger getLogger() {
        if (logger == null)
            logger = new TagLogger(TemplateViewHolder.class.getName());
        return logger;
    }

    public boolean bind(final ItemAdapter adapter,
                        final TemplateGroupItem item, final BaseActivity activity,
                        ItemCallback callback) {
        this.callback = callback;
        this.adapter=adapter;
        this.activity=activity;

        this.item = item;
        // Badges and indicators are reset on every bind because the holder is recycled.
        neuBadgeView.setVisibility(View.GONE);
        licenseView.setVisibility(View.GONE);
        String name = item.getName();
        // A null name gives an empty title. When the item has a template, the template text
        // replaces the upper-cased name.
        if (name != null)
            this.titleView.setText(name.toUpperCase());
        else
            this.titleView.setText("");

        if(item.getTemplate()!=null)
        {
            titleView.setText(item.getTemplate().GetText());
        }

        iconView.setImageDrawable(ContextCompat.getDrawable(activity,
                DrawableIds.ic_menu_vorlagen_text));

        // The template icon shows only for items without child templates; the arrow and the count
        // show only for items with some. A group of 3 reads "3 " followed by the textvorlagen
        // string.
        if (item.getTemplates().size() <= 0)
            iconView.setVisibility(View.VISIBLE);
        else
            iconView.setVisibility(View.GONE);

        this.textView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)layoutView.getLayoutParams();
        params.weight=100;
        layoutView.setLayoutParams(params);
        rightIndicatorView.setVisibility(View.GONE);
        // Exceptions from these view changes, such as separator params that are not LinearLayout
        // params, are printed and binding continues.
        try {
            if (item.getTemplates().size() <= 0)
                arrowView.setVisibility(View.GONE);
            else
                arrowView.setVisibility(View.VISIBLE);
            if (item.getTemplates().size() > 0) {
                textView.setText(item.getTemplates().size() + " " + activity.getResources()
                        .getString(StringResources.textvorlagen));
                textView.setVisibility(View.VISIBLE);
            } else
                textView.setVisibility(View.GONE);

            LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) separatorView
                    .getLayoutParams();
            separatorParams.leftMargin = 0;
            separatorView.setLayoutParams(separatorParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        indicatorView.setVisibility(View.INVISIBLE);
        itemView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        TouchFeedback.addDefaultFadeFeedback(itemView);

        if (!adapter.containsId(item.getUuid())) {
            arrowView.setImageDrawable(ContextCompat.getDrawable(activity,
                    DrawableIds.ic_arrow_right));
        } else {
            arrowView
                    .setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_arrow_down));
        }

        // Arrow taps toggle the group the same way a row click does, but they never hand a
        // template to the callback.
        arrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!adapter.containsId(item.getUuid())) {
                    List<Row> itemsToAdd = new ArrayList<Row>();
                    for (TextTemplate template : TemplateViewHolder.this.item.getTemplates()) {

                        // This local item shadows the bound item only inside the loop; after the
                        // loop, item again means the bind parameter.
                        TemplateGroupItem item = new TemplateGroupItem(
                                template, TemplateViewHolder.this.item);
                        item.setDetails(TemplateViewHolder.this.callback);
                        itemsToAdd.add(item);
                    }
                    int index = adapter.indexOfItem(TemplateViewHolder.this.item);
                    index = index + 1;

                    arrowView.setImageDrawable(ContextCompat.getDrawable(activity,
                            DrawableIds.ic_arrow_down));
                    adapter.rememberId(item.getUuid());
                    adapter.insertItems(itemsToAdd, index);
                } else {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(activity,
                            DrawableIds.ic_arrow_right));

                    adapter.removeLinkedItems(TemplateViewHolder.this.item);
                    adapter.forgetId(item.getUuid());

                }

            }
        });
        return true;
    }

}
