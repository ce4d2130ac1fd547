/*
 * Lists text templates in the generic list frame and shows a help overlay. It is its own
 * ListPresenter: getBinding returns this, and getContentView goes through it to the list header.
 * getItems loads every text template from getAssessmentDb and keeps only those LanguageFilter
 * passes. Sorting offers the group sort modes and filtering uses the text template field types.
 * When onSuccess is called, it decides whether to run onStart2, which fills the overlay container
 * with a centred description that closes on a tap.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.checklist.base.list.ListPresenter;
import app.common.ui.drawer.DrawerItemHost;

import com.dravanex.checklist.activities.base.GenericListActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;
import java.util.List;

public class TextTemplates_ListActivity extends GenericListActivity implements ListPresenter, StatusListener, DrawerItemHost{

	/**
	 * Each presenter flag below is a constant: the list is always treated as filtered, loading,
	 * multi-select, visible and enabled, and never as in selection mode or checked.
	 */
	@Override
	public boolean isFiltered() {
		return true;
	}
	
	@Override
	public boolean isLoading() {
		return true;
	}
	
	@Override
	public boolean isMultiSelect() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return true;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isSelectionMode() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public ListPresenter getBinding() {
		return this;
	}

	/**
	 * Stays false until the overlay has been shown once in this activity instance; it only gates
	 * the OVERSCREEN_HELP branch of onSuccess.
	 */
	private boolean helpShown = false;
	
	@Override
	public boolean isRootScreen() {
		return false;
	}

	@Override
	public ArrayList<ListField.FieldType> getFilterTypes() {
		return ListField.FieldType.textTemplateFields(this);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.activity_textvorlagen_liste;
	}
	
	@Override
	public String getActionbarTitle() {
		return getResources().getString(StringResources.menu_verwaltung_textvorlagen);
	}
	
	@Override
	protected int getOptionsMenuId(){
		return MenuIds.menu_textvorlagen;
	}

	@Override
	public List<IGenericListItem> getItems() {
		// A new list wraps the filtered templates, so the caller gets a list of its own typed as
		// IGenericListItem.
		List<IGenericListItem> result = new ArrayList<IGenericListItem>();
		result.addAll(LanguageFilter.filterTextTemplatesByLanguage(this, getAssessmentDb().getTextTemplates()));
		return result;
	}

	@Override
	public ArrayList<SortMode> getSortOptions() {
		return SortMode.getGroupSortModes(this);
	}

	@Override
	public SortMode createDefaultSortOrder() {
		// The default sort reuses the label of byGroup1, so it is presented as the group sort.
		return new SortMode(19, SortMode.byGroup1.getLabelResId(), true);
	}
	
	@Override
	public Integer getOverflowMenuId() {
		return MenuIds.popup_textvorlagen;
	}

	@Override
	public View getListHeaderView() {
		return findViewById(ViewIds.list_header);
	}

	@Override
	public TextView getSubtitleView() {
		// The text view is searched only inside the list header, not the whole layout.
		return (TextView)findViewById(ViewIds.list_header).findViewById(ViewIds.list_header_text);
	}

	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_templates_text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart2() {

		// The overlay is made visible before it is filled.
		showOverlay();
		
		RelativeLayout container = getOverlayContainer();
		
		// Inflated without a parent and then added to the container explicitly.
		View childView = View.inflate(this, LayoutIds.centered_text, null);
		container.addView(childView);
		TextView centeredText = (TextView) childView.findViewById(ViewIds.centered_text);
		centeredText.setText(getResources().getString(StringResources.textvorlagen_beschreibung));
		// Text, child view and container each hide the overlay, so a tap anywhere on it dismisses
		// it.
		centeredText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideOverlay();
			}
		});
		childView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideOverlay();
			}
		});
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideOverlay();
			}
		});
	}

	// Shows the help overlay when help is enabled or when it has never been shown here
	@Override
	public void onSuccess() {
		// Example: with OVERSCREEN_HELP stored as true and helpShown false, the overlay shows.
		// With help off but the once-flag never saved, it still shows once. Saving the flag and
		// setting helpShown first keeps the second branch from firing again, and the first from
		// firing again in this activity instance.
		if((!helpShown && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) &&
				getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean()) || !getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_TEXTVORLAGEN)){
			getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_TEXTVORLAGEN, true));
			helpShown = true;
			onStart2();
		}
		
	}

	@Override
	public Class getItemClass() {
		return TextTemplate.class;
	}

	@Override
	public View getContentView() {
		// The content view is the list header, reached through the presenter binding.
		return getBinding().getListHeaderView();
	}
}
