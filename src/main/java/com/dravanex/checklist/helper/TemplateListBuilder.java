/*
 * Builds the text-template list shown in a RecyclerView. It loads all templates from the
 * assessment database and keeps those that pass the language filter and, in FILTER mode, match the
 * chosen group. It then sorts them, groups them by key and turns the groups into rows for a new
 * ItemAdapter. The constructor runs rebuildList at once, so every field that rebuildList reads
 * must be assigned before that call, and calling rebuildList again refreshes the list. Each
 * rebuild replaces the adapter, while the layout manager is installed only on the first build.
 */
package com.dravanex.checklist.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ItemCallback;
import app.dialogs.FilterDialog.FilterMode;
import app.checklist.items.Row;
import app.checklist.items.group.TemplateGroupItem;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.LanguageFilter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class TemplateListBuilder {
	private ItemAdapter adapter;
	private BaseActivity activity;
	private RecyclerView recyclerView;
	private String filterGroup;
	private FilterMode mode;
	private ItemCallback callback;

	public TemplateListBuilder(BaseActivity activity, RecyclerView recyclerView, ItemCallback callback, String filterGroup, FilterMode mode) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.callback = callback;
		this.filterGroup = filterGroup;
		this.mode = mode;
		
		rebuildList();
	}

	public void rebuildList() {
		//Sorting
		//languageCodePrefix + group + text
		ArrayList<TextTemplate> processTextTemplates = new ArrayList<>();
		processTextTemplates.addAll(activity.getAssessmentDb().getTextTemplates());
		List<TextTemplate> filteredTextTemplates = LanguageFilter.filterTextTemplatesByLanguage(activity, processTextTemplates);
		ArrayList<TextTemplate> preSortTextTemplates = new ArrayList<>();
		if(mode != null) {
			switch(mode) {
			case FILTER:
				// A blank filterGroup in FILTER mode keeps every template; otherwise both sides
				// are lowercased, so the group match ignores case, and GetGroup must not return
				// null.
				if(StringUtils.isBlank(filterGroup)) {
					preSortTextTemplates.addAll(filteredTextTemplates);
				} else {
					for(TextTemplate textTemplate : filteredTextTemplates) {
						if(StringUtils.isEqualOrBlank(textTemplate.GetGroup().toLowerCase(), filterGroup.toLowerCase())) {
							preSortTextTemplates.add(textTemplate);
						}
					}
				}
				break;
			case EXPAND:
				preSortTextTemplates.addAll(filteredTextTemplates);
				break;
			}
		} else {
			preSortTextTemplates.addAll(filteredTextTemplates);
		}
		
		ArrayList<TextTemplate> sortedTextTemplates = new ArrayList<>();
		sortedTextTemplates.addAll(preSortTextTemplates);
		// Orders by language, then group, then text, all compared lowercased; a null language
		// sorts as an empty string and so comes first, while group and text must be non-null.
		Collections.sort(sortedTextTemplates, new Comparator<TextTemplate>() {
			@Override
			public int compare(TextTemplate tt1, TextTemplate tt2) {
				String strGroup1 = tt1.GetGroup();
				String strGroup2 = tt2.GetGroup();
				String strText1 = null;
				String strText2 = null;
				
				String strLanguage1 = tt1.GetLanguage();
				String strLanguage2 = tt2.GetLanguage();
				
				if(strLanguage1 == null) {
					strLanguage1 = "";
				}
				if(strLanguage2 == null) {
					strLanguage2 = "";
				}
				
				if(StringUtils.areEqualNullSafe(strLanguage1.toLowerCase(),strLanguage2.toLowerCase())) {
					if(StringUtils.areEqualNullSafe(strGroup1.toLowerCase(),strGroup2.toLowerCase())) {
						strText1 = tt1.GetText();
						strText2 = tt2.GetText();
						
						return strText1.toLowerCase().compareTo(strText2.toLowerCase());
					}
					return strGroup1.toLowerCase().compareTo(strGroup2.toLowerCase());
				}
				
				return strLanguage1.toLowerCase().compareTo(strLanguage2.toLowerCase());				
			}
        });

		// Only the first build, before any adapter exists, sets fixed size and the layout manager.
		if(adapter == null) {
			//Build list
			recyclerView.setHasFixedSize(true);
	    
            LinearLayoutManager lm = new LinearLayoutManager(activity);
            lm.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(lm);
		}
		
		ArrayList<Row> rows = new ArrayList<>();
        // Because insertion order is kept, groups appear in the sorted order produced above.
        LinkedHashMap<String,ArrayList<TextTemplate>> translateMap = new LinkedHashMap<>();//Preserves Order!
        
        boolean blnShowOnlyCurrentLang = BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS).GetValue_AsBoolean();
        
        for(TextTemplate tt : sortedTextTemplates) {
        	String strLanguageCodePrefix = "";
        	if(tt.GetLanguage() != null) {
        		strLanguageCodePrefix = tt.GetLanguage().toLowerCase() + " - ";
        	}
        	// Keys are lowercased groups, prefixed with the lowercased language and " - " unless
        	// only the current language is shown: group Tools with language DE gives "de - tools"
        	// or "tools". Without the prefix, equal groups in different languages share one key.
        	String strCurrentKey = "";
        	if(blnShowOnlyCurrentLang) {
        		strCurrentKey = tt.GetGroup().toLowerCase();
        	} else {
        		strCurrentKey = strLanguageCodePrefix + tt.GetGroup().toLowerCase();
        	}
        	
        	if(!translateMap.containsKey(strCurrentKey)) {
        		translateMap.put(strCurrentKey, new ArrayList<TextTemplate>());
        	}
        	ArrayList<TextTemplate> textTemplateGroup = translateMap.get(strCurrentKey);
        	textTemplateGroup.add(tt);
        	translateMap.put(strCurrentKey, textTemplateGroup);
        }
		
        UUID uuidToScroll = null;
        
		// With more than one key, each group becomes a header row built from its key and the
		// language of its first template; with one key or none, the templates are listed flat with
		// a null parent.
		if(translateMap.keySet().size() > 1) {
			//Special Groups
			for(String strCurrentMapKey : translateMap.keySet()) {
				TemplateGroupItem tgi = new TemplateGroupItem(strCurrentMapKey, translateMap.get(strCurrentMapKey).get(0).GetLanguage());
				tgi.setDetails(callback);

				tgi.setTemplates(translateMap.get(strCurrentMapKey));
				rows.add(tgi);
                // Only the first header whose whole key equals filterGroup, ignoring case, is
                // expanded with its templates and chosen for scrolling, and only when a mode is
                // set; while keys carry the language prefix, filterGroup must include it to match.
                if(mode != null && !StringUtils.isBlank(filterGroup) && StringUtils.areEqualNullSafe(strCurrentMapKey.toLowerCase(), filterGroup.toLowerCase()) && uuidToScroll == null) {
                    //Add subTemplateRows
                    uuidToScroll = tgi.getUuid();

                    for(TextTemplate tt : translateMap.get(strCurrentMapKey)) {
                        TemplateGroupItem tgiItem = new TemplateGroupItem(tt, tgi);
                        tgiItem.setDetails(callback);
                        rows.add(tgiItem);
                    }
                }
			}
		} else {
            //ALL
            for(String strCurrentMapKey : translateMap.keySet()) {
                for(TextTemplate tt : translateMap.get(strCurrentMapKey)) {
                    TemplateGroupItem tgiItem = new TemplateGroupItem(tt, null);
                    tgiItem.setDetails(callback);
                    rows.add(tgiItem);
                }
            }
        }

        adapter = new ItemAdapter(activity, rows, recyclerView);
		
		//Scroll
        if(uuidToScroll != null) {
            // The id is remembered before setAdapter, and its index is looked up for the scroll
            // only after the adapter is attached.
            adapter.rememberId(uuidToScroll);
        }

		recyclerView.setAdapter(adapter);
		
        if(uuidToScroll != null) {
            int index = adapter.indexOfId(uuidToScroll);
            adapter.smoothScrollTo(index);
        }
	}
}
