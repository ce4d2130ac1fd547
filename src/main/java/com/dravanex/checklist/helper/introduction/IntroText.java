/*
 * A text entry in an introduction with a style and an optional level; equality compares style,
 * level and text once the base type check has passed.
 */
package com.dravanex.checklist.helper.introduction;

import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.StringUtils;

public class IntroText extends IntroItem {
    private String text;
    /**
     * Boxed so it can stay null: the two-argument constructor never assigns it.
     */
    private Integer level;
    private TextStyle style;

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    public String getText() {
        return text;
    }

    public Integer getLevel() {
        return level;
    }

    public enum TextStyle {INDENTED, HEADLINE, HTML, BOLD, NORMAL, HTML_INDENTED}

    public TextStyle getStyle() {
        return this.style;
    }

    public IntroText(String text, TextStyle style, int level) {
        this.text = text;
        this.style = style;
        // The int is boxed, so a level set here is never null.
        this.level = level;
    }

    public IntroText(String text, TextStyle style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof IntroText)) {
            return false;
        }
        IntroText other = ((IntroText) o);
        if (other.getStyle() != this.getStyle()) {
            return false;
        }
        // Either level may be null when a side was built without one, so a plain != on the boxed
        // values is avoided here.
        if (!IntegerUtils.valuesEqual(other.getLevel(), this.getLevel())) {
            return false;
        }
        if (!StringUtils.areEqualNullSafe(other.getText(), this.getText())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EinfuehrungText " + this.style + " - " + this.text + " - " + this.level;
    }
}
