/*
 * Forces the RelativeLayout to be square by measuring it with the width spec in both directions,
 * so the width decides the height.
 */
package com.dravanex.checklist.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProportionalRelativeLayout extends RelativeLayout
{
	public ProportionalRelativeLayout(Context context)
	{
		super(context);
	}

	public ProportionalRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ProportionalRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The incoming height spec is discarded, so any height set in layout parameters has no effect
	 * here.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height is now equal to width
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
