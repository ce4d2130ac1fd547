/*
 * Shows a grid of icon names in a dialog and stores the chosen name in the "icon_res_name" field
 * of an inspection item or inspection list. newInstance puts the target's UUID under the target's
 * own bundle key. onCreate reads that key back and loads the item or list from the activity's
 * database, and onCreateView builds the grid and the clear button against whichever one was found.
 * A grid tap or the clear button writes the field, saves that one column, copies the value onto a
 * list's parent item, notifies the app, calls the host's onAction and dismisses. The host activity
 * must implement Action and extend BaseActivity.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.view.rows.IconGridAdapter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

public class IconPickerDialog extends androidx.fragment.app.DialogFragment
{
    /**
     * Host activity, cast in onAttach. It is called after every pick or clear, even when the
     * database update threw.
     */
    private Action listener;
    private Logger logger;
    /**
     * Loaded in onCreate from the ids in the arguments. If both this and inspectionItem are set,
     * onCreateView uses the item.
     */
    private InspectionList inspectionList;
    private InspectionItem inspectionItem;

    private GridView iconGrid;
    private Button clearButton;

    /**
     * Builds a new list on each call: the built-in names in their listed order, then the app's
     * tags if there is at least one. Names that appear both built-in and as tags are not removed,
     * and the result is unsorted; onCreateView sorts it.
     */
    public static ArrayList<String> getIconNames(){
        ArrayList<String> iconNames = new ArrayList<>();
        iconNames.add("fa_amazon");
        iconNames.add("fa_anchor");
        iconNames.add("fa_apple");
        iconNames.add("fa_bank");
        iconNames.add("fa_ban");
        iconNames.add("fa_battery_half");
        iconNames.add("fa_bed");
        iconNames.add("fa_bicycle");
        iconNames.add("fa_building");
        iconNames.add("fa_bus");
        iconNames.add("fa_car");
        iconNames.add("fa_chain_broken");
        iconNames.add("fa_check_circle");
        iconNames.add("fa_check");
        iconNames.add("fa_cutlery");
        iconNames.add("fa_desktop");
        iconNames.add("fa_diamond");
        iconNames.add("fa_female");
        iconNames.add("fa_file_text_o");
        iconNames.add("fa_google");
        iconNames.add("fa_industry");
        iconNames.add("fa_laptop");
        iconNames.add("fa_list_alt");
        iconNames.add("fa_list_ol");
        iconNames.add("fa_list_ul");
        iconNames.add("fa_list");
        iconNames.add("fa_male");
        iconNames.add("fa_medkit");
        iconNames.add("fa_minus_circle");
        iconNames.add("fa_motorcycle");
        iconNames.add("fa_plane");
        iconNames.add("fa_plug");
        iconNames.add("fa_road");
        iconNames.add("fa_ship");
        iconNames.add("fa_space_shuttle");
        iconNames.add("fa_subway");
        iconNames.add("fa_taxi");
        iconNames.add("fa_thumbs_down");
        iconNames.add("fa_thumbs_up");
        iconNames.add("fa_times_circle_o");
        iconNames.add("fa_times_circle");
        iconNames.add("fa_times");
        iconNames.add("fa_truck");
        iconNames.add("fa_tv");
        iconNames.add("fa_user_md");
        iconNames.add("fa_user_secret");
        iconNames.add("fa_user");
        iconNames.add("fa_warning");
        iconNames.add("fa_shopping_basket");
        iconNames.add("fa_usb");
        iconNames.add("fa_shopping_bag");
        iconNames.add("fa_credit_card_alt");
        iconNames.add("fa_arrows");
        iconNames.add("fa_arrows_h");
        iconNames.add("fa_arrows_v");
        iconNames.add("fa_at");
        iconNames.add("fa_balance_scale");
        iconNames.add("fa_binoculars");
        iconNames.add("fa_bolt");
        iconNames.add("fa_briefcase");
        iconNames.add("fa_bullhorn");
        iconNames.add("fa_bug");
        iconNames.add("fa_coffee");
        iconNames.add("fa_cog");
        iconNames.add("fa_cogs");
        iconNames.add("fa_comment");
        iconNames.add("fa_cube");
        iconNames.add("fa_cubes");
        iconNames.add("fa_tachometer");
        iconNames.add("fa_database");
        iconNames.add("fa_envelope");
        iconNames.add("fa_eye");
        iconNames.add("fa_eyedropper");
        iconNames.add("fa_glass");
        iconNames.add("fa_globe");
        iconNames.add("fa_group");
        iconNames.add("fa_key");
        iconNames.add("fa_life_ring");
        iconNames.add("fa_lightbulb_o");
        iconNames.add("fa_map_signs");
        iconNames.add("fa_mobile");
        iconNames.add("fa_music");
        iconNames.add("fa_power_off");
        iconNames.add("fa_signal");
        iconNames.add("fa_sliders");
        iconNames.add("fa_tint");
        iconNames.add("fa_trash");
        iconNames.add("fa_tree");
        iconNames.add("fa_video_camera");
        iconNames.add("fa_wrench");
        iconNames.add("fa_chain");
        iconNames.add("fa_table");
        iconNames.add("fa_th");
        iconNames.add("fa_columns");
        iconNames.add("fa_chevron_left");
        iconNames.add("fa_chevron_right");
        iconNames.add("fa_android");
        iconNames.add("fa_dropbox");
        iconNames.add("fa_dribbble");
        iconNames.add("fa_pagelines");
        iconNames.add("fa_camera");
        iconNames.add("fa_bar_chart");
        iconNames.add("fa_random");
        iconNames.add("fa_exclamation");
        iconNames.add("fa_book");
        iconNames.add("fa_folder_open_o");
        iconNames.add("fa_play");
        iconNames.add("fa_door");
        iconNames.add("fa_ladder");
        // Tags are added as extra grid entries. A null or empty tag list adds nothing.
        CheckListApp app = CheckListApp.getInstanceOrFail();
        ArrayList<String> tags = app.getTags();
        if(tags!=null  &&  tags.size()>0){
            iconNames.addAll(tags);
        }
        return iconNames;
    }

    public Logger getLogger(){
        // Created lazily on first use, so it exists even for calls made before onCreate.
        if(logger==null) logger = new Logger(IconPickerDialog.class.getName());
        return logger;
    }

    @Override
    public void onAttach(Activity activity){
        // The cast here makes a host that does not implement Action fail at attach time, rather
        // than later when a click calls listener.onAction.
        super.onAttach(activity);
        try {
            this.listener = (Action) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IIconSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // The host must be a BaseActivity, and arguments must be set, as newInstance does. The two
        // keys checked here must match what GetIdBundleKey_Unique returned for the target.
        DatabaseHelper db = ((BaseActivity)getActivity()).getAssessmentDb();
        if(getArguments().containsKey("inspectionlist_id")){
            ParcelUuid parcelUuid = getArguments().getParcelable("inspectionlist_id");
            inspectionList = db.getInspectionListById(parcelUuid.getUuid());
        }
        if(getArguments().containsKey("inspectionitem_id")){
            ParcelUuid parcelUuid = getArguments().getParcelable("inspectionitem_id");
            inspectionItem = db.getInspectionItemById(parcelUuid.getUuid());
        }
        // Finding neither object is only logged here; onCreateView then shows the error layout
        // instead of the grid.
        if(inspectionList==null  &&  inspectionItem==null){
            getLogger().logMissingImplementation("onCreate", "Has no InspectionList and no InspectionItem!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
        BaseActivity activity = (BaseActivity) getActivity();
        if(inspectionList==null  &&  inspectionItem==null){
            return  inflater.inflate(LayoutIds.error, container);
        }
        // an inspection item takes precedence over an inspection list
        ISettable target = null;
        if(inspectionList!=null) target = inspectionList;
        if(inspectionItem!=null) target = inspectionItem;
        // Final copy so the anonymous listeners below can capture the chosen target.
        final ISettable target2 = target;
        View v = inflater.inflate(LayoutIds.viewable_icons_grid, container);
        iconGrid = v.findViewById(ViewIds.grid_view);
        clearButton = v.findViewById(ViewIds.icon_loeschen);

        //sort icons alphabetically!
        ArrayList<String> iconNames = getIconNames();
        // Natural string order, so tag names end up mixed among the built-in names instead of
        // staying at the end.
        Collections.sort(iconNames);

        final IconGridAdapter adapter = new IconGridAdapter(activity, target, iconNames);
        iconGrid.setAdapter(adapter);
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the sorted list given to the adapter, so this is the name
                // the user tapped.
                String iconResName = adapter.getItem(position);
                try {
                    // The object is updated in memory first; then only that single column is
                    // written to the database.
                    target2.Set("icon_res_name", iconResName);
                    activity.getAssessmentDb().updateColumn(target2, "icon_res_name");
                    // For a list target, the same icon is copied to its parent item if there is
                    // one, so both show it. An item target copies to nothing.
                    if(target2 instanceof InspectionList){
                        InspectionItem ititem = ((InspectionList)target2).GetParent();
                        if(ititem!=null){
                            ititem.Set("icon_res_name", target2.Get("icon_res_name"));
                            activity.getAssessmentDb().updateColumn(ititem, "icon_res_name");
                        }
                    }
                    CheckListApp.getInstanceOrFail().onInspectionChanged(target2, true);
                } catch (Exception e1) {
                    // Failures are only printed; the host is still notified and the dialog still
                    // closes, whether or not the change was saved.
                    e1.printStackTrace();
                }
                listener.onAction();
                dismiss();
            }
        });

        //maybe show the "icon loeschen" button!
        Object iconFieldVal = target.Get("icon_res_name");
        // The button shows only when the current value is a String that isBlank rejects. A null,
        // non-string or blank value hides it; for example "fa_car" shows it.
        boolean doShowClearButton = iconFieldVal!=null  &&  iconFieldVal instanceof String  &&  !StringUtils.isBlank(((String) iconFieldVal));
        if(doShowClearButton){
            clearButton.setVisibility(View.VISIBLE);
        } else{
            clearButton.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Clearing stores null and follows the same path as picking: save the column,
                    // copy to a list's parent, notify.
                    target2.Set("icon_res_name", null);
                    activity.getAssessmentDb().updateColumn(target2, "icon_res_name");
                    if(target2 instanceof InspectionList){
                        InspectionItem ititem = ((InspectionList)target2).GetParent();
                        if(ititem!=null){
                            ititem.Set("icon_res_name", null);
                            activity.getAssessmentDb().updateColumn(ititem, "icon_res_name");
                        }
                    }
                    CheckListApp.getInstanceOrFail().onInspectionChanged(target2, true);
                } catch (Exception e) {
                    // This path logs failures through the class logger, unlike the grid path,
                    // which prints them.
                    getLogger().logDbException("IconsDialog ClearIcon", e);
                }
                listener.onAction();
                dismiss();
            }
        });

        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }

    /**
     * Only the UUID travels in the arguments, under the key the target supplies. The object itself
     * is reloaded from the database in onCreate, including after the fragment is recreated.
     */
    public static IconPickerDialog newInstance(ISettable target) {
        IconPickerDialog d = new IconPickerDialog();
        Bundle args = new Bundle();
        ParcelUuid parcelUuid = new ParcelUuid(target.GetId());
        args.putParcelable(target.GetIdBundleKey_Unique(), parcelUuid);
        d.setArguments(args);
        return d;
    }
}
