/*
 * Runs app start-up and then either sends the user to the inspection list or shows a four-page
 * intro tour. onCreate starts an initialization task whose start-up checks call back onto the UI
 * thread. There the install date is recorded once, and the skip_if_already_seen extra plus a
 * preference flag decide between onLicenseTypeSelected and setupTour. setupTour builds the pager
 * and indicator dots, and every page selection goes through selectPageIndicator, which records the
 * page in visitedPages so checkTourCompleted can store TOUR_COMPLETED. License validation either
 * opens the list or falls back to the tour.
 */
package com.dravanex.checklist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.checklist.core.adapters.TourPagerAdapter;
import app.checklist.core.dialogs.DialogCallback;
import app.dialogs.LoginDialog;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.TourData;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LicenseChecker;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.LoginProvider;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.ResultListener;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.StringUtils;

import java.util.Date;
import java.util.HashSet;

public class TourActivity extends BaseActivity implements DialogCallback {
    /**
     * Stays null until setupTour sets it. checkTourCompleted unboxes it, so checkTourCompleted must not run before
     * setupTour.
     */
    private Integer pageCount;

    /**
     * Distinct page positions shown so far. Because it is a set, revisits do not count: visiting
     * pages 0, 1, 1, 3 gives size 3, one short of the 4 pages.
     */
    private HashSet<Integer> visitedPages = new HashSet<>();

    /**
     * With 4 pages the setting is written when the fourth distinct page is visited, and again on
     * every later call once the set is full.
     */
    public void checkTourCompleted(){
        // Wenn alle Seiten angezeigt wurde, die Tour als angezeigt speichern
        if (visitedPages.size() >= pageCount){
            getInspectionDb().saveSetting(new Setting(Setting.SettingType.TOUR_COMPLETED, "1"));
        }
    }

    /**
     * loginProvider is only logged. With haveValidCredentials the stored license is validated,
     * either via the saved access token or via stored credentials; otherwise the login dialog is
     * shown instead of the tour.
     */
    public void onLicenseTypeSelected(LoginProvider loginProvider, boolean haveValidCredentials){
        getLogger().log("onLicenseTypeSelected " + loginProvider + " - " + haveValidCredentials);
        // Opens Inspections_ListActivity and adds license_expires_soon=true when PreferenceUtils
        // reports a license expiring soon. It then finishes this activity so the tour is not left
        // on the back stack.
        final Runnable openList = new Runnable() {
            public void run() {
                runIfNotNull(new Runnable() {
                    public void run() {
                        Intent listActivity = new Intent(TourActivity.this, Inspections_ListActivity.class);
                        if (PreferenceUtils.isExpiringSoon(TourActivity.this)){
                            Bundle data = new Bundle();
                            data.putBoolean("license_expires_soon",true);
                            listActivity.putExtras(data);
                        }
                        startActivity(listActivity);
                        finish();
                    }
                });
            }
        };

        // Shared by both validation calls. Any result string opens the list; its content is not
        // inspected.
        ResultListener resultListener = new ResultListener(){
            @Override
            public void onError(String message){
                // Wenn der Loginversuch schief ging, die Tour weiter ausführen
                setupTour();
            }

            @Override
            public void onResult(String result){
                openList.run();
            }
        };

        if(haveValidCredentials) {

            // A blank or missing access token preference selects credential validation, which
            // reads the PREF4 preference. Otherwise the stored token type and access token are
            // sent.
            if (StringUtils.isBlank(PreferenceUtils.getPrefString(TourActivity.this, LicenseChecker.accessTokenPrefKey, null))){
                LicenseChecker.validateWithCredentials(TourActivity.this, resultListener, true, PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF4", null),null);
            }else{
                LicenseChecker.validateWithAccessToken(TourActivity.this, resultListener, true, PreferenceUtils.getPrefString(BaseActivity.getInstance(), LicenseChecker.tokenTypePrefKey, null), PreferenceUtils.getPrefString(BaseActivity.getInstance(), LicenseChecker.accessTokenPrefKey, null));
            }
        }else{
            LoginDialog.showLoginDialog(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization runs as an INITIALIZE_APP task. The filter's accept always returns true,
        // and the real work sits in the callback passed to StartUpChecks.runStartUpChecks.
        startTaskByIdNoFlag(StringResources.initialisiere_app, new LoggerFilter() {
            @Override
            public boolean accept(Configurable entity) {
                if (StartUpChecks.runStartUpChecks(TourActivity.this, entity,new Runnable(){
                    @Override
                    public void run() {
                        // Switches to the UI thread because setupTour builds views.
                        TourActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                // The ternary covers the whole && chain, so a missing intent,
                                // missing extras or a missing key all give true. Only an explicit
                                // false in the extra forces the tour.
                                boolean skipIfAlreadySeen = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("skip_if_already_seen") ? getIntent().getExtras().getBoolean("skip_if_already_seen"): true;

                                // The date is saved only when absent, so the first launch's date
                                // survives later starts.
                                if (!getInspectionDb().hasSetting(Setting.SettingType.INSTALL_DATE)){
                                    getInspectionDb().saveSetting(new Setting(Setting.SettingType.INSTALL_DATE, new Date()));
                                }

                                // Look for the flag if the UI has to be shown
                                if (skipIfAlreadySeen){
                                    // When the flag is enabled, onLicenseTypeSelected(null, true)
                                    // validates the stored license and opens the list without
                                    // showing any tour page.
                                    if (PreferenceUtils.isFlagEnabled(TourActivity.this)){
                                        onLicenseTypeSelected(null, true);
                                    }else{
                                        setupTour();
                                    }
                                }else{
                                    setupTour();
                                }
                            }
                        });
                    }
                })){
                    getLogger().log("Done StartUpChecks");
                }
                getLogger().log("Done");
                return true;
            }
        }, null, false, true, RunnableAsyncTask.TaskType.INITIALIZE_APP);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_tour;
    }

    public void setupTour() {
        // The array length becomes pageCount, so adding or removing a page changes how many
        // distinct visits completion needs.
        TourData[] items = new TourData[]{
                new TourData(DrawableIds.img_tour_1, StringResources.tour1_title, StringResources.tour1_text, false),
                new TourData(DrawableIds.img_tour_2, StringResources.tour2_title, StringResources.tour2_text, false),
                new TourData(DrawableIds.img_tour_3, StringResources.tour3_title, StringResources.tour3_text, false),
                new TourData(DrawableIds.img_tour_4, StringResources.tour4_title, StringResources.tour4_text, true),
        };

        // Must be set before selectPageIndicator below, which calls checkTourCompleted.
        this.pageCount = items.length;

        //create pager
        ViewPager pager = (ViewPager) findViewById(ViewIds.pager);
        TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager(), items, pager);
        pager.setAdapter(adapter);
        // Only onPageSelected does work: each selection updates the dots and the visited set. The
        // scroll callbacks stay empty.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


        });
        // The dots must exist before selectPageIndicator(0), which only recolours existing
        // children. That call also marks page 0 as visited, because page 0 is shown without any
        // page change.
        setupIndicators(items.length);
        selectPageIndicator(0);

        checkTourCompleted();

    }

    /**
     * Runs the runnable synchronously on the calling thread; a null runnable is ignored.
     */
    public void runIfNotNull(Runnable runnable){
        if (runnable != null){
            runnable.run();
        }
    }

    /**
     * Rebuilds the dots from scratch with removeAllViews, so calling setupTour again (for example
     * after a failed validation) does not stack indicators. pageNr always equals i, so dot 0
     * starts active.
     */
    public void setupIndicators(int pageCount){
        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.gallery);
        linearLayout.removeAllViews();

        int pageNr = 0;

        for (int i = 0; i < pageCount; i++){
            ImageView imageView = new ImageView(this);
            imageView.setPadding(5,10,5,5);

            if (pageNr == 0) {
                imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.page_indicator_active));
            }else{
                imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.page_indicator_passive));
            }
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(imageView);
            pageNr++;
        }
    }

    public void selectPageIndicator(int newPosition){
        // The page is added before the check, so the page now shown counts. Child index i is
        // matched against newPosition, so dots and pages must stay in the same order.
        visitedPages.add(newPosition);

        // Mark the tour as completed once all pages were visited
        checkTourCompleted();

        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.gallery);

        int childCount = linearLayout.getChildCount();

        int pageNr = 0;
        for(int i = 0; i < childCount; i++){
            ImageView imageView = (ImageView) linearLayout.getChildAt(i);
            if (pageNr == newPosition){
                imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.page_indicator_active));
            }else{
                imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.page_indicator_passive));
            }
            pageNr++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
