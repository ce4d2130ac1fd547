/*
 * Checks that UUIDs are found in archive paths and file names, and that paths without a complete
 * UUID give null.
 */
package com.dravanex.checklist.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.UUID;

import org.junit.Test;

/** The import maps files of an archive back to their objects by the UUID in their paths. */
public class UuidUtilsTest {

    private static final UUID ID = UUID.fromString("cc8e6291-ab3e-4987-84d9-3db8d4f11cda");

    @Test
    public void parsesUuidFromInspectionFolderAndXmlName() {
        // Both a UUID that is part of a folder name and one that forms a file name are found.
        assertEquals(ID, UuidUtils.parseUuidFromPath("export/inspection_" + ID + "/photos/a.jpg"));
        assertEquals(ID, UuidUtils.parseUuidFromPath("export/lists/" + ID + ".xml"));
        assertEquals(ID, UuidUtils.parseUuidFromFileName("signs/" + ID + ".png"));
    }

    @Test
    public void unparsablePathsGiveNull() {
        // A path that ends in the folder UUID and a file name without an extension are both
        // rejected.
        assertNull(UuidUtils.parseUuidFromPath("export/inspection_" + ID));
        assertNull(UuidUtils.parseUuidFromFileName("signs/" + ID));
    }
}
