/*
 * Maps attachment-bearing checklist objects to image files kept on disk under
 * InspectionFiles.getRootDir(), with one folder "inspection_<inspection id>" per inspection and
 * files named "<attachment id>.<extension>". Lookups first resolve the owning inspection id,
 * refreshing the object from the database when it has none, and then listPhotos turns the object's
 * attachment ids into paths via their FileAttachment rows. getAllPhotos walks a whole inspection
 * tree with cancellable progress. The copy, duplicate and delete paths create or remove files and
 * keep FileAttachment and FileMapping rows in step. Everything is static and reaches the database
 * through the DatabaseHelper singleton or BaseActivity.getInstance().
 */
package com.dravanex.checklist.helper.bitmap;

import android.app.Activity;
import android.webkit.MimeTypeMap;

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
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.ProgressHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import app.core.CheckListApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class PhotoHelper {

    public static int defaultLimit = 4;
    /**
     * Starts null and is created on the first call to getLogger; read it only through getLogger.
     */
    private static Logger logger;

    //region Helper

    public static Logger getLogger() {
        if (logger == null) logger = new Logger(PhotoHelper.class);
        return logger;
    }

    //endregion Helper

    //region Logik

    public static File getContactPhoto(Contact contact, DatabaseHelper dbm) {
        // Logs and returns null when the contact resolves to no inspection; otherwise the path
        // comes from findContactPhotoFile, so the database argument is only used on that branch.
        Inspection inspection = contact.TryGetCorrespondingInspection();

        if (inspection == null) {
            getLogger().logShouldNeverHappen("GetKontaktPhoto", "Contact has NULL Pruefung! " + contact);

            return null;
        } else {
            return findContactPhotoFile(contact, inspection, dbm);
        }
    }

    /**
     * Builds <root>/inspection_<inspection id>/<attachment id>.<extension> from the contact's
     * first attachment row. Returns null when the contact has no attachment ids or that row is
     * missing. Existence is not checked, so callers such as getAllPhotos may receive a path with
     * no file behind it.
     */
    public static File findContactPhotoFile(Contact contact, Inspection inspection, DatabaseHelper dbm) {
        if (contact.GetFileAttachmentIds().size() > 0) {
            FileAttachment photo = findContactAttachment(contact, dbm);
            File file = null;
            if (photo != null) file = new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId(), photo.GetId() + "." + photo.GetExtension()));
            return file;
        }
        else {
            return null;
        }
    }
    /**
     * Only the first id in the list counts as the contact photo, and any further ids are ignored.
     * Returns null on an empty list or when the database has no row for that id.
     */
    public static FileAttachment findContactAttachment(Contact contact, DatabaseHelper dbm) {
        if (contact.GetFileAttachmentIds().size() > 0) {
            UUID fileAttachmentId = contact.GetFileAttachmentIds().get(0);
            FileAttachment photo = dbm.getFileAttachmentById(fileAttachmentId);
            return photo;
        }
        else {
            return null;
        }
    }

    /**
     * Unlike findContactPhotoFile, the id comes from the caller and no database lookup happens.
     * The extension is always ".jpg", regardless of any stored FileAttachment extension.
     */
    public static File getContactPhotoFile(Contact contact, UUID photoId) {
        Inspection inspection = (Inspection) contact.TryGetCorrespondingInspection();

        if (inspection == null) {
            getLogger().logShouldNeverHappen("GetKontaktPhoto", "Contact has NULL Pruefung! " + contact);

            return null;
        } else {
            return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId(), photoId + ".jpg"));
        }

    }

    public static boolean hasFileAttachments(IFileAttachmentable po) {
        return (po.GetFileAttachmentIds().size() > 0);
    }

    /**
     * Gives the same result as getPhotos, including its database refresh when the object has no
     * inspection.
     */
    public static ArrayList<File> getPhotoFiles(IFileAttachmentable po) {
        return getPhotos(po);
    }

    public static int countAttachments(IFileAttachmentable po) {
        return po.GetFileAttachmentIds().size();
    }

    /**
     * Returns the folder path whether or not it exists on disk. Returns null, after logging, when
     * the object has no inspection.
     */
    public static File getInspectionFolder(IFileAttachmentable po) {
        DbObject pruefung = po.TryGetCorrespondingInspection();
        if (pruefung == null) {
            getLogger().logShouldNeverHappen("GetPruefungsFolder", "IFileAttachmentable has NULL Pruefung! " + po);
            return null;
        } else {
            return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + pruefung.GetId()));
        }
    }

    /**
     * An inspection id is needed to locate the folder. When the object reports no inspection, it
     * is recovered per type. A Contact or InspectionPoint is refreshed from the database and asked
     * again. For an InspectionList, its parent item id and then that item's parent id are read
     * from the database. For an InspectionItem, its parent id is read directly. Lists and points
     * belonging to a template return an empty list, and other types are only logged.
     */
    public static ArrayList<File> getPhotos(IFileAttachmentable po) {
        DbObject pruefung = po.TryGetCorrespondingInspection();
        UUID pruefungsID = null;


        if (pruefung == null) {
            if (po instanceof Contact) {
                Contact contact = (Contact) po;
                DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshContact(contact);
                pruefung = contact.TryGetCorrespondingInspection();

            }
            else if (po instanceof InspectionList) {
                InspectionList inspectionList = (InspectionList) po;
                DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionList(inspectionList, true);

                UUID psId = DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).getInspectionListParentId(inspectionList.GetId());
                UUID pruefungId = DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).getInspectionItemParentId(psId);
                pruefungsID = pruefungId;
                // The template check comes after the refresh and both parent lookups, so a
                // template list still costs those database reads before returning empty.
                if (inspectionList.IsTemplate()) return new ArrayList<File>();
            }
            else if (po instanceof InspectionPoint) {
                InspectionPoint inspectionPoint = (InspectionPoint) po;
                DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionPoint(inspectionPoint, true);
                pruefung = inspectionPoint.TryGetCorrespondingInspection();
                if (inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate()) return new ArrayList<File>();
            }
            else if (po instanceof InspectionItem) {
                InspectionItem inspectionItem = (InspectionItem) po;
                getLogger().logDebug("RefreshInspectionItem from GetPhotos");
                pruefungsID = DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).getInspectionItemParentId(inspectionItem.GetId());

            }
            else {
                getLogger().logMissingImplementation("GetPhotos TryGetCorrespondingInspection", po);

            }

            // Either a recovered inspection or a looked-up parent id is enough to continue; an
            // empty list is returned only when both are missing.
            if (pruefung == null && pruefungsID == null) {

                getLogger().logShouldNeverHappen("GetPhotos Pruefung NULL", po);

                return new ArrayList<File>();
            }
        }

        // A parent id read from the database takes precedence over the inspection object's id.
        // Example: an InspectionItem without an inspection gets pruefungsID from
        // getInspectionItemParentId while pruefung stays null, so that id alone selects the
        // folder.
        boolean resolvedParentId = pruefungsID != null;
        if (!resolvedParentId && pruefung != null)
            pruefungsID = pruefung.GetId();

        return listPhotos(po, pruefungsID);
    }

    /**
     * Produces one File per attachment id that has a FileAttachment row, in the order of
     * GetFileAttachmentIds, as <folder>/<id>.<stored extension>. Ids without a row are skipped,
     * and a null pruefungsID gives an empty list after logging. Example: ids [a, b] where only a
     * has a row with extension "png" yields just inspection_<id>/a.png. Callers that need real
     * files, such as prepareDuplicates and duplicatePhotos, filter with exists().
     */
    public static ArrayList<File> listPhotos(IFileAttachmentable po, UUID pruefungsID) {
        ArrayList<File> photos = new ArrayList<File>();

        if (pruefungsID == null) {
            getLogger().logShouldNeverHappen("GetPhotos", "Called GetPhotos with NULL Prüfung!");

            return photos;
        }

        File folder = new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + pruefungsID));

        boolean exists = folder.exists();

        // This check only logs; the path is still used as the folder for the files built below.
        if (folder.isFile()) {
            getLogger().logDebug("Folder is File! " + folder);
        }
        boolean isFolder = folder.isDirectory();

        File[] filesArray = folder.listFiles();
        int amountOfFiles = 0;
        if (filesArray != null)
            amountOfFiles = filesArray.length;

        ArrayList<UUID> fids = po.GetFileAttachmentIds();

        HashMap<UUID, FileAttachment> fileAttachments = new HashMap<>();

        for (UUID fid : fids) {
            // The lookup goes through BaseActivity's assessment database, not a DatabaseHelper
            // passed in, so it depends on the current activity instance.
            FileAttachment fileAttachment = BaseActivity.getInstance().getAssessmentDb().getFileAttachmentById(fid);
            if(fileAttachment != null) {
                File amgemeldetesFoto = new File(folder, fid.toString() + "." + fileAttachment.GetExtension());

                // Files that do not exist yet are listed as well
                if (amgemeldetesFoto.exists()) {
                    photos.add(amgemeldetesFoto);
                } else {
                    photos.add(amgemeldetesFoto);
                }
            }
        }


        return photos;
    }

    /**
     * Deletes each listed file of obj whose base name parses to toDelete, then passes the
     * collected paths to notifyFiles and removeFilesFromDrive so the database rows follow. A path
     * is collected even when File.delete returns false, so the FileMapping and FileAttachment
     * bookkeeping runs whether or not the disk delete succeeded.
     */
    public static void deletePhotoFiles(IFileAttachmentable obj, UUID toDelete) {
        ArrayList<File> photos = getPhotos(obj);

        ArrayList<String> deletedPaths = new ArrayList<>();

        for (File file : photos) {
            try {
                // The base name is everything before the last dot, so "a.jpg" gives "a". A name
                // without a dot makes lastIndexOf return -1 and substring throw; the catch below
                // absorbs this, so that file is skipped.
                UUID current = UuidUtils.parseUuid(file.getName().substring(0, file.getName().lastIndexOf(".")));
                if (UuidUtils.uuidEquals(current, toDelete)) {
                    boolean didDelete = file.delete();
                    deletedPaths.add(file.getPath());
                }
            } catch (Exception ex) {
                // In case File.name doesnt contain '.'
            }
        }

        // The list is copied into an array because both notification steps take a String[].
        String[] files = new String[deletedPaths.size()];
        int counter = 0;
        for (String str : deletedPaths) {
            files[counter] = str;
            counter++;
        }

        notifyFiles(BaseActivity.getInstance(), files);
        removeFilesFromDrive(BaseActivity.getInstance(), files);
    }

    /**
     * Only paths containing the root directory string are handled. For each, the uuid parsed from
     * the file name selects a FileMapping, which is flagged deleted with only its is_deleted
     * column written. The same uuid selects a FileAttachment, whose row is deleted. Each database
     * failure is printed and the loop moves on, so one bad row does not stop the remaining paths.
     */
    public static void removeFilesFromDrive(BaseActivity activity, String[] files) {
        for (String file : files) {
            if (file.contains(InspectionFiles.getRootDir())) {
                UUID uuid = UuidUtils.parseUuidFromFileName(file);
                FileMapping mapping = activity.getAssessmentDb().getFileMappingById(uuid);
                getLogger().logDebug("RemoveFromDrive: " + file + " - " + mapping);
                if (mapping != null) {
                    mapping.SetIsDeleted(true);
                    try {
                        activity.getAssessmentDb().updateColumn(mapping, "is_deleted");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                FileAttachment fileAttachment = activity.getAssessmentDb().getFileAttachmentById(uuid);
                if(fileAttachment != null){
                    try {
                        activity.getAssessmentDb().deleteFileAttachment(fileAttachment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * UuidUtils reads the photo id from the file name and the inspection id from the path. An
     * existing FileMapping is reused, or one is created with null as its middle argument. It then
     * sets has_changed and writes only that column.
     */
    public static void storeFileMapping(BaseActivity activity, String file, FileAttachment fa) {

        UUID photoId = UuidUtils.parseUuidFromFileName(file);
        UUID inspectionGuid = UuidUtils.parseUuidFromPath(file);

        FileMapping fileMapping = activity.getAssessmentDb().getFileMappingById(photoId);
        if (fileMapping == null) {
            fileMapping = new FileMapping(photoId, null, inspectionGuid);
        }

        fileMapping.SetHasChanged(true);
        try {
            activity.getAssessmentDb().updateColumn(fileMapping, "has_changed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null file is ignored; otherwise its path goes to storeFileMapping.
     */
    public static void notifyFile(BaseActivity activity, File file) {
        if (file != null) {
            storeFileMapping(activity, file.getPath(), null);
        }
    }


    /**
     * Ignores a null file; otherwise hands the path and attachment to storeFileMapping.
     */
    public static void registerFileWithAttachment(BaseActivity activity, File file, FileAttachment fa) {
        if (file != null) {
            storeFileMapping(activity, file.getPath(), fa);
        }
    }

    public static void showFile(Activity activity, String file) {
        scanFile(activity, new File(file));
    }

    /**
     * Collects the files of an inspection: whatever the four inspection-level InspectionFiles
     * getters return, plus the customer and contractor photos. It then walks each item, list,
     * section and point, adding their attachment photos and the item and point sign files.
     * Sections add nothing of their own; only their points do. Cancellation is checked before each
     * node and returns the files gathered so far. A null inspection gives an empty list, and this
     * method does not check existence itself.
     */
    public static ArrayList<File> getAllPhotos(Inspection inspection, DatabaseHelper dbm, Configurable progress, int progressStart, int progressRange, boolean reportProgress) {
        ArrayList<File> photos = new ArrayList<File>();

        if (inspection == null) {
            getLogger().logDebug("GetAllPhotos Pruefung is NULL!");
            return photos;
        }

        File coverFile = InspectionFiles.getSignFile(inspection);
        if (coverFile != null) photos.add(coverFile);

        File logoFile = InspectionFiles.getSignPhotoFile(inspection);
        if (logoFile != null) photos.add(logoFile);

        File signatureFile = InspectionFiles.getCustomerSignFile(inspection);
        if (signatureFile != null) photos.add(signatureFile);

        File reducedSignatureFile = InspectionFiles.getCustomerSignPhotoFile(inspection);
        if (reducedSignatureFile != null) photos.add(reducedSignatureFile);

        File customerPhoto = findContactPhotoFile(inspection.GetCustomer(), inspection, dbm);
        File contractorPhoto = findContactPhotoFile(inspection.GetContractor(), inspection, dbm);
        if (customerPhoto != null) photos.add(customerPhoto);
        if (contractorPhoto != null) photos.add(contractorPhoto);

        if (ProgressHelper.isCancelled(progress)) return photos;

        // The progress range is split evenly across items, lists, sections and points
        if (inspection.GetFromXmlCreatedInspectionItems().size() > 0) {
            // With progressStart 10, progressRange 90 and three items, itemRange is 30. Integer
            // division drops remainders, so a range of 100 over three items gives 33 each, and the
            // final report is progressStart + 99 rather than + 100. A zero size never reaches a
            // division, because each level is guarded by its size check.
            int itemRange = progressRange / inspection.GetFromXmlCreatedInspectionItems().size();
            int itemIndex = 0;
            for (InspectionItem inspectionItem : inspection.GetFromXmlCreatedInspectionItems()) {
                if (ProgressHelper.isCancelled(progress)) return photos;

                // Passing the known inspection to getPhotosFor skips the per-object database
                // refresh that getPhotos does when an object has no inspection of its own.
                photos.addAll(getPhotosFor(inspectionItem, inspection));

                File itemSignatureFile = InspectionFiles.getItemSignFile(inspectionItem);
                if (itemSignatureFile != null) photos.add(itemSignatureFile);

                File itemReducedSignatureFile = InspectionFiles.getItemSignPhotoFile(inspectionItem);
                if (itemReducedSignatureFile != null) photos.add(itemReducedSignatureFile);

                if (inspectionItem.GetInspectionLists().size() > 0) {
                    int listRange = itemRange / inspectionItem.GetInspectionLists().size();
                    int listIndex = 0;
                    for (InspectionList inspectionList : inspectionItem.GetInspectionLists()) {
                        if (ProgressHelper.isCancelled(progress)) return photos;

                        photos.addAll(getPhotosFor(inspectionList, inspection));

                        if (inspectionList.GetInspectionSections().size() > 0) {
                            int sectionRange = listRange / inspectionList.GetInspectionSections().size();
                            int sectionIndex = 0;
                            for (InspectionSection inspectionSection : inspectionList.GetInspectionSections()) {
                                if (ProgressHelper.isCancelled(progress)) return photos;

                                if (inspectionSection.GetInspectionPoints().size() > 0) {
                                    int pointRange = sectionRange / inspectionSection.GetInspectionPoints().size();
                                    int pointIndex = 0;
                                    for (InspectionPoint inspectionPoint : inspectionSection.GetInspectionPoints()) {
                                        if (ProgressHelper.isCancelled(progress)) return photos;

                                        File pointSignatureFile = InspectionFiles.getPointSignFile(inspectionPoint);
                                        if (pointSignatureFile != null) photos.add(pointSignatureFile);

                                        File pointReducedSignatureFile = InspectionFiles.getPointSignFileFromFile(inspectionPoint);
                                        if (pointReducedSignatureFile != null) photos.add(pointReducedSignatureFile);

                                        photos.addAll(getPhotosFor(inspectionPoint, inspection));

                                        // The index is advanced before reporting, so each report
                                        // marks that point as finished. Example: a sectionRange of
                                        // 15 over three points gives a pointRange of 5, and after
                                        // the second point the value is the section's base plus
                                        // 10.
                                        pointIndex++;
                                        // Progress is written only when a Configurable exists and
                                        // reportProgress is true. Cancellation is still checked
                                        // when reporting is off.
                                        if (progress != null && reportProgress)
                                            progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange + listIndex * listRange + sectionIndex * sectionRange + pointIndex * pointRange));
                                    }
                                }
                                sectionIndex++;
                                if (progress != null && reportProgress)
                                    progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange + listIndex * listRange + sectionIndex * sectionRange));
                            }
                        }
                        listIndex++;
                        if (progress != null && reportProgress)
                            progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange + listIndex * listRange));
                    }
                }
                itemIndex++;
                if (progress != null && reportProgress)
                    progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange));
            }
        }
        else if (inspection.GetInspectionItems().size() > 0) {
            getLogger().logDebug("Got POs: " + inspection.GetInspectionItems().size());
            int itemRange = progressRange / inspection.GetInspectionItems().size();
            int itemIndex = 0;
            for (InspectionItem inspectionItem : inspection.GetInspectionItems()) {
                if (ProgressHelper.isCancelled(progress)) return photos;

                ArrayList<File> itemPhotos = getPhotos(inspectionItem);
                getLogger().logDebug("Got PO Photos: " + itemPhotos.size());
                photos.addAll(itemPhotos);

                File itemSignatureFile = InspectionFiles.getItemSignFile(inspectionItem);
                if (itemSignatureFile != null) photos.add(itemSignatureFile);

                File itemReducedSignatureFile = InspectionFiles.getItemSignPhotoFile(inspectionItem);
                if (itemReducedSignatureFile != null) photos.add(itemReducedSignatureFile);

                if (inspectionItem.GetInspectionLists().size() > 0) {
                    getLogger().logDebug("Got PLs: " + inspectionItem.GetInspectionLists().size());
                    int listRange = itemRange / inspectionItem.GetInspectionLists().size();
                    int listIndex = 0;
                    for (InspectionList inspectionList : inspectionItem.GetInspectionLists()) {
                        if (ProgressHelper.isCancelled(progress)) return photos;

                        photos.addAll(getPhotos(inspectionList));

                        if (inspectionList.GetInspectionSections().size() > 0) {
                            int sectionRange = listRange / inspectionList.GetInspectionSections().size();
                            int sectionIndex = 0;
                            for (InspectionSection inspectionSection : inspectionList.GetInspectionSections()) {
                                if (ProgressHelper.isCancelled(progress)) return photos;

                                if (inspectionSection.GetInspectionPoints().size() > 0) {
                                    int pointRange = sectionRange / inspectionSection.GetInspectionPoints().size();
                                    int pointIndex = 0;
                                    for (InspectionPoint inspectionPoint : inspectionSection.GetInspectionPoints()) {
                                        if (ProgressHelper.isCancelled(progress)) return photos;

                                        File pointSignatureFile = InspectionFiles.getPointSignFile(inspectionPoint);
                                        if (pointSignatureFile != null) photos.add(pointSignatureFile);

                                        File pointReducedSignatureFile = InspectionFiles.getPointSignFileFromFile(inspectionPoint);
                                        if (pointReducedSignatureFile != null) photos.add(pointReducedSignatureFile);

                                        photos.addAll(getPhotos(inspectionPoint));

                                        pointIndex++;
                                        if (progress != null && reportProgress)
                                            progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange + listIndex * listRange + sectionIndex * sectionRange + pointIndex * pointRange));
                                    }
                                }
                                sectionIndex++;
                                if (progress != null && reportProgress)
                                    progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange + listIndex * listRange + sectionIndex * sectionRange));
                            }
                        }
                        listIndex++;
                        if (progress != null && reportProgress)
                            progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange + listIndex * listRange));
                    }
                }
                itemIndex++;
                if (progress != null && reportProgress)
                    progress.setProgress(Integer.valueOf(progressStart + itemIndex * itemRange));
            }
        }

        return photos;
    }

    /**
     * Refreshes the object from the database by type before reading its ids, so the list reflects
     * stored state; unlike getPhotos, it also refreshes an InspectionItem. Lists and points of a
     * template return an empty list after the refresh. Refreshes go through the DatabaseHelper
     * singleton while rows are read through dbm. Ids without a row are skipped, and the rest keep
     * their order.
     */
    public static ArrayList<FileAttachment> getAttachments(IFileAttachmentable po, DatabaseHelper dbm) {
        if (po instanceof Contact) {
            Contact contact = (Contact) po;
            DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshContact(contact);

        }
        else if (po instanceof InspectionList) {
            InspectionList inspectionList = (InspectionList) po;
            DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionList(inspectionList, true);
            if (inspectionList.IsTemplate()) return new ArrayList<FileAttachment>();
        }
        else if (po instanceof InspectionPoint) {
            InspectionPoint inspectionPoint = (InspectionPoint) po;
            DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionPoint(inspectionPoint, true);
            if (inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate()) return new ArrayList<FileAttachment>();
        }
        else if (po instanceof InspectionItem) {
            InspectionItem inspectionItem = (InspectionItem) po;
            DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionItem(inspectionItem, true);
        }
        else {
            getLogger().logMissingImplementation("GetPhotos TryGetCorrespondingInspection", po);

        }

        ArrayList<FileAttachment> fileAttachments = new ArrayList<FileAttachment>();

        ArrayList<UUID> list = po.GetFileAttachmentIds();
        for (UUID fileAttachmentId : list) {
            FileAttachment fileAttachment = dbm.getFileAttachmentById(fileAttachmentId);
            if (fileAttachment != null) fileAttachments.add(fileAttachment);
        }

        return fileAttachments;

    }

    /**
     * Resolves the inspection like getPhotos, except that a non-null checkInspection is used
     * directly, skipping both the object's own lookup and any refresh. When neither gives an
     * inspection, the per-type recovery from getPhotos runs.
     */
    public static ArrayList<File> getPhotosFor(IFileAttachmentable po, Inspection checkInspection) {
        Inspection pruefung = checkInspection;
        if (pruefung == null) {
            pruefung = po.TryGetCorrespondingInspection();
        }
        UUID pruefungsID = null;

        // Setting the id here means the given inspection's id reaches the final listPhotos call
        // unchanged.
        if (pruefung != null) pruefungsID = pruefung.GetId();


        if (pruefung == null) {
            if (po instanceof Contact) {
                Contact contact = (Contact) po;
                DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshContact(contact);
                pruefung = contact.TryGetCorrespondingInspection();

            }
            else if (po instanceof InspectionList) {
                InspectionList inspectionList = (InspectionList) po;
                DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionList(inspectionList, true);


                UUID psId = DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).getInspectionListParentId(inspectionList.GetId());
                UUID pruefungId = DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).getInspectionItemParentId(psId);
                pruefungsID = pruefungId;
                if (inspectionList.IsTemplate()) return new ArrayList<File>();
            }
            else if (po instanceof InspectionPoint) {
                InspectionPoint inspectionPoint = (InspectionPoint) po;
                DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).refreshInspectionPoint(inspectionPoint, true);
                pruefung = inspectionPoint.TryGetCorrespondingInspection();
                if (inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate()) return new ArrayList<File>();
            }
            else if (po instanceof InspectionItem) {
                InspectionItem inspectionItem = (InspectionItem) po;
                getLogger().logDebug("RefreshInspectionItem from GetPhotos");
                pruefungsID = DatabaseHelper.getInstance(CheckListApp.getInstanceOrFail()).getInspectionItemParentId(inspectionItem.GetId());

            }
            else {
                getLogger().logMissingImplementation("GetPhotos TryGetCorrespondingInspection", po);

            }

            // Unlike getPhotos, only the inspection object is checked here. An InspectionList or
            // InspectionItem whose parent id was found but whose inspection stayed null still ends
            // with an empty list.
            if (pruefung == null) {

                getLogger().logShouldNeverHappen("GetPhotos Pruefung NULL", po);

                return new ArrayList<File>();
            }
        }

        boolean resolvedParentId = pruefungsID != null;
        if (!resolvedParentId && pruefung != null)
            pruefungsID = pruefung.GetId();


        return listPhotos(po, pruefungsID);
    }

    /**
     * Copies each file into the folder of po's inspection under a fresh random id, saves a new
     * FileAttachment row, and adds that id and object to po. In move mode (alsMoveStatt), po's
     * attachment list is cleared first, and each copied source file and its old row are deleted.
     * When po has no inspection, targetFolder is taken from the first file's parent and then kept,
     * so every file lands in that one folder.
     */
    public static void copyPhotosToInspection(ArrayList<File> photos, IFileAttachmentable po, boolean alsMoveStatt) {
        File targetFolder = null;

        if (po.TryGetCorrespondingInspection() != null) {
            targetFolder = new File(InspectionFiles.getRootDir(), "inspection_" + po.TryGetCorrespondingInspection().GetId());
        }
        else {
            getLogger().logError("TryGetCorrespondingInspection is NULL of " + po);

        }


        // Clearing happens once, up front, so in move mode po ends with only the attachments
        // copied in this call. A file that fails to copy is not re-added, even though its id was
        // removed.
        if (alsMoveStatt) po.ClearFileAttachments();

        for (File sourceFile : photos) {
            if (targetFolder == null) targetFolder = sourceFile.getParentFile();

            UUID newId = UUID.randomUUID();

            // A Contact is cleared before every file, so afterwards it holds only the attachment
            // added in the final iteration, or none if that file was not copied.
            if (po instanceof Contact) {
                po.ClearFileAttachments();
            }

            // File.getName never contains the separator, so lastIndexOf("/") returns -1 and the
            // substring starts at 0, giving the name up to its last dot. A name that is not a UUID
            // makes UUID.fromString throw IllegalArgumentException, which is not caught here and
            // ends the whole copy.
            UUID fileAttachmentId = UUID.fromString(sourceFile.getName().substring(sourceFile.getName().lastIndexOf("/") + 1, sourceFile.getName().lastIndexOf(".")));
            FileAttachment fileAttachment = BaseActivity.getInstance().getAssessmentDb().getFileAttachmentById(fileAttachmentId);

            // Without a stored attachment row, a file is copied only in move mode inside
            // TourActivity.
            if(fileAttachment != null || (alsMoveStatt && BaseActivity.getInstance() instanceof TourActivity)) {
                // In move mode inside TourActivity, any stored row is replaced by one built from
                // the file name. For example, "x.JPG" keeps the extension "JPG" and asks
                // MimeTypeMap about "jpg"; MimeTypeMap returns null for extensions it does not
                // know.
                if(alsMoveStatt && BaseActivity.getInstance() instanceof TourActivity){
                    String extension = sourceFile.getName().substring(sourceFile.getName().lastIndexOf(".") + 1,sourceFile.getName().length());
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    fileAttachment = new FileAttachment(fileAttachmentId, extension ,mime);
                }
                // The new id makes the target name differ from the source, so copying within one
                // folder does not overwrite the original.
                File targetFile = new File(targetFolder, newId.toString() + "." + fileAttachment.GetExtension());


                if (sourceFile.exists()) {
                    // Nothing is recorded unless the copy succeeds. The source and its old row are
                    // removed only after a successful copy, so a failed copy in move mode leaves
                    // the source file in place.
                    boolean copiedSuccessful = InspectionFiles.copyFile(sourceFile, targetFile);

                    if (copiedSuccessful) {
                        FileAttachment newFileAttachment = new FileAttachment(newId, fileAttachment.GetExtension(), fileAttachment.GetMimeType());
                        if (alsMoveStatt)
                            sourceFile.delete();
                        // Deleting the old row and saving the new one are caught separately, so a
                        // failure in one still lets the other run, and the id is added to po
                        // either way.
                        try {
                            if(alsMoveStatt)
                                BaseActivity.getInstance().getAssessmentDb().deleteFileAttachmentById(fileAttachment.GetId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(newFileAttachment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getLogger().logDebug("Copied: " + sourceFile + " TO " + targetFile);
                        po.AddFileAttachment(newId);
                        po.AddFromXmlCreatedFileAttachment(newFileAttachment);
                    }
                }
                else {
                    getLogger().logWarn("Tried to copy but doesnt exist: " + sourceFile + " TO " + targetFile);
                }
            }
        }


    }

    /**
     * Plans a duplication without copying any bytes. For each existing source file that has a
     * FileAttachment row, a new id and FileAttachment are added to target at once and recorded in
     * the returned ObjectListSet. Alongside goes a KeyValuePair of type
     * COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED holding progress, the source file and the target
     * path. Target paths go under checkInspection's folder rather than target's own, and
     * checkInspection.GetId is called unguarded.
     */
    public static ObjectListSet prepareDuplicates(IFileAttachmentable source, IFileAttachmentable target, Configurable progress, Inspection checkInspection) {
        ObjectListSet OLS = new ObjectListSet();

        ArrayList<File> photos = getPhotos(source);
        // Both calls may refresh source from the database. The attachments are put in a map by id
        // so that each file can be matched to its row.
        ArrayList<FileAttachment> fileAttachments = getAttachments(source, BaseActivity.getInstance().getAssessmentDb());

        HashMap<UUID, FileAttachment> mapedFileAttachments = new HashMap<>();

        for(FileAttachment fileAttachment : fileAttachments){
            mapedFileAttachments.put(fileAttachment.GetId(),fileAttachment);
        }

        for (File sourceFile : photos) {
            if (!sourceFile.exists()) {
                getLogger().logDebug("DuplicatePhotosRaw PhotoHelper.GetPhotos returned File that doesnt exist! " + sourceFile);
                continue;
            }
            // Parses the name the same way as copyPhotosToInspection: the text before the last dot
            // must be a UUID, or UUID.fromString throws and aborts the preparation.
            UUID fromAttachmentId = UUID.fromString(sourceFile.getName().substring(sourceFile.getName().lastIndexOf("/") + 1, sourceFile.getName().lastIndexOf(".")));

            // Files whose id has no attachment row are skipped without logging.
            if(!mapedFileAttachments.containsKey(fromAttachmentId))continue;
            FileAttachment fileAttachment = mapedFileAttachments.get(fromAttachmentId);
            if(fileAttachment == null){
                getLogger().logWarn("Wanted to copy file where fileattachment object is NULL ! " + source + " - " + sourceFile);
                continue;
            }

            String extension = fileAttachment.GetExtension();

            UUID targetId = UUID.randomUUID();

            File targetFile = new File(InspectionFiles.getRootDir(), PathUtils.joinPath("inspection_" + checkInspection.GetId(), targetId.toString() + "." + extension));

            target.AddFileAttachment(targetId);
            FileAttachment newFileAttachment = new FileAttachment(targetId, extension, fileAttachment.GetMimeType());
            target.AddFromXmlCreatedFileAttachment(newFileAttachment);
            OLS.FileAttachment.add(newFileAttachment);

            OLS.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, progress, sourceFile, targetFile));


        }

        return OLS;
    }

    /**
     * Copies or moves the files of source into target through copyPhotosToInspection, then lists
     * target's files again. For each file on disk, it finds the matching FileAttachment among
     * target's XML-created attachments by the uuid in its name. scanFile runs for each existing
     * file, and when alsMappingSpeichern is set, registerFileWithAttachment stores the FileMapping
     * or marks it changed.
     */
    public static void duplicatePhotos(IFileAttachmentable source, IFileAttachmentable target, Configurable configurable, boolean alsMoveStatt, boolean alsMappingSpeichern) {
        getLogger().logDebug("== Duplicate " +
                "Photos FROM " + source.GetId() + " TO " + target.GetId());

        ArrayList<File> photos = getPhotos(source);

        if(source.TryGetCorrespondingInspection() != null && target.TryGetCorrespondingInspection() != null) {
            boolean bothInspections = source.TryGetCorrespondingInspection().GetId().equals(target.TryGetCorrespondingInspection().GetId());
        }


        // The list can contain paths with no file behind them; copyPhotosToInspection logs those
        // and skips them.
        copyPhotosToInspection(photos, target,alsMoveStatt);

        // The relisting covers all of target's attachments, not only those just copied, so
        // mappings are also written for files target already had.
        ArrayList<File> newPhotos = getPhotos(target);

        BaseActivity activity = BaseActivity.getInstance();
        for (File file : newPhotos) {
            if (!file.exists()) {
                getLogger().logDebug("DuplicatePhotos PhotoHelper.GetPhotos returned File that doesnt exist! " + file);
                continue;
            }
            // Stays null when no XML-created attachment matches, and is passed on as null in that
            // case.
            FileAttachment fileAttachment = null;
            UUID uuid = UuidUtils.parseUuidFromFileName(file.getPath());
            for(FileAttachment fa: target.GetFromXmlCreatedFileAttachments()){
                if(UuidUtils.uuidEquals(uuid,fa.GetId())){
                    fileAttachment = fa;
                    break;
                }
            }
            scanFile(activity, file);
            if(alsMappingSpeichern){
                registerFileWithAttachment(activity,file, fileAttachment);
            }
        }
    }

    public static void scanFile(Activity activity, File file) {
    }

    public static void notifyFiles(Activity a, String[] paths) {
    }

    public static void notifyAttachments(IFileAttachmentable po) {
    }

    //endregion Logik

}
