/*
 * Robolectric test of the first-run tour. It pages through the tour's view pager and checks that
 * the TOUR_COMPLETED setting appears only once every page has been shown, then that the start
 * button leads to the login dialog.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.data.Setting.SettingType;

import app.resources.StringResources;
import app.resources.ViewIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4 first-run tour: four pages, "tour completed" once all were seen, the start button opens the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTourTest {

    @After
    public void freshProcess() throws Exception {
        // Every test ends with this reset, so the tour starts again on the next launch.
        FreshProcess.reset();
    }

    @Test
    public void allPagesSeenCompletesTheTourAndStartOpensTheLogin() throws Exception {
        TourActivity tour = AccountScreens.launch();
        ViewPager pager = tour.findViewById(ViewIds.pager);
        // Exactly four pages are expected, and the first one shows the first tour title.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(AccountScreens.text(pager).contains(tour.getString(StringResources.tour1_title)));

        // pages 0, 1 and 3 seen: not yet completed
        pager.setCurrentItem(1, false);
        // Jumping straight to page 3 skips page 2, which is why the tour is not yet complete here.
        pager.setCurrentItem(3, false);
        Screens.settle();
        assertFalse(tour.getInspectionDb().hasSetting(SettingType.TOUR_COMPLETED));
        // Showing page 2, the last one not yet seen, completes the set and stores "1".
        pager.setCurrentItem(2, false);
        Screens.settle();
        assertEquals("1", tour.getInspectionDb().getSetting(SettingType.TOUR_COMPLETED).GetValue());

        // The login dialog is reached through the tour's start button and must show the sign-in
        // title and an email field.
        Dialog login = AccountScreens.openLogin(tour);
        assertNotNull(login);
        assertTrue(AccountScreens.text(login).contains(tour.getString(StringResources.menu_anmelden)));
        assertNotNull(login.findViewById(ViewIds.email));
    }
}
