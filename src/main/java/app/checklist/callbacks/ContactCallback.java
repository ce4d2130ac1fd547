/*
 * Single-method callback that receives the Contact that was selected.
 */
package app.checklist.callbacks;

import com.dravanex.checklist.data.Contact;

public interface ContactCallback {
    public void handle(Contact selectedContact);
}
