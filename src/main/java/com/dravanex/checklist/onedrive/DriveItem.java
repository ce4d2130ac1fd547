package com.dravanex.checklist.onedrive;

import java.util.Date;

/**
 * One file or folder of a Graph listing, as the listeners read it from the JSON: type is "File" or
 * "Folder" (null for items that are neither), parentId and path come from parentReference, and
 * childCount is set for folders only. unsupported marks files that lack the wanted extension.
 */
public class DriveItem {
    public String id;
    public String parentId;
    public String path;
    public String type;
    public String name;
    public Long size;
    public Integer childCount;
    public Date lastModified;
    public boolean unsupported = false;
}
