/*
 * Holds one help bubble for HelpOverlay: the id of the view it points at, the arrow style, a
 * title, an optional subtitle and a group number that stacks bubbles of the same group. An
 * optional fixed top margin and screen position override where the bubble is placed.
 */
package com.dravanex.checklist.helper.help;

public class HelpElement {

    public enum ArrowPosition {
        ARROWTOP_ALIGNCENTER,
        ARROWTOP_ALIGNLEFT,
        ARROWTOP_ALIGNRIGHT,
        SWIPE_FROM_LEFT,
        SWIPE_FROM_RIGHT,
        ARROWBOTTOM_RIGHT
    }


    private ArrowPosition arrowPosition;
    private int elementId;
    private String title;
    private String subtitle;
    private int group;
    /**
     * Null until setFixedTopMargin is called; HelpOverlay then uses it as the bubble's top margin
     * instead of the anchor's y.
     */
    private Integer fixedTopMargin;
    private int[] screenPosition;

    public HelpElement(ArrowPosition arrowPosition, int elementId, String title, String subtitle, int group) {
        this.elementId = elementId;
        this.arrowPosition = arrowPosition;
        this.title = title;
        this.subtitle = subtitle;
        this.group = group;
    }

    public void setFixedTopMargin(int value)
    {
        fixedTopMargin = value;
    }

    public ArrowPosition getArrowPosition() {
        return arrowPosition;
    }

    public int getElementId() {
        return elementId;
    }

    public Integer getFixedTopMargin() {
        return fixedTopMargin;
    }

    public int[] getScreenPosition() {
        return screenPosition;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }


    /**
     * An empty subtitle counts the same as none.
     */
    public boolean hasSubtitle()
    {
        return subtitle != null && !subtitle.equals("");
    }

    @Override
    public String toString() {
        return "HelpElement " + title + " - " + subtitle + " - " + arrowPosition + " - Id: " + elementId + " - Group: " + group;
    }


    /**
     * Stored as {x, y}; each call replaces the array rather than writing into the old one.
     */
    public void setScreenPosition(int screenX, int screenY) {
        this.screenPosition = new int[2];
        screenPosition[0] = screenX;
        screenPosition[1] = screenY;
    }

    public int getGroup() {
        return group;
    }

}
