/*
 * Sizes the image view so the full measured width is used and the height follows the drawable's
 * aspect ratio. Without a drawable it falls back to ImageView's normal measuring.
 */
package com.dravanex.checklist.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView
{
	public ProportionalImageView(Context context)
	{
		super(context);
	}
	
	public ProportionalImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ProportionalImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		if(d != null)
		{
			// The width is taken from the spec's size whatever its mode, so the view fills the
			// offered width.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Height is width times the drawable's height-to-width ratio, rounded up. For example,
			// width 300 with a 200x100 drawable gives 300*100/200 = 150.
			int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
