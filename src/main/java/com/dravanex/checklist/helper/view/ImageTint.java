/*
 * Tints image views by setting a color filter from a color resource id, which is resolved through
 * the view's own resources.
 */
package com.dravanex.checklist.helper.view;

import android.view.View;
import android.widget.ImageView;

import app.resources.ColorIds;

/*********************************************************************************************************************
 *
 * ImageTint
 *
 ********************************************************************************************************************/

public class ImageTint
{
	/*****************************************************************************************************************
	 *
	 * applyWhiteTint
	 *
	 ****************************************************************************************************************/

	public static void applyWhiteTint ( final View view )
	{
		// Views that are not ImageViews are left untouched, so callers may pass any view without
		// checking its type first.
		if ( view instanceof ImageView )
		{
			((ImageView)view).setColorFilter ( view.getResources ().getColor ( ColorIds.white ));
		}
	}
	
	/*****************************************************************************************************************
	 *
	 * applyTint
	 *
	 ****************************************************************************************************************/

	public static void applyTint ( final ImageView imageView, final int colorId )
	{
		imageView.setColorFilter ( imageView.getResources ().getColor ( colorId ));
	}
 }
