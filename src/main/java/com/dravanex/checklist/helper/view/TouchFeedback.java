/*
 * Adds visual touch feedback to views by installing a View.OnTouchListener, either a short alpha
 * fade on release or a background color while pressed. A view holds one touch listener, so each
 * add or set call replaces the feedback from any earlier call, and removeTouchFeedback clears it.
 * Every listener returns false, leaving the event unconsumed so that the view's own click and
 * press handling still runs.
 */
package com.dravanex.checklist.helper.view;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dravanex.checklist.helper.ViewHelper;

/*********************************************************************************************************************
 *
 * TouchFeedback
 *
 ********************************************************************************************************************/

public class TouchFeedback
{
	/*****************************************************************************************************************
	 *
	 * Opacity
	 *
	 ****************************************************************************************************************/

	public enum Opacity
	{
		TEN			,
		THIRTY		,
		FIFTY		,
		EIGHTY		,
		FULL		;

		/**
		 * Maps each level to an alpha between 0 and 1. FULL and the default branch give 1.0, which
		 * is also the start value of the fade.
		 */
		public float getAlpha ()
		{
			switch ( this )
			{
			case TEN		: return 0.1f	;
			case THIRTY		: return 0.3f	;
			case FIFTY		: return 0.5f	;
			case EIGHTY		: return 0.8f	;
			default			: return 1.f	;
			}
		}
	}
	
	/*****************************************************************************************************************
	 *
	 * removeTouchFeedback
	 *
	 ****************************************************************************************************************/

	public static void removeTouchFeedback ( final View view )
	{
		// Passing null removes whatever touch listener the view has, including one set outside
		// this class.
		view.setOnTouchListener ( null );
	}
	
	/*****************************************************************************************************************
	 *
	 * addDefaultFadeFeedback
	 *
	 ****************************************************************************************************************/

	public static void addDefaultFadeFeedback ( final View view )
	{
		addFadeFeedback ( view, Opacity.EIGHTY );
	}
	
	/*****************************************************************************************************************
	 *
	 * addFadeFeedback
	 *
	 ****************************************************************************************************************/

	public static void addFadeFeedback ( final View view, final Opacity opacity )
	{
		view.setOnTouchListener ( new View.OnTouchListener()
	    {
	        @Override
	        public boolean onTouch ( final View v, final MotionEvent event )
	        {
	        	// Only ACTION_UP starts the fade, so the feedback appears after the finger lifts
	        	// rather than while the view is held.
	        	if ( event.getAction () == MotionEvent.ACTION_UP )
	        	{
	        		// Fades from fully opaque down to the chosen opacity; with EIGHTY this is 1.0
	        		// to 0.8 over 75 ms.
	        		final AlphaAnimation 	alphaUp = new AlphaAnimation ( Opacity.FULL.getAlpha (), opacity.getAlpha () );
	        		
	        		// With fillAfter false the view returns to full opacity once the animation
	        		// ends instead of staying faded.
	        		alphaUp.setFillAfter ( false );
	        		alphaUp.setFillBefore ( true );
	        		alphaUp.setDuration ( 75 );
	        		 
	        		alphaUp.setAnimationListener ( new Animation.AnimationListener()
	        		{
	        			public void onAnimationStart ( Animation animation )
	        			{
	        			}
	        			 
		                public void onAnimationRepeat ( Animation animation )
		                { 
		                }
		             
		                public void onAnimationEnd ( Animation animation )
		                {
		                }
		           });
	        		
	        		v.startAnimation ( alphaUp );
	        	}
	        	
	            return false;
	        }
	    });
	}
	
	/*****************************************************************************************************************
	 *
	 * addBackgroundColorFeedback
	 *
	 ****************************************************************************************************************/

	public static void addBackgroundColorFeedback ( final View view, final int colorId )
	{
		// Captured once when the listener is attached, so a background set later is replaced by
		// this one on the next event that is not ACTION_DOWN.
		final Drawable 		originalBackground 	= view.getBackground ();
		
		view.setOnTouchListener ( new View.OnTouchListener()
	    {
	        @Override
	        public boolean onTouch ( final View v, final MotionEvent event )
	        {
	        	// Any action other than ACTION_DOWN restores the saved background, including
	        	// ACTION_MOVE, so the press color lasts only until the first following event.
	        	if ( event.getAction () == MotionEvent.ACTION_DOWN )
	        	{
	        		v.setBackgroundColor ( v.getResources ().getColor ( colorId ));
	        	}	        	
	        	else
	        	{
	        		ViewHelper.setBackground ( v, originalBackground );
	        	}
	        	
	            return false;
	        }
	    });
	}

	/*****************************************************************************************************************
	 *
	 * addBackgroundColorFeedback with an opacity: the pressed background is gray4 at that opacity
	 *
	 ****************************************************************************************************************/

	public static void addBackgroundColorFeedback ( final View view, final Opacity opacity )
	{
		final Drawable 		originalBackground 	= view.getBackground ();
		
		view.setOnTouchListener ( new View.OnTouchListener()
	    {
	        @Override
	        public boolean onTouch ( final View v, final MotionEvent event )
	        {
	        	if ( event.getAction () == MotionEvent.ACTION_DOWN )
	        	{
	        		// The alpha is the opacity scaled to 0..255 and rounded: FIFTY gives 127.5,
	        		// rounded to 128, and EIGHTY gives 204.
	        		v.setBackgroundColor ( androidx.core.graphics.ColorUtils.setAlphaComponent ( v.getResources ().getColor ( app.resources.ColorIds.gray4 ), Math.round ( opacity.getAlpha () * 255 ) ) );
	        	}	        	
	        	else
	        	{
	        		ViewHelper.setBackground ( v, originalBackground );
	        	}
	        	
	            return false;
	        }
	    });
	}

	/*****************************************************************************************************************
	 *
	 * setPressedColor, setTouchEffect, apply: the same feedback under the names the screens use
	 *
	 ****************************************************************************************************************/

	public static void setPressedColor ( final View view, final int colorId )
	{
		// These are aliases; setTouchEffect and apply both install the default EIGHTY fade.
		addBackgroundColorFeedback ( view, colorId );
	}

	public static void setTouchEffect ( final View view )
	{
		addDefaultFadeFeedback ( view );
	}

	public static void apply ( final View view )
	{
		addDefaultFadeFeedback ( view );
	}
}
