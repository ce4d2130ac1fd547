/*
 * A GridView that, while proportional is true (the default), measures with the width spec in both
 * directions, so the grid's height follows its width. setProportional(false) goes back to normal
 * measuring.
 */
package com.dravanex.checklist.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ProportionalGridView extends GridView
{
  private boolean proportional = true;

  public ProportionalGridView(Context context) { super(context); }
  public ProportionalGridView(Context context, AttributeSet attrs) { super(context, attrs); }
  public ProportionalGridView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

  public void setProportional(boolean p) { proportional = p; }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if(proportional)
    {
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    else
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
