/*
 * Serializes one text template into an XML string whose root tag is the class's simple name in
 * lower case, with one child element per XML property the template lists. Values are turned into
 * text by a local writeProperty that uses the same type rules as the inspection list export.
 */
package com.dravanex.checklist.helper.xmlexport;

import android.util.Xml;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public class TextTemplateXmlWriter {
    private static Logger logger;

    public static Logger getLogger() {
        if (logger == null) {
            logger = new Logger(TextTemplateXmlWriter.class);
        }
        return logger;
    }

    /**
     * Returns null instead of partial XML when anything in serialization throws.
     */
    public static String toXml(TextTemplate texttemplate) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            // The root tag follows the runtime class, so a subclass instance would get a different
            // root element name.
            serializer.startTag("", texttemplate.getClass().getSimpleName().toLowerCase());

            for (String property : texttemplate.GetXmlProperties()) {
                // Property order in the output follows the order GetXmlProperties returns.
                writeProperty(serializer, property, texttemplate.Get(property));
            }

            serializer.endTag("", texttemplate.getClass().getSimpleName().toLowerCase());
            serializer.endDocument();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return writer.toString();
    }

    /**
     * Kept private here, with the same conversions as the list writer's version. Null gives an
     * empty element, an Inspection gives its id, a Date gives epoch milliseconds, and unknown
     * types are logged and left empty.
     */
    private static void writeProperty(XmlSerializer serializer, String propertyName, Object value) {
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
                // Stored as a millisecond count rather than a formatted date, so it does not
                // depend on locale.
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
