/*
 * Holds one report output: the target file, its section kind, and the items to include, keyed by
 * item id in insertion order. getItems returns the live map itself.
 */
package app.checklist.report;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.UUID;

public class ReportData {
    public enum ReportSection {
        DECKBLATT, //cover sheet
        VERZEICHNIS, //index
        MASSNAHMENPLAN //action plan

    }

    private File outputFile;
    private LinkedHashMap<UUID, OrderedItem> itemsById;
    private ReportSection type;

    public ReportData(File outputFile, ReportSection section) {
        itemsById = new LinkedHashMap<>();
        this.outputFile = outputFile;
        type = section;
    }

    public File getFile() {
        return outputFile;
    }

    public LinkedHashMap<UUID, OrderedItem> getItems() {
        return itemsById;
    }

    public void setPageCount(int limit) {
    }

    public ReportSection getSection() {
        return type;
    }

    public void addItem(OrderedItem item) {
        // A second wrapper for the same item id replaces the stored value but keeps the key's
        // original position in the LinkedHashMap.
        itemsById.put(item.getItem().GetId(), item);
    }
}
