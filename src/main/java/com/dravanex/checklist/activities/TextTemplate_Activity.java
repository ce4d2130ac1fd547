/*
 * Shows one text template as a list of field rows and lets the user delete it from the options
 * menu. onCreate decodes the template from the launching intent's extras with getAssessmentDb,
 * then builds rows for text, group, creation date and, when more than one language is supported,
 * language. These rows go to an ItemAdapter on a vertical RecyclerView. Each row receives the same
 * template object along with a label resource and a key string.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.PositionedRow;
import app.checklist.items.Row;
import app.checklist.items.TextRow;
import app.common.ui.drawer.DrawerItemHost;

import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.StartUpChecks;

import java.util.ArrayList;
import java.util.List;

public class TextTemplate_Activity extends BaseActionbarUpNavigationActivity implements PopupMenu.OnMenuItemClickListener, DrawerItemHost{
	

	@Override
	public int getLayoutId() {
		return LayoutIds.activity_textvorlage;
	}
	

	/**
	 * Set in onCreate; onActivityResult and the delete handler use them, so both depend on
	 * onCreate having completed.
	 */
	private TextTemplate template;
	private RecyclerView recyclerView;
	private ItemAdapter adapter;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The whole list is redrawn whatever the request or result code.
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getActionbarTitle() {
		return getResources().getString(StringResources.textvorlage);
	}
	
	@Override
	public int getOptionsMenuId(){
		return MenuIds.menu_textvorlage;
	}
	
	@Override
	public boolean isRootScreen() {
		return true;
	}
	
	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_templates_text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		template = TextTemplate.DecodeFrom(getIntent().getExtras(), getAssessmentDb());
		
		recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
		// Declares that adapter changes do not change the RecyclerView's own size, letting it skip
		// a relayout on updates.
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		List<Row> items = new ArrayList<Row>();
		// Rows are displayed in the order they are added here.
		items.add(new ComparableItemRow(template,
				StringResources.text, "text", false,
				Integer.valueOf(3000), null, false));
		items.add(new ComparableItemRow(template, StringResources.gruppe, "group", true, null, null, false));
		items.add(new TextRow(template, StringResources.erstellungsdatum, "creationdate", null));
		
		// A null list or a single supported language omits the language row.
		if(StartUpChecks.getSupportedLanguages() != null && StartUpChecks.getSupportedLanguages().size() > 1)
			items.add(new PositionedRow(template, StringResources.sprache, "language", null));
		adapter = new ItemAdapter(this, items, recyclerView);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void handleMenuItem(MenuItem item) {
		// The base class handles its menu items first; only the delete item is handled here.
		super.handleMenuItem(item);
		if(item.getItemId() == ViewIds.textvorlage_loeschen){
			// Deletion happens only after the user confirms in this dialog.
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle(StringResources.bottommenu_delete_dialog_title);
	        dialogBuilder.setMessage(StringResources.dialog_message_delete_element);
	        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int buttonId) {
	                            try{
	                                // After a successful delete the screen closes; if
	                                // deleteTextTemplate throws, the stack trace is printed and
	                                // the screen stays open.
	                                getAssessmentDb().deleteTextTemplate(template);
	                                finish();
	                            }catch(Exception e){
	                                    e.printStackTrace();
	                            }
	                    }
	            }
	        );
	        // No dismisses the dialog without any action.
	        dialogBuilder.setNegativeButton(android.R.string.no, null);
	        dialogBuilder.show();
		}
	}
}
