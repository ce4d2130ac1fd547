/*
 * Renders one row of an expandable tree of inspection lists in a RecyclerView. A group node
 * expands on tap: a child row for each of its lists is inserted right after it, and its uuid is
 * remembered in the adapter. A second tap removes the linked rows and forgets the uuid. A node
 * holding an inspection opens it through the callback, or shows a license dialog when the license
 * is not valid. bind must run before any tap, because it stores the adapter, activity, node and
 * callback that onClick uses, and it sets the arrow from the ids the adapter remembers.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.ItemCallback;
import app.checklist.items.Row;
import app.checklist.items.group.InspectionGroupItem;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.ViewHelper;

import java.util.ArrayList;

/**
 * ViewHolder for a tree node of inspection lists.
 */

public class TreeNodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private final TextView textView;
    private InspectionGroupItem node;
    private ItemCallback listener;
    private final TextView titleView;
    private final ImageView arrowIcon;
    /**
     * The ids this adapter remembers record which group nodes are expanded; both bind and onClick
     * read them.
     */
    private ItemAdapter adapter;
    private BaseActivity activity;
    private final ImageView neuBadge;
    private final View separatorView;
    private final ImageView licenseIcon;
    private final ImageView iconView;
    private final View rightIndicatorView;
    private final View indicatorView;
    private final LinearLayout layout;
    private final View itemView;

    /**
     * TreeNodeViewHolder constructor
     *
     * @param view View: View
     */
    public TreeNodeViewHolder(View view)
    {
        super(view);

        view.setOnClickListener(this);

        textView = view.findViewById(ViewIds.text);
        titleView = view.findViewById(ViewIds.title);
        arrowIcon = view.findViewById(ViewIds.arrow);
        separatorView = view.findViewById(ViewIds.separator);
        neuBadge = view.findViewById(ViewIds.neu_badge);
        licenseIcon = view.findViewById(ViewIds.license);
        iconView = view.findViewById(ViewIds.icon);
        indicatorView = view.findViewById(ViewIds.indicator);
        rightIndicatorView = view.findViewById(ViewIds.right_indicator);
        layout = view.findViewById(ViewIds.layout);
        itemView = view;
    }

    @Override
    public void onClick(View view)
    {
        // A node with an inspection is a leaf list to open; a node without one is a group to
        // expand or collapse.
        if(node.getInspection() != null)
        {
            if(node.getInspection().UserHasValidLicense() == false)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                alert.setTitle(StringResources.license);
                alert.setMessage(activity.getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + node.getInspection().GetPackage());

                alert.setNegativeButton(StringResources.close, null);
                alert.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LicenseContactHelper.openLicenseContact(activity, LicenseContactHelper.LicenseSource.INSPECTION_LIST_SEARCH);
                    }
                });

                alert.show();
            }
            else
                listener.onItem(node.getInspection());
        }
        else
        {
            // Expansion state lives in the adapter by node uuid, not in this holder, so any holder
            // that binds the node later shows the same arrow.
            if(adapter.containsId(node.getUuid()) == false)
            {
                ArrayList<Row> aNodes = new ArrayList<>();

                for(InspectionList iList : node.getInspectionLists())
                {
                    // Child rows are created fresh from each list on every expand and share this
                    // row's callback.
                    InspectionGroupItem subNode = new InspectionGroupItem(iList, node);
                    subNode.setDetails(listener);
                    aNodes.add(subNode);
                }

                // Children go directly below the node; a node at index 3 with two lists inserts
                // them from index 4.
                int index = adapter.indexOfItem(node) + 1;
                arrowIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_arrow_down));
                adapter.rememberId(node.getUuid());
                adapter.insertItems(aNodes, index);
            }
            else
            {
                arrowIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_arrow_right));
                // Collapse removes the rows linked to this node and forgets its uuid, so the next
                // tap expands it again.
                adapter.removeLinkedItems(node);
                adapter.forgetId(node.getUuid());
            }
        }
    }

    /**
     * Binds a tree node.
     *
     * @param currentAdapter ItemAdapter: Currently attached adapter
     * @param currentNode InspectionGroupItem: Current InspectionGroupItem
     * @param currentActivity BaseActivity: Current BaseActivity
     * @param currentListener ItemCallback: Current Callback
     * @return boolean
     */
    public boolean bind(ItemAdapter currentAdapter, InspectionGroupItem currentNode, BaseActivity currentActivity, ItemCallback currentListener)
    {
        // Stores the references onClick needs, then resets the badge, license icon and alpha that
        // a recycled row may still show.
        listener = currentListener;
        adapter = currentAdapter;
        activity = currentActivity;
        node = currentNode;

        boolean isLeaf = false;
        neuBadge.setVisibility(View.GONE);
        licenseIcon.setVisibility(View.GONE);
        titleView.setAlpha(1.0f);
        textView.setAlpha(1.0f);
        // The upper-cased name is the title for group nodes; a node with an inspection gets its
        // title replaced below.
        String title = currentNode.getName();
        if(title != null)
            titleView.setText((title).toUpperCase());
        else
            titleView.setText("");

        // The default icon stays when the inspection names no drawable or names an unknown one.
        iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_menu_mangel));

        if(currentNode.getInspection() != null)
        {
            // Templates show only their title; other lists show code then title.
            if(currentNode.getInspection().IsTemplate() == true)
            {
                titleView.setText(currentNode.getInspection().GetTitle());
            }
            else
            {
                String titleLabel = StringUtils.joinStrings(" - ", currentNode.getInspection().GetCode(), currentNode.getInspection().GetTitle());
                titleView.setText(titleLabel);
            }


            String icon = currentNode.getInspection().GetIcon();

            if(StringUtils.isBlank(icon) == false)
            {
                try
                {
                    // getIdentifier returns 0 when no drawable has that name. Then the default
                    // icon set above stays.
                    int resourceId = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());

                    if(resourceId != 0)
                        iconView.setImageResource(resourceId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // An unlicensed inspection is dimmed to 0.6 alpha and shows the license icon, matching
            // the dialog onClick opens for it.
            if(currentNode.getInspection().UserHasValidLicense() == false)
            {
                licenseIcon.setVisibility(View.VISIBLE);
                titleView.setAlpha(0.6f);
                textView.setAlpha(0.6f);
            }
        }

        // A node with no child lists is a leaf that shows its icon and no arrow; a group hides the
        // icon and shows the arrow.
        if(currentNode.getInspectionLists().size() <= 0)
        {
            isLeaf = true;
            iconView.setVisibility(View.VISIBLE);
        }
        else
            iconView.setVisibility(View.GONE);

        textView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        try
        {
            if(isLeaf)
            {
                arrowIcon.setVisibility(View.GONE);
            }
            else
            {
                arrowIcon.setVisibility(View.VISIBLE);
            }
            // Sonderfälle: Node als Detail-Node
            if(currentNode.getInspectionLists().size() > 0)
            {
                // Node als Container von anderen Nodes
                textView.setText(currentNode.getInspectionLists().size() + " " + activity.getResources().getString(StringResources.menu_templates));
                textView.setVisibility(View.VISIBLE);
            }
            else if(currentNode.getInspection() == null)
            {
                textView.setVisibility(View.GONE);
            }
            else if(currentNode.getInspection().IsTemplate() == true)
            {
                if(StringUtils.isBlank(currentNode.getInspection().GetDescription()) == true)
                {
                    textView.setVisibility(View.GONE);
                }
                else
                {
                    textView.setText(currentNode.getInspection().GetDescription());
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Node als Detail-Node
                String fieldValues = currentNode.getInspection().GetStaticAndExtraFieldValues();
                if(StringUtils.isBlank(fieldValues) == true)
                {
                    textView.setVisibility(View.GONE);
                }
                else
                {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(fieldValues);
                }
            }

            // The separator's left margin is set to 0 on every bind.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)separatorView.getLayoutParams();
            params.leftMargin = 0;
            separatorView.setLayoutParams(params);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        indicatorView.setVisibility(View.INVISIBLE);

        itemView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        ViewHelper.TouchFeedback.addDefaultFadeFeedback(itemView);

        // The arrow points down when the adapter remembers the node as expanded and right
        // otherwise, matching the images onClick sets.
        if(adapter.containsId(currentNode.getUuid()) == true)
        {
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_arrow_down));
        }
        else
        {
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_arrow_right));
        }

        ViewHelper.ImageTint.applyTint(iconView, ColorIds.gray);

        // The weight is reset to 100 first, so only the assessment branch below narrows it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.weight = 100f;

        layout.setLayoutParams(params);

        rightIndicatorView.setVisibility(View.GONE);



        if(currentNode.getInspection() != null)
        {
            // Built-in templates, which are not user templates, swap the arrow for a cog and show
            // it even on a leaf that hid the arrow above.
            if(currentNode.getInspection().IsTemplate() == true && !currentNode.getInspection().IsUserTemplate())
            {
                arrowIcon.setImageResource(DrawableIds.fa_cog_small);
                arrowIcon.setVisibility(View.VISIBLE);
            }

            InspectionList list = currentNode.getInspection();

            // Only non-template lists can show the right colour strip. Its layout reuses params,
            // whose weight drops to 97 while the strip is visible.
            if(list.IsTemplate() == false)
            {
                Assessment mostDangerousAssessment = null;

                if(list.GetMostDangerousAssessment() != null)
                {
                    mostDangerousAssessment = activity.getAssessmentDb().getAssessment(list.GetMostDangerousAssessment());
                }

                if(mostDangerousAssessment != null)
                {
                    params.weight = 97f;
                    layout.setLayoutParams(params);

                    rightIndicatorView.setVisibility(View.VISIBLE);

                    // A '#' is added when the stored colour lacks it, because Color.parseColor
                    // requires it.
                    if(mostDangerousAssessment.GetColor().startsWith("#"))
                        rightIndicatorView.setBackgroundColor(Color.parseColor(mostDangerousAssessment.GetColor()));
                    else
                        rightIndicatorView.setBackgroundColor(Color.parseColor("#" + mostDangerousAssessment.GetColor()));
                }
                else
                {
                    rightIndicatorView.setVisibility(View.GONE);
                }
            }
            else
            {
                // Template

                params.weight = 100f;
                layout.setLayoutParams(params);
                rightIndicatorView.setVisibility(View.GONE);
            }
        }

        // Always returns true; no path through bind returns anything else.
        return true;
    }
}
