package com.dravanex.checklist.helper;

import app.dialogs.Item;

/**
 * A screen of the inspection tree (inspection, item, checklist, point, contact): it owns the tree
 * helper and names the object it shows, which the tree highlights and expands to.
 */
public interface ChecklistSource {

    InspectionTreeHelper getStore();

    /**
     * The tree object this screen shows; by default the one getParentItem names.
     */
    default Item getTemplate() {
        return getParentItem();
    }

    /**
     * The tree object above what this screen shows, for screens below the tree's levels.
     */
    default Item getParentItem() {
        return null;
    }

    /**
     * The tree object to highlight and expand to.
     */
    default Item getCurrentViewable() {
        return getTemplate();
    }
}
