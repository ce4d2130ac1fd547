/*
 * Serializes an inspection list into an XML string, writing the list's own properties, its label
 * values, its file attachments and then every section with its points and their attachments. Label
 * values and attachments are looked up by id in the assessment database reached through
 * BaseActivity. Each element's tag is its class's simple name in lower case. Cancellation is
 * checked repeatedly through the Configurable, and progress is reported into the limit range given
 * by the caller. Any cancellation or exception yields null instead of XML.
 */
package com.dravanex.checklist.helper.xmlexport;

import android.app.Activity;
import android.util.Xml;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public class InspectionListXmlWriter {
    /**
     * Created on first use by getLogger.
     */
    private static Logger logger;

    public static Logger getLogger() {
        if (logger == null) {
            logger = new Logger(InspectionListXmlWriter.class);
        }
        return logger;
    }

    /**
     * limitStart and limitRange give the progress span this export fills. limits may be null,
     * which turns off progress reporting; whether isCancelled accepts null is up to
     * FileTransactionHelper.
     */
    public static String toXml(InspectionList list, Configurable limits, int limitStart, int limitRange) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // Read before the loop so each section can report its share of limitRange.
        int sectionCount = list.GetInspectionSections().size();

        // Checked before any output is built, so a cancelled export costs nothing.
        if (FileTransactionHelper.isCancelled(limits)) {
            return null;
        }
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", list.getClass().getSimpleName().toLowerCase());

            Activity activity = BaseActivity.getInstance();
            // Fills an empty package name on the list object itself, so the export has a lasting
            // side effect on the list.
            if (activity != null && StringUtils.isBlank(list.GetPackage())) {
                list.SetPackage(activity.getPackageName());
            }

            for (String property : list.GetXmlProperties()) {
                // The template flag is always written as true, whatever value the list holds.
                if (property.equals("is_user_template")) {
                    writeProperty(serializer, property, true);
                } else {
                    writeProperty(serializer, property, list.Get(property));
                }

            }

            if (list.GetStaticAndExtraFields().size() > 0) {
                serializer.startTag("", "labelvalues");
                for (UUID id : list.GetStaticAndExtraFields()) {
                    // Each id is resolved in the database at write time, so the XML shows the
                    // current stored label value.
                    LabelValue lval = BaseActivity.getInstance().getAssessmentDb().getLabelValue(id);
                    serializer.startTag("", lval.getClass().getSimpleName().toLowerCase());
                    for (String property : lval.GetXmlProperties()) {
                        writeProperty(serializer, property, lval.Get(property));
                    }
                    serializer.endTag("", lval.getClass().getSimpleName().toLowerCase());
                }
                serializer.endTag("", "labelvalues");
            }

            if (FileTransactionHelper.isCancelled(limits)) {
                return null;
            }

            if (list.GetFileAttachmentIds().size() > 0) {
                serializer.startTag("", "fileattachments");
                for (UUID id : list.GetFileAttachmentIds()) {
                    FileAttachment att = BaseActivity.getInstance().getAssessmentDb().getFileAttachment(id);
                    // Ids with no stored attachment are skipped silently rather than written as
                    // empty elements.
                    if (att != null) {
                        serializer.startTag("", att.getClass().getSimpleName().toLowerCase());
                        for (String property : att.GetXmlProperties()) {
                            writeProperty(serializer, property, att.Get(property));
                        }
                        serializer.endTag("", att.getClass().getSimpleName().toLowerCase());
                    }
                }
                serializer.endTag("", "fileattachments");
            }

            if (FileTransactionHelper.isCancelled(limits)) {
                return null;
            }
            serializer.startTag("", "inspectionsections");
            int cnt = 0;
            // A list with no sections still gets an empty inspectionsections element, and no
            // division below runs.
            for (InspectionSection section : list.GetInspectionSections()) {
                if (FileTransactionHelper.isCancelled(limits)) {
                    return null;
                }
                cnt++;
                // report progress proportionally to the sections written so far
                if (limits != null) {
                    // Multiplying before dividing keeps integer division from losing the fraction:
                    // with start 20, range 60 and 4 sections, the calls report 35, 50, 65 and
                    // finally 80, which is start plus range.
                    limits.setLimit(limitStart + (cnt * limitRange) / sectionCount);
                }
                serializer.startTag("", section.getClass().getSimpleName().toLowerCase());
                for (String property : section.GetXmlProperties()) {
                    writeProperty(serializer, property, section.Get(property));
                }
                if (section.GetInspectionPoints().size() > 0) {
                    serializer.startTag("", "inspectionpoints");
                    for (InspectionPoint point : section.GetInspectionPoints()) {

                        // Checked per point as well, since one section can hold many points.
                        if (FileTransactionHelper.isCancelled(limits)) {
                            return null;
                        }
                        serializer.startTag("", point.getClass().getSimpleName().toLowerCase());
                        for (String property : point.GetXmlProperties()) {
                            writeProperty(serializer, property, point.Get(property));
                        }

                        if (point.GetFileAttachmentIds().size() > 0) {
                            serializer.startTag("", "fileattachments");
                            // Point attachments use the same lookup and skip rule as the
                            // list-level ones above.
                            for (UUID id : point.GetFileAttachmentIds()) {
                                FileAttachment att = BaseActivity.getInstance().getAssessmentDb().getFileAttachment(id);
                                if (att != null) {
                                    serializer.startTag("", att.getClass().getSimpleName().toLowerCase());
                                    for (String property : att.GetXmlProperties()) {
                                        writeProperty(serializer, property, att.Get(property));
                                    }
                                    serializer.endTag("", att.getClass().getSimpleName().toLowerCase());
                                }
                            }
                            serializer.endTag("", "fileattachments");
                        }
                        serializer.endTag("", point.getClass().getSimpleName().toLowerCase());
                    }
                    serializer.endTag("", "inspectionpoints");
                }
                serializer.endTag("", section.getClass().getSimpleName().toLowerCase());
            }
            serializer.endTag("", "inspectionsections");

            serializer.endTag("", list.getClass().getSimpleName().toLowerCase());
            serializer.endDocument();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return writer.toString();
    }

    /**
     * Writes one property as its own element and turns the value into text. Null becomes an empty
     * element, an Inspection is written as its id, and a Date as epoch milliseconds. Any other
     * type is logged and left empty. An IOException is printed and swallowed, so one bad property
     * does not stop the export.
     */
    static void writeProperty(XmlSerializer serializer, String propertyName, Object value) {
        try {
            serializer.startTag("", propertyName);
            if (value == null) {
                serializer.text("");
            } else if (value instanceof String) {
                serializer.text((String) value);
            } else if (value instanceof Integer) {
                serializer.text("" + ((Integer) value));
            } else if (value instanceof Boolean) {
                serializer.text("" + ((Boolean) value));
            } else if (value instanceof UUID) {
                serializer.text("" + ((UUID) value));
            } else if (value instanceof Inspection) {
                serializer.text("" + ((Inspection) value).GetId().toString());
            } else if (value instanceof Date) {
                // getTime gives milliseconds since the epoch, so a reader must turn the number
                // back into a Date.
                serializer.text("" + ((Date) value).getTime());
            } else {
                getLogger().logMissingImplementation("getXml instanceof", value);
            }
            serializer.endTag("", propertyName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
