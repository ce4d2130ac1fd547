/*
 * Receives the chosen share format together with the set of list ids to share.
 */
package app.dialogs;

import java.util.Set;
import java.util.UUID;

public interface ShareListener 
{
    void onPdfShare(Set<UUID> listIds);

    void onXmlShare(Set<UUID> listIds);
}
