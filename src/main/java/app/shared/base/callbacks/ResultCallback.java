package app.shared.base.callbacks;

/**
 * Marks a list screen (the checklist templates list implements it). It declares nothing: that
 * screen implements none of the methods of the OneDrive transfer's
 * com.dravanex.checklist.onedrive.ResultCallback, so it cannot be that type.
 */
public interface ResultCallback
{
}
