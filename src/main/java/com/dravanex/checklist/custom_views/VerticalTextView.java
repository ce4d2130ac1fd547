package com.dravanex.checklist.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.resources.StackTraceUtils;

/**
 * Draws one line of text turned 90 degrees counter-clockwise, so the text's height sets the view's
 * width and the text's width sets the view's height.
 */
public class VerticalTextView extends View {

	private TextPaint paint;

	private String text = "";
	
	// Used for measuring the text.
	private Rect textBounds = new Rect();
	
	// Ascent is the distance from the top of the bounding box to
	// the baseline for the text. Used for aligning the text.
	private int ascent;

	public VerticalTextView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(15f);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// This 3px padding on each side is added to both measured dimensions.
		setPadding(3, 3, 3, 3);
	}

	private int measureWidth(int pWidthMeasureSpec) {
		int result = 0;
		
		int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
		
		if(widthMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = widthSize;
		}
		else
		{
            // Measure the text height (because it's going to swap to vertical)
			result = textBounds.height() + getPaddingLeft() + getPaddingRight();
			if(widthMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, widthSize);
			}
		}
		
		return result;
	}

	private int measureHeight(int pHeightMeasureSpec)
	{
		int result = 0;
		int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
		
		// The ascent is refreshed on every measure. paint.ascent() is negative, so subtracting it
		// in onDraw moves the baseline down by the ascent height.
		ascent = (int)paint.ascent();
		
		if(heightMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = heightSize;
		}
		else {
			// Measure the text width (because it's going to swap to vertical)
			result = textBounds.width() + getPaddingTop() + getPaddingBottom();
			if(heightMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, heightSize);
			}
		}
		
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// first translate the canvas
		float yTranslate = getPaddingLeft() + textBounds.width() / 2.0f;
		// text starts from the ascending point
		canvas.translate(getPaddingTop() - ascent, yTranslate);
		// After the -90 degree turn the text runs bottom to top, and the CENTER alignment centres
		// it on the translated origin.
		canvas.rotate(-90);
		canvas.drawText(text, 0, 0, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		String calcText;
		
		calcText = text;
		// This fills textBounds, which measureWidth, measureHeight and onDraw all read, so it must
		// run before them. text must be non-null by the first measure.
		paint.getTextBounds(calcText, 0, calcText.length(), textBounds);
		
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setText(String pText) {
		text = pText;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int pColor) {
		paint.setColor(pColor);
		invalidate();
	}
	
	public void setTextSize(int pSize) {
		paint.setTextSize(pSize);
		requestLayout();
		invalidate();
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		// The attribute set and indexes come from StackTraceUtils. The TypedArray is recycled once
		// every value has been read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				StackTraceUtils.VerticalTextView);
		CharSequence s = a.getString(StackTraceUtils.VerticalTextView_text);
		if (s != null)
			setText(s.toString());
		setTextColor(a.getColor(StackTraceUtils.VerticalTextView_textColor,
						Color.BLACK));
		// A result of 0 means the attribute is absent, and the 15px default from initPaint stays.
		int textSize = a.getDimensionPixelOffset(
				StackTraceUtils.VerticalTextView_textSize, 0);
		if (textSize > 0)
			setTextSize(textSize);
		a.recycle();
	}
}
