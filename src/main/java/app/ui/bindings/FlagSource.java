package app.ui.bindings;

/**
 * Source for boolean flag.
 */
public interface FlagSource {
    /**
     * Returns the boolean flag.
     *
     * @return the flag value
     */
    boolean isEnabled();
}
