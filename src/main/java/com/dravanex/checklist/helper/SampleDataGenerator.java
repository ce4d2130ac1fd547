/*
 * Generates randomized test inspections and stores them through a DatabaseHelper.
 * generateInspections builds a tree of inspection, items, lists, sections and points, calling
 * createInspection for each root and fillContact for the customer and contractor of master
 * inspections. All saves in the loop run in one transaction that is committed at the end or rolled
 * back on any exception. In master mode text fields get values from
 * StringUtils.randomString(textLength), and some records get up to two extra label-value fields.
 * Non-master records mostly get timestamped titles. Points draw a random assessment list from the
 * assessment database held by BaseActivity.
 */
package com.dravanex.checklist.helper;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class SampleDataGenerator {

    /**
     * Created on the first getLogger call rather than when the class loads; in this class, only
     * the point loop logs through it.
     */
    private static Logger logger = null;
    /**
     * Passed to every StringUtils.randomString call here, so all generated strings share one
     * length argument.
     */
    private static Integer textLength = 50;

    protected static Logger getLogger() {
        if (logger == null) {
            logger = new Logger(SampleDataGenerator.class);
        }
        return logger;
    }


    /**
     * Builds an unsaved inspection, so the caller must save it. Non-master inspections get only a
     * name. Master ones also get an alphabet suffix, a random completed flag, a random comment and
     * inspector, and the current time as report date.
     */
    public static Inspection createInspection(boolean isMaster) {
        Inspection inspection = new Inspection();
        // The millisecond timestamp keeps names apart between calls, though two calls within the
        // same millisecond get the same base name.
        String name = "Random Pruefung " + (new Date()).getTime();
        if (isMaster) {
            name = name + " - " + StringUtils.buildAlphabet();
        }
        inspection.SetName(name);
        if (isMaster) {
            inspection.SetCompleted((new Random()).nextBoolean());
            inspection.SetComment(StringUtils.randomString(textLength));
            inspection.SetInspector(StringUtils.randomString(textLength));
            inspection.SetReportDate(new Date());
        }
        return inspection;
    }

    /**
     * Overwrites seven fields of the given contact in place and returns that same object; nothing
     * is saved, so callers persist it themselves.
     */
    public static Contact fillContact(Contact contact) {
        contact.SetTitle(StringUtils.randomString(textLength));
        contact.SetDepartment(StringUtils.randomString(textLength));
        contact.SetCompany(StringUtils.randomString(textLength));
        contact.SetEmail(StringUtils.randomString(textLength));
        contact.SetStreet(StringUtils.randomString(textLength));
        contact.SetNameContactPerson(StringUtils.randomString(textLength));
        contact.SetPhone(StringUtils.randomString(textLength));
        return contact;
    }

    /**
     * Nesting is inspections, items, lists, sections, points, so the counts multiply. For example
     * 2, 3, 2, 2, 5 gives 2*3 = 6 items, 6*2 = 12 lists, 12*2 = 24 sections and 24*5 = 120 points.
     * If any step throws, everything is rolled back and the returned list is empty.
     */
    public static ArrayList<Inspection> generateInspections(int inspectionsCountRaw, int itemsCountRaw, int listsCountRaw, int sectionsCountRaw, int pointsCountRaw, boolean isMaster, boolean generateExtraFields, DatabaseHelper db) {
        // Each inspection is added once its whole subtree has been saved; the list is returned
        // after the commit, or emptied if anything fails.
        ArrayList<Inspection> result = new ArrayList<Inspection>();
        // A zero or negative count makes its loop run no times, so nothing is created at that
        // level or below it.
        Integer inspectionsCount = inspectionsCountRaw;
        Integer itemsCount = itemsCountRaw;
        Integer listsCount = listsCountRaw;
        Integer sectionsCount = sectionsCountRaw;
        Integer pointsCount = pointsCountRaw;

        // Every generated list refers to this one template id, a shipped English template
        // (assets/vorlagen) that the first start imports when the app runs in English. In another
        // language the lookup yields null and the first list creation throws.
        DbObject inspectionList = db.getInspectionListById(UUID.fromString("58bda9c0-905e-4d75-ae29-556f73d691c6"));
        try {
            // Turning auto-commit off groups every following save into one transaction, ended by
            // the commit after the loop or by the rollback in the catch block.
            db.setAutoCommitAll(false);
            for (int i = 0; i < inspectionsCount; i++) {
                Inspection inspection = createInspection(isMaster);
                // The inspection is saved before its contacts and items are built, so its record
                // exists in the transaction when those children are saved.
                db.saveSettable(inspection, true);

                if (isMaster) {
                    // The customer comes from the inspection itself; it is saved once with its
                    // random fields, then again after its extra-field ids are attached.
                    Contact customer = inspection.GetCustomer();
                    fillContact(customer);
                    db.saveSettable(customer, true);

                    // nextInt(3) yields 0, 1 or 2, so a record gets at most two extra fields, and
                    // none when generateExtraFields is false.
                    int extraFieldsCount = generateExtraFields ? (new Random()).nextInt(3) : 0;
                    for (int l = 0; l < extraFieldsCount; l++) {
                        LabelValue labelValue = new LabelValue();
                        labelValue.SetLabel(StringUtils.randomString(textLength));
                        labelValue.SetValue(StringUtils.randomString(textLength));
                        // The label value is saved before its id is attached, so the id added next
                        // belongs to a stored row.
                        db.saveLabelValue(labelValue);
                        customer.AddExtraField(labelValue.GetId());
                    }
                    db.saveSettable(customer, true);
                }

                if (isMaster) {
                    // The contractor goes through the same fill, save, add extra fields, save
                    // sequence as the customer.
                    Contact contractor = inspection.GetContractor();
                    fillContact(contractor);
                    db.saveSettable(contractor, true);

                    int extraFieldsCount = generateExtraFields ? (new Random()).nextInt(3) : 0;
                    for (int l = 0; l < extraFieldsCount; l++) {
                        LabelValue labelValue = new LabelValue();
                        labelValue.SetLabel(StringUtils.randomString(textLength));
                        labelValue.SetValue(StringUtils.randomString(textLength));
                        db.saveLabelValue(labelValue);
                        contractor.AddExtraField(labelValue.GetId());
                    }
                    db.saveSettable(contractor, true);
                }

                for (int j = 0; j < itemsCount; j++) {
                    // Non-master items get only a timestamped title; master items also get random
                    // texts, the current report date and random completed and reinspection flags.
                    InspectionItem inspectionItem = new InspectionItem(inspection);
                    if (!isMaster) {
                        inspectionItem.SetTitle("InspectionItem " + (new Date()).getTime());
                    } else {
                        inspectionItem.SetTitle("InspectionItem " + StringUtils.randomString(textLength));
                        inspectionItem.SetInspector(StringUtils.randomString(textLength));
                        inspectionItem.SetComment(StringUtils.randomString(textLength));
                        inspectionItem.SetReportDate(new Date());
                        inspectionItem.SetCompleted((new Random()).nextBoolean());
                        inspectionItem.SetReinspectionNecessary((new Random()).nextBoolean());
                    }
                    db.saveSettable((ISettable) inspectionItem, true);

                    ArrayList<LabelValue> staticFieldValues = new ArrayList<LabelValue>();
                    for (LabelValue labelValue : staticFieldValues) {
                        if (isMaster) {
                            labelValue.SetValue(StringUtils.randomString(textLength));
                        }
                        db.saveLabelValue(labelValue);
                        inspectionItem.AddStaticField(labelValue.GetId());
                    }
                    db.saveSettable((ISettable) inspectionItem, true);

                    if (isMaster) {
                        int extraFieldsCount = generateExtraFields ? (new Random()).nextInt(3) : 0;
                        for (int l2 = 0; l2 < extraFieldsCount; l2++) {
                            LabelValue labelValue = new LabelValue();
                            labelValue.SetLabel(StringUtils.randomString(textLength));
                            labelValue.SetValue(StringUtils.randomString(textLength));
                            db.saveLabelValue(labelValue);
                            inspectionItem.AddExtraField(labelValue.GetId());
                        }
                        // Saved again so the extra-field ids added in the loop above are stored.
                        db.saveSettable((ISettable) inspectionItem, true);
                    }

                    for (int g = 0; g < listsCount; g++) {
                        InspectionList inspectionList2 = new InspectionList(inspectionItem, inspectionList.GetId());
                        if (!isMaster) {
                            inspectionList2.SetTitle("InspectionList " + (new Date()).getTime());
                        } else {
                            inspectionList2.SetTitle("InspectionList " + StringUtils.randomString(textLength));
                        }
                        ArrayList<LabelValue> staticFields = new ArrayList<LabelValue>();
                        for (LabelValue labelValue : staticFields) {
                            if (isMaster) {
                                labelValue.SetValue(StringUtils.randomString(textLength));
                            }
                            db.saveLabelValue(labelValue);
                            inspectionList2.AddStaticField(labelValue.GetId());
                        }

                        // The list is first saved before its sections exist; extra fields and
                        // sections attached afterwards are stored by the second save after the
                        // section loop.
                        db.saveSettable((ISettable) inspectionList2, true);

                        if (isMaster) {
                            int extraFieldsCount = generateExtraFields ? (new Random()).nextInt(3) : 0;
                            for (int l2 = 0; l2 < extraFieldsCount; l2++) {
                                LabelValue labelValue = new LabelValue();
                                labelValue.SetLabel(StringUtils.randomString(textLength));
                                labelValue.SetValue(StringUtils.randomString(textLength));
                                db.saveLabelValue(labelValue);
                                inspectionList2.AddExtraField(labelValue.GetId());
                            }
                        }

                        for (int d = 0; d < sectionsCount; d++) {
                            InspectionSection inspectionSection = new InspectionSection(inspectionList2);
                            if (isMaster) {
                                inspectionSection.SetTitle(StringUtils.randomString(textLength));
                            }
                            // The section joins the list's collection and is saved here; the list
                            // itself is saved again once all its sections exist.
                            inspectionList2.AddInspectionSection(inspectionSection);
                            db.saveSettable((ISettable) inspectionSection, true);

                            for (int a = 0; a < pointsCount; a++) {
                                // Assessment lists are fetched again for every point. If none
                                // exist, nextInt(0) throws IllegalArgumentException and the whole
                                // run is rolled back.
                                ArrayList<AssessmentList> assessmentLists = new ArrayList<AssessmentList>(BaseActivity.getInstance().getAssessmentDb().getAssessmentLists());
                                // A uniform pick: with 4 lists, nextInt(4) returns 0 to 3, one
                                // index per list.
                                AssessmentList pp = assessmentLists.get((new Random()).nextInt(assessmentLists.size()));

                                InspectionPoint inspectionPoint = new InspectionPoint(inspectionSection, pp.GetId());
                                inspectionPoint.SetAssessmentListId(pp.GetId());
                                getLogger().logDebug("SetAntwortmoeglichkeitId to PP: " + inspectionPoint);

                                // Master points get a random title, measure and comment, and the
                                // current time as deadline.
                                if (isMaster) {
                                    inspectionPoint.SetTitle(StringUtils.randomString(textLength));
                                    inspectionPoint.SetMeasure(StringUtils.randomString(textLength));
                                    inspectionPoint.SetComment(StringUtils.randomString(textLength));
                                    inspectionPoint.SetDeadline(new Date());
                                    ArrayList<Assessment> answers = new ArrayList<Assessment>(pp.GetAssessments());
                                    // Picks a random assessment from the chosen list, in master
                                    // mode only. A list with no assessments leaves the point unanswered.
                                    Assessment answer = answers.isEmpty() ? null : answers.get((new Random()).nextInt(answers.size()));
                                    inspectionPoint.SetAssessmentId(answer == null ? null : answer.GetId());

                                }

                                // Each point is saved as soon as it is built, inside the open
                                // transaction.
                                db.saveSettable((ISettable) inspectionPoint, true);
                            }
                        }
                        // The second save of the list comes after all its sections and points
                        // exist, storing what was attached to it since its first save.
                        db.saveSettable((ISettable) inspectionList2, true);
                    }
                }
                // The inspection is added only after its full subtree has been saved; a later
                // failure still clears it, because the rollback covers all inspections.
                result.add(inspection);
            }
            // One commit for all inspections, so nothing becomes permanent until every level of
            // every inspection has been saved.
            db.commit();
        } catch (Exception e) {
            e.printStackTrace();
            db.rollbackAll();
            // Entries gathered before the failure are dropped because the rows behind them were
            // rolled back.
            result.clear();
        }

        return result;
    }

}
