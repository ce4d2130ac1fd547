/*
 * Builds and saves a new user template inspection list inside one database transaction, reporting
 * progress through the configurable. The list takes its package and group from the first license,
 * a localized title and description, the language setting, two extra attribute fields, and two
 * sections with two points each. On success, the id is selected in the handler, recorded in
 * createdIds and the list is stored in result[0] before saving and committing. Any exception is
 * logged, the transaction is rolled back and false is returned.
 */
package com.dravanex.checklist.helper.export;

import app.resources.StringResources;
import app.core.CheckListApp;

import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;

import java.util.ArrayList;
import java.util.UUID;

class CreateTemplateTask implements LoggerFilter {

    final CreateTemplateRunnable runnable;
    final ArrayList createdIds;
    final InspectionList[] result;

    CreateTemplateTask(CreateTemplateRunnable runnable, ArrayList createdIds, InspectionList[] result) { this.runnable = runnable; this.createdIds = createdIds; this.result = result; }

    @Override
    public boolean accept(final Configurable configurable) {
        try {
            // Progress goes 10, then 75, then 100 just before the commit.
            configurable.setLimit(10);
            // Everything from here to commitTransaction runs inside this transaction, so the catch
            // block can roll back a partial save.
            runnable.picker.owner.handler.host.getActivity().getAssessmentDb().beginTransaction(false);
            final InspectionList tmpPList;
            {
                tmpPList = new InspectionList();
            }
            // A random id makes each created template a distinct list.
            tmpPList.SetId(UUID.randomUUID());
            // licenses must hold at least one element; an empty array throws here and ends in the
            // rollback branch.
            tmpPList.SetPackage(runnable.licenses[0].getBundleId());
            tmpPList.SetGroup(runnable.licenses[0].getLocalizedBundleName(runnable.picker.owner.activity));
            tmpPList.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.basis_vorlage));
            tmpPList.SetDescription(runnable.picker.owner.activity.getResources().getString(StringResources.basis_vorlage_beschreibung));
            tmpPList.SetIsTemplate(true);
            tmpPList.SetIsUserTemplate(true);
            // The list is marked as both template and user template, with no source template id.
            tmpPList.SetTemplateId(null);
            tmpPList.SetLanguage(SettingsDatabaseHelper.getInstance(runnable.picker.owner.activity)
                                                       .getSetting(Setting.SettingType.LANGUAGE)
                                                       .GetValue());
            tmpPList.SetTitleLabelValues(runnable.picker.owner.activity.getResources().getString(StringResources.pruefobjekt_attribute));
            // Each extra field gets a random id, registered both as an extra-field id on the list
            // and as a label value object, and is labelled with the localized attribute word plus
            // its number, 1 or 2.
            final LabelValue customLabelValue1 = new LabelValue();
            {
                customLabelValue1.SetId(UUID.randomUUID());
                customLabelValue1.SetLabel(runnable.picker.owner.activity.getResources().getString(StringResources.attribut) + " 1");
                tmpPList.AddExtraField(customLabelValue1.GetId());
                tmpPList.GetFromXmlCreatedLabelValues().add(customLabelValue1);
            }
            final LabelValue customLabelValue2 = new LabelValue();
            {
                customLabelValue2.SetId(UUID.randomUUID());
                customLabelValue2.SetLabel(runnable.picker.owner.activity.getResources().getString(StringResources.attribut) + " 2");
                tmpPList.AddExtraField(customLabelValue2.GetId());
                tmpPList.GetFromXmlCreatedLabelValues().add(customLabelValue2);
            }
            final InspectionSection s1;
            {
                // Sections get order ids 1 and 2, and the points inside each section get 1 and 2,
                // with titles numbered section.point such as 2.1; every point receives the same
                // fixed UUID as its second constructor argument.
                s1 = new InspectionSection(tmpPList);
                s1.SetOrderId(1);
                s1.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.sektion) + " 1");
                final InspectionPoint it11 = new InspectionPoint(s1, UUID.fromString("defa3ab9-b3f1-4f02-8a54-4a4defd8aa5b") );
                it11.SetOrderId(1);
                it11.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.pruefpunkt) + " 1.1");
                s1.AddInspectionPoint(it11);
                final InspectionPoint it12 = new InspectionPoint(s1, UUID.fromString("defa3ab9-b3f1-4f02-8a54-4a4defd8aa5b") );
                it12.SetOrderId(2);
                it12.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.pruefpunkt) + " 1.2");
                s1.AddInspectionPoint(it12);
            }
            final InspectionSection s2;
            {
                s2 = new InspectionSection(tmpPList);
                s2.SetOrderId(2);
                s2.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.sektion) + " 2");
                final InspectionPoint it21 = new InspectionPoint(s2, UUID.fromString("defa3ab9-b3f1-4f02-8a54-4a4defd8aa5b") );
                it21.SetOrderId(1);
                it21.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.pruefpunkt) + " 2.1");
                s2.AddInspectionPoint(it21);
                final InspectionPoint it22 = new InspectionPoint(s2, UUID.fromString("defa3ab9-b3f1-4f02-8a54-4a4defd8aa5b") );
                it22.SetOrderId(2);
                it22.SetTitle(runnable.picker.owner.activity.getResources().getString(StringResources.pruefpunkt) + " 2.2");
                s2.AddInspectionPoint(it22);
            }
            tmpPList.AddInspectionSection(s1);
            tmpPList.AddInspectionSection(s2);
            tmpPList.RefetchAllCachingFieldsTogether();
            configurable.setLimit(75);
            // These are set before saving; CreateTemplateResultHandler and RefreshCallbackRunnable
            // read createdIds and result[0] once the task reports success.
            runnable.picker.owner.handler.selectItem(tmpPList.GetId());
            createdIds.add(tmpPList.GetId());
            result[0] = tmpPList;
            runnable.picker.owner.handler.host.getActivity().getAssessmentDb().saveInspectionList(tmpPList, false);
            // Notifies the app of the new list after it is saved but before the commit.
            CheckListApp.getInstanceOrFail().onInspectionChanged(tmpPList,true);
            configurable.setLimit(100);
            runnable.picker.owner.handler.host.getActivity().getAssessmentDb().commitTransaction();
            return true;
        } catch (final Exception e) {
            // Any failure, including an empty licenses array, is logged and rolled back, and the
            // false return makes the result handler show its error toast.
            runnable.picker.owner.handler.getLogger().error("Create InspectionList from Vorlage", e);
            runnable.picker.owner.handler.host.getActivity().getAssessmentDb().rollbackTransaction();
            return false;
        }
    }

}
