/*
 * Serializes an inspection tree to an XML string with the platform XmlSerializer, pulling label
 * values and file attachments from the database by their UUIDs. toXml writes the inspection's own
 * data, then hands each inspection item to writeItem, which descends through lists, sections and
 * points. Both share the small writers for properties, label values and attachments. Element names
 * come from each object's class name, and property values go through
 * InspectionListXmlWriter.writeProperty. Cancellation is checked before the start, after the
 * contacts, before each item and before each section.
 */
package com.dravanex.checklist.helper.xmlexport;

import android.util.Xml;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import app.resources.StringResources;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes one inspection with its label values, signatures, time logs, contacts and items (with
 * their lists, sections and points) as the XML that InspectionXmlHandler reads back. The order
 * matters to that handler: an object's own values come before its children.
 */
public class InspectionXmlWriter {
    /**
     * Created on the first getLogger call and reused after that.
     */
    private static Logger logger;

    public static Logger getLogger() {
        if (logger == null) {
            logger = new Logger(InspectionXmlWriter.class);
        }
        return logger;
    }

    /**
     * The progress runs from limitStart over limitRange as the items are written; a non-null title
     * is shown with the item number, as the import shows it. withChildren false writes the
     * inspection without its items. Returns null when limits reports cancellation or anything
     * throws, so the caller never gets partial XML.
     */
    public static String toXml(Inspection inspection, Configurable limits, int limitStart, int limitRange, String title, boolean withChildren) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // Label values and attachments are held by id only, so this database is needed to write
        // their contents.
        DatabaseHelper db = BaseActivity.getInstance().getAssessmentDb();

        if (FileTransactionHelper.isCancelled(limits)) {
            return null;
        }
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            // The same tag opens and closes the root element; an object whose class is Inspection
            // gives "inspection".
            String root = tagOf(inspection);
            serializer.startTag("", root);
            writeProperties(serializer, inspection);

            // Extended properties are wrapped in their own element, which is left out entirely
            // when there are none.
            if (inspection.HasExtendedProperties()) {
                serializer.startTag("", "extended_properties");
                for (Map.Entry<String, Object> entry : inspection.GetExtendedProperties().entrySet()) {
                    InspectionListXmlWriter.writeProperty(serializer, entry.getKey(), entry.getValue());
                }
                serializer.endTag("", "extended_properties");
            }
            writeLabelValues(serializer, inspection.GetStaticAndExtraFields(), db);
            // Each signature element is written only when the signature, or failing it the
            // signature photo, resolves to an attachment in the database.
            writeAttachment(serializer, "fileattachment_sign", firstAttachment(db, inspection.GetSign(), inspection.GetSignPhoto()));
            writeAttachment(serializer, "fileattachment_customer_sign", firstAttachment(db, inspection.GetCustomerSign(), inspection.GetCustomerSignPhoto()));

            // An inspection without time logs gets no timelogs element at all.
            if (inspection.GetTimeLogs().size() > 0) {
                serializer.startTag("", "timelogs");
                for (TimeLog timeLog : inspection.GetTimeLogs()) {
                    serializer.startTag("", tagOf(timeLog));
                    writeProperties(serializer, timeLog);
                    serializer.endTag("", tagOf(timeLog));
                }
                serializer.endTag("", "timelogs");
            }

            // The customer is written before the contractor, each under its class-name tag; a
            // missing one is skipped and leaves no element.
            for (Contact contact : new Contact[]{inspection.GetCustomer(), inspection.GetContractor()}) {
                if (contact == null) {
                    continue;
                }
                serializer.startTag("", tagOf(contact));
                writeProperties(serializer, contact);
                writeLabelValues(serializer, contact.GetExtraFields(), db);
                writeAttachments(serializer, contact.GetFileAttachmentIds(), db);
                serializer.endTag("", tagOf(contact));
            }

            // Checked again before the item loop, so a cancellation during the inspection's own
            // data stops the export before any items are written.
            if (FileTransactionHelper.isCancelled(limits)) {
                return null;
            }

            if (withChildren) {
                serializer.startTag("", "inspectionitems");
                // The count is taken once up front and is divided by only inside the loop, so an
                // inspection with no items never divides by zero.
                int itemCount = inspection.GetInspectionItems().size();
                int cnt = 0;
                for (InspectionItem item : inspection.GetInspectionItems()) {
                    if (FileTransactionHelper.isCancelled(limits)) {
                        return null;
                    }
                    cnt++;
                    if (limits != null) {
                        if (title != null) {
                            limits.setLabel(title + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + cnt);
                        }
                        // Integer arithmetic moves the limit in even steps and reaches limitStart
                        // + limitRange after the last item; with limitStart 20, limitRange 60 and
                        // 4 items the limits are 35, 50, 65 and 80.
                        limits.setLimit(limitStart + (cnt * limitRange) / itemCount);
                    }
                    // A cancellation inside writeItem also returns null, discarding the XML
                    // written so far.
                    if (!writeItem(serializer, item, db, limits)) {
                        return null;
                    }
                }
                serializer.endTag("", "inspectionitems");
            }

            serializer.endTag("", root);
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The writer holds the whole document only after endDocument has run.
        return writer.toString();
    }

    /**
     * Returns false only when limits reports cancellation between sections; serializer failures
     * are thrown to toXml instead.
     */
    private static boolean writeItem(XmlSerializer serializer, InspectionItem item, DatabaseHelper db, Configurable limits) throws IOException {
        serializer.startTag("", tagOf(item));
        writeProperties(serializer, item);
        writeLabelValues(serializer, item.GetStaticAndExtraFields(), db);
        writeAttachments(serializer, item.GetFileAttachmentIds(), db);
        writeAttachment(serializer, "fileattachment_sign", firstAttachment(db, item.GetSign(), item.GetSignPhoto()));

        // The inspectionlists, inspectionsections and inspectionpoints wrappers are written even
        // when empty, unlike labelvalues and fileattachments.
        serializer.startTag("", "inspectionlists");
        for (InspectionList list : item.GetInspectionLists()) {
            serializer.startTag("", tagOf(list));
            writeProperties(serializer, list);
            writeLabelValues(serializer, list.GetStaticAndExtraFields(), db);
            writeAttachments(serializer, list.GetFileAttachmentIds(), db);

            serializer.startTag("", "inspectionsections");
            for (InspectionSection section : list.GetInspectionSections()) {
                // Cancellation is checked for each section, so a large item can still be stopped
                // partway through.
                if (FileTransactionHelper.isCancelled(limits)) {
                    return false;
                }
                serializer.startTag("", tagOf(section));
                writeProperties(serializer, section);
                serializer.startTag("", "inspectionpoints");
                for (InspectionPoint point : section.GetInspectionPoints()) {
                    serializer.startTag("", tagOf(point));
                    writeProperties(serializer, point);
                    writeAttachments(serializer, point.GetFileAttachmentIds(), db);
                    // Points keep their signature under their own getter names but are written
                    // under the same fileattachment_sign tag as items and inspections.
                    writeAttachment(serializer, "fileattachment_sign", firstAttachment(db, point.GetUnterschrift(), point.GetUnterschriftDatei()));
                    serializer.endTag("", tagOf(point));
                }
                serializer.endTag("", "inspectionpoints");
                serializer.endTag("", tagOf(section));
            }
            serializer.endTag("", "inspectionsections");
            serializer.endTag("", tagOf(list));
        }
        serializer.endTag("", "inspectionlists");

        serializer.endTag("", tagOf(item));
        return true;
    }

    /**
     * Lower-cased simple class name, so TimeLog becomes "timelog"; a subclass would give its own
     * name.
     */
    private static String tagOf(Object object) {
        return object.getClass().getSimpleName().toLowerCase();
    }

    /**
     * Only the names listed by GetXmlProperties are written, each with the value Get returns for
     * it, in that list's order.
     */
    private static <T extends ISettable & ISerializable> void writeProperties(XmlSerializer serializer, T settable) {
        for (String property : settable.GetXmlProperties()) {
            InspectionListXmlWriter.writeProperty(serializer, property, settable.Get(property));
        }
    }

    private static void writeLabelValues(XmlSerializer serializer, Collection<UUID> ids, DatabaseHelper db) throws IOException {
        // Null or empty id collections write nothing, not even the labelvalues wrapper.
        if (ids == null || ids.size() <= 0) {
            return;
        }
        serializer.startTag("", "labelvalues");
        for (UUID id : ids) {
            // Ids with no label value in the database are skipped silently; the wrapper is still
            // written, so it can end up empty.
            LabelValue lval = db.getLabelValue(id);
            if (lval != null) {
                serializer.startTag("", tagOf(lval));
                writeProperties(serializer, lval);
                serializer.endTag("", tagOf(lval));
            }
        }
        serializer.endTag("", "labelvalues");
    }

    /**
     * Attachments missing from the database are skipped.
     */
    private static void writeAttachments(XmlSerializer serializer, Collection<UUID> ids, DatabaseHelper db) throws IOException {
        if (ids == null || ids.size() <= 0) {
            return;
        }
        serializer.startTag("", "fileattachments");
        for (UUID id : ids) {
            FileAttachment att = db.getFileAttachment(id);
            if (att != null) {
                // Each attachment in a list is tagged by its class name, whereas the single
                // signature attachments get a fixed tag from the caller.
                writeAttachment(serializer, tagOf(att), att);
            }
        }
        serializer.endTag("", "fileattachments");
    }

    private static void writeAttachment(XmlSerializer serializer, String tag, FileAttachment att) throws IOException {
        if (att == null) {
            return;
        }
        serializer.startTag("", tag);
        writeProperties(serializer, att);
        serializer.endTag("", tag);
    }

    /**
     * The attachment of the signature, or of the signature photo when there is no signature.
     */
    private static FileAttachment firstAttachment(DatabaseHelper db, UUID signId, UUID signPhotoId) {
        // A null signature id skips the first lookup. The photo is looked up only when the
        // signature yields nothing, so a null result means neither one resolved.
        FileAttachment att = signId == null ? null : db.getFileAttachment(signId);
        if (att == null && signPhotoId != null) {
            att = db.getFileAttachment(signPhotoId);
        }
        return att;
    }
}
