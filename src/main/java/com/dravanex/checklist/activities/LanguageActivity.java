/*
 * Lets the user choose the app language among the supported codes and toggle the
 * only-current-language setting. initLanguageOptions hides unsupported options and names each
 * language in the stored language. It wires the checkbox, radio group and save button, then
 * preselects the stored code. The checkbox saves at once, but a new language is saved only after
 * confirmation. After that the content language is updated, an import task runs, and on its result
 * the activity restarts itself with a language_changed extra that makes onCreate show a notice.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.Setting.SettingType;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.Locale;

public class LanguageActivity extends BaseLeftNavActivity
{
	/**
	 * Returns the layout id of this layout.
	 */
	@Override
	public int getLayoutId()
	{
		return LayoutIds.activity_sprache;
	}
	
	/**
	 * Returns the title.
	 * @return title
	 */
	@Override
	public String getActionbarTitle()
	{
		return getResources().getString(StringResources.menu_verwaltung_sprache);
	}
	
	@Override
	public int getContentLayoutId()
	{
		return 0;
	}
	
	public void initLanguageOptions()
	{
		RadioGroup group = findViewById(ViewIds.radio_group);
		final RadioButton deutsch = findViewById(ViewIds.radio_deutsch);
		RadioButton englisch = findViewById(ViewIds.radio_englisch);
		RadioButton french = findViewById(ViewIds.radio_french);
		RadioButton spanish = findViewById(ViewIds.radio_spanish);
		RadioButton italian = findViewById(ViewIds.radio_italian);
		CheckBox checkbox = findViewById(ViewIds.checkbox);
		
		
		// Each radio button stays visible only if StartUpChecks lists its code as supported.
		if(!StartUpChecks.getSupportedLanguages().contains("de"))
		{
			deutsch.setVisibility(View.GONE);
		}
		if(!StartUpChecks.getSupportedLanguages().contains("en"))
		{
			englisch.setVisibility(View.GONE);
		}
		if(!StartUpChecks.getSupportedLanguages().contains("fr"))
		{
			french.setVisibility(View.GONE);
		}
		if(!StartUpChecks.getSupportedLanguages().contains("es"))
		{
			spanish.setVisibility(View.GONE);
		}
		if(!StartUpChecks.getSupportedLanguages().contains("it"))
		{
			italian.setVisibility(View.GONE);
		}
		
		final Setting languageSetting = getInspectionDb().getSetting(SettingType.LANGUAGE);

		// The labels are replaced only when the stored value is one of the five codes. Otherwise
		// the layout's own texts remain. With "fr" stored, the German option reads "allemand".
		if (languageSetting.GetValue().equals("de") || languageSetting.GetValue().equals("en")
				|| languageSetting.GetValue().equals("fr") || languageSetting.GetValue().equals("es") || languageSetting.GetValue().equals("it"))
		{
			Locale languagesLocale = new Locale(languageSetting.GetValue());

			deutsch.setText(new Locale("de").getDisplayLanguage(languagesLocale));
			englisch.setText(new Locale("en").getDisplayLanguage(languagesLocale));
			french.setText(new Locale("fr").getDisplayLanguage(languagesLocale));
			spanish.setText(new Locale("es").getDisplayLanguage(languagesLocale));
			italian.setText(new Locale("it").getDisplayLanguage(languagesLocale));
		}
		
		checkbox.setChecked(getInspectionDb().getSetting(SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS).GetValue_AsBoolean());
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This setting is saved on every toggle, without the confirmation that the
				// language needs.
				getInspectionDb().saveSetting(new Setting(SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS, isChecked));
			}
		});
		
		// This listener only logs the choice. Nothing is saved until the save dialog is confirmed.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// checkedId is the RadioButton selected
				if(checkedId == deutsch.getId())
				{
					getLogger().log("Changed to Deutsch!");
				}
				else if(checkedId == englisch.getId())
				{
					getLogger().log("Changed to Englisch!");
				}
				else if(checkedId == french.getId())
				{
					getLogger().log("Changed to French!");
				}
				else if(checkedId == spanish.getId())
				{
					getLogger().log("Changed to Spanish!");
				}
				else if(checkedId == italian.getId())
				{
					getLogger().log("Changed to Italian!");
				}
			}
		});
		
		findViewById(ViewIds.save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BaseActivity.getInstance());
				builder.setTitle(StringResources.sprache);
				builder.setMessage(StringResources.change_language_confirmation);
				builder.setPositiveButton(StringResources.fortfahren, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						String lang = null;
						// The chosen language is read from the radio group at the moment of
						// confirmation, not when the button was checked.
						if(group.getCheckedRadioButtonId() == deutsch.getId())
						{
							lang = "de";
						}
						else if(group.getCheckedRadioButtonId() == englisch.getId())
						{
							lang= "en";
						}
						else if(group.getCheckedRadioButtonId() == french.getId())
						{
							lang = "fr";
						}
						else if(group.getCheckedRadioButtonId() == spanish.getId())
						{
							lang = "es";
						}
						else if(group.getCheckedRadioButtonId() == italian.getId())
						{
							lang = "it";
						}
						else
						{
							getLogger().log("Nothing selected!");
						}
						
						// If no button is checked, nothing is saved and no task starts.
						if(lang != null)
						{
							getInspectionDb().saveSetting(new Setting(SettingType.LANGUAGE, lang));

				            LanguageActivity.this.updateContentLanguage(LanguageActivity.this);
				            
															
							// Runs the template import in a task. The LoggerFilter is only a
							// vehicle for the import call, and its result of false is fixed.
							startTaskById(StringResources.plv_importieren, new LoggerFilter()
							{
								@Override
								public boolean accept(Configurable config) 
								{
									StartUpChecks.importInspectionListTemplates(BaseActivity.getInstance(), config, 0,  100);

									return false;
								}

							}, new TaskCallback() 
							{
								@Override
								public void onResult(Object obj) 
								{
										// Finishes this instance and starts a fresh one, so the
										// new language applies. The extra makes the new instance
										// show the notice.
										finish();
									
									    Intent intent = new Intent(LanguageActivity.this, LanguageActivity.class);
		
									    Bundle b = new Bundle();
									    b.putBoolean("language_changed", true);
									    intent.putExtras(b);
							
									    startActivity(intent);
								}

								
								@Override
								public void onCancelled(Configurable config)
								{

								}

							}, false, false, true, null);							
						}
					}					
				});				
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
				
			}
		});	
		
		// Preselecting the stored language also fires the group listener, which logs. An unknown
		// value leaves every button unchecked.
		if(languageSetting.GetValue().equals("de"))
		{
			deutsch.setChecked(true);
		}
		else if(languageSetting.GetValue().equals("en"))
		{
			englisch.setChecked(true);
		}
		else if(languageSetting.GetValue().equals("fr"))
		{
			french.setChecked(true);
		}
		else if(languageSetting.GetValue().equals("es"))
		{
			spanish.setChecked(true);
		}
		else if(languageSetting.GetValue().equals("it"))
		{
			italian.setChecked(true);
		}
		else
		{
			getLogger().logWarning("No supported language in DB!", languageSetting);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initLanguageOptions();
		
		// The notice appears only in the instance started after a confirmed language change.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("language_changed", false))
		{
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(LanguageActivity.this);
			builder.setTitle(StringResources.sprache);
			builder.setMessage(StringResources.language_changed_message);
			builder.setPositiveButton(android.R.string.ok, null);									
			builder.show();
		}
	}
	
	@Override
	public boolean isRootScreen()
	{
		return false;
	}
}
