package com.dravanex.checklist.helper.xmlexport;

import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.Configurable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads an exported XML file into an inspection, inspection list or text template.
 */
public class XmlReader {

    /**
     * baseTitle is the progress label the import shows, with the item and list numbers added.
     */
    public static Inspection readInspection(File file, Configurable progress, String baseTitle, String packageName) throws Exception {
        InspectionXmlHandler handler = new InspectionXmlHandler(progress, baseTitle, packageName);
        XmlImporter.parse(new BufferedInputStream(new FileInputStream(file)), handler);
        return handler.getInspection();
    }

    public static InspectionList readInspectionList(File file, Configurable progress, int progressStart, int progressRange, String packageName) throws Exception {
        return XmlImporter.parseInspectionList(new BufferedInputStream(new FileInputStream(file)), progress, progressStart, progressRange, packageName);
    }

    public static TextTemplate readTextTemplate(File file, Configurable progress, int progressStart, int progressRange) throws Exception {
        return XmlImporter.parseTextTemplate(new BufferedInputStream(new FileInputStream(file)), progress, progressStart, progressRange);
    }
}
