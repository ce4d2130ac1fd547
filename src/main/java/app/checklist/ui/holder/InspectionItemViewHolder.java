/*
 * Binds one inspection item to a list row and handles taps on that row. bind takes the first
 * inspection list linked to the item from the assessment database. It builds a label and a
 * subtitle chosen by the sort mode id, then sets the status icons, a colour strip for the most
 * dangerous assessment, license dimming, checkbox selection state and the icon. A tap either flips
 * the checkbox while selection mode is on, or opens the list or a license dialog; a long press
 * turns selection mode on. The item field that bind sets is read by both click handlers.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.ViewHelper;
import com.dravanex.checklist.helper.selection.SelectionTracker;
import com.dravanex.checklist.helper.sorting.SortMode;

/**
 * Row holder whose own onClick and onLongClick are the row's listeners, registered in the
 * constructor.
 */
public class InspectionItemViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    private TextView labelView;
    private TextView sublabelView;
    private ImageView inOrderIcon;
    private ImageView completedIcon;
    private ImageView licenseIcon;
    private final ImageView newBadge;
    private final ImageView deadlineIcon;
    /**
     * Null until bind receives an InspectionItem model; onClick logs and shows an error toast
     * while it is null.
     */
    private InspectionItem item;
    /**
     * Supplies the selection mode and the selected state per item id; bind reads it, and the click
     * handlers and checkbox listener change it.
     */
    private SelectionTracker selectionListener;
    private final ImageView iconView;
    private CheckBox checkBox;
    /**
     * Root view of the row; its background colour shows whether the item is selected.
     */
    private View itemView;
    private final View indicatorView;

    /**
     * Creates the view holder for an inspection item.
     *
     * @param view View: View
     * @param selectionListener SelectionTracker: Eventlistener
     */
    public InspectionItemViewHolder(View view, SelectionTracker selectionListener)
    {
        super(view);

        view.setOnClickListener(this);

        // Without multi-select no long-click listener is attached, so onLongClick never runs for
        // this row and selection mode cannot be entered from it.
        if(CheckListApp.getInstanceOrFail().isMultiSelectEnabled())
            view.setOnLongClickListener(this);

        this.selectionListener = selectionListener;
        labelView = view.findViewById(ViewIds.listitem_label);
        sublabelView = view.findViewById(ViewIds.listitem_sublabel);
        completedIcon = view.findViewById(ViewIds.regal_abgeschlossen);
        deadlineIcon = view.findViewById(ViewIds.listitem_frist);
        licenseIcon = view.findViewById(ViewIds.listitem_license);
        newBadge = view.findViewById(ViewIds.listitem_neu_badge);
        inOrderIcon = view.findViewById(ViewIds.listitem_in_ordnung);
        iconView = view.findViewById(ViewIds.listitem_img);
        checkBox = view.findViewById(ViewIds.listitem_checkbox);
        itemView = view;

        indicatorView = view.findViewById(ViewIds.listitem_indicator);
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // In selection mode a tap only flips the checkbox; the change listener installed by
            // bind records the selection and recolours the row. For a row where bind hid the
            // checkbox, the flip reaches the no-op listener and selects nothing.
            if(selectionListener.getSelectionMode() == true)
            {
                checkBox.setChecked(checkBox.isChecked() == true ? false : true);
            }
            else
            {
                if(item != null)
                {
                    // Only the first list returned for the item id is used; any further lists are
                    // ignored.
                    InspectionList inspectionList = null;
                    for(InspectionList list : getActivity().getAssessmentDb().getInspectionListsByItem(item.GetId(), null))
                    {
                        inspectionList = list;
                        break;
                    }

                    if(inspectionList != null)
                    {
                        // Without a license for the list, a dialog shows its package name and
                        // offers the license contact instead of opening the list.
                        if(inspectionList.CanBeSelected() == false)
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setTitle(StringResources.license);
                            alert.setMessage(getActivity().getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + inspectionList.GetPackage());

                            alert.setNegativeButton(StringResources.close, null);
                            alert.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST);
                                }
                            });

                            alert.show();
                        }
                        else
                            ActivityNavigator.openInspectionList(getActivity(), inspectionList, true);
                    }
                    else
                    {
                        // No list is linked to the item, so the warning is logged and a generic
                        // error toast is shown instead of navigating.
                        getLogger().warn("onClick", "InspectionList is NULL of InspectionItem: " + item);

                        Toast toast = Toast.makeText(view.getContext(), view.getContext().getResources().getString(StringResources.android_meldet) + " " + view.getContext().getResources().getString(StringResources.error), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                else
                {
                    getLogger().warn("onClick", "InspectionItem is NULL");

                    Toast toast = Toast.makeText(view.getContext(), view.getContext().getResources().getString(StringResources.android_meldet) + " " + view.getContext().getResources().getString(StringResources.error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        catch(Exception exception)
        {
            // Any exception while handling the tap is logged and swallowed, so the screen stays as
            // it was.
            getLogger().error("Clicked but Exception: " + exception.toString());
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        try
        {
            // A long press acts only outside selection mode. It preselects this item when it can
            // be selected, then switches selection mode on. Inside selection mode the press is
            // consumed with no effect. If item is still null, CanBeSelected throws before
            // setSelectionMode, the catch logs it, and selection mode stays off.
            if(selectionListener.getSelectionMode() == false)
            {
                if(item.CanBeSelected() == true)
                    selectionListener.setSelected(item.GetId(), true);

                selectionListener.setSelectionMode(true);
            }
        }
        catch(Exception exception)
        {
            getLogger().error("LongClicked but Exception: " + exception.toString());
        }

        // Returning true consumes the long press, so no click follows when the finger lifts.
        return true;
    }

    /**
     * Fills the row only for a non-null InspectionItem while no copy or delete task runs;
     * otherwise the views keep whatever the previous bind set.
     */
    @Override
    public void bind(Object model, SortMode sortMode)
    {
        if(RunnableAsyncTask.isCopyOrDeleteRunning() == false)
        {
            if(model != null && model instanceof InspectionItem)
            {
                item = (InspectionItem) model;
                // The text and alpha are reset first because views are recycled; if bind returns
                // early below, the label is blank rather than showing a previous item's text.
                labelView.setText("");
                sublabelView.setText("");
                licenseIcon.setVisibility(View.GONE);
                labelView.setAlpha(1.0f);
                sublabelView.setAlpha(1.0f);
                iconView.setAlpha(1.0f);

                getActivity().getAssessmentDb().setInspectionListObjectCache(false);

                InspectionList inspectionList = null;

                // The item is loaded again by id, and its first linked list is fetched once more
                // by id. With no linked list, bind returns, and the icons and checkbox keep their
                // earlier state.
                for(InspectionList list : getActivity().getAssessmentDb().getInspectionItem(item.GetId()).GetInspectionLists())
                {
                    inspectionList = getActivity().getAssessmentDb().getInspectionList(list.GetId());
                    break;
                }

                if(inspectionList == null)
                    return;

                // Default label is title then code; most sort cases below replace it.
                labelView.setText(StringUtils.joinStrings(" - ", inspectionList.GetTitle(), inspectionList.GetCode()));

                boolean licenseOk = true;

                // A list the user may not select is dimmed to 0.6 alpha and marked with the
                // license icon; licenseOk later keeps its checkbox hidden even in selection mode.
                if(!inspectionList.CanBeSelected())
                {
                    licenseOk = false;
                    licenseIcon.setVisibility(View.VISIBLE);
                    labelView.setAlpha(0.6f);
                    sublabelView.setAlpha(0.6f);
                    iconView.setAlpha(0.6f);
                }

                // Make a custom subtitle above the items
                String subtitle = "";

                // The sort mode id decides the label and subtitle. In the field-based cases the
                // same id is compared with each field's identifier.
                switch(sortMode.getId())
                {
                    // The label lists every non-blank field value, with dates formatted, and the
                    // subtitle is code then title. For the values A and B the loop builds "A / B /
                    // ", and the trim below leaves "A / B".
                    case 11:
                    {
                        String fieldValues = "";

                        for(java.util.UUID uuid : inspectionList.GetStaticAndExtraFields())
                        {
                            LabelValue val = BaseActivity.getInstance().getAssessmentDb().getLabelValue(uuid);
                            if(StringUtils.isBlank(val.GetValue()) == false)
                            {
                                if(val.IsDate() && val.GetValue_AsDate() != null)
                                    fieldValues += val.GetDateValue_AsString() + " / ";
                                else
                                    fieldValues += val.GetValue() + " / ";
                            }
                        }

                        if(fieldValues.endsWith(" / "))
                            fieldValues = fieldValues.substring(0, fieldValues.length() - " / ".length());

                        labelView.setText(fieldValues);
                        subtitle = StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle());
                    }
                    break;

                    // The reverse of case 11: code and title go in the label, and the field values
                    // in the subtitle.
                    case 57:
                    {
                        labelView.setText(StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle()));
                        subtitle = "";

                        for(java.util.UUID uuid : inspectionList.GetStaticAndExtraFields())
                        {
                            LabelValue val = BaseActivity.getInstance().getAssessmentDb().getLabelValue(uuid);
                            if(StringUtils.isBlank(val.GetValue()) == false)
                            {
                                if(val.IsDate() && val.GetValue_AsDate() != null)
                                    subtitle += val.GetDateValue_AsString() + " / ";
                                else
                                    subtitle += val.GetValue() + " / ";
                            }
                        }

                        if(subtitle.endsWith(" / "))
                            subtitle = subtitle.substring(0, subtitle.length() - " / ".length());
                    }
                    break;

                    // The code-title label is replaced at once by the template's description, or
                    // by an empty string when no template is found. An empty label later gets the
                    // gray placeholder text.
                    case 15:
                    {
                        labelView.setText(StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle()));

                        InspectionList template = BaseActivity.getInstance().getAssessmentDb().getInspectionList(inspectionList.GetTemplateId());
                        String description = "";

                        if(template != null)
                        {
                            description = template.GetDescription();
                        }

                        labelView.setText(description);
                        subtitle = StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle());
                    }
                    break;

                    case 58:
                    {
                        labelView.setText(StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle()));

                        subtitle = "";
                    }
                    break;

                    // Like case 57, but title comes first and values are taken raw, so dates are
                    // not formatted. The trailing " / " is removed after the switch.
                    case 5:
                    {
                        labelView.setText(StringUtils.joinStrings(" - ", inspectionList.GetTitle(), inspectionList.GetCode()));
                        subtitle = "";

                        for(java.util.UUID uuid : inspectionList.GetStaticAndExtraFields())
                        {
                            LabelValue val = BaseActivity.getInstance().getAssessmentDb().getLabelValue(uuid);
                            if(StringUtils.isBlank(val.GetValue()) == false)
                            {
                                subtitle += val.GetValue() + " / ";
                            }
                        }
                    }
                    break;

                    // The field whose identifier equals the sort id leads the label, and the other
                    // non-blank values follow it; the subtitle becomes code then title.
                    case 10:
                    case 12:
                    case 13:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 1301:
                    {
                        String firstSortLine = "";
                        subtitle = "";

                        for(java.util.UUID uuid : inspectionList.GetStaticAndExtraFields())
                        {
                            LabelValue val = BaseActivity.getInstance().getAssessmentDb().getLabelValue(uuid);
                            if(StringUtils.isBlank(val.GetValue()) == false)
                            {
                                if(IntegerUtils.valuesEqual(val.GetFieldIdentifier(), sortMode.getId()))
                                {
                                    // If several fields match, the last non-blank one wins; for a
                                    // date, the formatted text replaces the raw value.
                                    firstSortLine = val.GetValue();

                                    if(val.IsDate() && val.GetValue_AsDate() != null)
                                        firstSortLine = val.GetDateValue_AsString();
                                }
                                else
                                {
                                    if(val.IsDate() && val.GetValue_AsDate() != null)
                                        subtitle += val.GetDateValue_AsString() + " / ";
                                    else
                                        subtitle += val.GetValue() + " / ";
                                }
                            }
                        }

                        String tempSubtitle = StringUtils.joinStrings(" / ", firstSortLine, subtitle);

                        // With other values present the joined text ends in " / ", for example "X
                        // / B / " becomes "X / B".
                        if(tempSubtitle.endsWith(" / "))
                            tempSubtitle = tempSubtitle.substring(0, tempSubtitle.length() - " / ".length());

                        subtitle = StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle());
                        labelView.setText(tempSubtitle);
                    }
                    break;

                    // The subtitle is the item's report date passed through
                    // DateFormats.formatTime, or empty when there is none; the label keeps title
                    // then code.
                    case 8:
                    {
                        if(item.GetReportDate() != null)
                        {
                            subtitle = DateFormats.formatTime(item.GetReportDate());
                        }
                        else
                            subtitle = "";
                    }
                    break;

                    // When a field matches the sort id, this works like the cases above. Otherwise
                    // the label keeps title then code and the subtitle holds the remaining values.
                    default:
                    {
                        String tmpSubtitle = "";
                        String firstSortLine = "";

                        for(java.util.UUID uuid : inspectionList.GetStaticAndExtraFields())
                        {
                            LabelValue val = BaseActivity.getInstance().getAssessmentDb().getLabelValue(uuid);
                            if(StringUtils.isBlank(val.GetValue()) == false)
                            {
                                if(IntegerUtils.valuesEqual(val.GetFieldIdentifier(), sortMode.getId()))
                                {
                                    firstSortLine = val.GetValue();

                                    if(val.IsDate() && val.GetValue_AsDate() != null)
                                        firstSortLine = val.GetDateValue_AsString();
                                }
                                else
                                {
                                    if(val.IsDate() && val.GetValue_AsDate() != null)
                                        tmpSubtitle += val.GetDateValue_AsString() + " / ";
                                    else
                                        tmpSubtitle += val.GetValue() + " / ";
                                }
                            }
                        }

                        // A matching value moves the fields into the label; with no match they
                        // stay in the subtitle, trimmed of the trailing separator.
                        if(StringUtils.isBlank(firstSortLine) == false)
                        {
                            String labelText = StringUtils.joinStrings(" / ", firstSortLine, tmpSubtitle);
                            if(labelText.endsWith(" / "))
                                labelText = labelText.substring(0, labelText.length() - " / ".length());

                            subtitle = StringUtils.joinStrings(" - ", inspectionList.GetCode(), inspectionList.GetTitle());

                            labelView.setText(labelText);
                        }
                        else
                        {
                            subtitle = tmpSubtitle;

                            if(subtitle.endsWith(" / "))
                                subtitle = subtitle.substring(0, subtitle.length() - " / ".length());
                        }
                    }
                    break;
                }

                // The colour is reset to black on every bind because a recycled row may still
                // carry the gray placeholder colour.
                labelView.setTextColor(itemView.getResources().getColor(ColorIds.black));

                // A blank label gets a gray placeholder text instead of staying empty.
                if(StringUtils.isBlank(labelView.getText().toString()) == true)
                {
                    labelView.setText(itemView.getResources().getString(StringResources.objekt));
                    labelView.setTextColor(itemView.getResources().getColor(ColorIds.gray2));
                }

                // Strips the trailing separator that case 5 leaves behind.
                if(subtitle.endsWith(" / "))
                    subtitle = subtitle.substring(0, subtitle.length() - " / ".length());

                deadlineIcon.setVisibility(View.GONE);
                boolean hasDeadline = false;

                // Only whether an earliest deadline exists matters; its date is not shown.
                hasDeadline = inspectionList.GetEarliestDeadline() != null ? true : false;

                // The content layout's weight is 97 when the assessment colour strip is shown and
                // 100 when it is hidden.
                LinearLayout layout = (LinearLayout)itemView.findViewById(ViewIds.layout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();

                Assessment mostDangerousAssessment = null;

                if(inspectionList.GetMostDangerousAssessment() != null)
                {
                    mostDangerousAssessment = getActivity().getAssessmentDb().getAssessment(inspectionList.GetMostDangerousAssessment());
                }

                if(mostDangerousAssessment != null)
                {
                    params.weight = 97f;
                    layout.setLayoutParams(params);

                    indicatorView.setVisibility(View.VISIBLE);

                    // Color.parseColor needs the leading '#', so a stored value such as "FF0000"
                    // becomes "#FF0000"; text parseColor cannot read makes it throw
                    // IllegalArgumentException.
                    if(mostDangerousAssessment.GetColor().startsWith("#"))
                        indicatorView.setBackgroundColor(Color.parseColor(mostDangerousAssessment.GetColor()));
                    else
                        indicatorView.setBackgroundColor(Color.parseColor("#" + mostDangerousAssessment.GetColor()));
                }
                else
                {
                    params.weight = 100f;
                    layout.setLayoutParams(params);
                    indicatorView.setVisibility(View.GONE);
                }

                // A label that is still blank takes the subtitle, and the subtitle is then cleared
                // so it is not shown twice.
                if(StringUtils.isBlank(labelView.getText().toString()) == true)
                {
                    labelView.setText(subtitle);
                    subtitle = "";
                }

                // An empty subtitle makes the sublabel GONE, so it takes no space in the row.
                if(subtitle.equals(""))
                    sublabelView.setVisibility(View.GONE);
                else
                {
                    sublabelView.setText(subtitle);
                    sublabelView.setVisibility(View.VISIBLE);
                }

                if(item.IsCompleted() == true)
                    completedIcon.setVisibility(View.VISIBLE);
                else
                    completedIcon.setVisibility(View.GONE);

                // Reset on every bind, then shown only when the item needs reinspection.
                inOrderIcon.setVisibility(View.GONE);

                if(item.IsReinspectionNecessary() == true)
                    inOrderIcon.setVisibility(View.VISIBLE);

                if(hasDeadline == true)
                    deadlineIcon.setVisibility(View.VISIBLE);
                else
                    deadlineIcon.setVisibility(View.GONE);

                // The checkbox appears only in selection mode for an item that is selectable and
                // licensed; any other row gets a white background and a hidden, unchecked box.
                if(selectionListener.getSelectionMode() == true && item.CanBeSelected() == true && licenseOk)
                {
                    // The listener is set before setChecked below. If the recycled box's state
                    // differs from the stored one, restoring it fires the listener, which writes
                    // the value just read back through setSelected.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            selectionListener.setSelected(item.GetId(), isChecked);

                            if(isChecked == true)
                                itemView.setBackgroundColor(itemView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                            else
                                itemView.setBackgroundColor(itemView.getContext().getResources().getColor(ColorIds.white));
                        }
                    });

                    checkBox.setVisibility(View.VISIBLE);

                    boolean isSelected = selectionListener.isSelected(item.GetId());

                    checkBox.setChecked(isSelected);

                    if(isSelected == true)
                        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                    else
                        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(ColorIds.white));
                }
                else
                {
                    itemView.setBackgroundColor(itemView.getContext().getResources().getColor(ColorIds.white));

                    // The no-op listener replaces the previous one before setChecked(false), so
                    // clearing a recycled box does not call setSelected(false) for this item.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                        }
                    });

                    checkBox.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }

                if(item.IsHighlighted() == true)
                    newBadge.setVisibility(View.VISIBLE);
                else
                    newBadge.setVisibility(View.GONE);

                // The app icon is set first, and is replaced when the list names a drawable that
                // exists in the package.
                iconView.setImageDrawable(CheckListApp.getInstanceOrFail().getIcon(itemView.getContext()));

                if(StringUtils.isBlank(inspectionList.GetIcon()) == false)
                {
                    try
                    {
                        // getIdentifier returns 0 rather than throwing when no drawable has that
                        // name; the app icon then stays. The catch falls back to a default icon
                        // for other failures.
                        int resourceId = itemView.getResources().getIdentifier(inspectionList.GetIcon(), "drawable", itemView.getContext().getPackageName());
                        if(resourceId != 0)
                            iconView.setImageResource(resourceId);
                    }
                    catch(Exception e)
                    {
                        // This fallback runs only when the lookup throws; an unknown name returns
                        // 0 and leaves the app icon in place.
                        iconView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), DrawableIds.ic_cell_mangel));
                    }
                }

                ViewHelper.TouchFeedback.addBackgroundColorFeedback(itemView, ViewHelper.TouchFeedback.Opacity.FIFTY);
            }
        }
    }
}
