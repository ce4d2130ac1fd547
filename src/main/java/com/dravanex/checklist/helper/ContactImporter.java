/*
 * Copies a picked address-book entry into a Contact. One query reads the entry's id and display
 * name; a second reads every data row of that id and, by MIME type, passes values to setIfPresent,
 * which skips blank ones. Rows are handled in order, so with two non-blank e-mail rows the second
 * one's setter call comes last. An unknown URI throws IllegalArgumentException before the contact
 * is touched.
 */
package com.dravanex.checklist.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dravanex.checklist.data.Contact;

/**
 * Fills a Contact from the address book entry the user picked (ACTION_PICK on
 * ContactsContract.Contacts). Only values the entry has are written; the caller saves the contact.
 */
public class ContactImporter {

    public static void importContactFromIntent(Contact contact, Intent intent, Activity activity) {
        Uri contactUri = intent.getData();
        String contactId = null;
        String displayName = null;
        // The projection order makes column 0 the id and column 1 the display name.
        Cursor cursor = activity.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                displayName = cursor.getString(1);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // A missing or empty cursor leaves contactId null, so no field of the contact has been
        // written yet.
        if (contactId == null) {
            throw new IllegalArgumentException("No contact for " + contactUri);
        }

        if (!StringUtils.isBlank(displayName)) {
            contact.SetNameContactPerson(displayName);
        }

        // The getString indexes below count positions in this projection, not DATA numbers: 0
        // MIMETYPE, 1 DATA1, 2 DATA2, 3 DATA4, 4 DATA5, 5 DATA7, 6 DATA9, 7 DATA10.
        Cursor data = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                        ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA7,
                        ContactsContract.Data.DATA9, ContactsContract.Data.DATA10},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
        try {
            while (data != null && data.moveToNext()) {
                String mimeType = data.getString(0);
                if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // For postal rows DATA4 is the street, DATA7 the city, DATA9 the postcode and
                    // DATA10 the country.
                    setIfPresent(contact, "street", data.getString(3));
                    setIfPresent(contact, "city", data.getString(5));
                    setIfPresent(contact, "zip", data.getString(6));
                    setIfPresent(contact, "country", data.getString(7));
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // DATA2 holds the phone type; only work and home fax go to fax, and every
                    // other type, including other fax kinds, goes to phone.
                    int type = data.getInt(2);
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK || type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
                        setIfPresent(contact, "fax", data.getString(1));
                    } else {
                        setIfPresent(contact, "phone", data.getString(1));
                    }
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    setIfPresent(contact, "email", data.getString(1));
                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // For organisation rows DATA1 is the company and DATA5 (index 4) the
                    // department.
                    setIfPresent(contact, "company", data.getString(1));
                    setIfPresent(contact, "department", data.getString(4));
                } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    setIfPresent(contact, "web", data.getString(1));
                }
            }
        } finally {
            if (data != null) data.close();
        }
    }

    /**
     * The field keys must match the strings used by the caller; an unmatched key is dropped
     * without error.
     */
    private static void setIfPresent(Contact contact, String field, String value) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        switch (field) {
            case "street": contact.SetStreet(value); break;
            case "city": contact.SetCity(value); break;
            case "zip": contact.SetZipCode(value); break;
            case "country": contact.SetCountry(value); break;
            case "fax": contact.SetFax(value); break;
            case "phone": contact.SetPhone(value); break;
            case "email": contact.SetEmail(value); break;
            case "company": contact.SetCompany(value); break;
            case "department": contact.SetDepartment(value); break;
            case "web": contact.SetWeb(value); break;
            default: break;
        }
    }
}
