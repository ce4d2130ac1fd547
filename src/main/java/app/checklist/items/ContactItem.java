/*
 * Row model that wraps one Contact for the photo layout and exposes it through getContact, with no
 * settable object.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.helper.ISettable;

public class ContactItem implements Row {

    private Contact contact;

    public ContactItem(Contact contact, RecyclerView.ViewHolder vh) {
        this.contact = contact;

    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypePhoto;
    }

    public Contact getContact() {

        return contact;
    }

    @Override
    public ISettable GetSettableObject() {
        return  null;
    };
}
