/*
 * Base for the popup menu of an editable field. Subclasses report which actions the field allows
 * and supply the activity, edit text and text view. updateMenuItems shows or hides the menu
 * entries from those flags, and onMenuItemSelected sends the chosen entry to subclass actions,
 * keyboard focus, a text-template dialog, a QR scan or an NFC dialog. Text from templates, NFC and
 * setEditFieldCallback goes in at the cursor when the edit text has focus, otherwise at the end.
 * The template dialog is kept in a field so its item callback can dismiss it.
 */
package app.checklist.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.FilterDialog;
import app.dialogs.Item;
import app.dialogs.ItemCallback;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.NfcHelper;
import com.dravanex.checklist.helper.QrScanner;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;

public abstract class InspectionMenuHandler{
    /**
     * Created on the first getLogger call and tagged with the runtime subclass name.
     */
    private TagLogger logger = null;
    public TagLogger getLogger() {
        if (this.logger == null) {
            this.logger = new TagLogger(getClass().getName());
        }
        return logger;
    }

    public abstract BaseActivity getActivity();
    public abstract boolean canDeleteField();
    public abstract boolean canEditDescription();
    public abstract boolean canEditLabel();
    public abstract boolean canInsertTemplate();
    public abstract boolean canEditSections();
    public abstract boolean canEditCheckpoints();
    public abstract Class getSectionClass();
    public abstract void deleteField();
    public abstract void editCheckpoints();
    public abstract void editSections();
    public abstract EditText getEditText();
    public abstract TextView getTextView();

    /**
     * Holds the dialog from the latest template-insert selection; the template callback dismisses
     * whatever this field holds when it runs.
     */
    private androidx.appcompat.app.AlertDialog dialog = null;


    /**
     * Every entry is set explicitly in both branches, so its state depends only on the current
     * flags and not on what the menu showed before.
     */
    public void updateMenuItems(PopupMenu menu) {
        if(!canEditSections()) {
            menu.getMenu().findItem(ViewIds.sektionen_bearbeiten).setEnabled(false).setVisible(false);
        } else {
            menu.getMenu().findItem(ViewIds.sektionen_bearbeiten).setEnabled(true).setVisible(true);
        }

        if(!canEditDescription()) {
            menu.getMenu().findItem(ViewIds.sektion_beschreibung_bearbeiten).setEnabled(false).setVisible(false);
        } else {
            menu.getMenu().findItem(ViewIds.sektion_beschreibung_bearbeiten).setEnabled(true).setVisible(true);
        }

        if(!canDeleteField()){
            menu.getMenu().findItem(ViewIds.feld_loeschen).setEnabled(false).setVisible(false);

            // For LabelValue fields the delete entry stays visible and enabled even when deletion
            // is not allowed, with only its title grayed. Selecting it still reaches deleteField.
            if(getSectionClass() != null && getSectionClass().equals(LabelValue.class)) {
                menu.getMenu().findItem(ViewIds.feld_loeschen).setEnabled(true).setVisible(true);
                SpannableString spanString = new SpannableString(menu.getMenu().findItem(ViewIds.feld_loeschen).getTitle().toString());
                spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), 0);
                menu.getMenu().findItem(ViewIds.feld_loeschen).setTitle(spanString);
            }
        }else{
            menu.getMenu().findItem(ViewIds.feld_loeschen).setEnabled(true).setVisible(true);

            // For InspectionSection fields the delete entry is retitled with the section-delete
            // string.
            if(getSectionClass() != null && getSectionClass().equals(InspectionSection.class)) {
                menu.getMenu().findItem(ViewIds.feld_loeschen).setTitle(StringResources.sektion_loeschen);
            }
        }

        if(!canEditCheckpoints()){
            menu.getMenu().findItem(ViewIds.pruefpunkte_bearbeiten).setEnabled(false).setVisible(false);
        }else{
            menu.getMenu().findItem(ViewIds.pruefpunkte_bearbeiten).setEnabled(true).setVisible(true);
        }

        if(canEditLabel()){
            menu.getMenu().findItem(ViewIds.feldbezeichnung_bearbeiten).setEnabled(true).setVisible(true);
        }else{
            menu.getMenu().findItem(ViewIds.feldbezeichnung_bearbeiten).setEnabled(false).setVisible(false);
        }

        // The template, QR and NFC entries share the canInsertTemplate flag and are shown or
        // hidden together.
        if(canInsertTemplate()){
            menu.getMenu().findItem(ViewIds.textvorlage_einfuegen).setEnabled(true).setVisible(true);
            menu.getMenu().findItem(ViewIds.qrcode_scannen).setEnabled(true).setVisible(true);
            menu.getMenu().findItem(ViewIds.nfc_scannen).setEnabled(true).setVisible(true);
        } else{
            menu.getMenu().findItem(ViewIds.textvorlage_einfuegen).setEnabled(false).setVisible(false);
            menu.getMenu().findItem(ViewIds.qrcode_scannen).setEnabled(false).setVisible(false);
            menu.getMenu().findItem(ViewIds.nfc_scannen).setEnabled(false).setVisible(false);
        }
    }


    /**
     * Returns the fixed MenuIds.edittext id unless a subclass overrides it.
     */
    public int getEditTextId(){
        return MenuIds.edittext;
    }

    /**
     * Puts a captured text into the edit text: at the cursor when it has focus, else at the end.
     * A null text changes nothing.
     */
    public void setEditFieldCallback(String value){
        if (value == null) {
            return;
        }
        if (getEditText().hasFocus()) {
            getEditText().getText().insert(getEditText().getSelectionStart(), value);
        } else {
            getEditText().getText().append(value);
        }
    }

    /**
     * The checks are separate ifs, not else-ifs, so the action of every matching id runs.
     */
    public void onMenuItemSelected(MenuItem item){
            getLogger().logDebug("OnMenuItemClicked "+item);
            if(item.getItemId() == ViewIds.feld_loeschen){
                deleteField();
            }

            if(item.getItemId() == ViewIds.sektionen_bearbeiten){
                editSections();
            }

        if(item.getItemId() == ViewIds.pruefpunkte_bearbeiten){
            editCheckpoints();
        }



        if(item.getItemId() == ViewIds.sektion_beschreibung_bearbeiten){
            // The description and label entries do the same thing: toggle the soft keyboard and
            // focus the text view. Focus is requested only when an input method manager is
            // available.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, 1);
                getTextView().requestFocus();
            }
        }

        if(item.getItemId() == ViewIds.feldbezeichnung_bearbeiten){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, 1);
                getTextView().requestFocus();
            }
        }

            if(item.getItemId() == ViewIds.textvorlage_einfuegen) {
                getLogger().logDebug("TextTemplate einfuegen selected!");
                // The string resource id doubles as the dialog id passed to showDialog.
                final int dlg_id = StringResources.textvorlage_einfuegen;

                ItemCallback callback = new ItemCallback() {
                    @Override
                    public void onItem(Item item) {
                        // Assumes the dialog delivers TextTemplate items.
                        final TextTemplate tt = (TextTemplate)item;
                        final String s = tt.GetText();

                        if (getEditText().hasFocus()) {
                            int pos = getEditText().getSelectionStart();
                            getEditText().getText().insert(pos, s);
                        } else {
                            getEditText().getText().append(s);
                        }

                        // The dialog field is assigned further down, after this callback is
                        // created; the callback only runs once the user picks, by which time the
                        // field is set.
                        dialog.dismiss();
                    }
                };

                String searchStr = null;
                FilterDialog.FilterMode mode = null;
                // The search is prefilled only when a text view exists and the field is not an
                // InspectionSection. It uses the text view's text, or its hint when the text is
                // blank, together with EXPAND mode. For example, an empty label with hint "Floor"
                // searches "Floor". Otherwise both search string and mode stay null.
                if (getTextView() != null && (getSectionClass() == null ||
                        !getSectionClass().equals(InspectionSection.class))) {
                    searchStr = getTextView().getText().toString();
                    if (StringUtils.isBlank(searchStr)) {
                        searchStr = getTextView().getHint().toString();
                    }
                    mode = FilterDialog.FilterMode.EXPAND;
                }
                dialog = getActivity().showDialog(dlg_id, callback, searchStr, mode);
            }

        if(item.getItemId() == ViewIds.qrcode_scannen) {
            // Starts the scan with a null second argument; no scan result is handled in this
            // class.
            QrScanner.startQrScan(getActivity(), null);
        }

        if(item.getItemId() == ViewIds.nfc_scannen) {
            // inserts the scanned text at the cursor, or appends it when the field has no focus
            NfcHelper.showNfcDialog(getActivity(), scannedText -> {
                // A null scan result leaves the field unchanged.
                if (scannedText != null) {
                    if (getEditText().hasFocus()) {
                        int pos = getEditText().getSelectionStart();
                        getEditText().getText().insert(pos, scannedText);
                    } else {
                        getEditText().getText().append(scannedText);
                    }
                }
            });
        }
    }

}
