/*
 * Contract for configurable UI elements: a numeric limit, text with or without a length, an
 * enabled state, a label and a UUID id.
 */
package com.dravanex.checklist.helper;

import java.util.UUID;

public interface Configurable {
    void setLimit(Integer limit);

    /**
     * The progress value, which setLimit carries.
     */
    default void setProgress(Integer progress) {
        setLimit(progress);
    }

    void setText(String text);

    void setTextWithLength(String text, int length);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    UUID getId();

    void setLabel(String label);
}
