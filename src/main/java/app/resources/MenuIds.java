/*
 * Collects the app's menu resource ids from R.menu under the same names, so screens can refer to
 * their menus without using R directly.
 */
package app.resources;

import com.dravanex.checklist.R;

/** Menu resource ids, as aapt assigns them in the generated R. */
public final class MenuIds {

    /**
     * The constructor is private, so the class cannot be instantiated from outside and serves only
     * as a holder of constants.
     */
    private MenuIds() {
    }

    /**
     * Each value is a resource id to hand to a MenuInflater, for example
     * inflate(MenuIds.menu_hilfe, menu) in onCreateOptionsMenu; the id itself holds no items.
     */
    public static final int edittext = R.menu.edittext;
    public static final int menu_hilfe = R.menu.menu_hilfe;
    public static final int menu_importexport = R.menu.menu_importexport;
    public static final int menu_imprint = R.menu.menu_imprint;
    public static final int menu_kontakt = R.menu.menu_kontakt;
    public static final int menu_photoedit = R.menu.menu_photoedit;
    public static final int menu_photos = R.menu.menu_photos;
    public static final int menu_pruefliste = R.menu.menu_pruefliste;
    public static final int menu_prueflistenvorlage = R.menu.menu_prueflistenvorlage;
    public static final int menu_prueflistenvorlagen = R.menu.menu_prueflistenvorlagen;
    public static final int menu_pruefung = R.menu.menu_pruefung;
    public static final int menu_pruefungen = R.menu.menu_pruefungen;
    /**
     * menu_pruefungen and menu_pruefungen_calendar are separate resources with separate ids,
     * although their names share a stem.
     */
    public static final int menu_pruefungen_calendar = R.menu.menu_pruefungen_calendar;
    public static final int menu_regal = R.menu.menu_regal;
    public static final int menu_textvorlage = R.menu.menu_textvorlage;
    public static final int menu_textvorlagen = R.menu.menu_textvorlagen;
    /**
     * From here on the names start with popup_; they are menu resources of the same kind, inflated
     * the same way into whatever Menu the caller supplies.
     */
    public static final int popup_bottom_list = R.menu.popup_bottom_list;
    public static final int popup_checklist_add = R.menu.popup_checklist_add;
    public static final int popup_checklist_template_add = R.menu.popup_checklist_template_add;
    public static final int popup_checklist_template_add_workequipment = R.menu.popup_checklist_template_add_workequipment;
    public static final int popup_help = R.menu.popup_help;
    public static final int popup_imprint = R.menu.popup_imprint;
    public static final int popup_kontakt = R.menu.popup_kontakt;
    public static final int popup_pruefliste = R.menu.popup_pruefliste;
    public static final int popup_prueflistenvorlagen = R.menu.popup_prueflistenvorlagen;
    public static final int popup_pruefobjekt = R.menu.popup_pruefobjekt;
    public static final int popup_pruefung = R.menu.popup_pruefung;
    public static final int popup_pruefungen = R.menu.popup_pruefungen;
    public static final int popup_pruefungen_calendar = R.menu.popup_pruefungen_calendar;
    public static final int popup_textvorlagen = R.menu.popup_textvorlagen;
}
