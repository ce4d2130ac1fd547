package app.ui.bindings;

import android.widget.ImageView;

import com.dravanex.checklist.data.helper.ISettable;

/**
 * Source for settable image view.
 */
public interface SettableImageSource {
    /**
     * Returns the settable data object.
     *
     * @return the data object
     */
    ISettable GetObject();

    /**
     * Returns the target image view.
     *
     * @return the image view
     */
    ImageView getImageView();
}
