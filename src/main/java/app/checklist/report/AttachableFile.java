package app.checklist.report;

import com.dravanex.checklist.data.helper.IFileAttachmentable;

import java.io.File;

/**
 * A java.io.File that also carries the attachment it belongs to. The attachable stays null until
 * setAttachable is called, which returns this so it can follow the constructor.
 */
public class AttachableFile extends java.io.File {
    private IFileAttachmentable attachable;
    /**
     * Creates the file without an attachable; it can be set afterwards with {@link #setAttachable}
     * @param dir parent directory
     * @param name file name
     */
    public AttachableFile(File dir, String name) {
        super(dir, name);
    }

    /**
     * Sets the attachable this file belongs to
     * @param item the attachable
     * @return this file
     */
    public AttachableFile setAttachable(IFileAttachmentable item) {
        attachable = item;
        return this;
    }

    /**
     * Creates the file without an attachable; it can be set afterwards with {@link #setAttachable}
     * @param name file path
     */
    public AttachableFile(String name) {
        super(name);
    }

    /**
     * @return the attachable set with {@link #setAttachable}, or null
     */
    public IFileAttachmentable getAttachable() {
        return attachable;
    }
}
