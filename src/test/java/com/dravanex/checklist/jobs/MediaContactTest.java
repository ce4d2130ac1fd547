/*
 * Checks the contact screen reached from an inspection's customer row. A typed field is saved,
 * importing from another inspection copies that customer's fields over these, importing from the
 * Contacts provider first asks for the permission, and clearing empties the fields. The test
 * prepares a second inspection, Depot, with a filled customer, opens the inspection screen through
 * MediaScreens and follows the started activity to the contact screen. Each step is checked
 * against the contact read back from the database by id, and some steps also against the screen's
 * fields.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.AdapterView;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J31: the customer row of an inspection -> the contact screen: fields, import from another inspection, clear. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaContactTest {

    @org.junit.After public void freshProcess() throws Exception { com.dravanex.checklist.FreshProcess.reset(); }

    @Test
    public void editImportAndClearContact() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        // A second inspection whose customer supplies the import; saveContact stores the fields
        // set on it.
        Inspection other = MediaScreens.inspection(db, "Depot", "T-9");
        other.GetCustomer().SetCompany("Acme Logistics");
        other.GetCustomer().SetCity("Leeds");
        other.GetCustomer().SetEmail("office@acme.example");
        other.GetCustomer().SetEmailContactPerson("jane@acme.example");
        db.saveContact(other.GetCustomer());
        Inspection_Activity inspection = MediaScreens.openInspection(db);
        MediaScreens.row(MediaScreens.text(inspection.getWindow().getDecorView(), "Kunde")).performClick();
        // follow returns the activity the tap started.
        ContactActivity screen = (ContactActivity) MediaScreens.follow(inspection);
        // a field typed in is saved
        field(screen, "Zusatz").setText("Unit 4");
        // No save action is taken before the database is read back.
        Screens.settle();
        // The edited contact is found through the first inspection the database lists.
        Contact customer = db.getInspections().get(0).GetCustomer();
        assertEquals("Unit 4", db.getContactById(customer.GetId()).GetAddition());

        // import from another inspection: its customer's fields replace these
        shadowOf(screen).clickMenuItem(ViewIds.menu_import_from_pruefung);
        Screens.settle();
        // The import entry names the other customer's company and then its inspection, Depot.
        click(MediaScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Acme Logistics - aus Pr\u00fcfung: Depot"));
        Contact saved = db.getContactById(customer.GetId());
        assertEquals("Acme Logistics", saved.GetCompany());
        assertEquals("Leeds", saved.GetCity());
        assertEquals("office@acme.example", saved.GetEmail());
        assertEquals("jane@acme.example", saved.GetEmailContactPerson());
        // The other customer has no addition, so the Unit 4 typed earlier becomes an empty string:
        // the import overwrites every field, not only the filled ones.
        assertEquals("", saved.GetAddition());
        // The screen is refreshed as well: its Name field shows the imported company.
        assertEquals("Acme Logistics", field(screen, "Name").getText().toString());

        // the Contacts provider: without READ_CONTACTS it is asked for; with it, a pick on the provider
        shadowOf(screen).clickMenuItem(ViewIds.menu_import_from_contacts);
        // READ_CONTACTS was never granted, so the menu starts the permission request instead of a
        // pick.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());

        // clear: all fields emptied
        shadowOf(screen).clickMenuItem(ViewIds.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button clears the contact.
        Screens.settle();
        saved = db.getContactById(customer.GetId());
        assertEquals("", saved.GetCompany());
        assertEquals("", saved.GetCity());
        // Cleared on screen as well as in the database.
        assertEquals("", field(screen, "Ort").getText().toString());
    }

    /** Clicks the list entry that shows the view (a RecyclerView row or a ListView item). */
    private static void click(View v) throws Exception {
        // Walks up from v to the child whose parent is an AdapterView or a RecyclerView; v must
        // sit inside one of them.
        View child = v;
        while (!(child.getParent() instanceof AdapterView) && !(child.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            child = (View) child.getParent();
        }
        // An AdapterView item is clicked through performItemClick with its position and id, so the
        // list's item listener fires; a RecyclerView row takes a plain click.
        if (child.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) child.getParent();
            int pos = list.getPositionForView(child);
            list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
        } else {
            child.performClick();
        }
        Screens.settle();
    }

    /** The input of the row labelled {@code label}. */
    private static EditText field(ContactActivity screen, String label) {
        // The first EditText found in the row of the given label.
        return MediaScreens.all(MediaScreens.row(MediaScreens.text(screen.getWindow().getDecorView(), label)), EditText.class).get(0);
    }
}
