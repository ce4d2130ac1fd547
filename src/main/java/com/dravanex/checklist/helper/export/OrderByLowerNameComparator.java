/*
 * Sorts licenses by their localized bundle name, compared case-insensitively by lower-casing in
 * the default locale, with the picker's owner activity supplying the localization.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.helper.License;

import java.util.Comparator;

class OrderByLowerNameComparator implements Comparator<License> {

    final TemplateSourcePicker picker;

    OrderByLowerNameComparator(TemplateSourcePicker picker) { this.picker = picker; }

    @Override
    public int compare(License l1, License l2) {
        return l1.getLocalizedBundleName(picker.owner.activity).toLowerCase().compareTo(l2.getLocalizedBundleName(picker.owner.activity).toLowerCase());
    }

}
