/*
 * Keeps a newline-free copy of an inspection's id, name, code and formatted start date, plus its
 * customer's company, branch office and department. The copy is filled from an Inspection and
 * written out by toJson, which nests the three customer fields under a "customer" object.
 */
package com.dravanex.checklist.helper;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;

import app.resources.StringResources;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionSummary {
    public UUID id;
    public String name;
    public String code;
    public String date;
    public String company;
    public String branchOffice;
    public String department;

    public InspectionSummary(Inspection inspection, BaseActivity activity) {
        id = inspection.GetId();
        name = StringUtils.removeNewlines(inspection.GetName());
        // A blank name is replaced by the activity's pruefung string, so a blank name is not kept.
        if (StringUtils.isBlank(name)) name = activity.getString(StringResources.pruefung);
        code = StringUtils.removeNewlines(inspection.GetCode());
        // date stays null when the inspection has no start date.
        if (inspection.GetInspectionDateStart() != null) date = DateFormats.formatDate(inspection.GetInspectionDateStart());
        // GetCustomer must return a customer here; a null customer makes the constructor throw.
        company = StringUtils.removeNewlines(inspection.GetCustomer().GetCompany());
        branchOffice = StringUtils.removeNewlines(inspection.GetCustomer().GetBranchOffice());
        department = StringUtils.removeNewlines(inspection.GetCustomer().GetDepartment());
    }

    public InspectionSummary() {
    }

    /**
     * Returns null if any put throws JSONException. Null fields are left out, since org.json's put
     * with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("name", name);
            obj.put("code", code);
            obj.put("date", date);
            JSONObject customer = new JSONObject();
            customer.put("company", company);
            customer.put("branchoffice", branchOffice);
            customer.put("department", department);
            obj.put("customer", customer);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * False for an object made with the no-argument constructor until id is assigned.
     */
    public boolean hasId() {
        return id != null;
    }
}
