package app.resources;

import com.dravanex.checklist.R;

/** Dimension resource ids, as aapt assigns them in the generated R. */
public final class DimenIds {

    private DimenIds() {
    }

    public static final int round_button_diameter = R.dimen.round_button_diameter;
    public static final int text_size_smallest = R.dimen.text_size_smallest;
}
