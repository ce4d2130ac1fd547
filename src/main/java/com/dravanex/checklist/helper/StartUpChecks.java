/*
 * Runs the app's start-up sequence. It seeds missing settings, imports the bundled assessment
 * lists, inspection list templates, text templates and sample inspections from the asset folders
 * into the databases, and tidies the working directories. runStartUpChecks drives each step in a
 * fixed order and reports progress and labels through the Configurable. It finishes the language
 * and text-template work on the UI thread and signals completion only through the callback.
 * initSettings must run first: it sets the static firstStart and versionChanged flags, and
 * putInitialTextTemplates later reads firstStart. Asset files are matched by UUID file names and
 * by plain text searches over their raw bytes (streamContains).
 */
package com.dravanex.checklist.helper;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.widget.Toast;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.Setting.SettingType;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.xmlexport.XmlImporter;

import app.core.CheckListApp;
import app.resources.StringResources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class StartUpChecks {

	private static Logger logger;
	/**
	 * Starts as true and is overwritten by initSettings from the WAS_STARTED_BEFORE setting. It is
	 * read later when choosing which text-template languages to import.
	 */
	public static boolean firstStart = true;
	/**
	 * Only assigned when this is not the first start. On a first start it keeps its earlier value,
	 * which is false unless set before.
	 */
	public static boolean versionChanged;

	public static boolean runStartUpChecks(final BaseActivity activity, final Configurable configurable, final Runnable callback) {
		// Must come first: it guarantees that the FINISHED_IMPORTING_SAMPLE_INSPECTIONS setting
		// exists (read at the end of this method) and sets firstStart for putInitialTextTemplates.
		initSettings(activity);
		
		//IMPORT/UPDATE ASSESSMENT LISTS ( ANTWORTMOEGLICHKEITEN )
		configurable.setLimit(5);
		
		configurable.setLabel(activity.getResources().getString(StringResources.awm_importieren));
		// The two import steps get consecutive progress windows. Assessment lists move the bar
		// from 5 towards 20, then templates start at 15 with a range of 25.
		importAssessmentLists(activity, configurable, 5, 15);
		
		configurable.setLabel(activity.getResources().getString(StringResources.plv_aktualisieren));
		importInspectionListTemplates(activity, configurable, 15, 25);
		
		migrateTemplateLanguages(activity, configurable, 40, 10);
		
		configurable.setLabel(activity.getResources().getString(StringResources.kopiere_loesche_bilder) );
		ArrayList<File> inspectionFilesList = new ArrayList<File>();
		inspectionFilesList.add(new File(FileHelper.InspectionFiles.getImagesDir()));
		inspectionFilesList.add(new File(FileHelper.InspectionFiles.getExportDir()));
		inspectionFilesList.add(new File(FileHelper.InspectionFiles.getTempDir()));
		inspectionFilesList.add(new File(FileHelper.InspectionFiles.getThumbnailsDir()));
		inspectionFilesList.add(new File(FileHelper.InspectionFiles.getSignaturesDir()));
		inspectionFilesList.add(new File(FileHelper.InspectionFiles.getAttachmentsDir()));
		// The six working directories are cleaned one by one, in list order.
		for(File file : inspectionFilesList){
			FileHelper.InspectionFiles.cleanUpDirectory(file, false);
		}
		sendUnsentLogs(activity);
		sendInstallReferralLogs(activity);
		
		getLogger().logDebug("START FileOptions on Start up");
		FileTransactionHelper.checkForActionsOnStartUp(activity, configurable);
		getLogger().logDebug("DONE FileOptions on Start up");
		
		// The rest runs on the UI thread. When this method is called off the UI thread, it returns
		// true before these steps finish, so callers must wait for the callback rather than the
		// return value.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				setDefaultLanguage(activity);
				
				configurable.setLimit( ( (int) Math.random()*5 + 50 ) );
				activity.updateContentLanguage(activity);
				
				configurable.setLimit( ( (int) Math.random()*5 + 80 ) );
				
				configurable.setLabel(activity.getResources().getString(StringResources.tv_importieren));
				putInitialTextTemplates(activity);
				configurable.setLimit(100);
				
				// Sample inspections are imported only while this flag is false. Both branches end
				// by running the callback: putSampleInspections hands it on or runs it on failure,
				// and the else branch runs it directly.
				if(!activity.getInspectionDb().getSetting(SettingType.FINISHED_IMPORTING_SAMPLE_INSPECTIONS).GetValue_AsBoolean()){
					configurable.setLabel(activity.getResources().getString(StringResources.musterpruefungen_importieren));
					putSampleInspections(activity, callback);
				} else {
					if(FeatureFlags.checkConsistency){
						checkAssessmentsAndLists(activity);
					}
					callback.run();
				}
			}
		});
		
		return true;
	}

	/**
	 * Creates the logger on first use and reuses it afterwards.
	 */
	private static Logger getLogger(){
		if(logger == null){
			logger = new Logger(StartUpChecks.class);
		}
		return logger;
	}
	
	/**
	 * Every file in the logs directory is passed on in one call. A missing or empty directory
	 * (listFiles giving null or no entries) sends nothing.
	 */
	private static void sendUnsentLogs(final BaseActivity activity){
		File dir = new File(FileHelper.InspectionFiles.getLogsDir());
		File[] list = dir.listFiles();
		if(list != null && list.length > 0){
			getLogger().logDebug("Got unsent Logs! " + list.length);
			com.dravanex.checklist.helper.w1.LogReporter.sendStoredLogs(list, activity);
		}
	}
	
	/**
	 * Filled lazily by getSupportedLanguages with "en" and "de".
	 */
	private static ArrayList<String> supportedLanguages = new ArrayList<String>();
	/**
	 * Fallback used when the device language is not in the supported list.
	 */
	private static String defaultLanguage = "en";
	
	/**
	 * Writes a language only when none is stored, so a user's later choice is never replaced. For
	 * example, a device locale of "de" stores "de", while "fr" is not supported and stores "en".
	 */
	public static void setDefaultLanguage(BaseActivity activity){
		if(!activity.getInspectionDb().hasSetting(SettingType.LANGUAGE)){
			Configuration configuration = activity.getResources().getConfiguration();
			ArrayList<String> supportedLanguages = getSupportedLanguages();
			String language = defaultLanguage;
			if(supportedLanguages.contains(configuration.locale.getLanguage())){
				language = configuration.locale.getLanguage(); 
			}
			activity.getInspectionDb().saveSetting(new Setting(SettingType.LANGUAGE, language ));
			getLogger().logDebug("No Language was set! Set default to: " + language);
		}
	}

	/**
	 * Collects the languages whose bundled text templates still need importing, then saves each
	 * asset folder "textvorlagen/<language>" in one batch. Any exception outside the per-folder
	 * handling is logged and ends the import for the remaining languages.
	 */
	private static void putInitialTextTemplates(BaseActivity activity) {
		
		try{
			getLogger().logDebug("START PutInitialTextTemplates");
		
		String currentLanguage = activity.getInspectionDb().getSetting(SettingType.LANGUAGE).GetValue();
		
		ArrayList<String> languagesToImport = new ArrayList<String>();
		
		// German is gated only by firstStart, so it is imported on the very first run and never
		// again from here.
		if(firstStart){
			languagesToImport.add("de");
		}
		
		Setting settingEnglish = activity.getInspectionDb().getSetting(SettingType.APP_UPDATE_IMPORT_ENGLISH_TEXT_TEMPLATES_DONE);
		// English, Italian and Spanish are imported until their "done" setting is true. A missing
		// setting or a null value counts as not done.
		if(settingEnglish == null || settingEnglish.GetValue_AsBoolean() == null || !settingEnglish.GetValue_AsBoolean()){
			languagesToImport.add("en");
		}
		
		// Italian and Spanish are considered only when getSupportedLanguages lists them.
		if(getSupportedLanguages().contains("it")){
			Setting settingItalian = activity.getInspectionDb().getSetting(SettingType.APP_UPDATE_IMPORT_ITALIAN_TEXT_TEMPLATES_DONE);
			if(settingItalian == null || settingItalian.GetValue_AsBoolean() == null || !settingItalian.GetValue_AsBoolean()){
				languagesToImport.add("it");
			}
		}
		
		if(getSupportedLanguages().contains("es")){
			Setting settingSpanish = activity.getInspectionDb().getSetting(SettingType.APP_UPDATE_IMPORT_SPANISH_TEXT_TEMPLATES_DONE);
			if(settingSpanish == null || settingSpanish.GetValue_AsBoolean() == null || !settingSpanish.GetValue_AsBoolean()){
				languagesToImport.add("es");
			}
		}
		
		// Nothing to do, so the method returns early. This also skips the closing debug log.
		if(languagesToImport.size() <= 0){
			return;
		}
		
		// The current language is imported last
		if(languagesToImport.contains(currentLanguage)){
			// Moving the current language to the end keeps the order of the others. For example,
			// [de, en] with current language "de" becomes [en, de].
			languagesToImport.remove(currentLanguage);
			languagesToImport.add(currentLanguage);
		}
		
		AssetManager assets = activity.getApplicationContext().getAssets();
		for(String language : languagesToImport){
			try {
				final String folderName = "textvorlagen/" + language;
				String[] list = assets.list(folderName);
				if(list != null && list.length > 0){
					ArrayList<TextTemplate> textTemplates = new ArrayList<TextTemplate>();
					
					// A file that fails to parse is logged and skipped. Parsed templates get the
					// current time as their creation date, and the folder's templates are saved
					// together after the loop.
					for (String fileName : list) {
						try {
							InputStream open = assets.open(folderName + "/" + fileName);
							TextTemplate result = XmlImporter.parseTextTemplate(new BufferedInputStream(open), null, 100, 100);
							if(result != null){
								result.SetCreationDate(new Date());
								textTemplates.add(result);
							}
						} catch (Exception e) {
							getLogger().logDbException("StartUpChecks PutInitialTextTemplates", e, fileName);
						}
					}
					activity.getAssessmentDb().saveTextTemplates(textTemplates);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Only the English flag is recorded here. It is written even when listing the folder
			// failed, because this check sits after the IOException catch.
			if(language.equals("en")){
				Setting setting = new Setting(SettingType.APP_UPDATE_IMPORT_ENGLISH_TEXT_TEMPLATES_DONE, true);
				activity.getInspectionDb().saveSetting(setting);
			}
		}
		
		}catch(Exception e){
			getLogger().logDbException("StartUpChecks PutInitialTextTemplates", e);
		}
		
		getLogger().logDebug("DONE PutInitialTextTemplates");
	}

	/**
	 * Seeds default values only for settings that are missing, so stored user choices survive
	 * every start. Afterwards it derives firstStart and versionChanged.
	 */
	public static void initSettings(BaseActivity activity) {
		boolean activityTransitions = activity.getInspectionDb().hasSetting(SettingType.ACTIVITY_TRANSITIONS);
		if(!activityTransitions){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.ACTIVITY_TRANSITIONS, false));
		}
		
		boolean displayOnlyCurrentLanguageInspectionListTemplates = activity.getInspectionDb().hasSetting(SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS);
		if(!displayOnlyCurrentLanguageInspectionListTemplates){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS, true));
		}
		
		boolean overscreenHelp = activity.getInspectionDb().hasSetting(SettingType.OVERSCREEN_HELP);
		if(!overscreenHelp){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.OVERSCREEN_HELP, false));
		}
		
		boolean googleAnalytics = activity.getInspectionDb().hasSetting(SettingType.GOOGLE_ANALYTICS);
		if(!googleAnalytics){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.GOOGLE_ANALYTICS, true));
		}
		
		boolean hasImportedSamples = activity.getInspectionDb().hasSetting(SettingType.FINISHED_IMPORTING_SAMPLE_INSPECTIONS);
		if(!hasImportedSamples){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.FINISHED_IMPORTING_SAMPLE_INSPECTIONS, false));
		}
		
		boolean hasImportedInspectionListTemplates = activity.getInspectionDb().hasSetting(SettingType.FINISHED_IMPORTING_INSPECTIONLISTTEMPLATES);
		if(!hasImportedInspectionListTemplates){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.FINISHED_IMPORTING_INSPECTIONLISTTEMPLATES, false));
		}
		
		try {
			// Applies the stored analytics choice on every start. Any exception, such as the app
			// instance being unavailable, is printed and start-up continues.
			if(activity.getInspectionDb().getSetting(SettingType.GOOGLE_ANALYTICS).GetValue_AsBoolean()){
				CheckListApp.getInstanceOrFail().enableAnalytics();
			} else {
				CheckListApp.getInstanceOrFail().disableAnalytics();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		boolean wasStartedBefore = activity.getInspectionDb().hasSetting(SettingType.WAS_STARTED_BEFORE);
		// The marker is written on the first start, so every later start sees it and sets
		// firstStart to false.
		if(!wasStartedBefore){
			activity.getInspectionDb().saveSetting(new Setting(SettingType.WAS_STARTED_BEFORE, true));
			StartUpChecks.firstStart = true;
		} else {
			StartUpChecks.firstStart = false;
		}
		
		boolean lastStartedVersionBefore = activity.getInspectionDb().hasSetting(SettingType.LAST_STARTED_VERSION);
		// Seeded only once, with the installed versionCode, or 0 if the package lookup fails.
		if(!lastStartedVersionBefore){
			int VERSION = 0;
			try {
				VERSION = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			activity.getInspectionDb().saveSetting(new Setting(SettingType.LAST_STARTED_VERSION, VERSION));
		}
		
		// The stored version is compared with the installed one. For example, stored 41 against
		// installed 42 sets versionChanged to true, and 42 against 42 sets it to false.
		final int lastStartedVersion = activity.getInspectionDb().getSetting(SettingType.LAST_STARTED_VERSION).GetValue_AsInt();
		int newStartedVersion = 0;
		try {
			newStartedVersion  = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!firstStart){
			if(lastStartedVersion != newStartedVersion){
				StartUpChecks.versionChanged = true;
			} else {
				StartUpChecks.versionChanged = false;
			}
		}
		
	}

	/**
	 * Same pattern as sendUnsentLogs, applied to the install referral logs directory.
	 */
	private static void sendInstallReferralLogs(final BaseActivity activity) {
		File dir = new File(FileHelper.InspectionFiles.getInstallReferralLogsDir());
		File[] list = dir.listFiles();
		if(list != null && list.length > 0){
			getLogger().logDebug("Got unsent Install Referral Logs! " + list.length);
			com.dravanex.checklist.helper.w1.LogReporter.sendStoredLogs(list, activity);
		}
	}

	/**
	 * Imports each file in the "vorlagen" asset folder whose name is a UUID. It skips lists
	 * already in the database, files not in the current language, and user templates imported
	 * before. Each remaining file is parsed and saved in its own transaction.
	 */
	public static void importInspectionListTemplates(BaseActivity activity, final Configurable configurable, int progressStart, int progressRange) {
		getLogger().logDebug("CheckToImportInspectionListTemplates START IMPORTING INSPECTIONLISTTEMPLATES");
		AssetManager assets = activity.getApplicationContext().getAssets();
		try {
			String[] list = assets.list("vorlagen");
			if(list != null && list.length > 0){
				int index = 0;
				int total = list.length;
				for (final String fileName : list) {
					// Progress is computed before index is incremented, so the bar stops short of
					// progressStart + progressRange. With start 15, range 25 and 4 files, the
					// values are 15, 21, 27 and 33.
					int progress = progressStart + index*(progressRange) / total;
					if(configurable != null)
						configurable.setLimit( progress );
					index++;
					
					UUID inspectionListTemplateUuid = null;
					try{
						//Get UUID from the file name without its extension
						inspectionListTemplateUuid = UuidUtils.parseUuid(fileName.substring(0, fileName.lastIndexOf(".")));
					} catch (Exception e){
						continue;
					}
					
					//Does Database already have a Inspectionlist with that UUID
					boolean databaseContainsInspectionList = activity.getAssessmentDb().getInspectionListById(inspectionListTemplateUuid) != null;
					if(databaseContainsInspectionList){
						//Inspectionlist already in Database
						InspectionList inspectionlistInDatabase = activity.getAssessmentDb().getInspectionList(inspectionListTemplateUuid);
						// An existing user template is recorded in preferences. The check at the
						// user-template step further down then stops the asset from being
						// re-imported, even if the user deletes the list later.
						if(inspectionlistInDatabase != null && inspectionlistInDatabase.IsTemplate() && inspectionlistInDatabase.IsUserTemplate()){
							//Found user inspection template - remember it as imported
							LicenseHelper.setPrefBoolean(activity, "already_imported_user_inspectionlisttemplate_" + inspectionListTemplateUuid.toString(), true);
						}
						getLogger().logDebug("CheckToImportInspectionListTemplates Has Vorlage already " + fileName );
						continue;
					}
					
					try{
						//Only import templates in the current language
						InputStream textVorlageInStream = assets.open("vorlagen/" + fileName);
						BufferedInputStream bufferedVorlageStream = new BufferedInputStream(textVorlageInStream);
						
						Setting setting = activity.getInspectionDb().getSetting(SettingType.LANGUAGE);
						// When no language setting is returned, the filter is skipped and the file
						// goes on to import.
						if(setting != null){
							String currentLanguage = setting.GetValue();
							// Plain text search over the raw file for the language tag. The stream
							// is consumed by the search, so the asset is opened again for each
							// later pass.
							boolean containsLanguage = streamContains(bufferedVorlageStream, "<language>" + currentLanguage + "</language>");
							bufferedVorlageStream.close();
							if(!containsLanguage){
								continue;
							} 
						} else {
							bufferedVorlageStream.close();
						}
					} catch (Exception e){
						e.printStackTrace();
					}
					
					getLogger().logDebug("CheckToImportInspectionListTemplates Got Vorlage to import: " + fileName );
					
					try{
						//Skip user templates that were already imported
						InputStream textVorlageInStream = assets.open("vorlagen/" + fileName);
						// Detects a user template by its literal XML tag, again on a freshly
						// opened stream.
						boolean isUserTemplate = streamContains(new BufferedInputStream(textVorlageInStream),"<is_user_template>true</is_user_template>");
						textVorlageInStream.close();
						
						boolean alreadyImportedThisTemplate = LicenseHelper.getPrefBoolean(activity, "already_imported_user_inspectionlisttemplate_" + inspectionListTemplateUuid.toString(), false);
						
						if(isUserTemplate && alreadyImportedThisTemplate){
							getLogger().logWarn("CheckToImportInspectionListTemplates isUserTemplate && alreadyImportedThisTemplate " + fileName);
							continue;
						}
					}catch(Exception e){
						getLogger().logDbException("StartUpChecks CheckToImportInspectionListTemplates", e, fileName);
						activity.getAssessmentDb().rollback();
						continue;
					}
					
					try {
						//Import the new Vorlage
						activity.getAssessmentDb().setAutoCommit(false);
						InputStream textVorlageInStream = assets.open("vorlagen/" + fileName);
						InspectionList result = XmlImporter.parseInspectionList(new BufferedInputStream(textVorlageInStream), null, 100, 100, activity.getPackageName());
						if(result != null){
							getLogger().logDebug("Result: " + result);
							
							getLogger().logError("============== Save Result from XML");
							activity.getAssessmentDb().saveSettable((ISettable) result, true);
							activity.getAssessmentDb().saveInspectionList(result, false);
							
							// Sections and their points are renumbered from 0 in list order, and
							// each order_id is written separately. A failed field update is
							// printed and does not stop the import.
							int sectionIndex = 0;
							for (InspectionSection t : result.GetInspectionSections()){
								t.SetOrderId(sectionIndex++);
								try{
									activity.getAssessmentDb().updateField(t, "order_id");
								} catch (Exception e) {
									e.printStackTrace();
								}
								int ppIndex = 0;
								for (InspectionPoint t1 : t.GetInspectionPoints()){
									t1.SetOrderId(ppIndex++);
									try{
										activity.getAssessmentDb().updateField(t1, "order_id");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							activity.getAssessmentDb().commit();
							
							// After a successful commit, a user template is remembered so it is
							// not imported again at a later start.
							if( result.IsUserTemplate() ){
								LicenseHelper.setPrefBoolean(activity, "already_imported_user_inspectionlisttemplate_" + inspectionListTemplateUuid.toString(), true);
							}
						} else {
							getLogger().logWarn("Couldn't get inspectionlist from file " + fileName);
						}
					} catch (Exception e) {
						getLogger().logDbException("StartUpChecks CheckToImportInspectionListTemplates", e, fileName);
						activity.getAssessmentDb().rollback();
					}
					// Runs after every file that reaches the import step, whether it committed or
					// rolled back.
					activity.getAssessmentDb().setAutoCommit(true);
				}
				// Set once the whole folder has been walked. It is not set when the folder is
				// empty or cannot be listed.
				activity.getInspectionDb().saveSetting(new Setting(SettingType.FINISHED_IMPORTING_INSPECTIONLISTTEMPLATES, true));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		getLogger().logDebug("DONE IMPORTING INSPECTIONLISTTEMPLATES");
	}

	/**
	 * Imports each file in the "antwortmoeglichkeiten" asset folder in its own transaction.
	 * Progress is advanced after each file.
	 */
	public static void importAssessmentLists(final BaseActivity activity, Configurable configurable, int progressStart, int progressRange) {
		getLogger().logDebug("START IMPORTING ASSESSMENTLIST");
		AssetManager assets = activity.getApplicationContext().getAssets();
		try {
			String[] list = assets.list("antwortmoeglichkeiten");
			if(list != null && list.length > 0){
				int j=0;
				int total = list.length;
				for (String fileName : list) {
					try {
						InputStream antwortMoeglichkeitenInStream = assets.open("antwortmoeglichkeiten/" + fileName);
						
						activity.getAssessmentDb().setAutoCommit(false);
						ArrayList<AssessmentList> result = XmlImporter.parseAssessmentLists(new BufferedInputStream(antwortMoeglichkeitenInStream), null, 100, 100);
						if(result != null){
							ArrayList<Assessment> assessments = new ArrayList<Assessment>();
							for (final AssessmentList t : result) {
								// Assessments of lists with an unknown type are left out of the
								// collected assessments. A toast naming the list is shown on the
								// UI thread.
								if(t.IsUnknownType()){
									getLogger().logShouldNeverHappen("CheckToImportAssessmentLists", "Unknown AssessmentList Type " + t);
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(activity, "Unknown AssessmentList Type: " + String.valueOf(t), Toast.LENGTH_LONG).show();
										}
									});
									continue;
								}
								assessments.addAll(t.GetAssessments());
							}
							// Saving happens only when at least one assessment was collected. The
							// transaction is committed in either case.
							if(assessments.size() > 0){
								getLogger().logDebug("Result: " + result);
								getLogger().logDebug("============== Save Result from XML");
								activity.getAssessmentDb().saveAssessmentLists(result);
								activity.getAssessmentDb().saveAssessments(assessments);
							}
							activity.getAssessmentDb().commit();
						}	else {
							getLogger().logDbException("StartUpChecks CheckToImportAssessmentLists", null, fileName);	
							activity.getAssessmentDb().rollback();
						}
					} catch (Exception e) {
						getLogger().logDbException("StartUpChecks CheckToImportAssessmentLists", e, fileName);	
						activity.getAssessmentDb().rollback();
					}
					activity.getAssessmentDb().setAutoCommit(true);
					
					j++;
					// Progress is computed after j is incremented, so the last file reaches
					// exactly progressStart + progressRange. For example, start 5, range 15 and 3
					// files give 10, 15 and 20.
					int progress = progressStart + j*(progressRange) / total;
					if(configurable != null)
						configurable.setLimit( progress );
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		getLogger().logDebug("DONE IMPORTING ASSESSMENTLIST");
	}

	/**
	 * Consistency pass that only logs and changes nothing. It checks the assessment references of
	 * every inspection point, then looks for ids reused across all inspection lists.
	 */
	private static void checkAssessmentsAndLists(BaseActivity activity) {
		getLogger().logDebug("CHECK ASSESSMENTS AND ASSESSMENTLISTS NOW!!!");
		ArrayList<InspectionPoint> points = new ArrayList<>(activity.getAssessmentDb().getInspectionPoints());
		for (InspectionPoint pp : points) {
			// A point with a list id needs that list to exist. If it also has an assessment id,
			// the assessment must exist and must be one of the list's assessments; the membership
			// test is skipped when the list is missing.
			if(pp.GetAssessmentListId() != null){
				AssessmentList list = activity.getAssessmentDb().getAssessmentList(pp.GetAssessmentListId());
				if(list == null){
					getLogger().logError("AssessmentList NULL of " + pp);
				}
				
				if(pp.GetAssessmentId() != null){
					Assessment assessment = activity.getAssessmentDb().getAssessment(pp.GetAssessmentId());
					if(assessment == null){
						getLogger().logError("Assessment NULL of PP: " + pp);
					} else {
						if(list != null && !list.GetAssessments().contains(assessment)){
							getLogger().logError("Assessment doesnt belong to the AssessmentList! " + pp);
						}
					}
				}
			} else {
				// An assessment id without a list id is noted at debug level, and only the
				// assessment's existence is checked.
				if(pp.GetAssessmentId() != null){
					getLogger().logDebug("PP Got AssessmentId but no AssessmentList ID! " + pp);
					Assessment assessment = activity.getAssessmentDb().getAssessment(pp.GetAssessmentId());
					if(assessment == null){
						getLogger().logError("Assessment NULL of PP: " + pp);
					}
				}
			}
		}
		getLogger().logDebug("FINISHED CHECKING ASSESSMENT AND ASSESSMENTLIST NOW!!!");
		
		// Report ids that are used more than once
		HashSet<UUID> ids = new HashSet<UUID>();
		for(InspectionList list : activity.getAssessmentDb().getInspectionLists()){
			if(ids.contains(list.GetId())){
				getLogger().logError("DOUBLE PL ID: " + list);
			} else {
				ids.add(list.GetId());
			}
			for(UUID t : list.GetStaticAndExtraFields()){
				if(ids.contains(t)){
					getLogger().logError("DOUBLE LV ID: "  + list);
				} else {
					ids.add(t);
				}
			}
			for(InspectionSection t : list.GetInspectionSections()){
				if(ids.contains(t.GetId())){
					getLogger().logError("DOUBLE SEKT ID: "  + list);
				} else {
					ids.add(t.GetId());
				}
				for(InspectionPoint t5 : t.GetInspectionPoints()){
					if(ids.contains(t5.GetId())){
						getLogger().logError("DOUBLE PP ID: "  + list);
					} else {
						ids.add(t5.GetId());
					}
				}
			}
		}
	}

	/**
	 * Copies the archive "muster_<language>.zip" for the stored language into the samples
	 * directory, then extracts and imports it from the import directory. The callback is handed to
	 * the archive task.
	 */
	public static void putSampleInspections(final BaseActivity activity, final Runnable callback) {
		getLogger().logDebug("START PutSampleInspections");
		AssetManager assets = activity.getApplicationContext().getAssets();
		
		try {
			String[] list = assets.list("muster");
			if(list != null && list.length > 0){
					try {
						String sampleInspectionsFileName = "muster_" + activity.getInspectionDb().getSetting(SettingType.LANGUAGE).GetValue() + ".zip";
						InputStream inStream = assets.open("muster/" + sampleInspectionsFileName);
						BufferedInputStream bufferedStream = new BufferedInputStream(inStream);
						String targetPath = FileHelper.InspectionFiles.getSamplesDir();
						
						File targetFile = new File(targetPath, sampleInspectionsFileName);
						FileHelper.InspectionFiles.copyToFile(bufferedStream, targetFile);
						
						//Unzip Archiv and import
						final File extractionPath = new File(FileHelper.InspectionFiles.getImportDir());
						// The callback passes to the archive task here. Every failure path in this
						// method runs it directly instead, so start-up always reaches it.
						ImportExportHelper.runArchiveTaskWithCallback(targetFile, extractionPath, activity, StringResources.musterpruefungen_importieren, callback, false, false);
					} catch (Exception e) {
						e.printStackTrace();
						callback.run();
					}
			} else {
				callback.run();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			callback.run();
		}
	}

	/**
	 * Fills the list with "en" and "de" when it is null or empty, and returns the same shared
	 * instance on each call.
	 */
	public static ArrayList<String> getSupportedLanguages() {
		if(supportedLanguages == null || supportedLanguages.size() <= 0){
			supportedLanguages = new ArrayList<String>();
			supportedLanguages.add("en");
			supportedLanguages.add("de");
			
			return supportedLanguages;
		} else {
			return supportedLanguages;
		}
	}
	
	/**
	 * One-time migration, guarded by a preference flag. Template inspection lists and text
	 * templates with a blank language get "de". A failed update of one item is printed and
	 * skipped, and the flag is set afterwards regardless.
	 */
	public static void migrateTemplateLanguages(BaseActivity activity, Configurable configurable, int progressStart, int progressRange) {
		if(LicenseHelper.getPrefBoolean(activity, "checked_language_of_templates", false) == false){
			ArrayList<InspectionList> iListTemplates = new ArrayList<>(activity.getAssessmentDb().getTemplateLists());
			for (InspectionList iList : iListTemplates) {
				if(StringUtils.isBlank(iList.GetLanguage())){
					iList.SetLanguage("de");
					try{
						activity.getAssessmentDb().updateField(iList, "language");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			ArrayList<TextTemplate> tTemplates = new ArrayList<>(activity.getAssessmentDb().getTextTemplates());
			for (TextTemplate tTemplate : tTemplates) {
				if(StringUtils.isBlank(tTemplate.GetLanguage())){
					tTemplate.SetLanguage("de");
					try{
						activity.getAssessmentDb().updateField(tTemplate, "language");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			LicenseHelper.setPrefBoolean(activity, "checked_language_of_templates", true);
		}
	}
	
	/**
	 * Reads the stream in 1024-byte chunks into a growing buffer and searches the whole buffer,
	 * decoded as UTF-8, after each chunk. A match that spans a chunk boundary is therefore still
	 * found, and the method returns at the first hit. The stream is consumed but not closed, and
	 * any read error yields false.
	 */
	public static boolean streamContains(InputStream in, String searchString) {
	    try {
	        final int CHUNK_SIZE = 1024; 
	        byte[] chunk = new byte[CHUNK_SIZE];
	        int bytesRead;
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        while ((bytesRead = in.read(chunk)) != -1) {
	            out.write(chunk, 0, bytesRead);
	            final String outString  = new String(out.toString("UTF-8"));
	            if(outString.contains(searchString)){
	            	return true;
	            }
	        }
	        // Final check over the complete buffer, reached when the stream is empty or ends
	        // without a match inside the loop.
	        final String outString  = new String(out.toString("UTF-8"));
            if(outString.contains(searchString)){
            	return true;
            }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
	
}
