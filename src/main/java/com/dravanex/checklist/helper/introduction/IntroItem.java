/*
 * Base type for introduction entries: each subclass reports its kind through getType, and this
 * equals treats entries as equal only when their kinds match, a check every subclass runs first.
 */
package com.dravanex.checklist.helper.introduction;

public abstract class IntroItem {
    public enum ItemType {BUTTON, IMAGE, IMAGES, TEXT, TOP_ARROW}

    public abstract ItemType getType();

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IntroItem)) {
            return false;
        }
        return (((IntroItem) o).getType() == this.getType());
    }

}
