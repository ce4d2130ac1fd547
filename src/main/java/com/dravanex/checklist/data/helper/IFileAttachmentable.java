/*
 * Contract for objects that hold an ordered list of file attachment ids. It can also collect
 * attachment objects built while reading XML and may resolve the Inspection it belongs to.
 */
package com.dravanex.checklist.data.helper;

import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;

import java.util.ArrayList;
import java.util.UUID;

public interface IFileAttachmentable
{
    UUID GetId();

    //region FileAttachment
    void                AddFileAttachment(UUID fileAttachmentId);
    /**
     * Inserts at the given position in the id list rather than appending.
     */
    void                AddFileAttachment(int savePosition, UUID fileAttachmentId);
    void                AddFileAttachment(ArrayList<UUID> fileAttachmentIds);
    void                ClearFileAttachments();
    void                RemoveFileAttachment(UUID fileAttachmentId);
    ArrayList<UUID>     GetFileAttachmentIds();
    //endregion

    Inspection TryGetCorrespondingInspection();

    //region FromXml
    void AddFromXmlCreatedFileAttachment(FileAttachment fileAttachment);
    /**
     * Returns the attachments gathered through AddFromXmlCreatedFileAttachment.
     */
    ArrayList<FileAttachment> GetFromXmlCreatedFileAttachments();
    //endregion
}
