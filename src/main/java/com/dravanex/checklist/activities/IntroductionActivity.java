/*
 * Shows the app manual as a list and offers the manual PDF from the menu. initListView sets up the
 * list after the base onCreate. Tapping an image row opens it in an ImageDialog. Back first
 * scrolls to the top and leaves the screen only once the first row is on screen. The print item
 * copies the bundled PDF out of the assets when needed, then shares or opens it.
 */
package com.dravanex.checklist.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.ImageDialog;
import app.common.base.rows.IntroAdapter;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.introduction.IntroImage;
import com.dravanex.checklist.helper.introduction.IntroItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IntroductionActivity extends BaseLeftNavActivity
{
	/**
	 * Kept as fields because onBackPressed checks the visible rows against the adapter's first
	 * item.
	 */
	private ListView listView;
	private IntroAdapter listAdapter;
	
	/**
	 * Returns the layout id of the manual layout.
	 */
	@Override
	public int getLayoutId()
	{
		return LayoutIds.activity_einfuehrung;
	}
	
	/**
	 * Returns the title.
	 * @return title
	 */
	@Override
	public String getActionbarTitle()
	{
		return getResources().getString(StringResources.menu_einfuehrung_text);
	}
	
	@Override
	public int getOptionsMenuId()
	{
		return MenuIds.menu_hilfe;
	}
	
	@Override
	public int getContentLayoutId()
	{
		return ViewIds.drawer_administration_manual;
	}
	
	/**
	 * InitListView
	 */
	public void initListView()
	{
		refreshActionbarTitles();	
		
     	listView = findViewById(ViewIds.list_view);
     	
     	// Removes the dividers between rows.
     	listView.setDivider(null);
     	
     	ArrayList<IntroItem> introItemList = new ArrayList<>();
     	
     	// The adapter is given an empty list here, together with the activity and the ListView.
     	listAdapter = new IntroAdapter(introItemList, this, listView); 

        listView.setAdapter(listAdapter);
        
        listView.setSelection(0);
        
        //onclick
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	//Calculates on what kind of item it was
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3)
			{
				Object object = listView.getAdapter().getItem(position);
				// Only IntroImage rows respond to a tap. Other row types do nothing.
				if(object instanceof IntroImage)
				{
					IntroImage image = (IntroImage)object;
					ImageDialog imageDialog = ImageDialog.newInstance(image.getImageId());
					// The fragment tag includes the image id, so each image gets its own dialog
					// tag.
					imageDialog.show(getSupportFragmentManager(), "dialog_image_" + image.getImageId());
				}
			}
        });
	}
		
	@Override 
	public void onBackPressed()
	{
		boolean isFirstViewCompleelyVisible = false; 
		// Only rows currently attached to the ListView are checked. A match means the first row's
		// view is among them, and the row views are matched by their tag.
		for(int i = 0; i < listView.getChildCount(); i++)
		{
			View view = listView.getChildAt(i);
			if(view.getTag() != null && view.getTag().equals(listAdapter.getItem(0)))
			{
				isFirstViewCompleelyVisible = true;
				break;
			}
		}
		
		if(isFirstViewCompleelyVisible)
		{
			super.onBackPressed();
		}
		else
		{
			// If the first row is not on screen, back scrolls to the top instead of leaving. A
			// second back press then leaves.
			listView.setSelection(0);			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{            
	    super.onCreate(savedInstanceState);  	
	    initListView();
	}
	
	@Override
	public void handleMenuItem(MenuItem menuItem)
	{
		super.handleMenuItem(menuItem);
		
		if(menuItem.getItemId() == ViewIds.menu_drucken) //pdf print
		{
			File manualFile = new File(InspectionFiles.getRootDir(), "checklist_anleitung.pdf");
			// The PDF is copied from the assets into the root directory only the first time. A
			// failed copy is only printed to the stack trace.
			if(!manualFile.exists())
			{
				AssetManager am = getAssets();
				java.io.InputStream in_s = null;
				try
				{
					in_s = am.open("checklist_anleitung.pdf");
					InspectionFiles.copyStreamToFile(in_s, manualFile);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// Checked again because the copy above may have failed and left no file.
			if(manualFile.exists()) //checks if file exists
			{
				try
				{
					// When isDeleted() is true, the file goes through a share chooser with any
					// MIME type. Otherwise it opens directly as a PDF, without leaving the viewer
					// in the back stack.
					if(CheckListApp.getInstanceOrFail().isDeleted())
					{
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(this, manualFile, shareIntent));
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.setType("*/*");
						startActivity(Intent.createChooser(shareIntent, getResources().getText(StringResources.senden_an)));
						
					}
					else
					{
						Intent target = new Intent(Intent.ACTION_VIEW);
						target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						target.setDataAndType(FileUriGranter.grantFileUriPermissions(this, manualFile, target), "application/pdf");
						startActivity(target);
					}
				}
				catch(Exception e)
				{
					// Errors from starting the intent, such as no app to handle it, are shown in a
					// long toast.
					Toast.makeText(this, (getResources().getString(StringResources.android_meldet)) + " " + e.toString(), Toast.LENGTH_LONG).show();
				}
			}
			else //if file does not exist (possible error)
			{
				Toast.makeText(this, (getResources().getString(StringResources.android_meldet)) + " " + (getResources().getString(StringResources.error)), Toast.LENGTH_SHORT).show();
			} 	
		}
	}

	@Override
	public boolean isRootScreen()
	{
		return false;
	}	
}
