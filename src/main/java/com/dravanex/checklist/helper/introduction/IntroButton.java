/*
 * A button entry in an introduction, holding a label and an index; two buttons are equal only when
 * the base type check passes, the labels match null-safely and the indices are the same.
 */
package com.dravanex.checklist.helper.introduction;

import com.dravanex.checklist.helper.StringUtils;

public class IntroButton extends IntroItem {
    private String label;
    private final int index;

    public IntroButton(String label, int index) {
        this.label = label;
        this.index = index;
    }

    @Override
    public ItemType getType() {
        return ItemType.BUTTON;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // The base check rejects null and any entry whose getType is not BUTTON before the cast
        // below.
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof IntroButton)) {
            return false;
        }
        IntroButton other = ((IntroButton) o);
        if (!StringUtils.areEqualNullSafe(other.getLabel(), getLabel())) {
            return false;
        }
        // Same label but different index still counts as a different button.
        if (other.getIndex() != this.getIndex()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EinfuehrungButton " + this.label + " - " + this.index;
    }
}
