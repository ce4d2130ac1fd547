/*
 * Feeds a grid of square icon cells, one for each drawable name, and highlights the cell whose
 * name matches the target's current icon_res_name. getView reuses a recycled ImageView when it
 * gets one, otherwise it builds a new cell. The name is resolved to a drawable id each time a cell
 * is drawn.
 */
package app.view.rows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.ColorIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.DensityUtils;

import java.util.ArrayList;

/**
 * The cells of the icon picker: one drawable per icon name (names are drawable resource names).
 * The icon the target carries now (its "icon_res_name") is shown on a highlighted cell.
 */
public class IconGridAdapter extends BaseAdapter
{
    private final BaseActivity activity;
    private final ISettable target;
    private final ArrayList<String> iconNames;

    public IconGridAdapter(BaseActivity activity, ISettable target, ArrayList<String> iconNames)
    {
        this.activity = activity;
        this.target = target;
        this.iconNames = iconNames;
    }

    @Override
    public int getCount()
    {
        return iconNames.size();
    }

    @Override
    public String getItem(int position)
    {
        return iconNames.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, because the names carry no numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView icon;
        // Only an ImageView is reused; any other recycled view is replaced by a new cell.
        if (convertView instanceof ImageView)
        {
            icon = (ImageView) convertView;
        }
        else
        {
            // Both sizes are given in dp and pass through DensityUtils.dpToPx before they are used
            // as pixel sizes.
            int size = (int) DensityUtils.dpToPx(activity, 56);
            int padding = (int) DensityUtils.dpToPx(activity, 8);
            icon = new ImageView(activity);
            icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
            icon.setPadding(padding, padding, padding, padding);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        String iconName = getItem(position);
        // An unknown name gives id 0, which leaves the cell empty.
        int resId = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
        if (resId != 0)
            icon.setImageResource(resId);
        else
            icon.setImageDrawable(null);

        // A null target or a missing value highlights no cell. A value that is not an equal string
        // also compares false, so only an exact name match is highlighted.
        Object current = target == null ? null : target.Get("icon_res_name");
        if (iconName.equals(current))
            icon.setBackgroundColor(activity.getResources().getColor(ColorIds.list_selected_bg));
        else
            icon.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        // The icon name also serves as the cell's accessibility label.
        icon.setContentDescription(iconName);
        return icon;
    }
}
