/*
 * Dialog that shows one drawable resource. newInstance stores the resource id in the arguments and
 * onCreate reads it back. Tapping the image or outside the dialog closes it.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ImageDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Set in onCreate, which runs before onCreateView reads it.
     */
    private Integer imageResId;

    public static ImageDialog newInstance(int imageResId) {
        ImageDialog d = new ImageDialog();
        Bundle args = new Bundle();
        args.putInt("image_res_id", imageResId);
        d.setArguments(args);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // getInt returns 0 if the key is missing, so the dialog must be created through
        // newInstance to get a real resource id.
        imageResId = getArguments().getInt("image_res_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
        View v = inflater.inflate(LayoutIds.dialog_image, container);
        ImageView imageView = v.findViewById(ViewIds.image);
        // The drawable is loaded through ContextCompat against the activity, which must still be
        // attached at this point.
        imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), imageResId));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }
}
