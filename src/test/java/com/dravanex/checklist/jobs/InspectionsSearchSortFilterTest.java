/*
 * Runs under Robolectric and drives the list screens' search view and right-hand sort and filter
 * drawer. It covers the inspections list, the template list and the checklist tab of an
 * inspection. Each test saves or adjusts its own data, opens the screen, taps drawer entries found
 * by their text, then reads the codes or labels the rows show. The helpers do the reading and
 * tapping: items walks the shown lists, filter picks the last tappable entry with a text, pick
 * sets a date bound through its dialog, and day and sorted build inputs and compare results. The
 * app's own sample data also appears in the lists, so the checks either narrow to one prefix with
 * mine or compare counts against the count taken before.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.codes;
import static com.dravanex.checklist.jobs.InspectionsScreens.entry;
import static com.dravanex.checklist.jobs.InspectionsScreens.inspection;
import static com.dravanex.checklist.jobs.InspectionsScreens.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the list's search view, the right-hand sort drawer and its filters (on the inspections and the templates list). */
@RunWith(RobolectricTestRunner.class)
public class InspectionsSearchSortFilterTest {

    /**
     * Runs after every test so that statics and files from this one do not reach the next.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void searchSortAndFilterTheInspectionsList() throws Exception {
        InspectionsScreens.start();
        // The names put S-2 ("Alpha") before S-1 ("Beta"), the reverse of their code order, so the
        // name sort is visible. Only S-2 is completed.
        inspection("Beta sorted", "S-1", "Acme", false, new Date());
        inspection("Alpha sorted", "S-2", "Acme", true, new Date());
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        // The count includes the app's sample inspections; later checks compare to it rather than
        // to two.
        int all = codes(list).size();

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // "sorted ALPHA" finds only "Alpha sorted", so the words match in any order and case is
        // ignored.
        search.setQuery("sorted ALPHA", true);
        Screens.settle();
        assertEquals(Arrays.asList("S-2"), codes(list));
        search.setQuery("   ", true); // only spaces: no search, all rows again
        Screens.settle();
        assertEquals(all, codes(list).size());

        // Opening the drawer through its menu item builds the sort and filter entries that the
        // taps below use.
        shadowOf(list).clickMenuItem(R.id.menu_sort_filter);
        Screens.settle();
        View drawer = list.findViewById(R.id.right_content);
        entry(drawer, list.getString(R.string.bezeichnung_name)).performClick();
        Screens.settle();
        // On failure, the message shows the whole list's codes.
        assertEquals(codes(list).toString(), Arrays.asList("S-2", "S-1"), mine(list, "S-"));
        entry(drawer, list.getString(R.string.bezeichnung_name)).performClick(); // again: descending
        Screens.settle();
        assertEquals(Arrays.asList("S-1", "S-2"), mine(list, "S-"));

        // The first tap opens the completion filter; the second picks its option.
        entry(drawer, list.getString(R.string.abgeschlossen)).performClick();
        entry(drawer, list.getString(R.string.nur_abgeschlossen)).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("S-2"), mine(list, "S-"));
        // The sample inspections are not completed, so they drop out as well.
        assertTrue(codes(list).size() < all);
        entry(drawer, list.getString(R.string.nur_offen)).performClick(); // either option passes
        Screens.settle();
        assertEquals(all, codes(list).size());
        // Tapping "only completed" again deselects it and leaves "only open", which keeps S-1 and
        // hides S-2.
        entry(drawer, list.getString(R.string.nur_abgeschlossen)).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("S-1"), mine(list, "S-"));
    }

    @Test
    public void customerAndDateRangeFromTheDrawer() throws Exception {
        InspectionsScreens.start();
        // day sets each date at 12:00 on the given day; F-4 shares May's dates but has a different
        // customer.
        inspection("Boxes march", "F-1", "Acme Drawer", false, day(2030, 3, 10));
        inspection("Boxes may", "F-2", "Acme Drawer", false, day(2030, 5, 20));
        inspection("Boxes july", "F-3", "Acme Drawer", false, day(2030, 7, 1));
        inspection("Boxes elsewhere", "F-4", "Other Drawer", false, day(2030, 5, 21));
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        shadowOf(list).clickMenuItem(R.id.menu_sort_filter);
        Screens.settle();
        View drawer = list.findViewById(R.id.right_content);

        filter(drawer, list.getString(R.string.kunde)).performClick();
        filter(drawer, "Acme Drawer").performClick();
        Screens.settle();
        // The codes are sorted because this test checks which rows remain, not their order.
        assertEquals(Arrays.asList("F-1", "F-2", "F-3"), sorted(mine(list, "F-")));

        // Back returns from the customer values to the filter list, and the customer filter stays
        // active.
        drawer.findViewById(R.id.back).performClick();
        filter(drawer, list.getString(R.string.pruefungsdatum)).performClick();
        // From 1 April 2030 (month 4 is one-based here) drops F-1 (10 March); F-4 stays out
        // through the customer filter.
        pick(list, drawer, R.string.von, 2030, 4, 1);
        assertEquals(Arrays.asList("F-2", "F-3"), sorted(mine(list, "F-")));
        // Up to 1 June 2030 also drops F-3 (1 July). The whole list is compared, so no sample
        // inspection passes both filters.
        pick(list, drawer, R.string.bis, 2030, 6, 1);
        assertEquals(Arrays.asList("F-2"), codes(list));
    }

    @Test
    public void groupAndLanguageFromTheTemplatesDrawer() throws Exception {
        InspectionsScreens.start();
        DatabaseHelper db = com.dravanex.checklist.activities.base.BaseActivity.getInstance().getAssessmentDb();
        // Groups the two first-aid templates under "Vehicles" and moves the 13169 one to German,
        // so the group spans two languages and the language filter can split it.
        for (InspectionList template : db.getTemplateListsFiltered(false)) { // the English first-aid templates
            if (template.GetTitle().contains("13164") || template.GetTitle().contains("13169")) {
                template.SetGroup("Vehicles");
                template.SetLanguage(template.GetTitle().contains("13169") ? "de" : template.GetLanguage());
                db.saveInspectionList(template, false);
            }
        }
        com.dravanex.checklist.activities.base.BaseActivity.getInstance().getInspectionDb().saveSetting(new Setting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS, false)); // as the language screen's box leaves it
        InspectionListTemplates_ListActivity templates = InspectionsScreens.show(InspectionListTemplates_ListActivity.class, null);
        shadowOf(templates).clickMenuItem(R.id.menu_sort_filter);
        Screens.settle();
        View drawer = templates.findViewById(R.id.right_content);

        filter(drawer, templates.getString(R.string.gruppe)).performClick();
        // The group entry lists its templates' languages before the group's name.
        filter(drawer, "DE / EN - Vehicles").performClick();
        Screens.settle();
        assertEquals(Arrays.asList("FAB-L - First-aid box, large (DIN 13169)", "FAB-V - Vehicle first-aid kit (DIN 13164)"), sorted(InspectionsScreens.rows(templates, R.id.listitem_label)));

        drawer.findViewById(R.id.back).performClick();
        filter(drawer, templates.getString(R.string.sprache)).performClick();
        // The entry reads the display name for English in the test's default locale. The group
        // filter still holds, so only the 13164 template remains.
        filter(drawer, new java.util.Locale("en").getDisplayLanguage()).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("FAB-V - Vehicle first-aid kit (DIN 13164)"), InspectionsScreens.rows(templates, R.id.listitem_label));
    }

    @Test
    public void templateFilterOnTheInspectionsItems() throws Exception {
        InspectionsScreens.start();
        Inspection sample = null;
        // The loop keeps the last inspection coded SI-001 from the data imported on first run.
        for (Inspection inspection : com.dravanex.checklist.activities.base.BaseActivity.getInstance().getAssessmentDb().getInspections()) {
            sample = "SI-001".equals(inspection.GetCode()) ? inspection : sample; // its checklists: the small and the large box
        }
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), Inspection_Activity.class);
        intent.putExtra(Inspection.BUNDLE_KEY_ID, new android.os.ParcelUuid(sample.GetId()));
        Inspection_Activity screen = InspectionsScreens.show(Inspection_Activity.class, intent);
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab index 1 holds the inspection's checklists.
        Screens.settle();
        assertEquals(Arrays.asList("FAB-L - First-aid box, large (DIN 13169)", "FAB-S - First-aid box, small (DIN 13157)"), sorted(items(screen)));

        shadowOf(screen).clickMenuItem(R.id.menu_sort_filter);
        Screens.settle();
        View drawer = screen.findViewById(R.id.right_content);
        // The template filter is applied to the checklists on this tab.
        filter(drawer, screen.getString(R.string.pruefliste_vorlage)).performClick();
        filter(drawer, "Regular inspection of a small workplace first-aid box").performClick(); // the templates by their descriptions
        Screens.settle();
        assertEquals(Arrays.asList("FAB-S - First-aid box, small (DIN 13157)"), items(screen));
    }

    /** The labels of the rows the screen's shown lists hold (on the ELEMENTS tab: the checklists). */
    private static List<String> items(android.app.Activity screen) {
        // A depth-first walk from the pager using a stack. Children are pushed in order, so later
        // siblings are visited first, and callers sort when the order matters.
        List<String> labels = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(Arrays.asList(screen.findViewById(R.id.pager)));
        while (!views.isEmpty()) {
            View view = views.pop();
            // Measuring and laying out each shown RecyclerView before its children are pushed
            // makes it create the rows that the walk then reads.
            if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1080, 8000);
            }
            // isShown leaves out labels on pages or rows that are hidden.
            if (view.getId() == R.id.listitem_label && view.isShown()) {
                labels.add(((android.widget.TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.push(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return labels;
    }

    /** The drawer's last entry that reads the text (the filters follow the sort modes, which may share a label). */
    private static View filter(View drawer, String text) {
        View found = null;
        // getTouchables lists the drawer's tappable views; the search runs inside each one and
        // keeps the last match.
        for (View view : drawer.getTouchables()) {
            found = InspectionsScreens.text(view, text) != null ? view : found;
        }
        // Fails with the missing text rather than returning null.
        assertTrue("no entry " + text, found != null);
        return found;
    }

    /** Picks the day for the date filter's bound in its date dialog. */
    private static void pick(android.app.Activity list, View drawer, int bound, int year, int month, int day) throws Exception {
        // Tapping the bound's entry ("from" or "to") opens its date dialog.
        filter(drawer, list.getString(bound)).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month - 1, day);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static Date day(int year, int month, int day) {
        // month is one-based: day(2030, 5, 20) gives 20 May 2030 at 12:00 local time.
        return new java.util.GregorianCalendar(year, month - 1, day, 12, 0).getTime();
    }

    private static List<String> sorted(List<String> texts) {
        // Sorts a copy and leaves the caller's list in its shown order.
        List<String> copy = new java.util.ArrayList<>(texts);
        java.util.Collections.sort(copy);
        return copy;
    }
}
