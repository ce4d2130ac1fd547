package com.dravanex.checklist.helper;

/**
 * The file helpers of helper.bitmap under one name: the directory and file members are
 * InspectionFiles', the nested names are the helper.bitmap classes.
 */
public class FileHelper extends com.dravanex.checklist.helper.bitmap.InspectionFiles {

    public static class InspectionFiles extends com.dravanex.checklist.helper.bitmap.InspectionFiles {
    }

    public static class PhotoHelper extends com.dravanex.checklist.helper.bitmap.PhotoHelper {
    }

    public static class BitmapLoader extends com.dravanex.checklist.helper.bitmap.BitmapLoader {
    }

    public static class UcropFileResolver extends com.dravanex.checklist.helper.bitmap.UcropFileResolver {
    }
}
