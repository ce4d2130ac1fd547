/*
 * Holds the info file of an export archive and converts it both ways. toJson writes package,
 * dbversion and the inspection summaries, and load reads those keys back into a new instance.
 * Every field is optional, so callers must allow for null.
 */
package com.dravanex.checklist.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

/**
 * The "info.<appId>" file of an export archive, as JSON: the package name of the app that wrote it,
 * its database version and, for inspection exports, a summary of each inspection.
 */
public class ArchiveInfo {

    public String packageName;
    public Integer dbVersion;
    public ArrayList<InspectionSummary> inspections;

    public boolean hasPackageName() {
        return !StringUtils.isBlank(packageName);
    }

    public boolean isWorkEquipmentApp() {
        // A prefix match, so any package name that starts with this prefix counts.
        return packageName != null && packageName.startsWith("com.example.workequipment");
    }

    public boolean isRacksApp() {
        return packageName != null && packageName.startsWith("com.example.racks");
    }

    /**
     * Null fields are left out.
     */
    public String toJson(BaseActivity activity) {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null packageName or dbVersion
            // leaves no key at all.
            obj.put("package", packageName);
            obj.put("dbversion", dbVersion);
            if (inspections != null) {
                JSONArray array = new JSONArray();
                for (InspectionSummary summary : inspections) {
                    array.put(summary.toJson());
                }
                obj.put("inspections", array);
            }
        } catch (JSONException e) {
            // The exception is only printed, and whatever was put before it is still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Null when the file is missing or is not such a JSON object.
     */
    public static ArchiveInfo load(File file, BaseActivity activity) {
        if (file == null || !file.exists()) {
            return null;
        }
        String json = InspectionFiles.readFileAsString(file);
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            ArchiveInfo info = new ArchiveInfo();
            if (obj.has("package")) info.packageName = obj.getString("package");
            // getInt throws on a value that is not numeric; the catch below turns that into null
            // for the whole load.
            if (obj.has("dbversion")) info.dbVersion = obj.getInt("dbversion");
            JSONArray array = obj.optJSONArray("inspections");
            if (array != null) {
                info.inspections = new ArrayList<InspectionSummary>();
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws on an entry that is not an object, which makes the
                    // whole load fail.
                    info.inspections.add(readSummary(array.getJSONObject(i)));
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The reverse of InspectionSummary.toJson.
     */
    private static InspectionSummary readSummary(JSONObject obj) {
        InspectionSummary summary = new InspectionSummary();
        String id = obj.optString("id", null);
        // UUID.fromString throws on a malformed id; the catch in load handles it, so one bad id
        // discards the whole info.
        if (id != null) summary.id = UUID.fromString(id);
        summary.name = obj.optString("name", null);
        summary.code = obj.optString("code", null);
        summary.date = obj.optString("date", null);
        // Company, branch office and department are read only from a nested customer object;
        // without it they stay null.
        JSONObject customer = obj.optJSONObject("customer");
        if (customer != null) {
            summary.company = customer.optString("company", null);
            summary.branchOffice = customer.optString("branchoffice", null);
            summary.department = customer.optString("department", null);
        }
        return summary;
    }
}
