/*
 * Shows the icon of a list or item row in a RecyclerView and lets the user change it. bind first
 * refreshes the bound object from the activity's assessment database, then reads its
 * "icon_res_name" value and resolves it to a drawable in the app package. A blank or unresolvable
 * name falls back to a gray add placeholder. Built-in templates (templates that are not user
 * templates) get no click handler; every other object opens an icon picker dialog for the same
 * object.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.dialogs.IconPickerDialog;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.view.TouchFeedback;

public class IconViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private BaseActivity activity;
    private final TextView label;


    public IconViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(ViewIds.image);
        label = itemView.findViewById(ViewIds.label);
    }

    /**
     * Always returns true. The database reload or refresh runs before the icon name is read, so
     * whatever value they load is the one shown.
     */
    public boolean bind(final ISettable settable, final String iconlabel, final BaseActivity activity) {
        this.activity = activity;
        // Stores the column name on the image view under a view-tag key; nothing in this class
        // reads it back.
        icon.setTag(ViewIds.tag_iviewable_columnname, "icon_res_name");

        label.setText(iconlabel);
        boolean isTemplate = false;
        if(settable instanceof  InspectionList){
            InspectionList list = (InspectionList)settable;
            activity.getAssessmentDb().reload(list, false);
            // built-in templates keep their icon
            if (list.IsTemplate() && !list.IsUserTemplate()) {
                isTemplate = true;
            }
        }

        if(settable instanceof  InspectionItem){
            InspectionItem item = (InspectionItem)settable;
            activity.getAssessmentDb().refreshInspectionItem(item, true);
        }

        Object resname = settable.Get("icon_res_name");
        String resString = null;
        // The instanceof check already rules out null, and any value that is not a String leaves
        // resString null, which leads to the placeholder branch.
        if(resname != null && resname instanceof String){
            try {
                resString = resname.toString();
            } catch(Exception e){}
        }


        if(!StringUtils.isBlank(resString)) {
            try {
                // getIdentifier returns 0 when no drawable has that name. Throwing here sends that
                // case to the same placeholder as a blank name. For example, a stored name with no
                // matching drawable gives id 0, so the row gets a gray background and the add
                // icon.
                int id = activity.getResources().getIdentifier(resString, "drawable", activity.getPackageName());
                if (id == 0) throw new android.content.res.Resources.NotFoundException(resString);
                icon.setImageResource(id);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            } catch (Exception ex) {
                ex.printStackTrace();
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setBackgroundColor(activity.getResources().getColor(ColorIds.gray3));
                icon.setImageDrawable(ContextCompat.getDrawable(this.activity, DrawableIds.ic_add));
            }
        } else{
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setBackgroundColor(activity.getResources().getColor(ColorIds.gray3));
            icon.setImageDrawable(ContextCompat.getDrawable(this.activity, DrawableIds.ic_add));
        }

        TouchFeedback.addDefaultFadeFeedback(icon);
        // Holders are recycled, so the listener is cleared for templates to drop one left by an
        // earlier row. A template with no icon name also loses the add symbol, since it offers no
        // picker.
        if(isTemplate) {
            icon.setOnClickListener(null);
            if(StringUtils.isBlank(resString)){
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setBackgroundColor(activity.getResources().getColor(ColorIds.gray3));
                icon.setImageDrawable(null);
            }
        }
        else{
            // Replaces any listener from an earlier bind; the dialog gets the object bound this
            // time.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconPickerDialog dialog = IconPickerDialog.newInstance(settable);
                    dialog.show(activity.getSupportFragmentManager(), "dialog_icons");
                }
            });
        }
        return true;
    }
}
