/*
 * Compares UUIDs null-safely and parses them from strings, paths and file names. The path and
 * file-name parsers return null on any failure, while parseUuid lets exceptions through.
 */
package com.dravanex.checklist.helper;

import java.io.File;
import java.util.UUID;

public class UuidUtils {

    /**
     * Both null gives true, exactly one null gives false, and otherwise UUID.equals decides.
     */
    public static boolean uuidEquals(UUID a, UUID b) {
        return !( (a != null) && (b==null) ) && !( (b != null) && (a==null) ) && (a==null || a.equals(b));
    }

    public static boolean areEqual(UUID a, UUID b) {
        return uuidEquals(a, b);
    }

    public static UUID fromString(String uuidString) {
        return parseUuid(uuidString);
    }

    public static UUID parseUuid(String uuidString) {
        // Spaces, newlines and literal backslash-n pairs are removed first; UUID.fromString then
        // throws IllegalArgumentException on any other malformed text.
        return UUID.fromString(uuidString.replace(" ", "").replace("\n", "").replace("\\n", ""));
    }

    /**
     * Tries three forms in order: the text after inspection_ up to the next slash, then the file
     * name without its extension for .xml paths, then the whole string. An inspection_ segment
     * with no later slash makes indexOf return -1, the substring throws, and null is returned.
     */
    public static UUID parseUuidFromPath(String remotePath) {
        // e.g. remotePath == .../inspection_cc8e6291-ab3e-4987-84d9-3db8d4f11cda/...
        try {
            if (remotePath.contains("inspection_")) {
                String idString = remotePath.substring(remotePath.indexOf("inspection_") + "inspection_".length(), remotePath.length());
                idString = idString.substring(0, idString.indexOf("/"));
                return UUID.fromString(idString);
            }
            else if (remotePath.endsWith(".xml"))
            {
                String idString = remotePath.substring(remotePath.lastIndexOf("/") + 1, remotePath.lastIndexOf("."));
                return UUID.fromString(idString);
            }
            else {
                return UUID.fromString(remotePath);
            }
        }
        catch (Exception e) {
            return null;
        }
    }

    public static UUID parseUuidFromFile(File file) {
        return parseUuidFromPath(file.getPath());
    }

    public static UUID parseUuidFromFileName(String fileNameOrPath) {

        try {
            // Takes the text between the last slash and the last dot; a path like a.b/<id> has its
            // last dot before the slash, so the substring throws and null is returned.
            String result = fileNameOrPath.substring(fileNameOrPath.lastIndexOf("/") + 1, fileNameOrPath.lastIndexOf("."));
            return UUID.fromString(result);
        }
        catch (Exception e) {
            return null;
        }
    }

}
