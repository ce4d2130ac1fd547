/*
 * Binds a tree-list row that shows an inspection, an inspection item or a checklist, and reacts to
 * taps on it. bind stores the item, the adapter holding the tree state and the activity in fields.
 * It resets each view to defaults because holders are recycled, then fills the title, type label,
 * icon, arrow and badge by item type. onClick reads those fields, so it needs bind to have run
 * first. An inspection with a visible arrow expands or collapses its items through the adapter's
 * remembered ids; any other row shows the licence dialog or opens its screen.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.checklist.R;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.checklist.items.Row;
import app.checklist.items.group.TreeItem;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.CrashReporter;
import com.dravanex.checklist.helper.DensityUtils;
import com.dravanex.checklist.helper.FeatureFlags;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.ViewHelper;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * A ViewHolder describes an item view and metadata about its place
 * within the RecyclerView.
 */
public class TreeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	private final View itemView;
	private final TextView typeLabel;
	private final TextView title;
	private final ImageView arrow;
	private final ImageView badge;
	private final ImageView license;
	private final View separator;
	private final ImageView icon;
	private final View indicator;
	private final View rightIndicator;
	private final LinearLayout layout;

	/**
	 * @param itemView The view, which describes the tree item
	 */
	public TreeItemViewHolder(View itemView)
	{
		super(itemView);

		// The whole row is the click target; onClick chooses between expanding, the licence dialog
		// and opening a screen.
		itemView.setOnClickListener(this);

		this.typeLabel = (TextView) itemView.findViewById(R.id.text);
		this.title = (TextView) itemView.findViewById(R.id.title);
		this.arrow = (ImageView) itemView.findViewById(R.id.arrow);
		this.badge = (ImageView) itemView.findViewById(R.id.neu_badge);
		this.license = (ImageView) itemView.findViewById(R.id.license);
		this.separator = itemView.findViewById(R.id.separator);
		this.icon = (ImageView) itemView.findViewById(R.id.icon);
		this.indicator = itemView.findViewById(R.id.indicator);
		this.rightIndicator = itemView.findViewById(R.id.right_indicator);
		this.layout = (LinearLayout) itemView.findViewById(R.id.layout);

		this.itemView = itemView;
	}

	@Override
	public void onClick(View view)
	{
		// An inspection with items is a group: a tap expands it into its items, or collapses it.
		if (item instanceof Inspection && arrow.getVisibility() == View.VISIBLE)
		{
			// The expanded state lives in the adapter's set of remembered ids, not in the arrow
			// image. Expanding loads the inspection's items in sorted order, wraps each as a
			// TreeItem linked to this row and inserts them right after it. Collapsing removes the
			// linked rows and forgets the id.
			Row row = treeState.findItemById(item.GetId());
			if (treeState.containsId(item.GetId()) == false)
			{
				ArrayList<Row> children = new ArrayList<>();
				for (InspectionItem child : activity.getAssessmentDb().getInspectionItemsSorted(item.GetId(), null))
				{
					children.add(new TreeItem(child, row));
				}
				arrow.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_down));
				// bind reads this id set to pick the arrow image whenever the row is drawn again.
				treeState.rememberId(item.GetId());
				treeState.insertItems(children, treeState.indexOfItem(row) + 1);
			}
			else
			{
				arrow.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_right));
				treeState.removeLinkedItems(row);
				treeState.forgetId(item.GetId());
			}
		}
		// Any other row is a leaf. Without a licence for it, the licence dialog shows instead.
		else if (((IGenericListItem) item).CanBeSelected() == false)
		{
			// Items that cannot be selected get this dialog; its positive button opens the licence
			// contact.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(R.string.license);
			alert.setMessage(R.string.no_license_for_this_app_content);
			alert.setNegativeButton(R.string.close, null);
			alert.setPositiveButton(R.string.extend_license, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					LicenseContactHelper.openLicenseContact(activity, LicenseContactHelper.LicenseSource.INSPECTION_LIST_SEARCH);
				}
			});
			alert.show();
		}
		// A leaf opens its inspection, item or checklist.
		else
		{
			// An Inspection reaches this branch only when its arrow is not visible. The item
			// writes its own keys into the extras.
			Bundle extras = new Bundle();
			((IBundleEncoder) item).EncodeInto(extras);
			// Anything that is neither an Inspection nor an InspectionItem opens the checklist
			// screen.
			Class<?> screen = item instanceof Inspection ? Inspection_Activity.class : item instanceof InspectionItem ? InspectionItem_Activity.class : InspectionList_Activity.class;
			activity.startActivity(new Intent(activity, screen).putExtras(extras));
			TransitionHelper.applyEnterTransition(activity);
		}
	}

	private Logger logger;
	/**
	 * Created lazily on first use.
	 */
	public Logger getLogger()
	{
		if(logger == null)
		{
			logger = new Logger(TreeItemViewHolder.class.getName());
		}
		return logger;
	}

	/**
	 * Set by bind and read by onClick and the arrow handling; they stay null until the first bind.
	 */
	private Item item;
	private ItemAdapter treeState;
	private BaseActivity activity;

	/**
	 * Binds the given item to the views of this holder. Always returns true.
	 */
	public boolean bind(Item item, ChecklistSource model, ItemAdapter buildTree, Row prevRow)
	{
		// Stored before the early return below, so taps work even when the views are not
		// refreshed.
		this.item = item;
		this.treeState = buildTree;
		this.activity = (BaseActivity) model;

		// While a copy or delete task runs, the views keep whatever the previous bind drew.
		if (RunnableAsyncTask.isCopyOrDeleteRunning() == true)
		{
			return true;
		}

		String text = item.GetTitle(activity);
		title.setText(text);
		title.setTextColor(activity.getResources().getColor(R.color.black));

		// DEFAULT
		icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_menu_pruefungen));
		typeLabel.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);

		// params_icon is changed in place here and in the checklist branch, but applied only after
		// the try block, so the margin takes effect even if a branch throws.
		LinearLayout.LayoutParams params_icon = (LinearLayout.LayoutParams) icon.getLayoutParams();
		params_icon.leftMargin = Math.round(DensityUtils.dpToPx(activity, 10));
		params_icon.topMargin = 0;
		params_icon.rightMargin = 0;
		params_icon.bottomMargin = 0;
		badge.setVisibility(View.GONE);
		license.setVisibility(View.GONE);
		icon.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams params_layout = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// The weight and the hidden right indicator are reset on every bind, and no branch changes
		// them again.
		params_layout.weight = 100;
		layout.setLayoutParams(params_layout);
		rightIndicator.setVisibility(View.GONE);

		// True for inspections and items; it turns on the arrow image update after the try block.
		boolean hasParent = false;
		try
		{
			if (item instanceof Inspection)
			{
				icon.setVisibility(View.GONE);

				ViewHelper.ImageTint.applyTint(arrow, R.color.gray2_solid);
				hasParent = true;

				Inspection inspection = (Inspection) item;
				// An inspection without a loaded customer is reloaded by id. The contact is then
				// fetched by the customer's id, and the embedded customer is used if that lookup
				// finds nothing.
				if (inspection.GetCustomer() == null)
				{
					inspection = activity.getAssessmentDb().getInspectionById(inspection.GetId());
				}

				Contact contact = null;
				if (inspection.GetCustomer() != null)
				{
					contact = activity.getAssessmentDb().getContactById(inspection.GetCustomer().GetId());
				}
				if (contact == null)
				{
					if (inspection.GetCustomer() != null)
					{
						getLogger().logShouldNeverHappen("TreeItemViewHolder bindValues",
							"Get Contact of Pruefung by pruefung.GetCustomer().GetId() fails, but pruefung.GetCustomer() is != null! Use this Contact!");
						contact = inspection.GetCustomer();
					}
					else
					{
						getLogger().logShouldNeverHappen("TreeItemViewHolder bindValues",
							"Get Contact of Pruefung by pruefung.GetCustomer().GetId() fails and pruefung.GetCustomer() is also NULL!");
					}
				}

				icon.setImageDrawable(null);

				// Show the arrow only when the inspection has items
				if (FeatureFlags.useStoredItemCount)
				{
					// With the feature flag on, the stored item count decides; otherwise the
					// database is asked on each bind whether items exist.
					if (inspection.GetCountInspectionItems() <= 0)
					{
						arrow.setVisibility(View.GONE);
					}
					else
					{
						arrow.setVisibility(View.VISIBLE);
					}
				}
				else if (!activity.getAssessmentDb().hasInspectionItems(inspection))
				{
					arrow.setVisibility(View.GONE);
				}
				else
				{
					arrow.setVisibility(View.VISIBLE);
				}

				if (inspection.IsHighlighted())
				{
					badge.setVisibility(View.VISIBLE);
				}
				else
				{
					badge.setVisibility(View.GONE);
				}

				if (contact != null)
				{
					// The title becomes company, branch office and department joined with ", ". A
					// blank result is drawn in gray, and the special-case step below may replace
					// it with the type label.
					String contactText = StringUtils.joinStrings(", ",
						new String[] { contact.GetCompany(), contact.GetBranchOffice(), contact.GetDepartment() });
					title.setText(contactText);
					if (StringUtils.isBlank(contactText))
					{
						title.setTextColor(activity.getResources().getColor(R.color.gray2));
					}
				}

				typeLabel.setText(activity.getResources().getString(R.string.pruefung));

				LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) separator.getLayoutParams();
				separatorParams.leftMargin = 0;
				separator.setLayoutParams(separatorParams);
			}
			else if (item instanceof InspectionItem)
			{
				ViewHelper.ImageTint.applyTint(arrow, R.color.gray2_solid);
				hasParent = true;
				arrow.setVisibility(View.GONE);
				icon.setImageDrawable(CheckListApp.getInstanceOrFail().loadDrawable(item, activity));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separator.getLayoutParams();
				params.leftMargin = Math.round(DensityUtils.dpToPx(activity, 10));
				separator.setLayoutParams(params);

				typeLabel.setText(activity.getResources().getString(R.string.objekt));

				// The item's first checklist supplies the code and title, with the object cache
				// turned off for this lookup. An item with no checklist makes get(0) throw; the
				// outer catch logs it and the row keeps what was set so far.
				InspectionItem mezregelung = (InspectionItem) item;
				activity.getAssessmentDb().setInspectionListObjectCache(false);
				Collection<?> checklists = activity.getAssessmentDb().getInspectionListsByItem(mezregelung.GetId(), null);
				InspectionList checklist = (InspectionList) new ArrayList<>(checklists).get(0);
				String paragraph = "";

				Iterable<UUID> staticAndExtraFields = checklist.GetStaticAndExtraFields();
				Iterator<UUID> it = staticAndExtraFields.iterator();
				// Only the value of the first static or extra field is used, as the third part of
				// the title in the form code - title - value.
				if (it.hasNext())
				{
					UUID key = it.next();
					LabelValue field = activity.getAssessmentDb().getLabelValueById(key);
					paragraph = field.GetValue();
				}

				String text_2 = checklist.GetCode();
				String text_3 = checklist.GetTitle();
				text = StringUtils.joinStrings(" - ", new String[] { text_2, text_3, paragraph });
				title.setText(text);

				arrow.setVisibility(View.GONE);

				if (mezregelung.IsHighlighted())
				{
					badge.setVisibility(View.VISIBLE);
				}
				else
				{
					badge.setVisibility(View.GONE);
				}

				// A drawable found by the icon name is tinted gray; the fallback drawable is not
				// tinted.
				if (!StringUtils.isBlank(checklist.GetIcon()))
				{
					try
					{
						// getIdentifier returns 0 for an unknown name rather than throwing. That
						// case, like a thrown exception, uses the fallback drawable.
						int resId = activity.getResources().getIdentifier(checklist.GetIcon(), "drawable", activity.getPackageName());
						if (resId == 0)
						{
							icon.setImageDrawable(CheckListApp.getInstanceOrFail().loadDrawable(item, activity));
						}
						else
						{
							icon.setImageResource(resId);
							ViewHelper.ImageTint.applyTint(icon, R.color.gray);
						}
					}
					catch (Exception e2)
					{
						icon.setImageDrawable(CheckListApp.getInstanceOrFail().loadDrawable(item, activity));
					}
				}
			}
			else if (item instanceof InspectionList)
			{
				ViewHelper.ImageTint.applyTint(arrow, R.color.gray2_solid);
				icon.setImageDrawable(CheckListApp.getInstanceOrFail().loadDrawable(item, activity));
				// Checklist rows indent both icon and separator by 25 dp, against 10 dp for item
				// rows.
				params_icon.leftMargin = Math.round(DensityUtils.dpToPx(activity, 25));
				params_icon.topMargin = 0;
				params_icon.rightMargin = 0;
				params_icon.bottomMargin = 0;
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) separator.getLayoutParams();
				params2.leftMargin = Math.round(DensityUtils.dpToPx(activity, 25));
				separator.setLayoutParams(params2);

				InspectionList checklist = (InspectionList) item;
				String text_2 = checklist.GetCode();
				String text_3 = checklist.GetTitle();
				text = StringUtils.joinStrings(" - ", new String[] { text_2, text_3 });
				title.setText(text);
				if (checklist.IsHighlighted())
				{
					badge.setVisibility(View.VISIBLE);
				}
				else
				{
					badge.setVisibility(View.GONE);
				}

				// Same icon-by-name lookup and fallback as for items.
				if (!StringUtils.isBlank(checklist.GetIcon()))
				{
					try
					{
						int resId = activity.getResources().getIdentifier(checklist.GetIcon(), "drawable", activity.getPackageName());
						if (resId == 0)
						{
							icon.setImageDrawable(CheckListApp.getInstanceOrFail().loadDrawable(item, activity));
						}
						else
						{
							icon.setImageResource(resId);
							ViewHelper.ImageTint.applyTint(icon, R.color.gray);
						}
					}
					catch (Exception e2)
					{
						icon.setImageDrawable(CheckListApp.getInstanceOrFail().loadDrawable(item, activity));
					}
				}
				typeLabel.setText(activity.getResources().getString(R.string.objekt));
				arrow.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			// A failure in any branch is logged with its stack trace, and the row keeps the values
			// set before it.
			e.printStackTrace();
			getLogger().logShouldNeverHappen("TreeItemViewHolder bindValues",
				item + " - " + e.toString() + " - " + CrashReporter.stackTraceToString(e));
		}

		// SPECIAL CASES
		icon.setLayoutParams(params_icon);

		// Show the type label as title when there is no title
		if (title.getText().length() <= 0 && typeLabel.getText().length() > 0)
		{
			// Example: an inspection whose contact fields are all blank leaves the title empty, so
			// the type label's text moves into the title and the type label is hidden.
			title.setText(typeLabel.getText());
			typeLabel.setText("");
			typeLabel.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
		}

		// When there is no type name, then hide the textview
		if (typeLabel.getText().length() <= 0)
		{
			typeLabel.setVisibility(View.GONE);
		}

		// Mark the current item with the indicator
		if (model.getTemplate() != null && UuidUtils.uuidEquals(item.GetId(), model.getTemplate().GetId()))
		{
			// The row whose id equals the source's template id gets the indicator, a gray
			// background and full opacity; every other row is drawn transparent at 40% opacity.
			indicator.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(activity.getResources().getColor(R.color.gray4));
			itemView.setAlpha(1.0f);
		}
		else
		{
			indicator.setVisibility(View.INVISIBLE);
			itemView.setBackgroundColor(activity.getResources()
				.getColor(android.R.color.transparent));
			itemView.setAlpha(0.4f);
		}

		if (hasParent == true)
		{
			// The arrow image follows the adapter's remembered ids, so an expanded inspection
			// keeps its down arrow after recycling.
			if (treeState.containsId(item.GetId()))
			{
				arrow.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_down));
			}
			else
			{
				arrow.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_right));
			}

			arrow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
				}
			});
		}

		// Runs last, so this method overwrites none of its changes to the title and type label.
		CheckListApp.getInstanceOrFail().bindStatus(item, title, typeLabel, activity);

		return true;
	}
}
