package app.dialogs;

/**
 * An item that a selection dialog hands back to its host as the chosen one, e.g. the inspection
 * point whose answer was just picked.
 */
public interface SelectableItem extends Item
{
}
