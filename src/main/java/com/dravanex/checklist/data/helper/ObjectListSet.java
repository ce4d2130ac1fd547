/*
 * Gathers the records and files that belong to an inspection into one set of flat lists, then
 * writes or deletes that set in the local database. FromInspection walks down to items through
 * FromInspectionItem, which walks to lists through FromInspectionList, which walks sections and
 * points. Each level returns its own set, and the caller merges it with AddAll while splitting its
 * share of a progress range among its children. Save and DeleteObjects process the lists type by
 * type in fixed orders and move the shared progress reporter between steps; deletion also stops
 * when it sees a cancel. DeleteObjectsWithPhotos adds file-removal markers and stores them only
 * after a successful delete.
 */
package com.dravanex.checklist.data.helper;

import android.content.Context;

import app.resources.StringResources;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.TimingLogger;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A plain container: callers read and fill the public lists directly, and the constructor leaves
 * every list empty rather than null.
 */
public class ObjectListSet {
    /**
     * One list per record type; entries keep insertion order and nothing is deduplicated anywhere
     * in this class.
     */
    public List<Inspection> Inspections;
    public List<InspectionItem> InspectionItems;
    public List<InspectionList> InspectionLists;
    public List<InspectionSection> InspectionSections;
    public List<InspectionPoint> InspectionPoints;
    public List<Contact> Contacts;
    public List<LabelValue> LabelValues;
    public List<TextTemplate> TextTemplates;
    /**
     * The From* builders never fill TextTemplates or KeyValuePairs; they gain entries only through
     * AddAll or direct access. Save and DeleteObjects handle TextTemplates but not KeyValuePairs.
     */
    public List<KeyValuePair> KeyValuePairs;
    /**
     * Only FromInspection fills TimeLogs, taking them straight from the inspection.
     */
    public List<TimeLog> TimeLogs;
    /**
     * Records for attached files, taken from XML-created objects or looked up by id in the
     * database.
     */
    public List<FileAttachment> FileAttachment;
    /**
     * Files on disk. Signature and contact photo files are added only when exists() is true, while
     * files from PhotoHelper.getPhotos are added as returned.
     */
    public List<File> Photos;

    /**
     * Created when the class loads; Log() creates it again if it is ever null.
     */
    private static TagLogger _logger = new TagLogger(ObjectListSet.class);

    public ObjectListSet() {
        Inspections = new ArrayList<Inspection>();
        InspectionItems = new ArrayList<InspectionItem>();
        InspectionLists = new ArrayList<InspectionList>();
        InspectionSections = new ArrayList<InspectionSection>();
        InspectionPoints = new ArrayList<InspectionPoint>();
        LabelValues = new ArrayList<LabelValue>();
        TextTemplates = new ArrayList<TextTemplate>();
        KeyValuePairs = new ArrayList<KeyValuePair>();
        Contacts = new ArrayList<Contact>();
        FileAttachment = new ArrayList<FileAttachment>();
        TimeLogs = new ArrayList<TimeLog>();
        Photos = new ArrayList<File>();
    }

    /**
     * collects the inspection with its items, lists, contacts, file attachments and photos
     * @param inspection the inspection to add
     * @return the collected objects
     */
    public static ObjectListSet FromInspection(Inspection inspection, DatabaseHelper db, Configurable progressUpdater, String label, float start, float planned, boolean loadFromDB) {
        // ret collects the merged item sets first; the inspection's own records are appended only
        // after the item loop.
        ObjectListSet ret = new ObjectListSet();

        ArrayList<InspectionItem> inspectionItems = new ArrayList<>();
        ArrayList<Contact> contacts = new ArrayList<>();
        ArrayList<File> photos = new ArrayList<>();
        ArrayList<FileAttachment> fileAttachments = new ArrayList<>();

        //refresh
        if (loadFromDB) {
            db.refreshInspection(inspection);
            inspectionItems.addAll(inspection.GetInspectionItems());

            if (inspection.GetSign() != null)
                fileAttachments.add(db.getFileAttachmentById(inspection.GetSign()));
            if (inspection.GetSignPhoto() != null)
                fileAttachments.add(db.getFileAttachmentById(inspection.GetSignPhoto()));

            if (inspection.GetCustomerSign() != null)
                fileAttachments.add(db.getFileAttachmentById(inspection.GetCustomerSign()));
            if (inspection.GetCustomerSignPhoto() != null)
                fileAttachments.add(db.getFileAttachmentById(inspection.GetCustomerSignPhoto()));
        } else {
            inspectionItems.addAll(inspection.GetInspectionItems());
        }

        // Signature attachments created from imported XML are added in both modes, next to any
        // that were looked up by id.
        if (inspection.GetFromXmlCreatedFileAttachmentSign() != null)
            fileAttachments.add(inspection.GetFromXmlCreatedFileAttachmentSign());
        if (inspection.GetFromXmlCreatedFileAttachmentCustomerSign() != null)
            fileAttachments.add(inspection.GetFromXmlCreatedFileAttachmentCustomerSign());

        float itemProgressLimit = start;
        // Each item gets an equal slice of the planned span. With start 10, planned 60 and three
        // items, the step is 20, so the items begin at 10, 30 and 50 and each is handed a span of
        // 20. With zero items the float division gives infinity instead of throwing, and the loop
        // below is skipped.
        float itemProgressStep = (float) planned / inspectionItems.size();

        //InspectionItems
        if (inspectionItems.size() > 0) {
            float currentProgressLimit = 0;

            int progressCounter = 0;
            for (InspectionItem inspectionItem : inspectionItems) {
                // The label passed down is the caller's label plus a new line holding the item
                // counter, for example "label\n<item> 2/3". The list level then adds its own line
                // beneath it.
                String currentLabel = label;
                if (progressUpdater != null && label != null) {
                    currentLabel = label + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + (progressCounter + 1) + "/" + inspection.GetInspectionItems().size();
                    progressUpdater.setLabel(currentLabel);
                }

                currentProgressLimit = itemProgressLimit + (itemProgressStep * progressCounter);
                // The limit is set to the start of this item's slice (start + step × index), and
                // only when there is a positive span to show.
                if (progressUpdater != null && planned > 0) {
                    progressUpdater.setLimit((int) currentProgressLimit);
                }
                ObjectListSet tmp = FromInspectionItem(inspectionItem, db, progressUpdater, currentLabel, currentProgressLimit, itemProgressStep, loadFromDB);
                // A cancel seen after an item returns the items merged so far. This item's set is
                // dropped, and the inspection, its contacts, photos, attachments and time logs are
                // left out.
                if (FileTransactionHelper.isCancelled(progressUpdater))
                    return ret;
                ret.AddAll(tmp);

                progressCounter++;
            }
        }

        // The inspection's own label values come only from XML-created objects; no database lookup
        // is done for them.
        for (LabelValue lv : inspection.GetFromXmlCreatedLabelValues()) {
            ret.LabelValues.add(lv);
        }

        //Contacts
        for (Contact contact : inspection.GetContacts()) {
            for (LabelValue lv : contact.GetFromXmlCreatedLabelValues()) {
                ret.LabelValues.add(lv);
            }

            for (FileAttachment fa : contact.GetFromXmlCreatedFileAttachments()) {
                ret.FileAttachment.add(fa);
            }

            contacts.add(contact);
        }

        //ContactPhotos
        for(Contact contact : inspection.GetContacts()) {
            File contactPhotoBitmap = PhotoHelper.findContactPhotoFile(contact, inspection, db);
            if(contactPhotoBitmap != null && contactPhotoBitmap.exists()) {
                photos.add(contactPhotoBitmap);
            }
        }

        //Photos
        //Sign + SignPhoto
        File signFile = InspectionFiles.getSignFile(inspection);
        if (signFile != null && signFile.exists())
            photos.add(signFile);

        File signPhotoFile = InspectionFiles.getSignPhotoFile(inspection);
        if (signPhotoFile != null && signPhotoFile.exists())
            photos.add(signPhotoFile);

        //CustomerSign + CustomerSignPhoto
        File customerSignFile = InspectionFiles.getCustomerSignFile(inspection);
        if (customerSignFile != null && customerSignFile.exists())
            photos.add(customerSignFile);

        File customerSignPhotoFile = InspectionFiles.getCustomerSignPhotoFile(inspection);
        if (customerSignPhotoFile != null && customerSignPhotoFile.exists())
            photos.add(customerSignPhotoFile);

        // These appends run after the merged item sets, so in the shared lists the item records
        // come before the inspection's own photos and attachments.
        ret.Inspections.add(inspection);
        ret.Contacts.addAll(contacts);
        ret.Photos.addAll(photos);
        ret.FileAttachment.addAll(fileAttachments);
        ret.TimeLogs.addAll(inspection.GetTimeLogs());
        return  ret;
    }

    /**
     * Builds the set for one item: the item, its photos, signature files, label values and
     * attachments, plus the merged sets of its inspection lists. The caller passes its label and
     * progress slice, and this method divides the slice among the lists.
     */
    public static ObjectListSet FromInspectionItem(InspectionItem inspectionItem, DatabaseHelper db, Configurable progressUpdater, String label, float start, float planned, boolean loadFromDB) {
        ObjectListSet ret = new ObjectListSet();

        ArrayList<InspectionItem> inspectionItems = new ArrayList<>();

        ArrayList<LabelValue> labelValues = new ArrayList<>();
        ArrayList<File> bitmaps = new ArrayList<>();

        ArrayList<FileAttachment> fileAttachments = new ArrayList<>();

        //add current item, to get lists etc.
        inspectionItems.add(inspectionItem);
        // Photos from PhotoHelper are taken as returned, without an exists() check.
        bitmaps.addAll(PhotoHelper.getPhotos(inspectionItem));

        //inspectionItem Sign Photos

        //Sign + SignPhoto
        File signFile = InspectionFiles.getItemSignFile(inspectionItem);
        if (signFile != null && signFile.exists())
            bitmaps.add(signFile);

        File signPhotoFile = InspectionFiles.getItemSignPhotoFile(inspectionItem);
        if (signPhotoFile != null && signPhotoFile.exists())
            bitmaps.add(signPhotoFile);

        // XML-created label values take precedence: when the item has any, the ids from
        // GetStaticAndExtraFields are not consulted; otherwise each id is fetched from the
        // database. Attachments below follow the same rule. Both run before the refresh further
        // down, so they use the ids the item holds at call time.
        if (inspectionItem.GetFromXmlCreatedLabelValues().size() > 0) {
            for (LabelValue lv : inspectionItem.GetFromXmlCreatedLabelValues()) {
                labelValues.add(lv);
            }
        } else {
            for (UUID lvId : inspectionItem.GetStaticAndExtraFields()) {
                labelValues.add(db.getLabelValueById(lvId));
            }
        }
        if (inspectionItem.GetFromXmlCreatedFileAttachments().size() > 0) {
            for (FileAttachment fa : inspectionItem.GetFromXmlCreatedFileAttachments()) {
                fileAttachments.add(fa);
            }
        } else {
            for (UUID faId : inspectionItem.GetFileAttachmentIds()) {
                fileAttachments.add(db.getFileAttachmentById(faId));
            }
        }

        ArrayList<InspectionList> inspectionLists = new ArrayList<>();

        //refresh
        if (loadFromDB) {
            db.refreshInspectionItem(inspectionItem, false);
            inspectionLists.addAll(inspectionItem.GetInspectionLists());

            if (inspectionItem.GetSign() != null)
                fileAttachments.add(db.getFileAttachmentById(inspectionItem.GetSign()));
            if (inspectionItem.GetSignPhoto() != null)
                fileAttachments.add(db.getFileAttachmentById(inspectionItem.GetSignPhoto()));
        } else {
            inspectionLists.addAll(inspectionItem.GetInspectionLists());
        }

        // The XML-created signature attachment is added in both modes.
        if (inspectionItem.GetFromXmlCreatedFileAttachmentSign() != null)
            fileAttachments.add(inspectionItem.GetFromXmlCreatedFileAttachmentSign());

        float itemProgressLimit = start;
        // Same slicing as in FromInspection: a span of 20 over four lists gives each list 5,
        // starting at start, start+5, start+10 and start+15.
        float itemProgressStep = (float) planned / inspectionLists.size();

        //InspectionLists
        if (inspectionLists.size() > 0) {
            float currentProgressLimit = 0;

            int progressCounter = 0;
            for (InspectionList inspectionList : inspectionLists) {
                // Cancellation is checked before each list and after it returns. A cancel drops
                // the current list's set and every record of this item not yet appended, including
                // the item itself.
                if (FileTransactionHelper.isCancelled(progressUpdater))
                    return ret;

                //InspectionLists
                if (progressUpdater != null && label != null) {
                    // Adds one line with the list counter under the incoming label; the list
                    // builder receives no label and sets no text of its own.
                    progressUpdater.setLabel(label + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + (progressCounter + 1) + "/" + inspectionItem.GetInspectionLists().size());
                }
                currentProgressLimit = itemProgressLimit + (itemProgressStep * progressCounter);
                if (progressUpdater != null && planned > 0) {
                    progressUpdater.setLimit((int) currentProgressLimit);
                }
                // The list receives its start and span so it can move the limit section by
                // section.
                ObjectListSet tmp = FromInspectionList(inspectionList, db, loadFromDB, progressUpdater, currentProgressLimit, itemProgressStep);
                if (FileTransactionHelper.isCancelled(progressUpdater))
                    return ret;

                ret.AddAll(tmp);

                progressCounter++;
            }
        }

        ret.InspectionItems.addAll(inspectionItems);
        ret.LabelValues.addAll(labelValues);
        ret.Photos.addAll(bitmaps);
        ret.FileAttachment.addAll(fileAttachments);
        return  ret;
    }

    /**
     * Builds the set for one inspection list with all its sections and points. It makes no
     * cancellation check and reports progress after each section, at the end of that section's
     * share.
     */
    public static ObjectListSet FromInspectionList(InspectionList inspectionList, DatabaseHelper db, boolean loadFromDB, Configurable progressUpdater, float start, float planned) {
        ObjectListSet ret = new ObjectListSet();
        ArrayList<InspectionPoint> points = new ArrayList<>();
        ArrayList<InspectionSection> sections = new ArrayList<>();
        ArrayList<InspectionList> lists = new ArrayList<>();
        ArrayList<LabelValue> labelValues = new ArrayList<>();
        ArrayList<FileAttachment> fileAttachments = new ArrayList<>();
        ArrayList<File> photos = new ArrayList<>();
        // inspectionSections holds the children to walk, and sections receives the same objects
        // for the result.
        ArrayList<InspectionSection> inspectionSections = new ArrayList<InspectionSection>();
        ArrayList<InspectionPoint> inspectionPoints = new ArrayList<InspectionPoint>();

        //add current object
        lists.add(inspectionList);

        // Label values and attachments follow the XML-first rule used for items, and are read
        // before the refresh below.
        if (inspectionList.GetFromXmlCreatedLabelValues().size() > 0) {
            for (LabelValue lv : inspectionList.GetFromXmlCreatedLabelValues()) {
                labelValues.add(lv);
            }
        } else {
            for (UUID lvId : inspectionList.GetStaticAndExtraFields()) {
                labelValues.add(db.getLabelValueById(lvId));
            }
        }
        if (inspectionList.GetFromXmlCreatedFileAttachments().size() > 0) {
            for (FileAttachment fa : inspectionList.GetFromXmlCreatedFileAttachments()) {
                fileAttachments.add(fa);
            }
        } else {
            for (UUID faId : inspectionList.GetFileAttachmentIds()) {
                fileAttachments.add(db.getFileAttachmentById(faId));
            }
        }

        //refresh
        if (loadFromDB) {
            db.refreshInspectionList(inspectionList, false);
            inspectionSections.addAll(inspectionList.GetInspectionSections());
        } else {
            inspectionSections.addAll(inspectionList.GetInspectionSections());
        }

        float progressCounter = 0;
        float currentProgressLimit = start;
        int sectionCount = inspectionSections.size();
        float progressStep = 0;
        // progressStep stays 0 when there are no sections, so there is no division by zero; with
        // planned 5 and two sections it is 2.5.
        if (sectionCount > 0) {
            progressStep = (float) planned / sectionCount;
        }

        //InspectionSection
        if (sectionCount > 0) {
            //sections
            for (InspectionSection section : inspectionSections) {
                sections.add(section);
                //points
                if (loadFromDB) {
                    db.refreshInspectionSection(section);
                    inspectionPoints.addAll(section.GetInspectionPoints());
                } else {
                    inspectionPoints.addAll(section.GetInspectionPoints());
                }

                for (InspectionPoint point : section.GetInspectionPoints()) {
                    points.add(point);

                    //sign
                    File sf = InspectionFiles.getPointSignFile(point);
                    if(sf != null && sf.exists()) {
                        photos.add(sf);
                    }

                    sf = InspectionFiles.getPointSignFileFromFile(point);
                    if(sf != null && sf.exists()) {
                        photos.add(sf);
                    }

                    //photos
                    photos.addAll(PhotoHelper.getPhotos(point));

                    //file attachments
                    if (point.GetFromXmlCreatedFileAttachments().size() > 0) {
                        for (FileAttachment fa : point.GetFromXmlCreatedFileAttachments()) {
                            fileAttachments.add(fa);
                        }
                    } else {
                        for (UUID faId : point.GetFileAttachmentIds()) {
                            fileAttachments.add(db.getFileAttachmentById(faId));
                        }
                    }
                }
                // The limit moves to the end of the finished section's share. With start 30,
                // planned 5 and two sections it becomes 32 (32.5 truncated) and then 35.
                progressCounter++;
                if(progressUpdater != null) {
                    if (progressUpdater != null && planned > 0) {
                        currentProgressLimit = start + (progressStep * progressCounter);
                        progressUpdater.setLimit((int) currentProgressLimit);
                    }
                }
            }
        }

        //add current list, and assigned objects (single or list)
        ret.InspectionLists.addAll(lists);
        ret.InspectionSections.addAll(sections);
        ret.InspectionPoints.addAll(points);
        ret.LabelValues.addAll(labelValues);
        ret.FileAttachment.addAll(fileAttachments);
        ret.Photos.addAll(photos);
        return  ret;
    }

    /**
     * add the objects of the objectSet to an existing set.
     */
    public void AddAll(ObjectListSet editionObject) {
        this.Inspections.addAll(editionObject.Inspections);
        this.TimeLogs.addAll(editionObject.TimeLogs);
        this.InspectionItems.addAll(editionObject.InspectionItems);
        this.InspectionLists.addAll(editionObject.InspectionLists);
        this.InspectionSections.addAll(editionObject.InspectionSections);
        this.InspectionPoints.addAll(editionObject.InspectionPoints);
        this.Contacts.addAll(editionObject.Contacts);
        this.LabelValues.addAll(editionObject.LabelValues);
        this.TextTemplates.addAll(editionObject.TextTemplates);
        this.KeyValuePairs.addAll(editionObject.KeyValuePairs);
        this.FileAttachment.addAll(editionObject.FileAttachment);
        this.Photos.addAll(editionObject.Photos);
    }

    /**
     * Returns the shared class logger and creates it again if the static field is null.
     */
    public static TagLogger Log() {
        if (_logger == null) {
            _logger = new TagLogger(ObjectListSet.class);
        }
        return _logger;
    }

    /**
     * Deletes records type by type: contacts, label values, attachments, time logs and points,
     * then sections, lists, items, inspections and finally text templates. KeyValuePairs and
     * Photos are left alone. Returns false as soon as a cancel is seen, keeping the deletes
     * already done, and true after the last step. Database exceptions reach the caller.
     */
    public boolean DeleteObjects(DatabaseHelper db,
                                 Configurable progressUpdater,
                                 int start,
                                 int planned,
                                 boolean noLabel) throws Exception {

        TimingLogger.logElapsed("Delete ObjectListSet now");

        db.logInspectionCount();

        // With noLabel the main text shows the delete string; the per-type labels below are set
        // either way.
        if (progressUpdater != null && noLabel) {
            progressUpdater.setText(BaseActivity.getInstance().getResources().getString(StringResources.loeschen));
        }

        Log().logDebug("Delete Contacts " + this.Contacts.size());
        if (progressUpdater != null) {
            if (this.Contacts.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.kontakt) + " " + this.Contacts.size());
            }
            // The limit rises through start plus planned/9, /8 and so on down to /1, so it only
            // moves forward. With start 0 and planned 90 the limits are 10, 11, 12, 15, 18, 22,
            // 30, 45 and 90; each fraction is truncated to int before start is added.
            float mini = (float) planned / 9;
            progressUpdater.setLimit(start + (int) mini);
        }
        // This check is the only one placed before a delete; every later check follows the delete
        // of a type.
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;
        // An empty list skips the database call, but the progress limit above has already
        // advanced.
        if (this.Contacts.size() > 0) {
            db.deleteContacts(this.Contacts);
        }
        TimingLogger.logElapsed("Deleted Contacts");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete LabelValues " + this.LabelValues.size());
        if (progressUpdater != null) {
            if (this.LabelValues.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.label_values) + " " + this.LabelValues.size());
            }
            float mini = (float) planned / 8;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.LabelValues.size() > 0) {
            db.deleteLabelValues(this.LabelValues);
        }
        TimingLogger.logElapsed("Deleted LabelValues");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete FileAttachment " + this.FileAttachment.size());
        if (progressUpdater != null) {
            if (this.FileAttachment.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.dateianhang) + " " + this.FileAttachment.size());
            }
            float mini = (float) planned / 7;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.FileAttachment.size() > 0) {
            db.deleteFileAttachments(this.FileAttachment);
        }
        TimingLogger.logElapsed("Deleted DateiAnhaenge");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete TimeLogs " + this.TimeLogs.size());
        if (progressUpdater != null) {
            if (this.TimeLogs.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.timelog_title) + " " + this.TimeLogs.size());
            }
            float mini = (float) planned / 6;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.TimeLogs.size() > 0) {
            db.deleteTimeLogs(this.TimeLogs);
        }
        TimingLogger.logElapsed("Deleted TimeLogs");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete InspectionPoints " + this.InspectionPoints.size());
        if (progressUpdater != null) {
            if (this.InspectionPoints.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.pruefpunkt) + " " + this.InspectionPoints.size());
            }
            float mini = (float) planned / 5;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.InspectionPoints.size() > 0) {
            db.deleteInspectionPoints(this.InspectionPoints);
        }
        TimingLogger.logElapsed("Deleted InspectionPoints");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete InspectionSections " + this.InspectionSections.size());
        if (progressUpdater != null) {
            if (this.InspectionSections.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.sektion) + " " + this.InspectionSections.size());
            }
            float mini = (float) planned / 4;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.InspectionSections.size() > 0) {
            db.deleteInspectionSections(this.InspectionSections);
        }
        TimingLogger.logElapsed("Deleted InspectionSections");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete InspectionLists " + this.InspectionLists.size());
        if (progressUpdater != null) {
            if (this.InspectionLists.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + this.InspectionLists.size());
            }
            float mini = (float) planned / 3;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.InspectionLists.size() > 0) {
            db.deleteInspectionLists(this.InspectionLists);
        }
        TimingLogger.logElapsed("Deleted InspectionLists");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete InspectionItems " + this.InspectionItems.size());
        if (progressUpdater != null) {
            if (this.InspectionItems.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + this.InspectionItems.size());
            }
            float mini = (float) planned / 2;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.InspectionItems.size() > 0) {
            db.deleteInspectionItems(this.InspectionItems);
        }
        TimingLogger.logElapsed("Deleted InspectionItems");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        Log().logDebug("Delete Pruefungen " + this.Inspections.size());
        if (progressUpdater != null) {
            if (this.Inspections.size() > 0) {
                progressUpdater.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.pruefung) + " " + this.Inspections.size());
            }
            float mini = (float) planned / 1;
            progressUpdater.setLimit(start + (int) mini);
        }
        if (this.Inspections.size() > 0) {
            db.deleteInspections(this.Inspections);
        }
        TimingLogger.logElapsed("Deleted Pruefungen");
        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        // Text templates get no label or limit step; they are deleted after the inspections, once
        // the last cancel check has passed.
        Log().logDebug("Delete TextTemplates " + this.TextTemplates.size());
        if (this.TextTemplates.size() > 0) {
            db.deleteTextTemplates(this.TextTemplates);
        }
        TimingLogger.logElapsed("Deleted TextTemplates");

        // Logging the count again makes the log show it both before and after the deletion.
        db.logInspectionCount();
        return true;
    }

    /**
     * Deletes the records and queues this set's existing photo files for removal after the
     * database commit. The markers are saved through settingsDatabaseHelper only when
     * DeleteObjects returns true. On a cancel or an exception nothing is queued and the result is
     * false.
     */
    public boolean DeleteObjectsWithPhotos(DatabaseHelper db,
                                           SettingsDatabaseHelper settingsDatabaseHelper,
                                           Configurable progressUpdater,
                                           int start,
                                           int planned,
                                           boolean noLabel,
                                           boolean deleteFromDrive
    ) {
        boolean ret = false;
        // filesForDelete refers to this.Photos itself, not a copy.
        List<File> filesForDelete = this.Photos;
        ArrayList<KeyValuePair> kvpList = new ArrayList<>();

        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        // the files are only marked here; they are removed after the database commit
        for (File f : filesForDelete) {
            // Files missing on disk get no marker. deleteFromDrive chooses which of the two marker
            // types each file receives.
            if (f.exists()) {
                if (deleteFromDrive) {
                    kvpList.add(new KeyValuePair(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, progressUpdater, f));
                } else {
                    kvpList.add(new KeyValuePair(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, progressUpdater, f));
                }
            }
        }

        if (FileTransactionHelper.isCancelled(progressUpdater))
            return false;

        //edit database objects
        try {
            // Deletion gets half of the planned span through integer division; for example,
            // planned 45 gives 22. Because the markers are saved only after a successful delete, a
            // failed or cancelled delete queues no files.
            if (DeleteObjects(db, progressUpdater, start, planned / 2, noLabel)) {
                settingsDatabaseHelper.saveKeyValues(kvpList);
                ret = true;
            }
            else ret = false;
        } catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * save all objects of this ObjectListSet in the local sql database
     */
    public void Save(DatabaseHelper db, SettingsDatabaseHelper settingsDatabaseHelper, Configurable progressUpdater, int start, int planned, Context con, boolean noLabel, String message) throws Exception {
        TimingLogger.logElapsed("Save ObjectListSet now");

        // With noLabel the main text shows the save string and the per-type labels leave out the
        // save prefix; without it, each label carries that prefix instead.
        if(progressUpdater != null && noLabel) {
            progressUpdater.setText(con.getResources().getString(StringResources.save));
        }

        //FileAttachment
        if (this.FileAttachment.size() > 0) {
            if (progressUpdater != null) {
                // Each label is "<type> <count>". It gets "<save>: " in front when noLabel is
                // false, and the caller's message plus a new line in front when the message is not
                // blank. For example, message "Sync", noLabel false and 4 attachments give
                // "Sync\n<save>: <attachment> 4".
                String message2 = con.getResources().getString(StringResources.dateianhang) + " " + this.FileAttachment.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveFileAttachments(this.FileAttachment);
            TimingLogger.logElapsed("Saved FileAttachment");
        }
        // Limits step through start plus planned/12, /11, /10, /9, /6, /5, /4, /3, /2 and /1, and
        // are set even for empty lists. With start 0 and planned 120 they are 10, 10, 12, 13, 20,
        // 24, 30, 40, 60 and 120. A planned value of 0 or less skips every limit update.
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 12;
            progressUpdater.setLimit((int) (start + mini));
        }
        //LabelValues
        if (this.LabelValues.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.label_values) + " " + this.LabelValues.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveLabelValues(this.LabelValues);
            TimingLogger.logElapsed("Saved LabelValues");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 11;
            progressUpdater.setLimit((int) (start + mini));
        }
        //Contacts
        if (this.Contacts.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.kontakt) + " " + this.Contacts.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveContacts(this.Contacts);
            TimingLogger.logElapsed("Saved Contacts");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 10;
            progressUpdater.setLimit((int) (start + mini));
        }

        //TimeLogs
        if (this.TimeLogs.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.timelog_title) + " " + this.TimeLogs.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveTimeLogs(this.TimeLogs);
            TimingLogger.logElapsed("Saved TimeLogs");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 9;
            progressUpdater.setLimit((int) (start + mini));
        }

        //InspectionPoints
        if (this.InspectionPoints.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.pruefpunkte) + " " + this.InspectionPoints.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveInspectionPoints(this.InspectionPoints);
            TimingLogger.logElapsed("Saved InspectionPoints");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 6;
            progressUpdater.setLimit((int) (start + mini));
        }

        //InspectionSections
        if (this.InspectionSections.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.sektion) + " " + this.InspectionSections.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveInspectionSections(this.InspectionSections);
            TimingLogger.logElapsed("Saved InspectionSections");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 5;
            progressUpdater.setLimit((int) (start + mini));
        }

        //InspectionLists
        if (this.InspectionLists.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.prueflisten) + " " + this.InspectionLists.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveInspectionLists(this.InspectionLists);
            TimingLogger.logElapsed("Saved InspectionLists");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 4;
            progressUpdater.setLimit((int) (start + mini));
        }

        //InspectionItems
        if (this.InspectionItems.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.pruefobjekt) + " " + this.InspectionItems.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveInspectionItems(this.InspectionItems);
            TimingLogger.logElapsed("Saved InspectionItems");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 3;
            progressUpdater.setLimit((int) (start + mini));
        }

        //TextTemplates
        if (this.TextTemplates.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.textvorlagen) + " " + this.TextTemplates.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveTextTemplates(this.TextTemplates);
            TimingLogger.logElapsed("Saved TextTemplates");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 2;
            progressUpdater.setLimit((int) (start + mini));
        }

        //Inspections
        if (this.Inspections.size() > 0) {
            if (progressUpdater != null) {
                String message2 = con.getResources().getString(StringResources.pruefungen) + " " + this.Inspections.size();
                if (!noLabel)
                    message2 = con.getResources().getString(StringResources.save) + ": " + message2;
                if (!StringUtils.isBlank(message)) {
                    message2 = message + "\n" + message2;
                }
                progressUpdater.setLabel(message2);
            }
            db.saveInspections(this.Inspections);
            TimingLogger.logElapsed("Saved Pruefungen");
        }
        if (progressUpdater != null && planned > 0) {
            float mini = (float) planned / 1;
            progressUpdater.setLimit((int) (start + mini));
        }
    }

    /**
     * Reports only the five inspection-structure counts; contacts, attachments, photos and the
     * other lists are not included.
     */
    @Override
    public String toString() {
        return  "ObjectListSet: " +
                "Inspections: " + this.Inspections.size() +
               " InspectionItems: " + this.InspectionItems.size() +
               " InspectionLists: " + this.InspectionLists.size() +
               " InspectionSections: " + this.InspectionSections.size() +
               " InspectionPoints: " + this.InspectionPoints.size() +
               " ";
    }

}
