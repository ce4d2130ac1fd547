/*
 * Binds one InspectionList to a list row and handles taps on that row. bind fills the label and
 * sublabel by sort mode id and app settings, dims lists that CanBeSelected rejects, and sets the
 * colour strip, due-date icon, row icon, badge and selection checkbox. The list stored by bind is
 * what onClick and onLongClick act on, so taps before the first bind find it null. A plain tap
 * opens the list or shows a license dialog. In selection mode a tap toggles the checkbox, and a
 * long press starts selection mode. The shared SelectionTracker holds the mode flag and the
 * selected ids.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.selection.SelectionTracker;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.view.TouchFeedback;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;

public class InspectionListViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final ImageView iconView;
    private final ImageView badgeView;
    private TextView label;
    private TextView sublabel;
    private View itemView;
    /**
     * Set by each bind that gets past the copy-or-delete check, and null until then; both click
     * handlers read it.
     */
    private InspectionList inspectionList;
    /**
     * Shared with the other rows, so turning on selection mode here affects how every row binds
     * and handles taps.
     */
    private SelectionTracker selectionManager;
    private CheckBox checkBox;
    private View inOrderView;
    private ImageView firstIcon;
    private ImageView licenseIcon;


    /**
     * Child views are looked up once here and cached, so each later bind only updates them instead
     * of searching the layout again.
     */
    public InspectionListViewHolder(View itemView, SelectionTracker selectionManager) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.selectionManager = selectionManager;
        this.label = (TextView) itemView.findViewById(ViewIds.listitem_label);
        this.sublabel = (TextView) itemView.findViewById(ViewIds.listitem_sublabel);
        firstIcon = (ImageView) itemView.findViewById(ViewIds.listitem_frist);
        licenseIcon = (ImageView) itemView.findViewById(ViewIds.listitem_license);
        this.badgeView = (ImageView) itemView.findViewById(ViewIds.listitem_neu_badge);
        inOrderView = (View) itemView.findViewById(ViewIds.listitem_in_ordnung);
        this.iconView = (ImageView) itemView.findViewById(ViewIds.listitem_img);
        checkBox = (CheckBox) itemView.findViewById(ViewIds.listitem_checkbox);
        this.itemView = itemView;
    }

    @Override
    public void onClick(View view) {
        try {
            // In selection mode a tap only flips the checkbox; the listener that bind put on the
            // checkbox then records the selection and recolours the row.
            if (this.selectionManager.getSelectionMode()) {
                this.checkBox.setChecked(!this.checkBox.isChecked());
            } else {
                if (this.inspectionList != null) {


                    // A list that cannot be selected is never opened; the user gets a license
                    // dialog instead.
                    if (!this.inspectionList.CanBeSelected()) {

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(StringResources.license);


                        // The body is the license message, a blank line, then the list's package,
                        // so the user can see which package is missing.
                        String messageResult = getActivity().getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + this.inspectionList.GetPackage();
                        alertDialog.setMessage(messageResult);

                        // A null listener makes the close button only dismiss the dialog.
                        alertDialog.setNegativeButton(StringResources.close, null);

                        alertDialog.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST);
                            }
                        });

                        alertDialog.show();
                    } else {
                        // Templates are opened with true as the third argument and all other lists
                        // with false.
                        if (this.inspectionList.IsTemplate()) {
                            ActivityNavigator.openInspectionList(getActivity(), this.inspectionList, true);
                        } else {
                            ActivityNavigator.openInspectionList(getActivity(), this.inspectionList, false);
                        }
                    }
                } else {
                    // Reached when a tap arrives before any bind has stored a list in this holder.
                    this.getLogger().logShouldNeverHappen("onClick", "InspectionList is NULL");
                    Toast.makeText(view.getContext(), view.getContext().getResources().getString(StringResources.android_meldet) + " " + view.getContext().getResources().getString(StringResources.error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a failing tap does not end the activity.
            this.getLogger().logError("Clicked but Exception: " + e.toString());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            // A long press acts only outside selection mode. The pressed list is preselected only
            // if it can be selected, but selection mode is switched on in either case.
            if (!this.selectionManager.getSelectionMode()) {
                if (this.inspectionList.CanBeSelected()) {
                    this.selectionManager.setSelected(this.inspectionList.GetId(), true);
                }
                this.selectionManager.setSelectionMode(true);
            }
        } catch (Exception e) {
            this.getLogger().logError("LongClicked but Exception: " + e.toString());
        }
        // Returns true, so the long press is reported as consumed and no click follows.
        return true;
    }

    @Override
    public void bind(Object item, SortMode sortMode) {
        // A null item, or one that is not an InspectionList, leaves the row and its stored list
        // unchanged.
        if (item != null && item instanceof InspectionList) {

            // While a copy or delete task runs, the row keeps its list and its views as they were
            // from the previous binding.
            if (RunnableAsyncTask.isCopyOrDeleteRunning()) {
                return;
            }
            this.inspectionList = (InspectionList) item;

            // Only the default sort branch outside the templates activity sets this; it decides
            // whether the danger count is appended to the sublabel.
            boolean showFourthRow = false;
            // Holders are reused for other lists, so text, visibility and the license icon from
            // the previous list are reset before anything is filled in.
            label.setText("");
            sublabel.setText("");
            sublabel.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            licenseIcon.setVisibility(View.GONE);


            //default visible
            label.setAlpha(1.0f);
            sublabel.setAlpha(1.0f);
            iconView.setAlpha(1.0f);

            // Runs before any getter below reads the list, so all later text and counts come from
            // the list after this call.
            getActivity().getAssessmentDb().refreshInspectionList(this.inspectionList, false);

            // Default label is code then title; several sort cases below replace it.
            label.setText(StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetCode(), this.inspectionList.GetTitle()}));

            String text = "";

            // The same flag dims the row to 0.6 alpha here and later keeps the checkbox hidden for
            // this list.
            boolean hideElements = !this.inspectionList.CanBeSelected();

            if (hideElements) {

                licenseIcon.setVisibility(View.VISIBLE);
                label.setAlpha(

                        0.6f);
                sublabel.setAlpha(0.6f);
                iconView.setAlpha(0.6f);

            }


            // Read on every bind. When true, several sort modes drop the upper-case language
            // prefix.
            boolean onlyCurrentLanguage = BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS).GetValue_AsBoolean();


            // the sublabel content depends on the id of the sort mode
            switch (sortMode.getId()) {

                // Mode 5 swaps the label to title then code. Only templates get a sublabel, so
                // other lists leave text empty and their sublabel is hidden.
                case 5:

                    if (this.inspectionList.IsTemplate()) {


                        if (onlyCurrentLanguage) {
                            text = this.inspectionList.GetDescription();

                        } else {
                            text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetLanguage().toUpperCase(),
                                    this.inspectionList.GetDescription()});
                        }

                    }
                    this.label.setText(StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetTitle(), this.inspectionList.GetCode()}));
                    break;
                // Mode 26 always shows the language prefix, whatever the setting says.
                case 26:

                    text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetLanguage().toUpperCase(),
                            this.inspectionList.GetDescription()});

                    break;
                // Mode 16 shows the formatted creation date, or no sublabel when the list has no
                // date.
                case 16:

                    if (this.inspectionList.GetCreationDate() != null) {
                        text = DateFormats.formatTime(this.inspectionList.GetCreationDate());
                    }

                    break;

                // Mode 17 puts the language in front of the label unless only the current language
                // is shown, and uses no sublabel.
                case 17:

                    if (onlyCurrentLanguage) {
                        this.label.setText(this.label.getText());
                    } else {

                        this.label.setText(this.inspectionList.GetLanguage().toUpperCase() + " - " + this.label.getText());

                    }
                    text = "";
                    break;
                // Mode 30 shows group and description, with the language first when all languages
                // are shown, and restores the code-then-title label.
                case 30:
                    if (onlyCurrentLanguage) {
                        text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetGroup(), this.inspectionList.GetDescription()});
                    } else {
                        text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetLanguage().toUpperCase(),
                                this.inspectionList.GetGroup(),
                                this.inspectionList.GetDescription()});
                    }
                    this.label.setText(StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetCode(), this.inspectionList.GetTitle()}));
                    break;
                default:

                    // The templates activity leaves the switch here, before showFourthRow is set,
                    // so template rows never get a danger count in their sublabel.
                    if (getActivity() instanceof InspectionListTemplates_ListActivity) {

                        text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetLanguage().toUpperCase(),
                                this.inspectionList.GetGroup(),
                                this.inspectionList.GetDescription()});
                        break;
                    }
                    // Other activities show the list's subtitle and allow the danger count to be
                    // appended later.
                    text = this.inspectionList.GetSubtitle(this.label.getContext());
                    showFourthRow = true;

                    break;
            }


            boolean hideSublabel = false;

            // For non-template lists this mode moves the subtitle into the label and title and
            // code into the sublabel text. hideSublabel then sends the danger count to the label
            // instead of the sublabel. Example: sort id 57 gives code then title, and id 5 or 12
            // gives title then code.
            if (CheckListApp.getInstanceOrFail().showSubtitleAsLabel()) {
                if (!this.inspectionList.IsTemplate()) {

                    hideSublabel = true;
                    this.label.setText(this.inspectionList.GetSubtitle(this.label.getContext()));
                    if (sortMode.getId() == 5) {
                        text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetTitle(), this.inspectionList.GetCode()});
                    } else if (sortMode.getId() != 57 && sortMode.getId() != 58) {
                        text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetTitle(), this.inspectionList.GetCode()});
                    } else {
                        // sort modes 57 and 58 show the code first
                        text = StringUtils.joinStrings(" - ", new String[]{this.inspectionList.GetCode(), this.inspectionList.GetTitle()});
                    }
                    showFourthRow = false;

                }
            }


            // An empty text hides the sublabel entirely rather than leaving a blank line.
            if (text.equals("")) {
                sublabel.setVisibility(View.GONE);
            } else {
                sublabel.setText(text);
                sublabel.setVisibility(View.VISIBLE);
            }
            firstIcon.setVisibility(View.GONE);
            // The weight of this layout is lowered to 97 when the colour strip is shown next to it
            // and set to 100 when the strip is gone.
            LinearLayout l = (LinearLayout) this.itemView.findViewById(ViewIds.layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) l.getLayoutParams();

            // Stored now and used later to show or hide the due-date icon.
            boolean hasDueDate = this.inspectionList.GetEarliestDeadline() != null;


            //calc divider weight
            int dangerCount = this.inspectionList.GetCountDangerousAssessments();

            if (!this.inspectionList.IsTemplate()) {
                Assessment mostDangerous = null;
                // The list only holds the assessment id, so the full assessment is loaded to get
                // its colour; the strip is shown only when that load returns one.
                if (this.inspectionList.GetMostDangerousAssessment() != null) {
                    mostDangerous = getActivity().getAssessmentDb().getAssessment(this.inspectionList.GetMostDangerousAssessment());
                }
                if (mostDangerous != null) {
                    params.weight = 97;
                    l.setLayoutParams(params);
                    inOrderView.setVisibility(View.VISIBLE);

                    // Stored colours may lack the leading '#'. Example: "FF0000" becomes "#FF0000"
                    // before parseColor reads it.
                    if (mostDangerous.GetColor().startsWith("#")) {
                        inOrderView.setBackgroundColor(android.graphics.Color.parseColor(mostDangerous.GetColor()));
                    } else {
                        inOrderView.setBackgroundColor(android.graphics.Color.parseColor("#" + mostDangerous.GetColor()));
                    }

                } else {
                    params.weight = 100;
                    l.setLayoutParams(params);
                    inOrderView.setVisibility(View.GONE);
                }

            } else {

                // Templates never show the colour strip.
                params.weight = 100;
                l.setLayoutParams(params);
                inOrderView.setVisibility(View.GONE);
            }


            if (showFourthRow) {
                // Example: with sublabel "Hall A" and a count of 1, the result is "Hall A / 1 "
                // plus the gefaehrdung string. A count of 3 uses gefaehrdungen, and an empty
                // sublabel drops the " / " separator.
                if (dangerCount > 0) {
                    if (dangerCount == 1) {
                        if (sublabel.getText().toString().length() > 0) {
                            sublabel.setText(sublabel.getText() + " / " + dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdung));
                        } else {
                            sublabel.setText(dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdung));
                        }
                    } else {
                        if (sublabel.getText().toString().length() > 0) {
                            sublabel.setText(sublabel.getText() + " / " + dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdungen));
                        } else {
                            sublabel.setText(dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdungen));
                        }
                    }

                }
            }


            if (hideSublabel) {

                // Same suffix rule as above, applied to the label because in subtitle-as-label
                // mode the label carries the list's own text.
                if (dangerCount > 0) {
                    if (dangerCount == 1) {
                        if (label.getText().toString().length() > 0) {
                            label.setText(label.getText() + " / " + dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdung));
                        } else {
                            label.setText(dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdung));
                        }
                    } else {
                        if (label.getText().toString().length() > 0) {
                            label.setText(label.getText() + " / " + dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdungen));
                        } else {
                            label.setText(dangerCount + " " + this.itemView.getResources().getString(StringResources.gefaehrdungen));
                        }
                    }

                }
            }

            String labelText = label.getText().toString();
            String sublableText = sublabel.getText().toString();

            // If the label ended up blank but the sublabel has text, that text moves up into the
            // label, so the row never shows an empty first line above text.
            if (StringUtils.isBlank(labelText) && !StringUtils.isBlank(sublableText)) {
                label.setText(sublabel.getText());
                label.setVisibility(View.VISIBLE);
                sublabel.setText("");
                sublabel.setVisibility(View.GONE);
            }

            // The listitem_frist icon marks lists that have an earliest deadline.
            if (hasDueDate) {

                this.firstIcon.setVisibility(View.VISIBLE);

            } else {
                this.firstIcon.setVisibility(View.GONE);
            }

            // The default icon is set first so a reused row never keeps the previous list's icon
            // when the lookup below finds nothing.
            this.iconView.setImageDrawable(
                    ContextCompat.getDrawable(
                            this.itemView.getContext(), DrawableIds.ic_cell_mangel));

            if (!StringUtils.isBlank(this.inspectionList.GetIcon())) {
                try {

                    // getIdentifier searches the app package for a drawable with the list's icon
                    // name and returns 0 when none exists, which keeps the default icon.
                    int drawableResourceId = this.itemView.getResources().getIdentifier(this.inspectionList.GetIcon(),
                            "drawable", this.itemView.getContext().getPackageName());
                    if (drawableResourceId != 0) {
                        this.iconView.setImageResource(drawableResourceId);
                    }

                } catch (Exception e) {

                    this.iconView.setImageDrawable(
                            ContextCompat.getDrawable(
                                    this.itemView.getContext(), DrawableIds.ic_cell_mangel));

                }
            }

            boolean isInSelectionMode = this.selectionManager.getSelectionMode();
            // The checkbox is shown only in selection mode and only for lists that can be
            // selected.
            if (isInSelectionMode && this.inspectionList.CanBeSelected() && !hideElements) {

                // Replaced on every bind because the holder is reused. The listener reads
                // inspectionList when it fires, so it always updates the list bound at that
                // moment.
                this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        InspectionListViewHolder.this.selectionManager.setSelected(InspectionListViewHolder.this.inspectionList.GetId(), isChecked);

                        if (isChecked) {

                            InspectionListViewHolder.this.itemView.setBackgroundColor(InspectionListViewHolder.this.itemView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                        } else {
                            InspectionListViewHolder.this.itemView.setBackgroundColor(InspectionListViewHolder.this.itemView.getContext().getResources().getColor(ColorIds.white));
                        }
                    }
                });
                this.checkBox.setVisibility(View.VISIBLE);
                boolean isChecked = this.selectionManager.isSelected(this.inspectionList.GetId());
                // setChecked can fire the listener just installed, which writes back the same
                // selected state and row colour.
                this.checkBox.setChecked(isChecked);
                if (isChecked) {

                    this.itemView.setBackgroundColor(this.itemView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                } else {
                    this.itemView.setBackgroundColor(this.itemView.getContext().getResources().getColor(ColorIds.white));
                }
            } else {
                this.itemView.setBackgroundColor(this.itemView.getContext().getResources().getColor(ColorIds.white));
                // The empty listener is installed before setChecked(false), so unchecking a reused
                // checkbox does not deselect the list that was bound before.
                this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    }
                });
                this.checkBox.setVisibility(View.GONE);
                this.checkBox.setChecked(false);
            }

            if (this.inspectionList.IsHighlighted()) {
                this.badgeView.setVisibility(View.VISIBLE);
            } else {
                this.badgeView.setVisibility(View.GONE);
            }

            // Called after every local text change, so this hook sees the final label and sublabel
            // and can still change them.
            CheckListApp.getInstanceOrFail().bindList(this.inspectionList, this.label, this.sublabel, sortMode);

            TouchFeedback.addBackgroundColorFeedback(this.itemView, TouchFeedback.Opacity.FIFTY);
        }
    }
}
