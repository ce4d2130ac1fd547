/*
 * A ViewPager whose swiping can be switched off at run time. Both touch hooks check one flag,
 * which starts true, and pass events to the parent only while it is set.
 */
package com.dravanex.checklist.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DisablableViewPager extends ViewPager
{
  private boolean pagingEnabled;

  public DisablableViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.pagingEnabled = true;
  }

  public void setPagingEnabled(boolean enabled)
  {
    this.pagingEnabled = enabled;
  }

  public boolean isPagingEnabled()
  {
    return this.pagingEnabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    if (this.pagingEnabled)
    {
      return super.onInterceptTouchEvent(event);
    }
    // Returning false keeps the pager from taking over the gesture, so the touch passes on to
    // other views.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.pagingEnabled)
    {
      return super.onTouchEvent(event);
    }
    return false;
  }
}
