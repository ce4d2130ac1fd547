/*
 * Builds the pages of a ViewPager tour from an array of TourData, one fragment per entry. The
 * adapter only creates a TourPage from an entry's resource ids and start flag. The page stores
 * these in its arguments and lays out an image, a title and a text from code, plus a start button
 * on flagged pages. Tapping that button calls onLicenseTypeSelected on the hosting activity when
 * it implements DialogCallback.
 */
package app.checklist.core.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.checklist.core.dialogs.DialogCallback;
import app.resources.ColorIds;
import app.resources.StringResources;

import com.dravanex.checklist.data.helper.TourData;
import com.dravanex.checklist.helper.DensityUtils;
import com.dravanex.checklist.helper.PreferenceUtils;

/**
 * The pages of the first-run tour: image, title and text of each {@link TourData}. A page marked
 * as start page also has the button that ends the tour; it hands over to the hosting screen's
 * {@link DialogCallback}: with stored credentials they are checked again, otherwise the login
 * follows.
 */
public class TourPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Held as given, not copied; getCount and getItem index straight into it, so its length fixes
     * the page count.
     */
    private final TourData[] pages;

    /**
     * The pager argument is accepted but not kept; the tour sets this adapter on it itself.
     */
    public TourPagerAdapter(FragmentManager fragmentManager, TourData[] pages, ViewPager pager)
    {
        // With this behaviour only the page on screen is resumed; the other pages stay at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public int getCount()
    {
        return pages.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls this only for a position whose fragment is not yet in the
        // fragment manager, so position runs from 0 to getCount() - 1.
        return TourPage.newInstance(pages[position]);
    }

    /**
     * One tour page.
     */
    public static class TourPage extends Fragment
    {
        /**
         * The page reads everything it shows from its arguments, which the fragment manager keeps
         * when it re-creates the fragment, so no field of the page needs restoring.
         */
        private static final String ARG_IMAGE = "image_res";
        private static final String ARG_TITLE = "title_res";
        private static final String ARG_TEXT = "text_res";
        private static final String ARG_START = "is_start_btn";

        static TourPage newInstance(TourData data)
        {
            TourPage page = new TourPage();
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, data.ImageRes);
            args.putInt(ARG_TITLE, data.TitleRes);
            args.putInt(ARG_TEXT, data.TextRes);
            args.putBoolean(ARG_START, data.IsStartBtn);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            Context context = inflater.getContext();
            Bundle args = requireArguments();
            // 24 dp in pixels, truncated by the cast; it pads the page, sits above the title, half
            // of it sits below the title, and it is the button's top margin.
            int padding = (int) DensityUtils.dpToPx(context, 24);

            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            page.setPadding(padding, padding, padding, padding);

            ImageView image = new ImageView(context);
            image.setImageResource(args.getInt(ARG_IMAGE));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            // Height 0 with weight 1 gives the image all the height left after the texts and the
            // button; FIT_CENTER with adjusted bounds scales it into that space without
            // distortion.
            page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            TextView title = new TextView(context);
            title.setText(args.getInt(ARG_TITLE));
            title.setTextSize(22);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(context.getResources().getColor(ColorIds.primary));
            title.setPadding(0, padding, 0, padding / 2);
            page.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView text = new TextView(context);
            text.setText(args.getInt(ARG_TEXT));
            text.setTextSize(16);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(context.getResources().getColor(ColorIds.text_color_dark));
            page.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Only pages whose TourData has IsStartBtn set get the button, and each such page gets
            // its own.
            if (args.getBoolean(ARG_START))
            {
                Button start = new Button(context);
                start.setText(StringResources.start_app);
                start.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // getActivity() is null while the page is detached, so the instanceof test
                        // covers that too; the provider is always null from here, and the second
                        // argument is whatever PreferenceUtils.isFlagEnabled reports.
                        if (getActivity() instanceof DialogCallback)
                            ((DialogCallback) getActivity()).onLicenseTypeSelected(null, PreferenceUtils.isFlagEnabled(getActivity()));
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = padding;
                page.addView(start, params);
            }
            return page;
        }
    }
}
