package app.ui.bindings;

/**
 * Marker interface.
 */
public interface Marker {
}
