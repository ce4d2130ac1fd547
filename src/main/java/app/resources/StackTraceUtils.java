/*
 * Exposes the VerticalTextView styleable array and its attribute indexes from R.
 */
package app.resources;

import com.dravanex.checklist.R;

/**
 * The styleable attributes of VerticalTextView (R.styleable.VerticalTextView and its indexes),
 * for obtainStyledAttributes.
 */
public final class StackTraceUtils {

    private StackTraceUtils() {
    }

    public static final int[] VerticalTextView = R.styleable.VerticalTextView;
    /**
     * These are indexes into the array above, used to read text, colour and size from the
     * TypedArray that obtainStyledAttributes returns.
     */
    public static final int VerticalTextView_text = R.styleable.VerticalTextView_text;
    public static final int VerticalTextView_textColor = R.styleable.VerticalTextView_textColor;
    public static final int VerticalTextView_textSize = R.styleable.VerticalTextView_textSize;
}
