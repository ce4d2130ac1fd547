/*
 * Turns a list of IntroItem entries into ListView rows, building each row from code according to
 * the entry's class: styled text, one scaled image, a row of equal-width images, or a full-width
 * button. Buttons scroll this same ListView to another entry, which is why the adapter holds the
 * list view besides the items and the activity it uses as context. Entries of any other class get
 * an empty view.
 */
package app.common.base.rows;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.ColorIds;

import com.dravanex.checklist.helper.DensityUtils;
import com.dravanex.checklist.helper.introduction.IntroButton;
import com.dravanex.checklist.helper.introduction.IntroImage;
import com.dravanex.checklist.helper.introduction.IntroImages;
import com.dravanex.checklist.helper.introduction.IntroItem;
import com.dravanex.checklist.helper.introduction.IntroText;

import java.util.ArrayList;

/**
 * The entries of the introduction screen: texts in their style, images, rows of images and buttons
 * that jump to another entry of the list. Every row carries its entry as tag.
 */
public class IntroAdapter extends BaseAdapter
{
    /**
     * Held as given, not copied; getCount and getItem read it on every call.
     */
    private final ArrayList<IntroItem> items;
    private final Activity activity;
    private final ListView listView;

    public IntroAdapter(ArrayList<IntroItem> items, Activity activity, ListView listView)
    {
        this.items = items;
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public IntroItem getItem(int position)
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
        return IntroItem.ItemType.values().length;
    }

    /**
     * The ordinal of the entry's type lies between 0 and getViewTypeCount() - 1, the range
     * ListView requires of view types.
     */
    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only images react to a tap on the row (the screen opens them large).
        return getItem(position) instanceof IntroImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        IntroItem item = getItem(position);
        // 8 dp in pixels, shared by the row layouts below; button rows use half of it above and
        // below.
        int padding = dp(8);
        View view;
        if (item instanceof IntroText)
        {
            view = textView((IntroText) item);
        }
        else if (item instanceof IntroImage)
        {
            IntroImage image = (IntroImage) item;
            ImageView imageView = imageView(image.getImageId());
            // SMALL images take a third of the width, NORMAL two thirds, LARGE all of it.
            int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            // With a width of 1080 px: SMALL gives 360, LARGE 1080, and NORMAL or any other size
            // 720.
            if (image.getSize() == IntroImage.ImageSize.SMALL)
                width = width / 3;
            else if (image.getSize() != IntroImage.ImageSize.LARGE)
                width = width * 2 / 3;
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            row.addView(imageView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            view = row;
        }
        else if (item instanceof IntroImages)
        {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            // A null list gives an empty padded row, and null ids are skipped; each image gets
            // width 0 with weight 1, so three images share the row in thirds.
            ArrayList<Integer> ids = ((IntroImages) item).getImageIds();
            if (ids != null)
            {
                for (Integer id : ids)
                {
                    if (id != null)
                        row.addView(imageView(id), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            view = row;
        }
        else if (item instanceof IntroButton)
        {
            final IntroButton introButton = (IntroButton) item;
            Button button = new Button(activity);
            button.setText(introButton.getLabel());
            // Buttons are focusable by default; this keeps the button from taking focus inside the
            // list row.
            button.setFocusable(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getIndex() is used as a position in this adapter, so the list scrolls to
                    // that entry.
                    listView.setSelection(introButton.getIndex());
                }
            });
            LinearLayout row = new LinearLayout(activity);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view = row;
        }
        else
        {
            view = new View(activity);
        }
        // Rows of a ListView carry AbsListView layout params: full width, height taken from the
        // content.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.setTag(item);
        return view;
    }

    /**
     * Builds one text row: indented styles add left indent, HTML styles parse the text as HTML,
     * and HEADLINE and BOLD change the typeface.
     */
    private TextView textView(IntroText text)
    {
        TextView view = new TextView(activity);
        int padding = dp(8);
        int indent = padding;
        IntroText.TextStyle style = text.getStyle();
        if (style == IntroText.TextStyle.INDENTED || style == IntroText.TextStyle.HTML_INDENTED)
        {
            // one step of 16 dp per level; no level means one step
            int level = text.getLevel() == null ? 1 : text.getLevel();
            // Math.max keeps a level of 0 or below at one step; level 2 gives a left padding of
            // dp(8) + 2 * dp(16), which is 40 dp.
            indent += dp(16) * Math.max(1, level);
        }
        view.setPadding(indent, padding / 2, padding, padding / 2);
        view.setTextColor(activity.getResources().getColor(ColorIds.text_color_dark));
        // A null text goes to the HTML parser as an empty string; plain styles pass it to setText
        // as it is.
        if (style == IntroText.TextStyle.HTML || style == IntroText.TextStyle.HTML_INDENTED)
            view.setText(Html.fromHtml(text.getText() == null ? "" : text.getText(), Html.FROM_HTML_MODE_LEGACY));
        else
            view.setText(text.getText());
        // The headline padding replaces the one set above: twice the base padding on top, the base
        // padding below, and the same left indent.
        if (style == IntroText.TextStyle.HEADLINE)
        {
            view.setTextSize(20);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setPadding(indent, padding * 2, padding, padding);
        }
        else if (style == IntroText.TextStyle.BOLD)
        {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * With adjusted bounds and FIT_CENTER, a WRAP_CONTENT height follows the given width and keeps
     * the image's aspect ratio.
     */
    private ImageView imageView(int imageId)
    {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(imageId);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    /**
     * Converts through DensityUtils and truncates to whole pixels.
     */
    private int dp(int dp)
    {
        return (int) DensityUtils.dpToPx(activity, dp);
    }
}
