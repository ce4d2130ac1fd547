/*
 * Moves checklist data in and out of the app as zip archives of XML files plus media, and writes
 * imported records into the assessment database. On export, exportBackupArchive runs a task that
 * writes one XML file per selected record into the temp export directory, adds photos and an info
 * file, and then hands the files that exist to a ZipTask. On import, detectArchiveType unzips into
 * a scratch directory and reports the archive type from file name prefixes; the runArchiveTask
 * methods unzip with a callback for each type; the import…FromFile methods parse XML and the
 * save…FromXml methods store the result, moving any record with the same id out of the way first.
 * resetInspectionIds gives an inspection tree, its sign files, attachments and label-value fields
 * fresh UUIDs so that two copies can coexist. The class keeps no state beyond the lazily created
 * logger; the temp directories from InspectionFiles are shared between calls.
 */
package com.dravanex.checklist.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;
import app.dialogs.ListDialogHelper.DialogType;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.FileMapping;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.data.dialoglistelements.DbFile;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.tasks.UnzipTask;
import com.dravanex.checklist.helper.tasks.XmlImportTask;
import com.dravanex.checklist.helper.tasks.ZipTask;
import com.dravanex.checklist.helper.xmlexport.InspectionListXmlWriter;
import com.dravanex.checklist.helper.xmlexport.InspectionXmlWriter;
import com.dravanex.checklist.helper.xmlexport.TextTemplateXmlWriter;
import com.dravanex.checklist.helper.xmlexport.XmlReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

/**
 * Static helper with no instances; its only state is the lazily created logger below.
 */
public class ImportExportHelper {
	/**
	 * Created on the first getLogger call, not when the class loads.
	 */
	private static TagLogger logger;
	
	/**
	 * Creates the TagLogger tagged with this class's fully qualified name on first use and returns
	 * that same instance on every later call.
	 */
	public static TagLogger getLogger(){
		if(logger == null){
			logger = new TagLogger(ImportExportHelper.class.getName());
		}
		return logger;
	}
	
	/**
	 * Writes one inspection to inspection_<id>.xml in the temp export directory and returns that
	 * file. Any exception while creating or writing the file is printed and turns into a null
	 * return, so callers must check for null.
	 */
	public static File exportInspectionXml(final Inspection pruefung){
		//Create XML			
		getLogger().logDebug("Get XML From Inspection: " + pruefung);
		// Same writer call the archive export uses, but with no progress object and no title.
		String strXml = InspectionXmlWriter.toXml(pruefung, null, 100, 100, null, true);
		try {
			File xmlFile = new File(InspectionFiles.getTempExportDir(),"inspection_"+pruefung.GetId().toString()+".xml");
			// The file is created only if it is missing. FileWriter truncates an existing file, so
			// an older export of the same inspection is replaced rather than appended to.
			if(!xmlFile.exists()){
				xmlFile.createNewFile();
			}
			FileWriter fw = new FileWriter(xmlFile);
			// The finally block closes the writer even when write throws; that exception then
			// reaches the outer catch and the method returns null.
			try {
				fw.write(strXml);
			} finally {
				fw.close();
			}
				
			return xmlFile;
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Starts a task that builds an export archive for the given ids and returns true at once; the
	 * archive itself is finished later by a ZipTask, which reports to the caller's callback. The
	 * files list is filled while the task runs and is read back in onResult, so onResult must run
	 * after accept. type chooses both the progress title and what is written for each id.
	 * subDirName is the directory that receives the zip.
	 */
	public static boolean exportBackupArchive(final Set<UUID> uuids, final BaseActivity activity, final TaskCallback callback, 
		final DialogType type, final boolean isCohesiveTask, final String subDirName){
		// Shared between accept, which appends XML, photo and info files, and onResult, which
		// filters and zips them.
		final ArrayList<File> files = new ArrayList<File>();
		
		// Title resource for the progress UI. It stays 0 for any DialogType not listed in the
		// switch.
		int strId = 0;
		switch (type){
		case INSPECTIONLIST_USERTEMPLATES:
			strId = StringResources.plv_exportieren;
			break;
		case INSPECTION:
			strId = StringResources.pr_exportieren;
			break;
		case TEXTTEMPLATE:
			strId = StringResources.tv_exportieren;
			break;
		case INSPECTION_FILEATTACHMENT_EXPORT:
			strId = StringResources.pr_bilder;
			break;
		}
	
		// The object cache is turned off for the whole export; onCancelled below turns it back on.
		activity.getAssessmentDb().disableObjectCacheAll();
		
		// accept does the per-record work and reports through progress. Returning false stops the
		// export early. Its Toast is posted through runOnUiThread.
		activity.startTaskByIdSimple(strId, new LoggerFilter() {
			@Override
			public boolean accept(Configurable progress) {				
				//Create XML and ZIP
				final int step = 100/uuids.size();
				int index = 0;				
				
				// Package name and database version are filled in for every type except the
				// attachment export. After the loop, hasPackageName decides whether the info file
				// is written at all.
				ArchiveInfo infoFile = new ArchiveInfo();
				if(type != DialogType.INSPECTION_FILEATTACHMENT_EXPORT){
					infoFile.packageName = CheckListApp.getInstanceOrFail().titleFor(activity);
					infoFile.dbVersion = 23;
				}
				
				for(UUID uuid : uuids){
					// Cancellation is checked before each record and again between steps, so a
					// cancelled run returns false without writing any further files.
					if(FileTransactionHelper.isCancelled(progress)){
						return false;
					}
					
					// Progress position where this record starts: the second of 4 ids (index 1)
					// starts at 25.
					int titleLimit = index*100/uuids.size();
					switch (type){
					// Inspections add a summary to the info file, then write their XML in the
					// first half of the record's step and collect photos in the second half. With
					// 4 ids the step is 25, so record 0 writes XML from 0 over 12 and photos from
					// 12 over 12.
					case INSPECTION:
						Inspection pruefung = activity.getAssessmentDb().getInspectionById(uuid);
						
						// The summary list is created on the first inspection, so other archive
						// types leave it null.
						if(infoFile.inspections == null){
							infoFile.inspections = new ArrayList<InspectionSummary>();
						}
						InspectionSummary sum = new InspectionSummary(pruefung,activity);
						infoFile.inspections.add(sum);
						
						//Create XML			
						getLogger().logDebug("Get XML From Inspection: " + pruefung);
						
						String title = activity.getResources().getString(StringResources.pruefung)+" "+(index+1)+"/"+uuids.size();
						progress.setLabel(title);
						
						if(FileTransactionHelper.isCancelled(progress)){
							return false;
						}
						
						String strXml = InspectionXmlWriter.toXml(pruefung, progress, titleLimit, step/2, title, true);					
						// A null XML result ends the whole export, not just this record.
						if(strXml == null){
							return false;
						}
						
						if(FileTransactionHelper.isCancelled(progress)){
							return false;
						}
						
						try {
							File xmlFile = new File(InspectionFiles.getTempExportDir(),"inspection_"+uuid.toString()+".xml");
							if(!xmlFile.exists()){
								xmlFile.createNewFile();
							}
							FileWriter fw = new FileWriter(xmlFile);
							try {
								fw.write(strXml);
							} finally {
								fw.close();
							}
								
							files.add(xmlFile);
							
							if(FileTransactionHelper.isCancelled(progress)){
								return false;
							}
							
							// Photos go into the same list after the XML file, and their progress
							// begins halfway through this record's step.
							files.addAll(PhotoHelper.getAllPhotos(pruefung, activity.getAssessmentDb(), progress, titleLimit+(step/2), step/2, true));
							
							getLogger().logDebug("Files to Zip: "+files.size());
							
							if(FileTransactionHelper.isCancelled(progress)){
								return false;
							}
						} catch (final Exception e){
							e.printStackTrace();
							return false;
						}
						break;
					// Attachment export writes no XML and no info file; it collects only the
					// photos of each inspection.
					case INSPECTION_FILEATTACHMENT_EXPORT:
						Inspection pruefungPhotos = activity.getAssessmentDb().getInspectionById(uuid);
						
						getLogger().logDebug("Get Photos From Inspection "+pruefungPhotos.GetId());
						progress.setLabel(activity.getResources().getString(StringResources.pruefung)+" "+(index+1)+"/"+uuids.size());
						
						if(FileTransactionHelper.isCancelled(progress)){
							return false;
						}
						
						try {	
							files.addAll(PhotoHelper.getAllPhotos(pruefungPhotos, activity.getAssessmentDb(), progress, titleLimit+(step/2), step/2, true));
							
							getLogger().logDebug("Files to Zip: "+files.size());							
							
							// files only grows, so this fires only while no earlier inspection has
							// added a photo either. The Toast is posted to the UI thread before
							// the export ends.
							if(files.size() <= 0){								
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, StringResources.keine_fotos_gefunden, Toast.LENGTH_LONG).show();
									}
								});
								return false;
							}
							
							if(FileTransactionHelper.isCancelled(progress)){
								return false;
							}
						} catch (final Exception e){
							e.printStackTrace();
							return false;
						}
						break;
					// Text templates are written to texttemplate_<id>.xml. No progress object is
					// passed to the writer, and the label shows only the running number without a
					// total.
					case TEXTTEMPLATE:
						TextTemplate template = activity.getAssessmentDb().getTextTemplateById(uuid);
						
						//Create XML			
						getLogger().logDebug("Get XML From InspectionList: " + template);
						
						progress.setLabel(activity.getResources().getString(StringResources.textvorlage)+" "+(index+1));
						
						if(FileTransactionHelper.isCancelled(progress)){
							return false;
						}
						
						String strXmlTemplate = TextTemplateXmlWriter.toXml(template);
						if(FileTransactionHelper.isCancelled(progress)){
							return false;
						}
						try {
							File xmlFile = new File(InspectionFiles.getTempExportDir(),"texttemplate_"+uuid.toString()+".xml");
							if(!xmlFile.exists()){
								xmlFile.createNewFile();
							}
							FileWriter fw = new FileWriter(xmlFile);
							try {
								fw.write(strXmlTemplate);
							} finally {
								fw.close();
							}
								
							files.add(xmlFile);					
							if(FileTransactionHelper.isCancelled(progress)){
								return false;
							}
						} catch (Exception e){
							e.printStackTrace();
							return false;
						}
						break;
					// Inspection list templates are written to inspectionlisttemplate_<id>.xml.
					// Their writer gets the record's whole step, because no photos follow.
					case INSPECTIONLIST_USERTEMPLATES:
						InspectionList list = activity.getAssessmentDb().getInspectionListById(uuid);
									
						//Create XML			
						getLogger().logDebug("Get XML From InspectionList: " + list);
						
						progress.setLabel(activity.getResources().getString(StringResources.pruefliste_vorlage)+" "+(index+1));
						
						String strXmlList = InspectionListXmlWriter.toXml(list, progress, titleLimit, step);
						if(FileTransactionHelper.isCancelled(progress)){
							return false;
						}
						try {
							File xmlFile = new File(InspectionFiles.getTempExportDir(),"inspectionlisttemplate_"+uuid.toString()+".xml");
							if(!xmlFile.exists()){
								xmlFile.createNewFile();
							}
							FileWriter fw = new FileWriter(xmlFile);
							try {
								fw.write(strXmlList);
							} finally {
								fw.close();
							}
								
							files.add(xmlFile);					
							
							if(FileTransactionHelper.isCancelled(progress)){
								return false;
							}
						} catch (Exception e){
							e.printStackTrace();
							return false;
						}
						break;
					// Unknown types are only logged; the index still advances, so the progress bar
					// keeps moving.
					default: getLogger().logMissingImplementation("ExportAsXml", "ListType: "+type);
					}
					
					index++;
					// Progress after each record, e.g. 2 of 4 done gives 50.
					progress.setLimit((index*100)/uuids.size());
				}
				// The info file is named info.<appId> and holds the JSON of infoFile. If it cannot
				// be opened, the error is printed and the path is still added; onResult then drops
				// it, because it only keeps files that exist.
				if(infoFile.hasPackageName()){
					File infoFileFd = new File(InspectionFiles.getTempExportDir(),"info."+InspectionFiles.appId);
					PrintWriter out;
					try {
						out = new PrintWriter(infoFileFd);
						out.print(infoFile.toJson(activity));
						out.close();
						out.flush();
					} catch (FileNotFoundException e) {							
						e.printStackTrace();
					}
					files.add(infoFileFd);
				}
				
				return true;
			}
		}, new TaskCallback() {
			@Override
			public void onResult(Object result) {
				// Archive name is a type prefix, a file timestamp and a type-specific suffix; the
				// attachment export ends in .zip. Unknown types leave the name empty.
				String sFilepath = "";
				switch (type){
				case INSPECTION:
					sFilepath = "inspection_"+DateFormats.formatFileTimestamp(new Date())+InspectionFiles.photoSuffix;
					break;
				case TEXTTEMPLATE:
					sFilepath = "texttemplate_"+DateFormats.formatFileTimestamp(new Date())+InspectionFiles.tvSuffix;
					break;
				case INSPECTIONLIST_USERTEMPLATES:
					sFilepath = "inspectionlisttemplate_"+DateFormats.formatFileTimestamp(new Date())+InspectionFiles.planSuffix;
					break;
				case INSPECTION_FILEATTACHMENT_EXPORT:
					sFilepath = "inspectionmedia_"+DateFormats.formatFileTimestamp(new Date())+".zip";
					break;
				}
				
				// Missing files are logged and left out, so ZipTask receives only paths that exist
				// at this moment.
				ArrayList<File> checkedFiles = new ArrayList<File>();
				for(File fd : files){
					if(!fd.exists()){
						getLogger().logWarn("File doesnt exist: "+fd);
					}else{
						checkedFiles.add(fd);
					}
				}
				
				File zipFile = new File(subDirName,sFilepath);
				// The caller's callback and isCohesiveTask flag pass straight through, so the
				// caller learns the final result from ZipTask, not from this method.
				ZipTask task = new ZipTask(zipFile,activity,callback,isCohesiveTask);
				task.executeFiles(checkedFiles);
			}
			@Override
			public void onCancelled(Configurable progress) {
				activity.getAssessmentDb().enableObjectCacheAll();	
				InspectionFiles.deleteWithMediaScan(new File(InspectionFiles.getTempExportDir()), false);
			}
		}, isCohesiveTask, false);
		
		return true;
		
	}
	
	/**
	 * Unzips an archive into a scratch directory and reports its type to callback from the
	 * top-level file names: inspection_, inspectionlisttemplate_ or texttemplate_ XML files, or an
	 * app*.db file. The first match in the order listFiles returns wins, and that order is not
	 * guaranteed. callback gets (null, null) when the directory is empty, nothing matches, or the
	 * unzip is cancelled; otherwise it gets the type and the original zip, not the extracted copy.
	 */
	public static void detectArchiveType(final File zipFile, final BaseActivity activity, final FileCallback callback){
		final File tempDir = new File(InspectionFiles.getTempImportTypeDir());
		// Cleared first so that leftovers from an earlier detection cannot decide the type of this
		// archive.
		InspectionFiles.deleteWithMediaScan(tempDir, false);
	
		UnzipTask task = new UnzipTask(zipFile,tempDir,activity,new TaskCallback() {
			@Override
			public void onResult(Object result) {			
				File[] files = tempDir.listFiles();
				boolean hasFoundSpecificType = false;
				if(files != null && files.length > 0){
					for(File fd : files){
						// Only regular files at the top level count; subdirectories such as photo
						// folders are skipped.
						if(fd.isFile()){
							String name = fd.getName();
							if(name.startsWith("inspection_") && name.endsWith(".xml")){
								hasFoundSpecificType = true;
								callback.onFileReady(XmlImportTask.ImportType.INSPECTIONS, zipFile);
								break;
							}else if(name.startsWith("inspectionlisttemplate_") && name.endsWith(".xml")){
								hasFoundSpecificType = true;
								callback.onFileReady(XmlImportTask.ImportType.INSPECTIONLISTS, zipFile);
								break;
							}else if(name.startsWith("texttemplate_") && name.endsWith(".xml")){
								hasFoundSpecificType = true;
								callback.onFileReady(XmlImportTask.ImportType.TEXTTEMPLATES, zipFile);
								break;
							}else if(name.startsWith("app") && name.endsWith(".db")){
								hasFoundSpecificType = true;
								callback.onFileReady(XmlImportTask.ImportType.DATABASE, zipFile);
								break;
							}
						}
					}
					if(!hasFoundSpecificType){
						callback.onFileReady(null, null);
					}
				}else{
					callback.onFileReady(null, null);
				}
			}
			@Override
			public void onCancelled(Configurable progress) {
				callback.onFileReady(null, null);
			}
		}, true, false, false);
		
		//Create a task here
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}
	
	
	/**
	 * Decides whether an archive's info file comes from a compatible app. The checks run in this
	 * order: null info or a blank package name is rejected; an exact match with this app's
	 * package, or the literal com.example.cmuversion, is accepted; an archive name that starts
	 * with this app's package is accepted when the package differs from the titleFor value. After
	 * that, an importer call is rejected, and the remaining rules compare the workequipment and
	 * racks package names with the archive's isWorkEquipmentApp and isRacksApp flags.
	 */
	public static boolean isPackageNameValid(final ArchiveInfo infoFile, final BaseActivity activity, final boolean usedByImporter){
		if(infoFile == null){
			getLogger().logDebug("ArchiveInfo is NULL");
			return false;
		}
		
		String packageNameInArchive = infoFile.packageName;
		if(StringUtils.isBlank(packageNameInArchive)){
			getLogger().logDebug("ArchiveInfo has no package name");
			return false;
		}
		
		//General logic for packagename here
		if(StringUtils.areEqualNullSafe(packageNameInArchive, activity.getPackageName())){			
			return true;
		}
		
		if(StringUtils.areEqualNullSafe(packageNameInArchive, "com.example.cmuversion")){
			return true;
		}
		
		// Example: this app is a.b, titleFor returns something other than a.b, and the archive
		// says a.b.extra, so the archive is accepted. If titleFor returns a.b, this branch is
		// skipped.
		if(!StringUtils.areEqualNullSafe(activity.getPackageName(), CheckListApp.getInstanceOrFail().titleFor(activity)) &&
				packageNameInArchive.startsWith(activity.getPackageName())){			
			return true;
		}else if(usedByImporter){
			getLogger().logDebug("Package names doesnt match "+packageNameInArchive+" vs "+activity.getPackageName());
			return false;
		}
		
		// The workequipment app accepts any archive except one flagged as racks.
		if(StringUtils.areEqualNullSafe(activity.getPackageName(), "com.example.workequipment")){			
			if(infoFile.isWorkEquipmentApp()){
				return true;
			}else if(infoFile.isRacksApp()){
				getLogger().logDebug("Cannot import racks data to workequipment app "+packageNameInArchive+" vs "+activity.getPackageName());
				return false;
			}else{
				return true;
			}
		}else if(!StringUtils.areEqualNullSafe(activity.getPackageName(), "com.example.racks") && 
				!StringUtils.areEqualNullSafe(activity.getPackageName(), "com.example.racks_v2") &&
				!activity.getPackageName().startsWith("com.example.racks") &&
				infoFile.isWorkEquipmentApp()){
			return true;
		}else{
			getLogger().logDebug("Package names doesnt match "+packageNameInArchive+" vs "+activity.getPackageName());
			return false;
		}
	}
	
	/**
	 * Accepts an archive whose recorded database version is at most 23, the value
	 * exportBackupArchive writes: 22 or 23 pass, 24 fails. An info file without a version passes;
	 * a null info file fails.
	 */
	public static boolean isDatabaseVersionSupported(final ArchiveInfo infoFile){
		if(infoFile == null){
			getLogger().logDebug("ArchiveInfo is NULL");
			return false;
		}
		
		final Integer archiveDbVersion = infoFile.dbVersion;
		
		if(archiveDbVersion == null){
			return true;
		}
		
		if(archiveDbVersion > 23){
			getLogger().logDebug("ArchiveInfo has newer database version: "+archiveDbVersion+" vs 23");
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Unzips into tempImportDir and lets an InspectionFileCallback handle the extracted files.
	 * enforcedPlanCount and the Runnable are passed to it, and deleteZipAfter and the zip path go
	 * with it as well.
	 */
	public static void runArchiveTaskWithCallback(final File zipFile, final File tempImportDir, final BaseActivity activity, final int enforcedPlanCount, final Runnable callback, final boolean isCohesiveTask, final boolean deleteZipAfter){
		UnzipTask task = new UnzipTask(zipFile,tempImportDir,activity,new InspectionFileCallback(tempImportDir, activity, deleteZipAfter, zipFile, enforcedPlanCount, callback, isCohesiveTask),isCohesiveTask, false);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same unzip step as above, but with an InspectionListFileCallback, which takes
	 * enforcedPlanCount and no Runnable.
	 */
	public static void runArchiveTaskWithProgress(final File zipFile, final File tempImportDir, final BaseActivity activity, final int enforcedPlanCount, final boolean isCohesiveTask, final boolean deleteZipAfter){
		UnzipTask task = new UnzipTask(zipFile,tempImportDir,activity,new InspectionListFileCallback(tempImportDir, activity, deleteZipAfter, zipFile, enforcedPlanCount, isCohesiveTask),isCohesiveTask, false);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same unzip step again, with a TemplateFileCallback, which takes neither a plan count nor a
	 * Runnable.
	 */
	public static void runArchiveTask(final File zipFile, final File tempImportDir, final BaseActivity activity, final boolean isCohesiveTask, final boolean deleteZipAfter){
		UnzipTask task = new UnzipTask(zipFile,tempImportDir,activity,new TemplateFileCallback(tempImportDir, activity, deleteZipAfter, zipFile, isCohesiveTask),isCohesiveTask, false);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}		
	
	// duration: 0% - 100% (end)
	public static void resetInspectionIds(final ArrayList<UUID> pruefungIDs, final BaseActivity activity, final boolean createNewVersion, final boolean hideOldDuplicate, 
		final Configurable progress, final int offset, final int duration){
		// Gives each listed inspection and its whole tree new UUIDs in the database. First pass:
		// it duplicates the file attachments, sign files and label-value fields of contacts,
		// items, lists and points. Second pass: it re-keys the inspection, items, lists, sections,
		// points, contacts and time logs and rewrites their parent links. It then renames the
		// photo directory and records file mappings. An empty id list returns at once.
		int l = pruefungIDs.size();
		
		if(l <= 0){
			return;
		}
		
		// Each inspection gets an equal float share of duration: 60 over 2 inspections gives 30.
		final float stepForPruefung = ((float)duration) / l;
		
		int i=0;
		for(UUID pruefungID : pruefungIDs){
			getLogger().logDebug("== ResetIDsOfInspectionAndFiles "+pruefungID);
			
			if(progress != null){
				progress.setText(activity.getResources().getString(StringResources.lade));
				progress.setLabel(activity.getResources().getString(StringResources.pruefung)+" "+i+"/"+l);
			}
			
			Inspection pruefung = activity.getAssessmentDb().getInspectionById(pruefungID);
			
			// ===== copy photos + extra field ids
			for(Contact kunde : pruefung.GetContacts()){
				resetFileAttachmentIds(kunde,activity,createNewVersion);
				resetExtraAndStaticFieldIds(kunde,activity);
			}
			
			// Doubled because itemCount keeps counting through both passes over the items. With 3
			// items, lItem is 6 and stepForItem is 30/6 = 5; the first pass ends at offset+15 and
			// the second at offset+30.
			int lItem = pruefung.GetInspectionItems().size()*2;
			int itemCount = 0;
			
			final float stepForItem = (stepForPruefung / ((float)lItem));
			
			// With no items, lItem is 0 and stepForItem is infinite, but it is never used, because
			// both item loops are skipped.
			if(lItem > 0){
				for(InspectionItem pruefobjekt : pruefung.GetInspectionItems()){
					
					if(progress != null){
						progress.setLabel(activity.getResources().getString(StringResources.pruefung)+" "+(i+1)+"/"+l+"\n"+activity.getResources().getString(StringResources.pruefobjekt)+" "+(itemCount+1)+"/"+lItem);
					}
					
					resetFileAttachmentIds(pruefobjekt,activity,createNewVersion);
					resetSignFileIds(pruefobjekt,activity,createNewVersion);
					resetExtraAndStaticFieldIds(pruefobjekt,activity);
					
					int lList = pruefobjekt.GetInspectionLists().size();
					if(lList > 0){
						int listCount = 0;
						for(InspectionList pruefliste : pruefobjekt.GetInspectionLists()){
							listCount++;
							
							if(progress != null){
								progress.setLabel(activity.getResources().getString(StringResources.pruefung)+" "+(i+1)+"/"+l+"\n"+activity.getResources().getString(StringResources.pruefobjekt)+" "+(itemCount+1)+"/"+lItem+"\n"+activity.getResources().getString(StringResources.pruefliste)+" "+listCount+"/"+lList);
							}
							
							resetFileAttachmentIds(pruefliste,activity,createNewVersion);
							resetExtraAndStaticFieldIds(pruefliste,activity);
							
							for(InspectionSection abschnitt : pruefliste.GetInspectionSections()){
								for(InspectionPoint pruefpunkt : abschnitt.GetInspectionPoints()){
									resetFileAttachmentIds(pruefpunkt,activity,createNewVersion);
								}
							}
						}
					}
					
					itemCount++;
					
					if(progress != null){
						progress.setLimit((int)(offset + (stepForPruefung * i) + (stepForItem * itemCount)));
					}
				}
			}
			// Inspection-level sign files are handled after all items and before any ids change,
			// so InspectionFiles still finds them under the old ids.
			resetSignFileIds(pruefung,activity,createNewVersion);
			
			try {			
				// copy childs
				ArrayList<Contact> kunden = new ArrayList<Contact>(pruefung.GetContacts());
				ArrayList<TimeLog> timelogs = pruefung.GetTimeLogs();
				ArrayList<InspectionItem> pruefobjekte = pruefung.GetInspectionItems();
				
				// give the inspection and all its children new ids
				UUID oldID = pruefung.GetId();
				UUID newID = UUID.randomUUID();
				pruefung.SetId(newID);
				pruefung.SetHasChangedSinceLastSync(true);
				activity.getAssessmentDb().updateColumnById(pruefung,"id",oldID);
				activity.getAssessmentDb().updateColumn(pruefung, "changed_since_last_sync");
				
				if(lItem > 0){
					for(InspectionItem pruefobjekt : pruefobjekte){
						if(progress != null){
							progress.setLabel(activity.getResources().getString(StringResources.pruefung)+" "+(i+1)+"/"+l+"\n"+activity.getResources().getString(StringResources.pruefobjekt)+" "+(itemCount+1)+"/"+lItem);
						}
						
						UUID oldID2 = pruefobjekt.GetId();
						UUID newID2 = UUID.randomUUID();
						pruefobjekt.SetId(newID2);
						activity.getAssessmentDb().updateColumnById(pruefobjekt,"id",oldID2);
						pruefobjekt.SetInspection(pruefung);
						activity.getAssessmentDb().updateColumn(pruefobjekt, "inspection_id");
						
						ArrayList<InspectionList> listen = new ArrayList<InspectionList>(pruefobjekt.GetInspectionLists());
						
						int lList = listen.size();
						int listCount = 0;
						for(InspectionList pruefliste : listen){
							listCount++;
							
							if(progress != null){
								progress.setLabel(activity.getResources().getString(StringResources.pruefung)+" "+(i+1)+"/"+l+"\n"+activity.getResources().getString(StringResources.pruefobjekt)+" "+(itemCount+1)+"/"+lItem+"\n"+activity.getResources().getString(StringResources.pruefliste)+" "+listCount+"/"+lList);
							}
							
							UUID oldID3 = pruefliste.GetId();
							UUID newID3 = UUID.randomUUID();
							pruefliste.SetId(newID3);
							activity.getAssessmentDb().updateColumnById(pruefliste,"id",oldID3);
							pruefliste.SetParent(pruefobjekt);
							activity.getAssessmentDb().updateColumn(pruefliste, "inspectionitem");
							
							ArrayList<InspectionSection> subSections = new ArrayList<InspectionSection>(pruefliste.GetInspectionSections());
							for(InspectionSection subSection : subSections){
								UUID oldID4 = subSection.GetId();
								UUID newID4 = UUID.randomUUID();
								subSection.SetId(newID4);
								activity.getAssessmentDb().updateColumnById(subSection,"id",oldID4);
								subSection.SetParent(pruefliste);
								activity.getAssessmentDb().updateColumn(subSection, "inspectionlist_id");
								
								ArrayList<InspectionPoint> subPoints = new ArrayList<InspectionPoint>(subSection.GetInspectionPoints());
								for(InspectionPoint subPoint : subPoints){
									UUID oldID5 = subPoint.GetId();
									UUID newID5 = UUID.randomUUID();
									subPoint.SetId(newID5);
									activity.getAssessmentDb().updateColumnById(subPoint,"id",oldID5);
									subPoint.SetParent(subSection);
									activity.getAssessmentDb().updateColumn(subPoint, "inspectionsection_id");
								}
							}
						}
						
						itemCount++;
						
						if(progress != null){
							progress.setLimit((int)(offset + (stepForPruefung * i) + (stepForItem * itemCount)));
						}
					}
				}
				
				for(Contact kunde : kunden){
					UUID oldID2 = kunde.GetId();
					UUID newID2 = UUID.randomUUID();
					kunde.SetId(newID2);
					activity.getAssessmentDb().updateColumnById(kunde,"id",oldID2);
					kunde.SetInspection(pruefung);
					activity.getAssessmentDb().updateColumn(kunde, "inspection_id");
				}
				for(TimeLog item : timelogs){
					UUID oldID2 = item.GetId();
					UUID newID2 = UUID.randomUUID();
					item.SetId(newID2);
					activity.getAssessmentDb().updateColumnById(item,"id",oldID2);
					item.SetInspection(pruefung);
					activity.getAssessmentDb().updateColumn(item, "inspection_id");
				}
				
				// rename the inspection photo dir
				File sourceFile = new File(InspectionFiles.getRootDir(),"inspection_"+oldID);
				File destFile = new File(InspectionFiles.getRootDir(),"inspection_"+newID);
				
				//Database rename is not enough, need to rename directory too
				sourceFile.renameTo(destFile);
				
				// When the old copy is to be hidden, its mapping is marked deleted. If none
				// exists, one is created with the old id in both id positions.
				if(hideOldDuplicate){
					FileMapping mapping = activity.getAssessmentDb().getFileMappingById(oldID);
					if(mapping == null){
						mapping = new FileMapping(oldID, null, oldID);
					}
					mapping.SetIsDeleted(true);
					activity.getAssessmentDb().saveFileMapping(mapping);
				}
				
				// The new id always gets a live mapping, whatever hideOldDuplicate is.
				FileMapping mapping = new FileMapping(newID,null, newID);
				mapping.SetIsDeleted(false);
				activity.getAssessmentDb().saveFileMapping(mapping);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			i++;
			if(progress != null){
				// Progress at the end of inspection i, e.g. offset + 30 after the first of two
				// inspections with duration 60.
				progress.setLimit((int)(offset+(stepForPruefung*i)));
			}
		}
	}
	
	/**
	 * Only for Inspection (four files: sign, sign photo, customer sign, customer sign photo) and
	 * InspectionItem (sign and sign photo); other types are ignored. Each existing file is copied
	 * to <newUUID>.<ext> in the same folder and the original is deleted. The parent's column and
	 * the FileAttachment row are then moved to the new id, the old mapping is marked deleted and a
	 * new mapping is saved.
	 */
	public static void resetSignFileIds(final ISettable parent, final BaseActivity activity, final boolean createNewVersion){
		if((parent instanceof Inspection) || (parent instanceof InspectionItem)){
			getLogger().logDebug("== ResetIDsOfSignFiles "+parent);
			
			File signPath = null;
			File signPhotoPath = null;
			
			File customerSignPath = null;
			File customerSignPhotoPath = null;
			
			if(parent instanceof Inspection){
				Inspection pruefung = (Inspection)parent;
				
				signPath = InspectionFiles.getSignFile(pruefung);
				signPhotoPath = InspectionFiles.getSignPhotoFile(pruefung);
				
				customerSignPath = InspectionFiles.getCustomerSignFile(pruefung);
				customerSignPhotoPath = InspectionFiles.getCustomerSignPhotoFile(pruefung);
			}else{
				InspectionItem pruefobjekt = (InspectionItem)parent;
				
				signPath = InspectionFiles.getItemSignFile(pruefobjekt);
				signPhotoPath = InspectionFiles.getItemSignPhotoFile(pruefobjekt);
			}
			
			if(signPath != null && signPath.exists()){
				// oldUUID comes from the file itself and oldUUID2 from its name. The name id keys
				// the attachment row and mappings; the file id is carried into both mappings.
				UUID oldUUID = UuidUtils.parseUuidFromFile(signPath);
				
				UUID oldUUID2 = UuidUtils.parseUuidFromFileName(signPath.getPath());
				
				UUID newUUID2 = UUID.randomUUID();
			
				// Extension is the text after the last dot: sig.png gives png. A name without a
				// dot yields the whole name, because lastIndexOf returns -1 and the substring
				// starts at 0.
				String extension = signPath.getName().substring(signPath.getName().lastIndexOf(".")+1, signPath.getName().length());
				File newFile = new File(signPath.getParent(),newUUID2+"."+extension);
				
				InspectionFiles.copyFile(signPath, newFile);
				signPath.delete();
				
				parent.Set("sign", newUUID2);
				
				// Failures while updating the parent column or the attachment row are printed; the
				// mapping steps below still run.
				try{
					activity.getAssessmentDb().updateColumn(parent, "sign");
					
					FileAttachment picture = activity.getAssessmentDb().getFileAttachmentById(oldUUID2);
					picture.SetId(newUUID2);
					
					activity.getAssessmentDb().updateColumnById(picture, "id",oldUUID2);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// The old mapping is looked up by the name id. If it is absent, one is built from
				// both old ids so that it can still be marked deleted.
				FileMapping mapping = activity.getAssessmentDb().getFileMappingById(oldUUID2);
				if(mapping == null){
            		mapping = new FileMapping(oldUUID2, null, oldUUID);
            	}
            	mapping.SetIsDeleted(true);
	            try {
					activity.getAssessmentDb().saveFileMapping(mapping);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The new file's mapping reuses oldUUID from the old file as its third argument.
				FileMapping mappingNew = new FileMapping(newUUID2,null, oldUUID);
				try {
					activity.getAssessmentDb().saveFileMapping(mappingNew);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Same steps for the sign photo, stored in the sign_photo column.
			if(signPhotoPath != null && signPhotoPath.exists()){
				UUID oldUUID2 = UuidUtils.parseUuidFromFileName(signPhotoPath.getPath());
				
				UUID newUUID2 = UUID.randomUUID();
			
				String extension = signPhotoPath.getName().substring(signPhotoPath.getName().lastIndexOf(".")+1, signPhotoPath.getName().length());
				File newFile = new File(signPhotoPath.getParent(),newUUID2+"."+extension);
				
				InspectionFiles.copyFile(signPhotoPath, newFile);
				signPhotoPath.delete();
				
				UUID oldUUID = UuidUtils.parseUuidFromFile(signPhotoPath);
				
				parent.Set("sign_photo", newUUID2);	
				
				try{
					activity.getAssessmentDb().updateColumn(parent, "sign_photo");
					
					FileAttachment picture = activity.getAssessmentDb().getFileAttachmentById(oldUUID2);
					picture.SetId(newUUID2);
					
					activity.getAssessmentDb().updateColumnById(picture, "id",oldUUID2);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				FileMapping mapping = activity.getAssessmentDb().getFileMappingById(oldUUID2);
				if(mapping == null){
            		mapping = new FileMapping(oldUUID2, null, oldUUID);
            	}
            	mapping.SetIsDeleted(true);
	            try {
					activity.getAssessmentDb().saveFileMapping(mapping);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				FileMapping mappingNew = new FileMapping(newUUID2,null, oldUUID);
				try {
					activity.getAssessmentDb().saveFileMapping(mappingNew);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Same steps for the customer sign, which exists only for inspections and is stored in
			// customer_sign.
			if(customerSignPath != null && customerSignPath.exists()){
				UUID oldUUID = UuidUtils.parseUuidFromFile(customerSignPath);
				
				UUID oldUUID2 = UuidUtils.parseUuidFromFileName(customerSignPath.getPath());
				
				UUID newUUID2 = UUID.randomUUID();
			
				String extension = customerSignPath.getName().substring(customerSignPath.getName().lastIndexOf(".")+1, customerSignPath.getName().length());
				File newFile = new File(customerSignPath.getParent(),newUUID2+"."+extension);
				
				InspectionFiles.copyFile(customerSignPath, newFile);
				customerSignPath.delete();
				
				parent.Set("customer_sign", newUUID2);
				
				try{
					activity.getAssessmentDb().updateColumn(parent, "customer_sign");
					
					FileAttachment picture = activity.getAssessmentDb().getFileAttachmentById(oldUUID2);
					picture.SetId(newUUID2);
					
					activity.getAssessmentDb().updateColumnById(picture, "id",oldUUID2);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				FileMapping mapping = activity.getAssessmentDb().getFileMappingById(oldUUID2);
				if(mapping == null){
            		mapping = new FileMapping(oldUUID2, null, oldUUID);
            	}
            	mapping.SetIsDeleted(true);
	            try {
					activity.getAssessmentDb().saveFileMapping(mapping);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				FileMapping mappingNew = new FileMapping(newUUID2,null, oldUUID);
				try {
					activity.getAssessmentDb().saveFileMapping(mappingNew);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Same steps for the customer sign photo, stored in customer_sign_photo.
			if(customerSignPhotoPath != null && customerSignPhotoPath.exists()){
				UUID oldUUID2 = UuidUtils.parseUuidFromFileName(customerSignPhotoPath.getPath());
				
				UUID newUUID2 = UUID.randomUUID();
			
				String extension = customerSignPhotoPath.getName().substring(customerSignPhotoPath.getName().lastIndexOf(".")+1, customerSignPhotoPath.getName().length());
				File newFile = new File(customerSignPhotoPath.getParent(),newUUID2+"."+extension);
				
				InspectionFiles.copyFile(customerSignPhotoPath, newFile);
				customerSignPhotoPath.delete();
				
				UUID oldUUID = UuidUtils.parseUuidFromFile(customerSignPhotoPath);
				
				parent.Set("customer_sign_photo", newUUID2);	
				
				try{
					activity.getAssessmentDb().updateColumn(parent, "customer_sign_photo");
					
					FileAttachment picture = activity.getAssessmentDb().getFileAttachmentById(oldUUID2);
					picture.SetId(newUUID2);
					
					activity.getAssessmentDb().updateColumnById(picture, "id",oldUUID2);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				FileMapping mapping = activity.getAssessmentDb().getFileMappingById(oldUUID2);
				if(mapping == null){
            		mapping = new FileMapping(oldUUID2, null, oldUUID);
            	}
            	mapping.SetIsDeleted(true);
	            try {
					activity.getAssessmentDb().saveFileMapping(mapping);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				FileMapping mappingNew = new FileMapping(newUUID2,null, oldUUID);
				try {
					activity.getAssessmentDb().saveFileMapping(mappingNew);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Does nothing when the object has no attachment ids. Otherwise PhotoHelper duplicates the
	 * photos with the object as both source and target, and the updated fileattachments column is
	 * written back. The ISettable cast is inside the try, so an object that is not ISettable is
	 * printed, not thrown.
	 */
	public static void resetFileAttachmentIds(final IFileAttachmentable kunde, final BaseActivity activity, final boolean createNewVersion){
		if(kunde.GetFileAttachmentIds().size() > 0){
			getLogger().logDebug("== ResetIDsOfFiles "+kunde+" - "+kunde.GetFileAttachmentIds().size());
			PhotoHelper.duplicatePhotos(kunde, kunde, null,true,createNewVersion);
			try{
				activity.getAssessmentDb().updateColumn((ISettable)kunde, "fileattachments");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Moves each extra and static label-value field of a Contact, Inspection, InspectionItem or
	 * InspectionList to a new UUID and rewrites the owner's id lists. Contacts contribute only
	 * extra fields; other types collect nothing and so change nothing. A new id enters the
	 * replacement list only after its row update succeeds. New ids keep the order of the old ones.
	 */
	public static void resetExtraAndStaticFieldIds(final ISettable object, final BaseActivity activity){
		ArrayList<UUID> extraIds = new ArrayList<UUID>();
		ArrayList<UUID> staticIds = new ArrayList<UUID>();
		
		boolean isCustomer = false;
		if(object instanceof Contact){
			Contact kunde = (Contact)object;
			extraIds.addAll(kunde.GetExtraFieldIds());
			isCustomer = true;
		}else if(object instanceof Inspection){
			Inspection pruefung = (Inspection)object;
			
			extraIds.addAll(pruefung.GetExtraFields());
			staticIds.addAll(pruefung.GetStaticFields());
		}else if(object instanceof InspectionItem){
			InspectionItem pruefobjekt = (InspectionItem)object;
				
			extraIds.addAll(pruefobjekt.GetExtraFields());
			staticIds.addAll(pruefobjekt.GetStaticFields());
		}else if(object instanceof InspectionList){
			InspectionList pruefliste = (InspectionList)object;
			
			extraIds.addAll(pruefliste.GetExtraFields());
			staticIds.addAll(pruefliste.GetStaticFields());
		}
		
		ArrayList<UUID> newArray = new ArrayList<UUID>();
		for(UUID extra : extraIds){
			// Loads the stored field so that its row can be re-keyed with updateColumnById, using
			// the old id.
			LabelValue extraField = activity.getAssessmentDb().getLabelValueById(extra);
			
			UUID newId = UUID.randomUUID();
			UUID oldId = extraField.GetId();
			extraField.SetId(newId);
			
			try {
				activity.getAssessmentDb().updateColumnById(extraField, "id", oldId);
				newArray.add(newId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<UUID> staticArray = new ArrayList<UUID>();
		for(UUID stat : staticIds){
			LabelValue staticField = activity.getAssessmentDb().getLabelValueById(stat);
			
			UUID newId = UUID.randomUUID();
			UUID oldId = staticField.GetId();
			staticField.SetId(newId);
			
			try {
				activity.getAssessmentDb().updateColumnById(staticField, "id", oldId);
				staticArray.add(newId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Contacts clear all extra fields at once, because they have no static fields to keep.
		if(isCustomer){
			Contact kunde = (Contact)object;
			kunde.DeleteAllExtraFields();
			
			for(UUID newID : newArray){
				kunde.AddExtraField(newID);
			}
			
			try {
				activity.getAssessmentDb().updateColumn(kunde, "extrafields");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(object instanceof Inspection){
			// need to update on inspection level
			Inspection pruefung = (Inspection)object;
			
			for(UUID extraID : extraIds){
				pruefung.DeleteExtraField(extraID);
			}
			for(UUID newID : newArray){
				pruefung.AddExtraField(newID);
			}
			for(UUID staticID : staticIds){
				pruefung.DeleteStaticField(staticID);
			}
			for(UUID newID : staticArray){
				pruefung.AddStaticField(newID);
			}
			try {
				activity.getAssessmentDb().updateColumn(pruefung, "extrafields");
				activity.getAssessmentDb().updateColumn(pruefung, "staticfields");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(object instanceof InspectionItem){

			InspectionItem pruefobjekt = (InspectionItem)object;
			
			for(UUID extraID : extraIds){
				pruefobjekt.DeleteExtraField(extraID);
			}
			for(UUID newID : newArray){
				pruefobjekt.AddExtraField(newID);
			}
			for(UUID staticID : staticIds){
				pruefobjekt.DeleteStaticField(staticID);
			}
			for(UUID newID : staticArray){
				pruefobjekt.AddStaticField(newID);
			}
			try {
				activity.getAssessmentDb().updateColumn(pruefobjekt, "extrafields");
				activity.getAssessmentDb().updateColumn(pruefobjekt, "staticfields");
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			
		}else if(object instanceof InspectionList){
			InspectionList pruefliste = (InspectionList)object;
	
			for(UUID extraID : extraIds){
				pruefliste.DeleteExtraField(extraID);
			}
			for(UUID newID : newArray){
				pruefliste.AddExtraField(newID);
			}
			for(UUID staticID : staticIds){
				pruefliste.DeleteStaticField(staticID);
			}
			for(UUID newID : staticArray){
				pruefliste.AddStaticField(newID);
			}
			
			try {
				activity.getAssessmentDb().updateColumn(pruefliste, "extrafields");
				activity.getAssessmentDb().updateColumn(pruefliste, "staticfields");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Normalises a stored inspection after import. For each list, the three cached aggregate
	 * columns are saved when RefetchAllCachingFieldsTogether reports true. Sections are numbered
	 * from 0, and points are numbered from 0 again inside each section: sections A and B with 2
	 * and 3 points get A=0, B=1 and points 0,1 and 0,1,2. The inspection's deadlines are then
	 * refetched and the inspection saved.
	 */
	public static void setInspectionOrderAndDeadlines(Inspection pruefung,final BaseActivity activity, final Configurable progress, String xmlTitle){
		for(InspectionItem pruefobjekt : pruefung.GetInspectionItems()){
			for(InspectionList pruefliste : pruefobjekt.GetInspectionLists()){
				
				if(pruefliste.RefetchAllCachingFieldsTogether()){
					try {
						activity.getAssessmentDb().updateColumn(pruefliste, "earliest_deadline");
						activity.getAssessmentDb().updateColumn(pruefliste, "count_dangerous_assessments");
						activity.getAssessmentDb().updateColumn(pruefliste, "most_dangerous_assessment");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
		    	
		    	int order = 0;
		    	for(InspectionSection abschnitt : pruefliste.GetInspectionSections()){		    			
		    		abschnitt.SetOrderId(order);
		    		try {
						activity.getAssessmentDb().updateColumn(abschnitt, "order_id");
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		order++;
		    		
		    		int order2 = 0;
		    		for(InspectionPoint pruefpunkt : abschnitt.GetInspectionPoints()){
		    			pruefpunkt.SetOrderId(order2);
		    			try {
							activity.getAssessmentDb().updateColumn(pruefpunkt, "order_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
			    		order2++;
		    		}
		    	}
			}
		}

		// Runs after the per-list caches are written, so the inspection-level refetch sees the
		// updated lists.
		pruefung.RefetchEarliestDeadlines(progress, xmlTitle,0,0);

		try {
			activity.getAssessmentDb().saveInspection(pruefung);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Stores an inspection parsed from XML and returns it on success, or a String describing the
	 * failure or cancellation. If the id already exists, it either deletes the stored tree
	 * (overwriteExisting) or moves the stored tree to new ids with resetInspectionIds so the
	 * import can keep its id. It then saves the new tree, checks integrity and queues photo
	 * copies. Progress uses integer shares of duration: with duration 60 the delete step is
	 * reported from 8 over 10, the save from 20 over 10, and the check ends at 60.
	 */
	public static Object saveInspectionFromXml(final Inspection pruefung,final DatabaseHelper db, final SettingsDatabaseHelper settingsDb, final Configurable progress, final int offset, final int duration, final String xmlTitle, final File photosIn, final boolean overwriteExisting, final boolean importMedia, final boolean hasPlanInImportFile){
		Object result = null;
		
		try{
			// ===== Save pruefung to database
			if(pruefung != null){
				if(db.hasInspection(pruefung.GetId())){
					if(overwriteExisting){
						UUID oldID = pruefung.GetId();
						getLogger().logDebug("==== START OVERWRITING INSPECTION "+oldID);
						// delete dangling se in database
						Inspection se1 = db.getInspectionById(pruefung.GetId());
						// The stored inspection's object set is gathered with the true flag over
						// the first seventh of duration, so that it can be deleted below.
						ObjectListSet entries = ObjectListSet.FromInspection(se1,db,progress,xmlTitle,offset,duration/7,true);
						
						if(FileTransactionHelper.isCancelled(progress)){
							return "Cancelled";
						}
						boolean deleteResult = entries.DeleteObjects(db,progress,offset+duration/7,duration/6,importMedia);
						if(!deleteResult){ // Delete all scheiss items in database
							return "Failed to delete already present object";
						}
						
						// The old mapping is marked deleted with a single column update rather
						// than a full save.
						FileMapping mapping = db.getFileMappingById(oldID);
						if(mapping != null){
							mapping.SetIsDeleted(true);
							db.updateColumn(mapping, "is_deleted");
						}
						
						getLogger().logDebug("==== DELETED INSPECTION "+oldID);
						if(FileTransactionHelper.isCancelled(progress)){
							return "Cancelled";
						}
						if(progress != null && duration > 0){
							progress.setLimit(offset+duration/6);
						}
					}else{
						// Not overwriting: the stored copy is re-keyed and its old mapping hidden,
						// which frees the id for the imported inspection.
						getLogger().logDebug("==== This inspection was already imported!");
						ArrayList<UUID> inspectionIds = new ArrayList<UUID>();
						DbObject se1 = db.getInspectionById(pruefung.GetId());
						inspectionIds.add(se1.GetId());
						// BaseActivity.getInstance supplies the activity, because this method
						// receives none.
						resetInspectionIds(inspectionIds, BaseActivity.getInstance(), true, true, progress, offset, duration/3);
					}
				}
				getLogger().logDebug("==== START SAVING REAL INSPECTION "+pruefung.GetId());
				
				
				if(FileTransactionHelper.isCancelled(progress)){
					return "Cancelled";
				}
				if(progress != null && duration > 0){
					progress.setLimit(offset+duration/3);
				}
				
				// duration/3 until now
				// ===== Start Saving pruefepointe in new inspection
				getLogger().logDebug("==== START SAVING REAL INSPECTION NOW "+pruefung.GetId());
				// Zero offset and duration keep the gathering step of the new tree out of the
				// progress display.
				ObjectListSet entries = ObjectListSet.FromInspection(pruefung,db,progress,xmlTitle,0.0f,0.0f,false);
				if(FileTransactionHelper.isCancelled(progress)){
					return "Cancelled";
				}
				
				entries.Save(db,settingsDb,progress,offset+duration/3,duration/2-duration/3,BaseActivity.getInstance(),importMedia, xmlTitle);
				
				// duration/2 until now
				if(FileTransactionHelper.isCancelled(progress)){
					return "Cancelled";
				}
				if(FileTransactionHelper.isCancelled(progress)){
					return "Cancelled";
				}
				
				if(progress != null && duration > 0){
					progress.setLimit(offset+(duration/2));
				}
				
				// Run after saving, so every label value and assessment the inspection points to
				// must now be in db.
				boolean isOk = checkInspectionIntegrity(pruefung, db);
				
				if(progress != null && duration > 0){
					progress.setLimit(offset+duration);
				}
				
				if(!isOk){
					getLogger().logImportExportError("IntegrityCheck failed for new pruefung!", pruefung.toString());
					return "Integrity check failed for new inspection";
				}
				
				// Photos are taken from photosIn/inspection_<id> and targeted at
				// root/inspection_<id>. Top-level files map directly; the contents of each
				// subfolder map into a same-named local folder created here, one level deep.
				// Nothing is copied in this loop: each pair becomes a KeyValuePair IMPORT entry,
				// and all are passed to settingsDb.saveKeyValues in one call.
				if(photosIn != null){
					File localInspectionDir = new File(InspectionFiles.getRootDir(),"inspection_"+pruefung.GetId());
					File photosToImportDir = new File(photosIn,"inspection_"+pruefung.GetId());
					
					getLogger().logDebug("COPY BACK IMAGES FROM "+photosToImportDir+" - TO - "+localInspectionDir);
					
					File[] importFiles = photosToImportDir.listFiles();
					
					ArrayList<KeyValuePair> copyPairs = new ArrayList<KeyValuePair>();
					if(importFiles != null && importFiles.length > 0){
						for(File importFile : importFiles){
							if(FileTransactionHelper.isCancelled(progress)){
								return "Cancelled";
							}
							
							if(importFile.isFile()){
								File targetImportFile = new File(localInspectionDir,importFile.getName());
								getLogger().logWarn("Check if we need to copy this file "+importFile+" - TO - "+targetImportFile);
								copyPairs.add(new KeyValuePair(KeyValuePair.Type.IMPORT,progress,importFile,targetImportFile));
							}else{
								// copy all files inside a folder
								File[] folderImportFiles = importFile.listFiles();
								if(folderImportFiles != null && folderImportFiles.length > 0){
									File localFolder = new File(localInspectionDir,importFile.getName());
									localFolder.mkdir();
									
									// copy that folder first
									for(File importImportFile : folderImportFiles){
										if(FileTransactionHelper.isCancelled(progress)){
											return "Cancelled";
										}
										File targetImportFile = new File(localFolder,importImportFile.getName());
										getLogger().logDebug("Will COPY File "+importImportFile+" - TO - "+targetImportFile);
										copyPairs.add(new KeyValuePair(KeyValuePair.Type.IMPORT,progress,importImportFile,targetImportFile));
									}
								}
							}
						}
					}
					
					// Copy pruefplaene in settings db directly
					settingsDb.saveKeyValues(copyPairs);
				}
			}else{
				getLogger().logError("Inspection is NULL in SaveInspection_FromXml");
				return "Inspection to save is NULL";
			}
			
			// When the import file carried a plan, the inspection gets a live mapping under its
			// own id.
			if(hasPlanInImportFile){
				FileMapping mappingNew = new FileMapping(pruefung.GetId(),null, pruefung.GetId());
				mappingNew.SetIsDeleted(false);
				db.saveFileMapping(mappingNew);
			}
			
			result = pruefung;
		}catch(Exception e){
			getLogger().logDbExceptionWithToast("ImportExportHelper SaveInspection_FromXml", e, pruefung);
			result = "Exception "+e.toString();
		}
		
		return result;
	}
	
	/**
	 * Returns true when every static and extra field id of the list resolves to a stored label
	 * value and every inspection point has an assessment list id that resolves. A point's
	 * assessment id is optional, but if set it must resolve. A null list returns false.
	 */
	public static boolean checkInspectionListIntegrity(InspectionList pruefliste, final DatabaseHelper db){
		if(pruefliste == null){
			return false;
		}
		
		for(UUID extraFieldID : pruefliste.GetStaticAndExtraFields()){
			LabelValue field = db.getLabelValueById(extraFieldID);
			
			if(field == null){
				getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue Object is NULL for ID: "+extraFieldID);
				return false;
			}
		}
		
		for(InspectionSection abschnitt : pruefliste.GetInspectionSections()){
			for(InspectionPoint punkt : abschnitt.GetInspectionPoints()){
				if(punkt.GetAssessmentListId() == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "AssessmentListId on InspectionPoint is NULL!");
					return false;
				}
				
				if(db.getAssessmentList(punkt.GetAssessmentListId()) == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "AssessmentList Object of InspectionPoint is NULL! "+punkt.GetAssessmentListId()+" - "+punkt);
					return false;
				}
				
				if(punkt.GetAssessmentId() != null){
					if(db.getAssessmentById(punkt.GetAssessmentId()) == null){
						getLogger().logImportExportError("IntegrityCheck failed!", "Assessment Object of InspectionPoint is NULL! "+punkt.GetAssessmentId()+" - "+punkt);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Checks the same point rules as checkInspectionListIntegrity for each list of each item. It
	 * also requires a customer and a contractor and checks their extra fields and the item's
	 * fields, rejecting null ids before lookup. All checks sit inside the item loop, so an
	 * inspection with no items returns true.
	 */
	public static boolean checkInspectionIntegrity(Inspection pruefung, final DatabaseHelper db){
		if(pruefung == null){
			return false;
		}
		
		for(InspectionItem pruefobjekt : pruefung.GetInspectionItems()){
			Contact pruefungAG = pruefung.GetCustomer();
			
			if(pruefungAG == null){
				getLogger().logImportExportError("IntegrityCheck failed!", "Customer Object is NULL!");
				return false;
			}
			
			Contact auftragnehmer = pruefung.GetContractor();
			if(auftragnehmer == null){
				getLogger().logImportExportError("IntegrityCheck failed!", "Contractor Object is NULL!");
				return false;
			}
			
			for(UUID extraID : pruefungAG.GetExtraFields()){
				if(extraID == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue UUID is NULL for Kunde");
					return false;
				}
						
				LabelValue se = db.getLabelValueById(extraID);
				
				if(se == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue Object is NULL for Kunde ExtraField UUID: "+extraID);
					return false;
				}
			}
			
			for(UUID extraID : auftragnehmer.GetExtraFields()){
				if(extraID == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue UUID is NULL for Auftragnehmer");
					return false;
				}
						
				LabelValue se = db.getLabelValueById(extraID);
				
				if(se == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue Object is NULL for Auftragnehmer ExtraField UUID: "+extraID);
					return false;
				}
			}
			
			for(UUID seID : pruefobjekt.GetStaticAndExtraFields()){
				if(seID == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue UUID is NULL for InspectionItem");
					return false;
				}
						
				LabelValue se = db.getLabelValueById(seID);
				
				if(se == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue Object is NULL for InspectionItem LabelValue UUID: "+seID);
					return false;
				}
			}
			
			for(InspectionList pruefliste : pruefobjekt.GetInspectionLists()){
				
				if(pruefliste == null){
					getLogger().logImportExportError("IntegrityCheck failed!", "InspectionList Object is NULL");
					return false;
				}
				
				for(UUID seID : pruefliste.GetStaticAndExtraFields()){
					if(seID == null){
						getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue UUID is NULL for InspectionList");
						return false;
					}
							
					LabelValue se = db.getLabelValueById(seID);
					
					if(se == null){
						getLogger().logImportExportError("IntegrityCheck failed!", "LabelValue Object is NULL for InspectionList LabelValue UUID: "+seID);
						return false;
					}
				}
				
				for(InspectionSection abschnitt : pruefliste.GetInspectionSections()){
					for(InspectionPoint punkt : abschnitt.GetInspectionPoints()){
						if(punkt.GetAssessmentListId() == null){
							getLogger().logImportExportError("IntegrityCheck failed!", "AssessmentListId on InspectionPoint is NULL!");
							return false;
						}
						
						if(db.getAssessmentList(punkt.GetAssessmentListId()) == null){
							getLogger().logImportExportError("IntegrityCheck failed!", "AssessmentList Object of InspectionPoint is NULL! "+punkt.GetAssessmentListId()+" - "+punkt);
							return false;
						}
						
						if(punkt.GetAssessmentId() != null){
							if(db.getAssessmentById(punkt.GetAssessmentId()) == null){
								getLogger().logImportExportError("IntegrityCheck failed!", "Assessment Object of InspectionPoint is NULL! "+punkt.GetAssessmentId()+" - "+punkt);
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Stores an inspection list parsed from XML under its own id. If a template list with that id
	 * exists, it is first duplicated with its template flags, its child lists are pointed at the
	 * duplicate, and the original is deleted. Returns the list on success; returns null on cancel,
	 * null input or a failed integrity check; returns the exception text on an exception.
	 * Duplication uses the first half of duration for progress and deletion uses the second.
	 */
	public static Object saveInspectionListFromXml(final InspectionList pruefliste,final DatabaseHelper db, final SettingsDatabaseHelper settingsDb, final Configurable progress, final int offset, final int duration){
		Object result = null;
		
		try{
			if(pruefliste != null){
				// delete template with same id
				if(db.isTemplateList(pruefliste.GetId())){
					getLogger().logDebug("This InspectionList was already imported!");
					
					InspectionList pl = db.getInspectionListById(pruefliste.GetId());
					boolean pl_TEMPLATE = pl.IsTemplate();
					boolean pl_USERTEMPLATE = pl.IsUserTemplate();
					// Read before Duplicate so that the three template flags can be restored on
					// the copy below.
					boolean pl_USERTEMPLATE_NOEDIT = (Boolean)pl.Get("instances_not_editable");
					InspectionList plNeu = pl.Duplicate(pl.GetTitle(), null, true, progress, offset, duration/2);
					if(FileTransactionHelper.isCancelled(progress)){
						return null;
					}
					db.refreshInspectionList(plNeu, false);
					
					if(plNeu.RefetchAllCachingFieldsTogether()){
				    	db.updateColumn(plNeu, "earliest_deadline");
				    	db.updateColumn(plNeu, "count_dangerous_assessments");
				    	db.updateColumn(plNeu, "most_dangerous_assessment");
					}
					
					if(FileTransactionHelper.isCancelled(progress)){
						return null;
					}
					
					plNeu.SetIsTemplate(pl_TEMPLATE);
					plNeu.SetIsUserTemplate(pl_USERTEMPLATE);
					plNeu.SetInstancesNotEditable(pl_USERTEMPLATE_NOEDIT);
					db.saveLabelValueHolder(plNeu);
					
					if(FileTransactionHelper.isCancelled(progress)){
						return null;
					}
					
					// Copied into a new list before each child is re-pointed with SetTemplateId,
					// so the loop walks a fixed snapshot.
					ArrayList<InspectionList> childLists = new ArrayList<InspectionList>(db.getChildLists(pruefliste.GetId()));
					for(InspectionList uList : childLists){
						uList.SetTemplateId(plNeu.GetId());
						db.updateColumn(uList, "id_template");
					}
					
					// Fetched again so that the delete works on the stored record rather than the
					// instance duplicated above.
					InspectionList plForDelete = db.getInspectionListById(pruefliste.GetId());
					db.deleteInspectionList(plForDelete, false,progress,offset+duration/2,duration/2);
				}
				if(FileTransactionHelper.isCancelled(progress)){
					return null;
				}
				db.saveSettable(pruefliste,true);
				boolean isOk = checkInspectionListIntegrity(pruefliste, db);
				if(!isOk){
					getLogger().logImportExportError("IntegrityCheck failed!", pruefliste.toString());
					return null;
				}
			}else{
				getLogger().logError("InspectionList is NULL in SaveInspectionList_FromXml");
				return null;
			}
			result = pruefliste;
		}catch(Exception e){
			getLogger().logDbExceptionWithToast("ImportExportHelper SaveInspectionList_FromXml", e, pruefliste);
			result = e.toString();
		}
		
		return result;
	}
	
	/**
	 * Stores a text template parsed from XML under its own id. An existing template with that id
	 * is first replaced by a new TextTemplate built from its text, group, language and creation
	 * date, and then deleted. Returns the template, or null on null input or any exception.
	 */
	public static Object saveTextTemplateFromXml(final TextTemplate min, final DatabaseHelper db){
		Object result = null;
		
		try {
			
			if(min != null){
				if(db.hasTextTemplate(min.GetId())){
					TextTemplate tvAlt = db.getTextTemplateById(min.GetId());
					
					TextTemplate tvNeu = new TextTemplate(tvAlt.GetText(), tvAlt.GetGroup(), tvAlt.GetLanguage());
					tvNeu.SetCreationDate(tvAlt.GetCreationDate());
					db.saveTextTemplate(tvNeu);
					
					db.deleteTextTemplate(tvAlt);
				}
				
				db.saveSettable(min,true);
			}else{
				getLogger().logError("TextTemplate is NULL in SaveTextTemplate_FromXml");
				return null;
			}
			result = min;
		}catch(Exception e){
			getLogger().logDbExceptionWithToast("ImportExportHelper SaveTextTemplate_FromXml", e, min);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Reads an inspection from an XML file and drops the items that have no lists. The name gets
	 * an "Import - " prefix unless the current activity is a TourActivity. Exceptions are printed
	 * and yield null.
	 */
	public static Inspection importInspectionFromFile(final File file, final Configurable progress, final String baseTitle, final String packageName){
		try{
			Inspection result = XmlReader.readInspection(file,progress,baseTitle,packageName);
			
			// dont import when pruefobjekte is empty
			ArrayList<InspectionItem> removeItems = new ArrayList<InspectionItem>();
			for(InspectionItem pruefobjekt : result.GetInspectionItems()){
				if(pruefobjekt.GetInspectionLists().size() <= 0){
					removeItems.add(pruefobjekt);
				}
			}
			for(InspectionItem remItem : removeItems){
				result.DeleteInspectionItem(remItem);
			}
			
			getLogger().logDebug("Result: "+result);
			if(result != null){
				if(BaseActivity.getInstance() instanceof TourActivity){
					result.SetName(result.GetName());
				}else{
					result.SetName("Import - "+result.GetName());
				}
				return result;
			}else{
				return null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reads an inspection list from XML and prefixes its title and description with "Import - ". A
	 * template with a blank language gets "de". Exceptions are printed and yield null.
	 */
	public static InspectionList importInspectionListFromFile(final File file, final Configurable progress, final int offset, final int duration, final String packageName){
		try{
			InspectionList result = XmlReader.readInspectionList(file,progress,offset,duration,packageName);
			getLogger().logDebug("Result: "+result);
			if(result != null){
				result.SetTitle("Import - "+result.GetTitle());
				result.SetDescription("Import - "+result.GetDescription());
				if(result.IsTemplate() && StringUtils.isBlank(result.GetLanguage())){
					result.SetLanguage("de");
				}
				return result;
			}else{
				return null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reads a text template from XML; a blank language becomes "de". Exceptions are printed and
	 * yield null.
	 */
	public static TextTemplate importTextTemplateFromFile(final File file, final Configurable progress, final int offset, final int duration){
		try{
			TextTemplate result = XmlReader.readTextTemplate(file,progress,offset,duration);
			getLogger().logDebug("Result: "+result);
			if(result != null){
				if(StringUtils.isBlank(result.GetLanguage())){
					result.SetLanguage("de");
				}
				return result;
			}else{
				return null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Replaces app.db from an archive. app.db is first copied to app_backup.db, deleting any
	 * earlier backup; the assessment database is closed; and the archive is unzipped into the root
	 * directory. On a File result, the unpacked info file must exist and pass the package and
	 * version checks, otherwise the backup is copied back over app.db. On success a dialog offers
	 * to close the app.
	 */
	public static void importDatabaseFromXml(final DbFile database, final BaseActivity activity, final boolean deleteFile){
		final File originalDb = activity.getDatabasePath("app.db");
		final File copyDb = activity.getDatabasePath("app_backup.db");
		
		if(copyDb.exists()){
			copyDb.delete();
		}
		
		// If the backup cannot be made, the import stops before anything is unzipped.
		boolean copyFile = InspectionFiles.copyFile(originalDb, copyDb);
		
		if(!copyFile){
			Toast.makeText(activity,activity.getResources().getString(StringResources.android_meldet)+" Copy file failed! Please try again later!", Toast.LENGTH_LONG).show();
			return;
		}
		
		final File rootDir = new File(InspectionFiles.getRootDir());
		getLogger().logDebug("ImportDB_FromXML "+database);
		AsyncTask<Void, Object, Object> task2 = new UnzipTask(database.GetFile(),rootDir,activity, new TaskCallback(){
			public void onResult(Object result){
				getLogger().logDebug("ImportDB_FromXML onPostExecute "+result);
				BaseActivity.getInstance().getAssessmentDb();
				
				if(result != null && (result instanceof File)){
					ArchiveInfo infoFile = ArchiveInfo.load(new File(rootDir,"info."+InspectionFiles.appId),activity);						
					
					if(infoFile == null){
						Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_infofile), Toast.LENGTH_LONG).show();
						InspectionFiles.copyFile(copyDb, originalDb);
						return;
					}
					
					// Called with usedByImporter true, so a package mismatch is rejected before
					// the workequipment and racks rules are reached.
					if(!isPackageNameValid(infoFile,activity,true)){
						Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();
						InspectionFiles.copyFile(copyDb, originalDb);
						return;
					}
					
					if(!isDatabaseVersionSupported(infoFile)){
						Toast.makeText(activity, activity.getResources().getString(StringResources.unzip_wrong_dbversion), Toast.LENGTH_LONG).show();
						InspectionFiles.copyFile(copyDb, originalDb);
						return;
					}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(StringResources.db_import_erfolgreich);
					alert.setMessage(StringResources.db_import_restart);
					alert.setPositiveButton(android.R.string.ok, null);
					// The close button optionally deletes the archive and then ends the process; a
					// plain OK leaves the app running on the imported file.
					alert.setNegativeButton(StringResources.app_schliessen,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{
								if(deleteFile){
									database.GetFile().delete();
								}
								android.os.Process.killProcess(android.os.Process.myPid());
								Intent i =new Intent("android.intent.action.MAIN");
								i.addCategory("android.intent.category.HOME");
								activity.startActivity(i);
							}catch(Exception e){
							}
						}
					});
					alert.show();
				}else{
					Toast.makeText(activity, activity.getResources().getString(StringResources.android_meldet)+" "+activity.getResources().getString(StringResources.unzip_fehler), Toast.LENGTH_LONG).show();
				}
			}
			public void onCancelled(Configurable progress){
				getLogger().logDebug("ImportDB_FromXML onCancelled!");
			}
		},true,true);
		
		// Closed before the unzip task starts writing the database file into the root directory.
		activity.closeAssessmentDb();
		
		task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	
}
