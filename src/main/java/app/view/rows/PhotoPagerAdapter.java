package app.view.rows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dravanex.checklist.custom_views.DisablableViewPager;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The pages of the photo screens: one full-size photo file per page. Every
 * notifyDataSetChanged rebuilds the pages, so a photo that was edited, cropped or replaced shows
 * its new file.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<File> files;

    /**
     * The pager argument is accepted but not kept; the screens set this adapter on it themselves.
     */
    public PhotoPagerAdapter(FragmentManager fragmentManager, ArrayList<File> files, DisablableViewPager viewPager)
    {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.files = files;
    }

    public File getFile(int position)
    {
        return files.get(position);
    }

    public File getPhotoFile(int position)
    {
        return getFile(position);
    }

    /**
     * Shows the given files from now on.
     */
    public void setFiles(ArrayList<File> files)
    {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return files == null ? 0 : files.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        return PhotoPage.newInstance(getFile(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        return POSITION_NONE;
    }

    /**
     * One page: the photo, scaled to fit.
     */
    public static class PhotoPage extends Fragment
    {
        private static final String ARG_PATH = "path";

        static PhotoPage newInstance(File file)
        {
            PhotoPage page = new PhotoPage();
            Bundle args = new Bundle();
            args.putString(ARG_PATH, file.getPath());
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            ImageView image = new ImageView(inflater.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
            if (path != null)
                BitmapLoader.loadBitmap(image, new File(path), true, false);
            return image;
        }
    }
}
