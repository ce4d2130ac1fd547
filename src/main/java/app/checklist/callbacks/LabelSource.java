/*
 * Exposes a label, a description and whether the source is enabled.
 */
package app.checklist.callbacks;

public interface LabelSource {
    public String getLabel();
    public String getDescription();
    public boolean isEnabled();
}
