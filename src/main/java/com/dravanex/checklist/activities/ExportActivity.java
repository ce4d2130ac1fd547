/*
 * Builds the data-export screen: refreshViews shows the storage folder with its free and total
 * space and the section titles, and only when LicenseHelper.hasUsage allows it shows and wires the
 * export and delete buttons for the database, inspections, checklist templates and text templates.
 * The database export has two stages: a task filter gathers the database file, an info file and
 * each inspection's folder files into imagePaths, then its callback passes those paths to a
 * ZipTask that writes a timestamped archive. The other buttons open selection dialogs through
 * showOptionsDialog. All buttons share lastClickTime as a one-second guard, and onSuccess decides
 * whether onStart2 overlays the help hint.
 */
package com.dravanex.checklist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.ExportDialog;
import app.dialogs.ListDialogHelper;

import app.common.ui.drawer.DrawerItemHost;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.ArchiveInfo;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.ViewEnableHelper;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.tasks.ZipTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

public class ExportActivity extends BaseLeftNavActivity implements StatusListener, DrawerItemHost {

    /**
     * Time in milliseconds of the last accepted button press. Every listener set in refreshViews
     * shares it, so a press on one button within 1000 ms of an accepted press on another is
     * ignored as well. Starting at 0 lets the first press through.
     */
    private long lastClickTime = 0;
    /**
     * Set once onSuccess has shown the help hint in this activity instance. After that, onSuccess
     * shows the hint again only while the OVERSCREEN_HELP_ONCE_EXPORT setting is missing.
     */
    private boolean helpShown = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_export;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_data_export);
    }

    @Override
    public int getOptionsMenuId() {
        return MenuIds.menu_importexport;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_data_export;
    }

    /**
     * Called from onCreate and onNewIntent, so each call re-reads the counts and the free space.
     * setOnClickListener holds a single listener, so repeated calls replace the click handlers
     * rather than stacking them.
     */
    public void refreshViews() {

        resetViews();

        TextView speicherort = (TextView) findViewById(ViewIds.speicherort);
        TextView freierSpeicher = (TextView) findViewById(ViewIds.freier_speicher);

        speicherort.setText(InspectionFiles.getRootDir());

        File root = new File(InspectionFiles.getRootDir());
        // Formatter turns the byte counts into short readable sizes, so the label reads like the
        // free-space text followed by "1.2 GB/32 GB".
        String freeSpace = android.text.format.Formatter.formatFileSize(ExportActivity.this, root.getFreeSpace());
        String totalSpace = android.text.format.Formatter.formatFileSize(ExportActivity.this, root.getTotalSpace());
        freierSpeicher.setText(getResources().getString(StringResources.freier_speicher) + " " + freeSpace + "/" + totalSpace);

        // 300 * 1024 * 1024 is 314,572,800 bytes, which still fits in an int. With 250 MB free,
        // for example, the label turns red.
        if(root.getFreeSpace() < 300 * 1024 * 1024) {
            freierSpeicher.setTextColor(getResources().getColor(ColorIds.red));
        }

        // Each section header is an included layout, so its title TextView is found by the shared
        // label id inside that section's own view.
        TextView memoryTitle = (TextView) findViewById(ViewIds.memory_title).findViewById(ViewIds.label);
        TextView dbTitle = (TextView) findViewById(ViewIds.db_title).findViewById(ViewIds.label);
        TextView prTitle = (TextView) findViewById(ViewIds.pr_title).findViewById(ViewIds.label);
        TextView plvTitle = (TextView) findViewById(ViewIds.plv_title).findViewById(ViewIds.label);
        TextView tvTitle = (TextView) findViewById(ViewIds.tv_title).findViewById(ViewIds.label);
        memoryTitle.setText(getResources().getString(StringResources.speicherort));
        dbTitle.setText(getResources().getString(StringResources.komplette_datenbank));
        prTitle.setText(getResources().getString(StringResources.einzelne_pruefungen));
        plvTitle.setText(getResources().getString(StringResources.einzelne_prueflistenvorlagen));
        tvTitle.setText(getResources().getString(StringResources.einzelne_textvorlagen));

        final Button dbExport = (Button) findViewById(ViewIds.db_export);
        final Button dbDelete = (Button) findViewById(ViewIds.db_loeschen);

        final Button prExport = (Button) findViewById(ViewIds.pr_export);
        final Button prDelete = (Button) findViewById(ViewIds.pr_loeschen);
        // Inspection export is enabled only when at least one inspection exists, and the template
        // and text-template exports follow the same rule. The database export and the delete
        // buttons are not gated by counts.
        final long inspCount = getAssessmentDb().countInspections();
        ViewEnableHelper.setButtonEnabled(prExport, inspCount > 0);

        final Button plvExport = (Button) findViewById(ViewIds.plv_export);
        final Button plvDelete = (Button) findViewById(ViewIds.plv_loeschen);
        final long templCount = getAssessmentDb().countTemplateLists();
        ViewEnableHelper.setButtonEnabled(plvExport, templCount > 0);

        final Button tvExport = (Button) findViewById(ViewIds.tv_export);
        final Button tvDelete = (Button) findViewById(ViewIds.tv_loeschen);
        // TODO: Exp: Wann Text-Vorlagen exportieren/löschen aktiviert werden.
        // Sind nur Vorlagen möglich, die nicht sind_vorlage sind oder auch jene?
        final long textCnt = getAssessmentDb().countTextTemplates();
        ViewEnableHelper.setButtonEnabled(tvExport, textCnt > 0);

        final TextView title = (TextView) findViewById(ViewIds.title);

        // Hidden first, so that without a usage license the import/export buttons stay out of
        // view; the license branch below shows the wrapper again.
        findViewById(ViewIds.import_export_button_wrapper).setVisibility(View.GONE);

        // Show/hide access to import/export methods based on license
        if (LicenseHelper.hasUsage(this)) {

            // The buttons are made visible and get listeners only inside this branch. Without the
            // license they keep their layout visibility and have no click handlers.
            dbExport.setVisibility(View.VISIBLE);
            dbDelete.setVisibility(View.VISIBLE);
            prExport.setVisibility(View.VISIBLE);
            prDelete.setVisibility(View.VISIBLE);
            plvExport.setVisibility(View.VISIBLE);
            plvDelete.setVisibility(View.VISIBLE);
            tvExport.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
            findViewById(ViewIds.import_export_button_wrapper).setVisibility(View.VISIBLE);

            // Export Database
            dbExport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Date d = new Date();

                    // A press within 1000 ms of the previous accepted press on any button is
                    // dropped. For example, with presses at t=5000 and t=5600 ms only the first
                    // runs.
                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    getLogger().debug("Export clicked");

                    final ArrayList<String> imagePaths = new ArrayList<>();
                    // The archive goes into the root folder, named from the export prefix, an
                    // underscore, the current file timestamp and the database suffix. The name is
                    // computed at click time, so each export gets its own file.
                    final File exportFile = new File(InspectionFiles.getRootDir(), InspectionFiles.dbExportName + "_" + DateFormats.formatFileTimestamp(new Date()) + InspectionFiles.dbSuffix);
                    // getDatabasePath resolves app.db in the app's database folder. If that file
                    // does not exist, the else branch shows a toast and nothing is collected or
                    // zipped.
                    final File dbFile = getDatabasePath("app.db");

                    if (dbFile.exists()) {

                        // The filter's accept collects the files and the callback's onResult zips
                        // them. The zip step reads imagePaths, so it relies on accept having run
                        // before onResult.
                        startTaskByIdSimple(StringResources.db_exportieren, new LoggerFilter() {
                            @Override
                            public boolean accept(Configurable element) {

                                // List of Files that should be stored in the export zip file
                                ArrayList<File> files = new ArrayList<>();

                                // Database file: app.db
                                files.add(dbFile);

                                // Info file with app name and database version
                                File infoFile = new File(InspectionFiles.getRootDir(), "info." + InspectionFiles.appId);
                                // If the info file cannot be opened, the stack trace is printed
                                // and the file is left out of the list. The database and
                                // inspection files are still added.
                                try {
                                    PrintWriter out = new PrintWriter(infoFile);
                                    ArchiveInfo info = new ArchiveInfo();
                                    CheckListApp appInst = CheckListApp.getInstanceOrFail();
                                    info.packageName = appInst.titleFor(ExportActivity.this);
                                    // dbVersion is a fixed value written into the info JSON; it is
                                    // not read from the database file.
                                    info.dbVersion = 23;
                                    String json = info.toJson(ExportActivity.this);
                                    out.print(json);
                                    out.close();
                                    out.flush();
                                    files.add(infoFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // Find files of all inspections and add to other files
                                for (Inspection assessment : getAssessmentDb().getInspections()) {
                                    // Each inspection keeps its files in a folder named
                                    // inspection_<id> under the root. listFiles returns only the
                                    // direct entries, and it returns null when the folder is
                                    // missing, which the check below skips.
                                    File inspFolder = new File(InspectionFiles.getRootDir(),
                                            "inspection_" + assessment.GetId());
                                    File[] inspFolderFiles = inspFolder.listFiles();
                                    if (inspFolderFiles != null && inspFolderFiles.length > 0) {
                                        for (File f : inspFolderFiles) {
                                            files.add(f);
                                        }
                                    }
                                }

                                // Fill imagePaths
                                for (File f : files) {
                                    // Entries that no longer exist are logged as warnings and left
                                    // out, so the zip receives only paths that are present.
                                    if (f.exists()) {
                                        imagePaths.add(f.getPath());
                                    } else {
                                        getLogger().warn("File doesnt exist: " + f);
                                    }
                                }

                                // The collected paths go onward through imagePaths, not through
                                // this return value.
                                return true;
                            }
                        }, new TaskCallback() {
                            @Override
                            public void onResult(Object result) {
                                // ZipTask writes imagePaths into exportFile. It reports either a
                                // String, which is shown in a toast as the system's message, or
                                // the finished File.
                                ZipTask zip = new ZipTask(exportFile, ExportActivity.this, new TaskCallback() {

                                    @Override
                                    public void onResult(Object zipResult) {

                                        if (zipResult instanceof String) {
                                            getLogger().info("Export", "onPostExecute " + zipResult);
                                            Toast.makeText(ExportActivity.this,
                                                getResources().getString(StringResources.android_meldet) + " " + zipResult, Toast.LENGTH_LONG).show();
                                        } else if (zipResult instanceof File) {
                                            // When the archive is complete, the export dialog is
                                            // offered for the file, and the db_filename label is
                                            // revealed with the file's name.
                                            File file = (File) zipResult;
                                            // Export Dialog
                                            ExportDialog.showExportDialog(ExportActivity.this, file);

                                            TextView fileName = (TextView) findViewById(ViewIds.db_filename);
                                            fileName.setVisibility(View.VISIBLE);
                                            fileName.setText(getResources().getString(StringResources.letzter_export_dateiname) + " " + file.getName());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(Configurable configurable) {
                                    }

                                }, true);
                                zip.executePaths(imagePaths);
                            }

                            @Override
                            public void onCancelled(Configurable configurable) {
                            }
                        }, true, true);
                    } else {
                        // The missing path is logged, and the user only sees the not-found toast.
                        getLogger().info("Export", "Didnt found Database File at " + dbFile);
                        Toast.makeText(ExportActivity.this,
                            getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.db_nicht_gefunden),
                            Toast.LENGTH_LONG).show();
                    }

                }
            });

            // Export Assessments
            prExport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    getLogger().debug("Pruefungen exportieren clicked");

                    // This button and the ones below only open a dialog of the given type through
                    // showOptionsDialog. Choosing items and acting on them happen in that dialog
                    // flow.
                    showOptionsDialog(StringResources.export_pruefungen_auswaehlen, ListDialogHelper.DialogType.INSPECTION, null, true);
                }
            });

            prDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    // Each delete button uses the same shared one-second guard and opens a dialog
                    // of its own type.
                    showOptionsDialog(StringResources.pr_loeschen, ListDialogHelper.DialogType.EXPORTIERTE_PRUEFUNGEN_LOESCHEN, null, true);
                }
            });

            dbDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    showOptionsDialog(StringResources.db_loeschen, ListDialogHelper.DialogType.EXPORTIERTE_DATENBANKEN_LOESCHEN, null, true);
                }
            });

            plvDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    showOptionsDialog(StringResources.plv_loeschen, ListDialogHelper.DialogType.EXPORTIERTE_PRUEFLISTENVORLAGEN_LOESCHEN, null, true);
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    showOptionsDialog(StringResources.tv_loeschen, ListDialogHelper.DialogType.EXPORTIERTE_TEXTVORLAGEN_LOESCHEN, null, true);
                }
            });

            plvExport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    getLogger().debug("PrueflistenVorlagen exportieren clicked");

                    showOptionsDialog(StringResources.export_prueflistenvorlagen_auswaehlen, ListDialogHelper.DialogType.INSPECTIONLIST_USERTEMPLATES, null, true);
                }
            });

            tvExport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Date d = new Date();

                    if (d.getTime() - lastClickTime < 1000) {
                        getLogger().debug("Clicked too fast!");
                        return;
                    }
                    lastClickTime = d.getTime();

                    getLogger().debug("TextVorlagen exportieren clicked");

                    showOptionsDialog(StringResources.export_textvorlagen_auswaehlen, ListDialogHelper.DialogType.TEXTTEMPLATE, null, true);
                }
            });
        }

    }

    /**
     * Repeats the free-space part of refreshViews on its own, with the same 300 MB red threshold,
     * so the label can be refreshed without rebinding the buttons.
     */
    public void updateFreeSpace() {

        TextView freierSpeicher = (TextView) findViewById(ViewIds.freier_speicher);

        File root = new File(InspectionFiles.getRootDir());
        String freeSpace = android.text.format.Formatter.formatFileSize(ExportActivity.this, root.getFreeSpace());
        String totalSpace = android.text.format.Formatter.formatFileSize(ExportActivity.this, root.getTotalSpace());
        freierSpeicher.setText(getResources().getString(StringResources.freier_speicher) + " " + freeSpace + "/" + totalSpace);

        if(root.getFreeSpace() < 300 * 1024 * 1024) {
            freierSpeicher.setTextColor(getResources().getColor(ColorIds.red));
        }

    }

    /**
     * Cleanup runs before refreshViews. The toast tells the user why the buttons are missing when
     * hasUsage is false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Delete remaining files in import folder
        InspectionFiles.deleteWithMediaScan(new File(InspectionFiles.getTempImportDir()), false);

        refreshViews();

        if (!LicenseHelper.hasUsage(this)) {
            Toast.makeText(this, getResources().getString(StringResources.import_export_disabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When a new intent reaches the running activity, the views are rebuilt so the counts and free
     * space are current.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        refreshViews();
    }

    /**
     * The tree helper caches are cleared every time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        InspectionTreeHelper.clearCaches();
    }

    @Override
    public boolean usesOneDrive() {
        return true;
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    /**
     * Removes any help layer already shown, then schedules the hint after the drawer's next layout
     * pass; onSuccess calls it here.
     */
    @Override
    public void onStart2() {

        hideHelpLayer();

        // A one-element array is used because the anonymous listener can capture only an
        // effectively final variable yet must flip the flag. The listener stays registered, so
        // every later layout returns at once.
        final boolean[] showOnce = { true };

        // Show the help hint once, after the first layout pass
        getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (showOnce[0]) {
                    showOnce[0] = false;
                } else {
                    return;
                }

                // Register Post Delayed Listener
                getDrawerLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHelpLayer();

                        RelativeLayout helpLayer = getHelpLayer();

                        // Display help hint

                        View hint = View.inflate(ExportActivity.this, LayoutIds.centered_text, null);
                        // A fresh hint view is added to the help layer each time this runs.
                        // Clicking the text, the hint or anywhere on the layer hides it.
                        helpLayer.addView(hint);

                        TextView tv = (TextView) hint.findViewById(ViewIds.centered_text);
                        tv.setText(getResources().getString(StringResources.help_export_hint_text));
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHelpLayer();
                            }
                        });
                        hint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHelpLayer();
                            }
                        });
                        helpLayer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHelpLayer();
                            }
                        });
                    }
                }, 100L);
            }
        });
    }

    /**
     * The hint is shown when the once flag is missing, or when help overscreens are switched on
     * and this instance has not shown the hint yet. Example: on the first visit the flag is
     * missing, so the hint shows whatever OVERSCREEN_HELP says; on later visits it needs
     * OVERSCREEN_HELP true and helpShown false.
     */
    @Override
    public void onSuccess() {
        if ((!helpShown && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean())
                || !getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_EXPORT)) {
            // Saving the once flag before showing the hint means the missing-flag case fires only
            // a single time across visits.
            getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_EXPORT, Boolean.valueOf(true)));
            helpShown = true;
            onStart2();
        }

    }

    /**
     * The overflow item is shown and enabled only while the app reports itself initialized. A menu
     * without that item is left unchanged.
     */
    @Override
    public void prepareMenu(Menu menu) {

        super.prepareMenu(menu);

        // Find MenuItem by ID
        MenuItem size = menu.findItem(ViewIds.overflow);

        if (size != null) {
            CheckListApp app = CheckListApp.getInstanceOrFail();
            boolean initialized = app.isInitialized();
            if (initialized) {
                size.setVisible(true).setEnabled(true);
            } else {
                size.setVisible(false).setEnabled(false);
            }
        }

    }

    @Override
    public void handleMenuItem(MenuItem item) {

        // Only the overflow item is handled. This override does not call super, so other item ids
        // do nothing here.
        int sel = item.getItemId();
        int overflow = ViewIds.overflow;

        if (sel == overflow) {

            // The popup is anchored to the overflow item's view and filled from popup_help. Its
            // item clicks are sent back through onOptionsItemSelected, the same entry point the
            // toolbar items use.
            PopupMenu popup = new PopupMenu(this, findViewById(overflow));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onOptionsItemSelected(item);
                    return false;
                }
            });

            popup.getMenuInflater().inflate(MenuIds.popup_help, popup.getMenu());
            popup.show();
            // Runs the activity's options-menu preparation on the popup's items after the popup is
            // shown.
            onPrepareOptionsMenu(popup.getMenu());
        }
    }
}
