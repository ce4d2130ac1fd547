/*
 * Holds one log event, made of a report type, a message and an ordered map of string content
 * fields, and converts it to and from JSON. toJson produces the {message, content} shape that
 * LogReporter.saveLogLocally writes to disk. loadFromFile, parse and fromJson read that same shape
 * back and require content.type to name a ReportType. toStoredJson returns only the content
 * fields, with a marker for reports read from disk, and the sender wraps them with level and
 * message.
 */
package com.dravanex.checklist.helper.w1;

import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.FileHelper;
import com.dravanex.checklist.helper.w1.LogReporter.ReportType;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReport {
    private String message;
    private ReportType type;
    private LinkedHashMap<String, String> content;
    private File file;
    /**
     * Set only by loadFromFile, so reports rebuilt from disk can be flagged in toStoredJson;
     * reports built in memory keep false.
     */
    private boolean fromOffline = false;

    /**
     * file is the on-disk source that LogSender deletes after a successful upload; reports created
     * by LogReporter pass null.
     */
    public LogReport(@NotNull ReportType type, String message, @NotNull LinkedHashMap<String, String> content, File file) {
        this.type = type;
        this.content = content;
        this.file = file;
        this.message = message;
    }

    /**
     * Returns null when the text is not valid JSON or has no usable content.type; only a
     * successfully parsed report is marked as offline.
     */
    public static LogReport loadFromFile(@NotNull File f) {
        String fileContent = FileHelper.readFileAsString(f);
        LogReport first = LogReport.parse(fileContent, f);
        if (first != null) {
            first.setFromOffline(true);
        }
        return first;
    }

    public File getFile() {
        return file;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("message", message);

        // Adds the type to the content map itself when absent, so saved JSON carries content.type,
        // which fromJson needs to restore the report; an existing type key is left as it is.
        if (!content.containsKey("type")) {
            content.put("type", type.name());
        }

        jsonObject.put("content", new JSONObject(content));
        return jsonObject;
    }

    public ReportType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        String contentString = "";
        for (String key : content.keySet()) {
            contentString = StringUtils.joinStrings("\n", new String[]{contentString, key + ": " + content.get(key)});
        }
        return "LogReport: " + type + " - " + message + " - " + contentString;
    }

    private void setFromOffline(boolean fromOffline) {
        this.fromOffline = fromOffline;
    }


    public static LogReport parse(@NotNull String s, @NotNull File file) {
        try {
            return fromJson(new JSONObject(s), file);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static LogReport fromJson(@NotNull JSONObject jsonObject, @NotNull File file) {
        String message = null;
        // A missing message is tolerated, and the report is still built with a null message.
        try {
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinkedHashMap<String, String> content = new LinkedHashMap<>();
        ReportType type;
        try {
            final JSONObject contentObject = jsonObject.getJSONObject("content");

            try {
                // An absent or unknown type string rejects the whole report; the type key also
                // stays in content through the loop below.
                type = ReportType.valueOf(contentObject.getString("type"));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
            if (type == null) return null;
            Iterator<String> keys = contentObject.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                content.put(key, contentObject.getString(key));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return new LogReport(type, message, content, file);
    }

    /**
     * Holds the content fields only; LogSender adds severity and message around this object.
     */
    public JSONObject toStoredJson() {
        final JSONObject newValue = new JSONObject(this.content);

        if (fromOffline) {
            try {
                newValue.put("from_offline_stored_file", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return newValue;
    }
}
