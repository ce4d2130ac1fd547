/*
 * Static helpers that lay out the app's storage: a root directory picked once by probing whether
 * it can be written, named subdirectories below it that are created on demand, and one
 * "inspection_<id>" folder per inspection holding its signature and signature-photo files. A
 * signature path is built from an attachment id plus the extension of a FileAttachment. That
 * attachment is taken from the object's XML-created attachment when present, otherwise from the
 * assessment database reached through BaseActivity's singleton. The image-view loaders refresh an
 * object from the database, resolve its photo and drawn-signature files, and show the photo first.
 * Every directory and signature path goes through getRootDir, so BaseActivity.getInstance() must
 * already be available.
 */
package com.dravanex.checklist.helper.bitmap;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.UUID;

public class InspectionFiles {
	/**
	 * Set only after a probe in getRootDir succeeds, after which getRootDir returns it without
	 * probing again; the final fallback path is not stored here, so a failed probe is repeated on
	 * the next call.
	 */
	private static File rootDirCache = null;
	
	/*
	 * some ids to add to filenames 
	 */
	public static String appId = "cqs";
	
	/**
	 * Each suffix is concatenated once, when the class initializes, so assigning appId later does
	 * not change them; photoSuffix, for example, is ".pr.cqs".
	 */
	public static String photoSuffix = ".pr." + appId;
	
	public static String planSuffix = ".pl." + appId;

	public static String tvSuffix = ".tv." + appId;

	public static String dbSuffix = ".db." + appId;

	public static String dbExportName = "db_export";
	
	private static TagLogger logger = null;
	
	/**
	 * Creates the logger on first use and returns the same instance afterwards.
	 */
	public static TagLogger getLogger(){
		if(logger == null) logger = new TagLogger(InspectionFiles.class); 
		return logger;
	}
	
	/**
	 * Returns false if the path does not exist or if any child fails to delete. It stops at the
	 * first failing child, which leaves the remaining siblings and the directory itself in place.
	 * When listFiles returns null the directory is deleted directly.
	 */
	public static boolean deleteRecursively(File path){
		if (!path.exists()){ 
			return false;
		}
        if (path.isFile()){
            return path.delete();
        }
        if (path.isDirectory()){
            File[] files = path.listFiles();
            if(files == null){
            	return path.delete();
            }
            if(files.length > 0){
	            for (File file : files){
	                if (!deleteRecursively(file)){
	                    return false;
	                }
	            }
            } else {
            	return path.delete();
            }
        }
        // Reached after every child was removed, so the directory is now empty; also reached for a
        // path that is neither a file nor a directory.
        return path.delete();
	}
	
	
	/**
	 * Returns nothing, so a caller cannot tell whether the directory was actually created.
	 */
	public static void ensureDir(String makePath){
		File mFile =new File(makePath);
		ensureParentDir(mFile);
		mFile.mkdirs();
	}
	
	
	/**
	 * Does nothing when the file already exists. Otherwise it creates the missing parent chain so
	 * that a FileOutputStream on mFile can open. getParentFile is null for a bare relative name,
	 * and then nothing is created.
	 */
	public static void ensureParentDir(File mFile){
		if(!mFile.exists()){ 
			File parentFile = mFile.getParentFile();
			if(parentFile != null && !parentFile.exists()){
				parentFile.mkdirs();
			}
		}
	}
	
	/**
	 * Dispatches on the runtime type to the drawn-signature path. Any other ISettable is logged
	 * and yields null. The InspectionPoint branch also refreshes the point from the database,
	 * inside getPointSignFile.
	 */
	public static File getSignFileForObject(ISettable setObj) {
		if (setObj instanceof Inspection)
			return getSignFile((Inspection) setObj);
		else if (setObj instanceof InspectionItem)
			return getItemSignFile((InspectionItem) setObj);
		else if (setObj instanceof InspectionPoint)
			return getPointSignFile((InspectionPoint) setObj);
		getLogger().logMissingImplementation("GetSignFilepath", setObj);
		return null;
	}

	/**
	 * Returns null when no sign id is set or no attachment is found. Example: an inspection with
	 * id abc, sign id s1 and attachment extension png maps to <root>/inspection_abc/s1.png.
	 * Whether the file exists is not checked.
	 */
	public static File getSignFile(Inspection inspection) {
		if (inspection.GetSign() != null) {
			FileAttachment signFileAtt = null;
			// When the object carries an attachment created from XML, that attachment supplies the
			// extension and the database is not queried.
			if (inspection.GetFromXmlCreatedFileAttachmentSign() != null)
				signFileAtt = inspection.GetFromXmlCreatedFileAttachmentSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(inspection.GetSign());

			if (signFileAtt == null) {
				getLogger().logShouldNeverHappen(
						"GetSignFilepath",
						"FileAttachment is NULL for id "
								+ inspection.GetSign() + " for Object: "
								+ inspection);
				return null;
			} else {
				return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId() , inspection.GetSign() + "." + signFileAtt.GetExtension()));
			}
		} else {
			return null;
		}
	}

	/**
	 * Only Inspection has a customer signature here; every other type is logged and yields null.
	 */
	public static File getCustomerSignFileForObject(ISettable setObj) {
		if (setObj instanceof Inspection)
			return getCustomerSignFile((Inspection) setObj);
		getLogger().logMissingImplementation("GetCustomerSignFilepath", setObj);
		return null;
	}

	/**
	 * Same lookup as getSignFile, keyed by the customer sign id, and the file lands in the same
	 * inspection folder.
	 */
	public static File getCustomerSignFile(Inspection inspection) {
		if (inspection.GetCustomerSign() != null) {
			FileAttachment signFileAtt = null;
			if (inspection.GetFromXmlCreatedFileAttachmentCustomerSign() != null)
				signFileAtt = inspection
						.GetFromXmlCreatedFileAttachmentCustomerSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(inspection.GetCustomerSign());

			if (signFileAtt == null) {
				getLogger().logShouldNeverHappen(
						"GetCustomerSignFilepath",
						"FileAttachment is NULL for id "
								+ inspection.GetCustomerSign()
								+ " for Object: " + inspection);
				return null;
			} else {
				return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId() , inspection.GetCustomerSign() + "." + signFileAtt.GetExtension()));
			}
		} else {
			return null;
		}
	}

	/**
	 * The list holds zero or one file, depending on whether getItemSignFile resolves a path.
	 */
	public static ArrayList<File> getItemSignFiles(InspectionItem item) {
		ArrayList<File> files = new ArrayList<File>();
		File retFile = getItemSignFile(item);
		if(retFile != null) files.add(retFile);
		return files;
	}

	/**
	 * Item files live in the folder of the item's corresponding inspection, not in a folder named
	 * after the item. The extension comes from the item's XML-created sign attachment when
	 * present, otherwise from the database attachment for the photo id.
	 */
	public static File getItemSignPhotoFile(InspectionItem item) {
		DbObject pr = item.TryGetCorrespondingInspection();
		// Without a parent inspection no folder can be named, so this check runs before the photo
		// id is looked at.
		if (pr == null) {
			getLogger().logShouldNeverHappen(
					"GetSignFileFilepath",
					"InspectionItem has NULL Pruefung!");
			return null;
		}
		if (item.GetSignPhoto() != null) {
			FileAttachment signFileAtt = null;
			if (item.GetFromXmlCreatedFileAttachmentSign() != null)
				signFileAtt = item.GetFromXmlCreatedFileAttachmentSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(item.GetSignPhoto());

			if (signFileAtt == null) {
				getLogger().logShouldNeverHappen(
						"GetSignFileFilepath",
						"FileAttachment is NULL for id "
								+ item.GetSignPhoto() + " for Object: "
								+ item);
				return null;
			} else {
				return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + pr.GetId() , item.GetSignPhoto() + "." + signFileAtt.GetExtension()));
			}
		} else {
			return null;
		}
	}

	/**
	 * Example: an item whose inspection has id abc, with sign id s2 and extension jpg, maps to
	 * <root>/inspection_abc/s2.jpg.
	 */
	public static File getItemSignFile(InspectionItem item) {
		DbObject pr = item.TryGetCorrespondingInspection();
		if (pr == null) {
			getLogger().logShouldNeverHappen("GetSignFilepath",
					"InspectionItem has NULL Pruefung!");
			return null;
		}
		if (item.GetSign() != null) {
			FileAttachment signFileAtt = null;
			if (item.GetFromXmlCreatedFileAttachmentSign() != null)
				signFileAtt = item.GetFromXmlCreatedFileAttachmentSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(item.GetSign());

			if (signFileAtt == null) {
				getLogger().logShouldNeverHappen(
						"GetSignFilepath",
						"FileAttachment is NULL for id " + item.GetSign()
								+ " for Object: " + item);
				return null;
			} else {
				return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + pr.GetId(), item.GetSign() + "." + signFileAtt.GetExtension()));
			}
		} else {
			return null;
		}
	}

	/**
	 * The extension comes from the XML-created customer sign attachment when present, otherwise
	 * from the database attachment for the customer sign photo id.
	 */
	public static File getCustomerSignPhotoFile(Inspection inspection) {
		if (inspection.GetCustomerSignPhoto() != null) {
			FileAttachment signFileAtt = null;
			if (inspection.GetFromXmlCreatedFileAttachmentCustomerSign() != null)
				signFileAtt = inspection
						.GetFromXmlCreatedFileAttachmentCustomerSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(inspection.GetCustomerSignPhoto());

			if (signFileAtt == null) {
				getLogger().logShouldNeverHappen(
						"GetCustomerSignFilepath",
						"FileAttachment is NULL for id "
								+ inspection.GetCustomerSignPhoto()
								+ " for Object: " + inspection);
				return null;
			} else {
				return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId() , inspection.GetCustomerSignPhoto() + "." + signFileAtt.GetExtension()));
			}
		} else {
			return null;
		}
	}

	/**
	 * The extension comes from the XML-created sign attachment when present, otherwise from the
	 * database attachment for the sign photo id.
	 */
	public static File getSignPhotoFile(Inspection inspection) {
		if (inspection.GetSignPhoto() != null) {
			FileAttachment signFileAtt = null;
			if (inspection.GetFromXmlCreatedFileAttachmentSign() != null)
				signFileAtt = inspection.GetFromXmlCreatedFileAttachmentSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(inspection.GetSignPhoto());

			if (signFileAtt == null) {
				getLogger().logShouldNeverHappen(
						"GetSignFileFilepath",
						"FileAttachment is NULL for id "
								+ inspection.GetSignPhoto() + " for Object: "
								+ inspection);
				return null;
			} else {
				return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId() , inspection.GetSignPhoto() + "." + signFileAtt.GetExtension()));
			}
		} else {
			return null;
		}
	}

	/**
	 * Collects up to four paths in a fixed order: sign, sign photo, customer sign, customer sign
	 * photo. Unresolved paths are skipped. The files need not exist, and item and point signatures
	 * are not included.
	 */
	public static ArrayList<File> getAllInspectionFiles(Inspection pr) {
		ArrayList<File> files = new ArrayList<File>();
		File retFile = getSignFile(pr);
		if(retFile != null) files.add(retFile);
		retFile = getSignPhotoFile(pr);
		if(retFile != null) files.add(retFile);
		retFile = getCustomerSignFile(pr);
		if(retFile != null) files.add(retFile);
		retFile = getCustomerSignPhotoFile(pr);
		if(retFile != null) files.add(retFile);
		return files;
	}

	/**
	 * Looks for <inspection folder>/<id>.pdf, and a zero-length file counts as absent. Because
	 * getInspectionFolder creates the folder, this check also leaves an empty folder behind.
	 */
	public static boolean hasInspectionPdf(Inspection insp) {
		File checkPdf = new File(PathUtils.joinPath(getInspectionFolder(insp), insp.GetId() + ".pdf"));
		return checkPdf.exists() && checkPdf.length() > 0;
	}

	public static String getInspectionFolder(Inspection pr) {
		return getInspectionFolderByUuid(pr.GetId());
	}

	/**
	 * Creates the folder when it is missing. The mkdirs result is not checked, so the path is
	 * returned even if creation failed.
	 */
	public static String getInspectionFolderByUuid(UUID id){
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + id);
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	/**
	 * Like the other directory getters, this builds the path under the root, creates it if missing
	 * and returns the path whether or not creation succeeded.
	 */
	public static String getErrorLogsDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "error_logs");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	public static String getTempImportDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_import");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	public static String getTempAttachmentsDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_attachments");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			// Only this getter and getTempImportTypeDir log a failed mkdirs; the path is still
			// returned afterwards.
			if (!mFile.mkdirs())
				getLogger().logDebug("Couldnt mkdirs for " + mFile);
		}
		return mPath;
	}
	
	public static String getTempExportDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_export");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}
	
	public static String getTempDrawingDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_drawing");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}
	
	public static String getTempUploadDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_upload");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	public static String getTempImportTypeDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_importtype");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			if (!mFile.mkdirs())
				getLogger().logDebug("Couldnt mkdirs for " + mFile);
		}
		return mPath;
	}

	public static String getTempPdfDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_pdf");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	public static String getTempPdfZipDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "temp_pdf_zipping");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	/**
	 * Reads the id from GetUnterschriftDatei and, unlike getPointSignFile, does not refresh the
	 * point from the database first. A missing attachment yields null without a log; only a
	 * missing inspection is logged, as a warning. loadPointSignToImageView treats this file as the
	 * photo variant.
	 */
	public static File getPointSignFileFromFile(InspectionPoint point) {
		File retFile = null;
		DbObject pr = point.TryGetCorrespondingInspection();
		if (pr == null) {
			getLogger().logWarn("GetSignFileFilepath, Pruefpunkt has NULL Pruefung!");
		} else if (point.GetUnterschriftDatei() != null) {
			FileAttachment signFileAtt = null;
			if (point.GetFromXmlCreatedFileAttachmentSign() != null)
				signFileAtt = point.GetFromXmlCreatedFileAttachmentSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(point.GetUnterschriftDatei());

			if (signFileAtt != null)
				retFile = new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + pr.GetId() , point.GetUnterschriftDatei() + "."
								+ signFileAtt.GetExtension()));
		}
		return retFile;
	}

	/**
	 * Refreshes the point from the database first so that GetUnterschrift reflects the stored
	 * value before the path is built.
	 */
	public static File getPointSignFile(InspectionPoint point) {
		BaseActivity.getInstance().getAssessmentDb().refreshInspectionPoint(point, false);
		File retFile = null;
		DbObject pr = point.TryGetCorrespondingInspection();
		if (pr == null) {
			getLogger().logWarn("GetSignFilepath, InspectionPoint has NULL Inspection!");
		} else if (point.GetUnterschrift() != null) {
			FileAttachment signFileAtt = null;
			if (point.GetFromXmlCreatedFileAttachmentSign() != null)
				signFileAtt = point.GetFromXmlCreatedFileAttachmentSign();
			else
				signFileAtt = BaseActivity.getInstance()
						.getAssessmentDb()
						.getFileAttachment(point.GetUnterschrift());

			if (signFileAtt != null)
				retFile = new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + pr.GetId() , point.GetUnterschrift() + "."
								+ signFileAtt.GetExtension()));
		}
		return retFile;
	}

	/**
	 * Each branch refreshes the object from the database before resolving files, so the view shows
	 * the stored state. For an unknown type the view is left unchanged.
	 */
	public static void loadSignToImageView(ImageView view, ISettable setObj) {
		if (setObj instanceof Inspection) {
			Inspection inspection = (Inspection) setObj;
			BaseActivity.getInstance().getAssessmentDb().refreshInspection(inspection);
			loadInspectionSignToImageView(view, inspection);
		} else if (setObj instanceof InspectionItem) {
			InspectionItem item = (InspectionItem) setObj;
			BaseActivity.getInstance().getAssessmentDb().refreshInspectionItem(item, false);
			loadItemSignToImageView(view, item);
		} else if (setObj instanceof InspectionPoint) {
			InspectionPoint point = (InspectionPoint) setObj;
			BaseActivity.getInstance().getAssessmentDb().refreshInspectionPoint(point, false);
			loadPointSignToImageView(view, point);
		} else {
			getLogger().logMissingImplementation("LoadSignToImageView", "For: " + setObj);
		}
	}

	/**
	 * Objects other than Inspection are ignored without a log, and the view keeps whatever it
	 * showed before.
	 */
	public static void loadCustomerSignToImageView(ImageView view, ISettable setObj) {
		if (setObj instanceof Inspection) {
			Inspection inspection = (Inspection) setObj;
			BaseActivity.getInstance().getAssessmentDb().refreshInspection(inspection);
			loadInspectionCustomerSignToImageView(view, inspection);
		}
	}

	// The photo takes precedence over the drawn signature
	public static void loadInspectionCustomerSignToImageView(ImageView view, Inspection inspection) {
		// Both paths are resolved up front. decodeFile returns null for a file it cannot decode,
		// and a null bitmap also clears the view.
		File signFile = getCustomerSignFile(inspection);
		File photoFile = getCustomerSignPhotoFile(inspection);
		if (photoFile != null && photoFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
		} else if (signFile != null && signFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(signFile.getAbsolutePath()));
		} else {
			view.setImageBitmap(null);
		}
	}

	/**
	 * Same precedence as the customer variant: photo first, then the drawn signature, otherwise
	 * the view is cleared.
	 */
	public static void loadInspectionSignToImageView(ImageView view, Inspection inspection) {
		File signFile = getSignFile(inspection);
		File photoFile = getSignPhotoFile(inspection);
		if (photoFile != null && photoFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
		} else if (signFile != null && signFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(signFile.getAbsolutePath()));
		} else {
			view.setImageBitmap(null);
		}
	}

	/**
	 * Both files sit in the parent inspection's folder; a missing parent makes both paths null,
	 * and the view is cleared.
	 */
	public static void loadItemSignToImageView(ImageView view, InspectionItem item) {
		File signFile = getItemSignFile(item);
		File photoFile = getItemSignPhotoFile(item);
		if (photoFile != null && photoFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
		} else if (signFile != null && signFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(signFile.getAbsolutePath()));
		} else {
			view.setImageBitmap(null);
		}
	}

	/**
	 * The "photo" here is the GetUnterschriftDatei file. getPointSignFile refreshes the point from
	 * the database again before the drawn signature is resolved.
	 */
	public static void loadPointSignToImageView(ImageView view, InspectionPoint point) {
		File signFile = getPointSignFile(point);
		File photoFile = getPointSignFileFromFile(point);
		if (photoFile != null && photoFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
		} else if (signFile != null && signFile.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(signFile.getAbsolutePath()));
		} else {
			view.setImageBitmap(null);
		}
	}

	/**
	 * These getters all go through getRootSubDir and create the subdirectory on first use.
	 */
	public static String getImagesDir() {
		return getRootSubDir("images");
	}

	public static String getThumbnailsDir() {
		return getRootSubDir("thumbnails");
	}

	public static String getSignaturesDir() {
		return getRootSubDir("signatures");
	}

	public static String getAttachmentsDir() {
		return getRootSubDir("attachments");
	}

	public static String getExportDir() {
		return getRootSubDir("export");
	}

	public static String getImportDir() {
		return getRootSubDir("import");
	}

	/**
	 * The root dir itself: XmlImportTask finds the copied sample archive there.
	 */
	public static String getSamplesDir() {
		return getRootDir();
	}

	public static String getTempDir() {
		return getRootSubDir("temp");
	}

	/**
	 * A directory below the root dir, created if missing, like the temp dirs above.
	 */
	private static String getRootSubDir(String name) {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), name);
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}

	/**
	 * Deletes everything inside the directory through deleteWithMediaScan and keeps the directory
	 * itself.
	 */
	public static void cleanUpDirectory(File dir, boolean removeFromDrive) {
		File[] children = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be listed, and then nothing
		// is deleted.
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteWithMediaScan(child, removeFromDrive);
		}
	}

	/**
	 * Delegates to copyStreamToFile, which closes in whether or not the copy succeeds.
	 */
	public static boolean copyToFile(InputStream in, File dstFile) {
		return copyStreamToFile(in, dstFile);
	}

	/**
	 * Log directories follow the same create-if-missing pattern as the temp directories.
	 */
	public static String getLogsDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "logs");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}
	
	public static String getInstallReferralLogsDir() {
		String mPath = PathUtils.joinPath(InspectionFiles.getRootDir(), "installreferral_logs");
		File mFile =new File(mPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		return mPath;
	}
	
	/**
	 * Tries the external files dir first, then the internal files dir. Each must be readable and
	 * writable and must allow a test file to be created and deleted. Whichever passes first is
	 * cached. If both fail, the internal path is returned without being cached.
	 */
	public static String getRootDir(){
		if(rootDirCache != null) return rootDirCache.getPath();
		//Check the external files dir first
		File getExternalDir = BaseActivity.getInstance().getExternalFilesDir(null);
		if(getExternalDir != null){
			if(!getExternalDir.canRead()){
				getLogger().logError("Cannot read getExternalFilesDir! " + getExternalDir);
			} else if(!getExternalDir.canWrite()){
				getLogger().logError("Cannot write getExternalFilesDir! "  + getExternalDir);
			} else {
				File testFile = new File(getExternalDir , "test.tst");
				try{
					// createNewFile returns false if test.tst already exists, so a leftover test
					// file makes this directory fail the probe.
					if(testFile.createNewFile()){
						if(testFile.exists() && testFile.isFile()){
							if(testFile.delete()){
								//OK use it
								rootDirCache = getExternalDir;
								return rootDirCache.getPath();
							} else {
								getLogger().logError("Cannot delete new test file! " + testFile);
							}
						} else {
							getLogger().logError("Cannot check for existing or is file of new test file! " + testFile);
						}
					} else {
						getLogger().logError("Cannot create new test file! "  + testFile);
					}
				} catch(IOException e){
					e.printStackTrace();
					getLogger().logError("Cannot create new test file! "  + testFile + " - " + e.toString());
				}
			}
		}
		//In case of failure use Internal Data Root
		File dataDir = BaseActivity.getInstance().getFilesDir();
		if(!dataDir.canRead()){
			getLogger().logError("Cannot read getFilesDir! " + dataDir);
		} else if(!dataDir.canWrite()){
			getLogger().logError("Cannot write getFilesDir! "  + dataDir);
		} else {
			File testFile = new File(dataDir , "test.tst");
			try{
				if(testFile.createNewFile()){
					if(testFile.exists() && testFile.isFile()){
						if(testFile.delete()){
							//OK use it
							rootDirCache = dataDir;
							return rootDirCache.getPath();
						} else {
							getLogger().logError("Cannot delete new test file! " + testFile);
						}
					} else {
						getLogger().logError("Cannot check for existing or is file of new test file! " + testFile);
					}
				} else {
					getLogger().logError("Cannot create new test file! "  + testFile);
				}
			} catch(IOException e){
				e.printStackTrace();
				getLogger().logError("Cannot create new test file! "  + testFile + " - " + e.toString());
			}
		}
		// Reached only when the internal probe failed too; the path is returned anyway and the
		// next call probes again.
		return dataDir.getPath();
	}

	/**
	* Returns the MIME type of a URI.
	* @param uri the Uri for which the MIME type is required
	*/
	public static String getMimeType(Uri uri, Context ctx) {
		try{
			String[] projection = { MediaStore.MediaColumns.MIME_TYPE };
			Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String retType = cursor.getString(0);
				cursor.close();
				if(!StringUtils.isBlank(retType)) return retType;
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e){}
		return null;
	}

	/**
	* Returns the last path segment of a file uri, otherwise the extension
	* found in the data, display name or title column.
	*/
	public static String getFileName(Uri uri, Context ctx) {
		String result = "";
		//If scheme is a file
	    String scheme = uri.getScheme();
		if(!StringUtils.isBlank(scheme) && scheme.equals("file")){
	        result = uri.getLastPathSegment();
	    }

		if(!StringUtils.isBlank(result)) return result;

		//Try to find out file path
		try{
			// Any exception here, such as one from a null cursor or an absent DATA column, is
			// swallowed so that the DISPLAY_NAME step still runs.
			Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
			String path;
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				path = cursor.getString(idx);
			} finally {
				cursor.close();
			}
			getLogger().logDebug("DATA: " + path);
			if(path.contains(".")){
				String data_retType = path.substring(path.lastIndexOf(".")+1, path.length());
				if(!StringUtils.isBlank(data_retType)) return data_retType;
			}
		} catch (Exception e){}
		try{
			String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
			Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String retType = cursor.getString(0);
				cursor.close();
				getLogger().logDebug("DISPLAY_NAME: " + retType);
				if(retType.contains(".")){
					String display_retType = retType.substring(retType.lastIndexOf(".")+1, retType.length());
					if(!StringUtils.isBlank(display_retType)) return display_retType;
				}
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e){}

		//Try to find out file title
		try{
			String[] projection = { MediaStore.MediaColumns.TITLE };
			Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String retType = cursor.getString(0);
				cursor.close();
				getLogger().logDebug("TITLE: " + retType);
				if(retType.contains(".")){
					String display_retType = retType.substring(retType.lastIndexOf(".")+1, retType.length());
					if(!StringUtils.isBlank(display_retType)) return display_retType;
				}
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e){}

		return null;
	}

	/**
	 * Both streams are closed here, so callers must not reuse in. The parent folders are created
	 * first so that opening the output does not fail on a missing directory. Returns false when
	 * opening, copying or closing throws.
	 */
	public static boolean copyStreamToFile(InputStream in, File dstFile){
	    try {
	    	ensureParentDir(dstFile);
	    	OutputStream out = null;
	        try {
	            out = new FileOutputStream(dstFile);
	            // Copies in 1024-byte chunks until read signals the end of the stream; the output
	            // file is created or overwritten.
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } catch(Exception e){
	            e.printStackTrace();
	            return false;
	        } finally {
	        	in.close();
	        	out.close();
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }
	    return true;
	}

	/**
	 * A missing source returns false without touching dst; otherwise copyStreamToFile handles
	 * closing the input.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in;
		try {
			in = new FileInputStream(src);
			return copyStreamToFile(in, dst);
		} catch (FileNotFoundException e) {
	    	e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Deletes depth-first, so children go before their directory. Each plain file is deleted, then
	 * passed to PhotoHelper for a media-scan notification and, when removeFromDrive is set, for
	 * removal from the drive. Directories get no notification. The result is always true, whatever
	 * the deletes returned.
	 */
	public static boolean deleteWithMediaScan(File file, boolean removeFromDrive) {
		if(file.isDirectory()){
			String[] children = file.list();
			if(children != null && children.length > 0){
			    //recursively delete contents
			    for(int i = 0; i < children.length ; i++){
			        deleteWithMediaScan(new File(file, children[i]), removeFromDrive);
			    }
			}
		    // The directory is now empty so delete it
		    file.delete();
		} else {
			file.delete();
			// BaseActivity's singleton is cast to Activity for the media-scan notification.
			PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{file.getPath()});
			if(removeFromDrive) PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{file.getPath()});
		}
		return true;
	}

	public static byte[] readFileBytes(File file){
        // The array is sized from the file length at the time of the call.
        byte[] bytes = new byte[(int) file.length()];
        try
        {
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
            reader.read(bytes, 0, bytes.length);
            reader.close();
        }
        catch(FileNotFoundException e) {e.printStackTrace();}
        catch(IOException e) {e.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}
        return bytes;
	}

	/**
	 * Decodes the file as UTF-8 and returns "" for an empty file. Any exception or Error, such as
	 * running out of memory on a very large file, gives null. A failure while closing is ignored.
	 */
	public static String readFileAsString(File file){
	    StringBuilder contents = new StringBuilder();

	    Reader input = null;
	    try {
	    	//read the file as UTF-8, one char at a time
	    	input = new InputStreamReader( new BufferedInputStream( new FileInputStream(file)), "UTF-8" );
	    	int data = input.read();
	    	while(data != -1){
	    	    contents.append((char)data);
	    	    data = input.read();
	    	}
	    } catch (IOException ex){
	    	ex.printStackTrace();
	    	return null;
	    } catch (Exception ex){
	    	ex.printStackTrace();
	    	return null;
	    } catch (Error e){
	    	e.printStackTrace();
	    	return null;
	    } finally {
	    	if (input != null) {
	    		try { input.close(); } catch (IOException ex) {}
	    	}
	    }
	    return contents.toString();
	}

	/**
	 * Copies until read returns -1 and closes both streams on success and on failure, so the
	 * caller cannot reuse either stream. Returns false on any exception.
	 */
	public static boolean copyStream(InputStream mInput, OutputStream mOutput) {
		byte[] buffer = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = mInput.read(buffer)) != -1)
			{
			    mOutput.write(buffer, 0, bytesRead);
			}
			mOutput.close();
			mInput.close();
			return true;
		} catch (Exception e) {
			try { mOutput.close(); } catch (Exception ex) {}
			try { mInput.close(); } catch (Exception ex) {}
			return false;
		}
	}
}
