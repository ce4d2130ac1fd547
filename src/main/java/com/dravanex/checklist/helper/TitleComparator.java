/*
 * Orders dialog items by their title text after removing each item's own id from that text, so an
 * id embedded in a title does not affect the order.
 */
package com.dravanex.checklist.helper;

import java.util.Comparator;

import app.dialogs.Item;

class TitleComparator implements Comparator<Item> {

    final ShowImportDialogRunnable dialog;

    TitleComparator(ShowImportDialogRunnable dialog){
        this.dialog = dialog;
    }

    @Override
    public int compare(Item item, Item t1) {

        // replace removes every occurrence of the id text in the title. For example, with id 7,
        // the title "7, Hall 7" becomes ", Hall ".
        String left = item.GetTitle(dialog.parent.owner.activity)
                .replace(item.GetId().toString(),"");
        String right = t1.GetTitle(dialog.parent.owner.activity)
                .replace(t1.GetId().toString(),"");

        // Plain String.compareTo, so the ordering is case-sensitive and follows UTF-16 code units.
        return  left.compareTo(right);
    }

}
