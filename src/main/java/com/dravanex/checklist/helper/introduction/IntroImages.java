/*
 * An introduction entry carrying several image ids, whose equality ignores the order of the ids
 * but not how often each one occurs.
 */
package com.dravanex.checklist.helper.introduction;

import java.util.ArrayList;

public class IntroImages extends IntroItem {
    /**
     * The constructor keeps the caller's list, so later changes to it show up here.
     */
    private ArrayList<Integer> imageIds;

    @Override
    public ItemType getType() {
        return ItemType.IMAGES;
    }

    public IntroImages(ArrayList<Integer> ids) {
        this.imageIds = ids;
    }

    public ArrayList<Integer> getImageIds() {
        return imageIds;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof IntroImages)) {
            return false;
        }
        IntroImages other = ((IntroImages) o);
        // compares the image ids regardless of their order
        ArrayList<Integer> myList = new ArrayList<>();
        ArrayList<Integer> otherList = new ArrayList<>();
        // A null list is copied as an empty one, so null ids and an empty list compare equal.
        if (this.imageIds != null) myList.addAll(this.imageIds);
        if (other.getImageIds() != null) otherList.addAll(other.getImageIds());

        if (myList.size() != otherList.size()) {
            return false;
        }
        for (Integer id : myList) {
            // remove(Object) drops one matching element per call, so duplicates count: [1,1,2]
            // against [1,2,2] has equal sizes, but the second 1 finds nothing left to remove and
            // the result is false.
            if (!otherList.remove(id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "EinfuehrungImages " + imageIds;
    }
}
