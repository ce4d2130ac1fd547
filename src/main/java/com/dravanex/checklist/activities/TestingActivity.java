/*
 * A debug screen whose buttons run self-tests against the app database and show the results as
 * coloured text rows in one shared result container. Most tests first create sample inspections,
 * then delete them, duplicate them, send them through XML export and import, or zip the database
 * with its inspection files and restore it. Other tests check stored records for old DB versions
 * or contacts with broken parent links, or clear and reseed the tables. bindButtons must run after
 * the layout is set, because it looks up the result container and every button. Each button runs
 * its test through runWithProgress and then calls bindButtons again, so the counts in the button
 * labels show the new database state. Every test empties the result container before it adds rows,
 * so only the latest run is visible.
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.SampleDataGenerator;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.tasks.UnzipTask;
import com.dravanex.checklist.helper.tasks.ZipTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * getDb, getInspectionDb, getLogger and closeAssessmentDb are not declared here and come from the
 * inherited base activities.
 */
public class TestingActivity extends BaseLeftNavActivity {

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        // This layout must contain the result container and every button id that bindButtons looks
        // up; a missing id makes findViewById return null and the later setText or
        // setOnClickListener call throws.
        return LayoutIds.activity_tests;
    }

    @Override
    public String getActionbarTitle() {
        return "Tests";
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    /**
     * A short private alias for the inherited logger, used by every test for info, warn and error
     * output.
     */
    private com.dravanex.checklist.helper.TagLogger getLog() {
        return getLogger();
    }

    /**
     * Holds the rows of the current test. It is assigned only in bindButtons, so it stays null
     * until onCreate has called bindButtons, and each test clears it before it adds rows.
     */
    private LinearLayout resultLayout;;

    /**
     * The color argument is a color resource id from ColorIds, resolved through
     * getResources().getColor, not a raw ARGB value. The row differs from createColoredTextView
     * only by its bold typeface.
     */
    public TextView createBoldTextView(String text, int color){
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextColor(getResources().getColor(color));
        t.setTypeface(null, Typeface.BOLD);
        return t;
    }

    /**
     * Builds num sample inspections, deletes every stored inspection, then counts what is left in
     * each table. Any leftover adds a red row, and the method ends with one overall verdict row.
     */
    public void runDeleteTest(int num){
        resultLayout.removeAllViews();
        // Templates are imported before the sample data, and the counts below skip template lists
        // and their sections and points, so those rows are expected to remain after the deletes.
        StartUpChecks.importInspectionListTemplates(this, null, 0, 100);
        SampleDataGenerator.generateInspections(num, 2, 2, 2, 2, true, true, getDb());
        for(Inspection p : getDb().getInspections()){
            try {
                // Each inspection has its own transaction, so a failure rolls back only that
                // inspection, logs it and lets the loop go on with the next one.
                getDb().beginTransaction(false);
                ArrayList<File> files = getDb().deleteInspection(p, false, null, null, 0, 0);
                getDb().commitTransaction();
                // The files returned by deleteInspection are removed only after the commit. If the
                // delete or the commit throws, control jumps to the catch and the files stay on
                // disk.
                for(File f : files) {
                    f.delete();
                    PhotoHelper.notifyFiles((Activity)BaseActivity.getInstance(), new String[]{f.getPath()});
                    PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{f.getPath()});
                }
            }
            catch (Exception ex){
                getLog().error("Delete Pruefung in Tests", ex, p);
                getDb().rollbackTransaction();
            }
        }
        // Becomes true as soon as any table below still holds rows. It decides whether the final
        // row reads failed in red or successful in green.
        boolean failed = false;
        long num_p = getDb().countAllInspections();
        if(num_p > 0) {
            resultLayout.addView(createBoldTextView("Couldnt delete all Prüfungen! There are still: " + num_p, ColorIds.red));
            failed = true;
        }
        long num_i = getDb().countInspectionItems();
        if(num_i > 0) {
            resultLayout.addView(createBoldTextView("Couldnt delete all InspectionItems! There are still: " + num_i, ColorIds.red));
            failed = true;
        }
        long num_l = getDb().countNonTemplateLists();
        if(num_l > 0) {
            resultLayout.addView(createBoldTextView("Couldnt delete all Prüflisten! There are still: " + num_l, ColorIds.red));
            failed = true;
        }
        // Sections are counted by hand rather than with a count query. A section counts as
        // leftover unless it has a list and that list is a template, so a section whose list is
        // null is counted.
        long num_s = 0;
        for(InspectionSection s : getDb().getInspectionSections())
        {
            if(s.GetInspectionList() != null && s.GetInspectionList().IsTemplate())
                continue;
            num_s++;
        }
        if(num_s > 0) {
            resultLayout.addView(createBoldTextView("Couldnt delete all InspectionSections! There are still: " + num_s, ColorIds.red));
            failed = true;
        }
        // A point is skipped only when the whole chain from point to section to list exists and
        // the list is a template. A null anywhere in that chain counts the point as leftover.
        long num_pi = 0;
        for(InspectionPoint point : getDb().getInspectionPoints())
        {
            if(point.GetInspectionSection() != null && point.GetInspectionSection().GetInspectionList() != null && point.GetInspectionSection().GetInspectionList().IsTemplate())
                continue;
            num_pi++;
        }
        if(num_pi > 0) {
            resultLayout.addView(createBoldTextView("Couldnt delete all InspectionPoints! There are still: " + num_pi, ColorIds.red));
            failed = true;
        }
        long num_c = getDb().countContacts();
        if(num_c > 0) {
            resultLayout.addView(createBoldTextView("Couldnt delete all Contacts! There are still: " + num_c, ColorIds.red));
            failed = true;
        }
        if(failed)
            resultLayout.addView(createBoldTextView("Delete Test failed!", ColorIds.red));
        else
            resultLayout.addView(createBoldTextView("Delete Test successful!", ColorIds.green));
    }

    /**
     * Generates num extra inspections, then duplicates every inspection in the database, old and
     * new. With 3 stored inspections and num 5, the loop makes 8 duplicates, which matches the
     * count of 8 shown on the button label.
     */
    public void runDuplicateTest(int num){
        resultLayout.removeAllViews();
        boolean db_save = true;
        boolean old_contacts = true;
        SampleDataGenerator.generateInspections(num, 2, 2, 2, 2, db_save, old_contacts, getDb());
        for(Inspection p : getDb().getInspections()){
            try {
                getDb().beginTransaction(false);
                // The copy gets its earliest deadlines recomputed before it is saved. Duplicate,
                // the recompute and the save all run inside one transaction, so a failure rolls
                // back the whole copy.
                Inspection p_c = p.Duplicate(null,getDb(),true,false,null,0,0, null);
                p_c.RefetchEarliestDeadlines(null, null, 0, 100);
                getDb().saveInspection(p_c);
                getDb().commitTransaction();
                // The comparison ignores order, does not use ids and turns on the item-by-item
                // check. compareInspections catches its own exceptions, so a failing comparison
                // never triggers the rollback below.
                compareInspections(p, p_c, "Duplicate Function", true, false, true, true);
            }
            catch (Exception ex){
                getLog().error("Duplicate Pruefung in Tests", ex, p);
                getDb().rollbackTransaction();
            }
        }
    }

    /**
     * Sends every inspection through two rounds of export to XML, import, and save to the
     * database. It compares the first save with the original, the second save with the first, and
     * the second save with the original, so changes that build up over repeated round trips are
     * also caught.
     */
    public void runXmlRoundTripTest(int num){
        resultLayout.removeAllViews();
        boolean db_save = true;
        boolean old_contacts = true;
        StartUpChecks.importInspectionListTemplates(this, null, 0, 100);
        SampleDataGenerator.generateInspections(num, 2, 2, 2, 2, db_save, old_contacts, getDb());
        // A stub progress target for the importer. Only setTextWithLength does anything, and it
        // shows the text as a Toast. All other calls are ignored, isEnabled reports false and
        // getId returns null.
        Configurable conf = new Configurable() {
            @Override
            public void setLabel(String text) {
            }

            @Override
            public void setText(String text) {
            }

            @Override
            public void setTextWithLength(String text, int length) {
                try{
                    // The length argument is passed straight through as the Toast duration. Any
                    // exception from showing the Toast is swallowed, so the importer is never
                    // interrupted by it.
                    Toast.makeText(BaseActivity.getInstance(), text, length).show();
                }
                catch (Exception ex){}
            }

            @Override
            public void setEnabled(boolean enabled) {
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public void setLimit(Integer max) {
            }

            @Override
            public UUID getId() {
                return null;
            }
        };
        // getInspections is read after the sample data is generated, so existing inspections are
        // exported along with the new ones.
        for(Inspection p : getDb().getInspections()){
            // Export to XML
            File xml = ImportExportHelper.exportInspectionXml(p);
            // Import from XML
            Inspection p_imp = ImportExportHelper.importInspectionFromFile(xml, conf,"bla", getPackageName());
            // Without a parsed object nothing can be saved or compared, so the failure is shown
            // and the loop moves on to the next inspection.
            if(p_imp == null){
                resultLayout.addView(createBoldTextView("Failed parsing Pruefung from XML: " + xml, ColorIds.red));
                continue;
            }
            // Keep the original name for the comparison
            p_imp.SetName(p.GetName());
            getLog().info("ReadOut Pruefung: " + p_imp);
            // Save to DB
            Object saved = ImportExportHelper.saveInspectionFromXml(p_imp, getDb(), getInspectionDb(), null, 0,0, null, xml.getParentFile(),false, old_contacts, db_save);
            // Compare with the original
            if(saved == null || !(saved instanceof Inspection)) {
                resultLayout.addView(createBoldTextView("Failed saving Pruefung from XML: " + xml + " - " + saved, ColorIds.red));
                continue;
            }
            Inspection p_saved = (Inspection)saved;
            // ignore_order is false here, and compareInspections runs its item-by-item matching
            // only when ignore_order is true, so only the inspection-level Equals_WithReason check
            // runs.
            compareInspections(p, p_saved, "Generated -VS- Read from XML and Saved to DB", false, false ,false, true);

            // Export and import again
            File xml2 = ImportExportHelper.exportInspectionXml(p_saved);
            Inspection p_imp2 = ImportExportHelper.importInspectionFromFile(xml2, conf,"bla", getPackageName());
            if(p_imp2 == null){
                resultLayout.addView(createBoldTextView("Second Failed parsing Pruefung from XML: " + xml2, ColorIds.red));
                continue;
            }
            // Keep the original name for the comparison
            p_imp2.SetName(p_saved.GetName());
            // Save to DB
            Object saved2 = ImportExportHelper.saveInspectionFromXml(p_imp2, getDb(),getInspectionDb(),null,0,0, null,xml2.getParentFile(),false,old_contacts,db_save);
            // Compare with the previous result
            if(saved2 == null || !(saved2 instanceof Inspection)) {
                resultLayout.addView(createBoldTextView("Failed saving Pruefung from XML: " + xml2 + " - " + saved2, ColorIds.red));
                continue;
            }
            Inspection p_imp2_sv = (Inspection)saved2;
            compareInspections(p_saved, p_imp2_sv, "Second Generated -VS- Read from XML and Saved to DB", false, false ,false, true);
            // Compare the original object with the one exported and imported twice
            compareInspections(p, p_imp2_sv, "Start Object -VS- Second Read from XML and Saved to DB", false, false ,false, true);
        }
    }

    /**
     * Scans ten kinds of records: inspections, items, lists, sections, points, contacts, label
     * values, text templates, assessment lists and assessments. It adds a red row for each record
     * whose DB version is null or below 23.
     */
    public void checkDbVersions(){
        resultLayout.removeAllViews();
        getLog().info("Start Check DB versions");
        for(Inspection p : getDb().getInspections()) {
            // The null check comes first, so the comparison never unboxes a null version, which
            // would throw a NullPointerException.
            if(p.GetDbVersion() == null || p.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(p + " has invalid DB Version " + p.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject i : getDb().getInspectionItems()) {
            if(i.GetDbVersion() == null || i.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(i + " has invalid DB Version " + i.GetDbVersion(), ColorIds.red));
            }
        }
        for(InspectionList l : getDb().getInspectionLists()) {
            if(l.GetDbVersion() == null || l.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(l + " has invalid DB Version " + l.GetDbVersion(), ColorIds.red));
            }
        }
        for(InspectionSection s : getDb().getInspectionSections()) {
            if(s.GetDbVersion() == null || s.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(s + " has invalid DB Version " + s.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject pt : getDb().getInspectionPoints()) {
            if(pt.GetDbVersion() == null || pt.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(pt + " has invalid DB Version " + pt.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject c : getDb().getContacts()) {
            if(c.GetDbVersion() == null || c.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(c + " has invalid DB Version " + c.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject l : getDb().getLabelValues()) {
            if(l.GetDbVersion() == null || l.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(l + " has invalid DB Version " + l.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject t : getDb().getTextTemplates()) {
            if(t.GetDbVersion() == null || t.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(t + " has invalid DB Version " + t.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject a : getDb().getAssessmentLists()) {
            if(a.GetDbVersion() == null || a.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(a + " has invalid DB Version " + a.GetDbVersion(), ColorIds.red));
            }
        }
        for(DbObject a : getDb().getAssessments()) {
            if(a.GetDbVersion() == null || a.GetDbVersion() < 23) {
                resultLayout.addView(createColoredTextView(a + " has invalid DB Version " + a.GetDbVersion(), ColorIds.red));
            }
        }
        // The view count is read as the error count. This works only because the container was
        // emptied at the start and each finding adds exactly one view.
        if(resultLayout.getChildCount() <= 0){
            resultLayout.addView(createColoredTextView("All ok!", ColorIds.green));
        }
        getLog().info("Done Check DB versions");
    }

    /**
     * Generates one sample inspection. For each of its items and each non-empty template list, it
     * duplicates the template into that item, saves it and compares it with the template. With 2
     * items and 3 templates, that makes 6 duplicates and 6 comparison blocks.
     */
    public void duplicateTemplateLists(){
        resultLayout.removeAllViews();
        int count = 1;
        boolean db_save = true;
        boolean old_contacts = true;
        for(Inspection p :  SampleDataGenerator.generateInspections(count, 1,0,0,0, db_save, old_contacts, getDb())){
            boolean add_empty = false;
            // The filtered templates are copied into a new ArrayList before the loops, so every
            // item iterates over the same snapshot taken before any duplicate is saved.
            ArrayList<InspectionList> vorlagen = new ArrayList<>(getDb().getTemplateListsFiltered(add_empty));
            for(InspectionItem i : p.GetInspectionItems()) {
                for (InspectionList v : vorlagen) {
                    try {
                        getDb().beginTransaction(false);
                        InspectionList l = v.Duplicate(null, i, false, null, 0, 0);
                        // saveSettable runs inside the transaction. saveInspectionList runs after
                        // the commit, so an exception there still reaches the catch and its
                        // rollback call.
                        getDb().saveSettable((ISettable) l, false);
                        getDb().commitTransaction();
                        getDb().saveInspectionList(l,true);
                        boolean ignoreOrder = true;
                        boolean ignoreIds = true;
                        // The two locals go in as the ignore_order and use_ids arguments of
                        // compareInspectionLists, which hands them on to Equals_WithReason.
                        compareInspectionLists(v,l,"Duplicate from Vorlage", ignoreOrder, ignoreIds);
                    }
                    catch (Exception ex){
                        getLog().error("Create InspectionList from Vorlage",ex,v);
                        getDb().rollbackTransaction();
                    }
                }
            }
        }
    }

    /**
     * Seeds templates and five inspections, zips the database file and each inspection's files,
     * deletes the files under the root dir except the archives, then unzips the archive back and
     * reports whether a database is available again.
     */
    public void runDbExportImportTest(){
        resultLayout.removeAllViews();
        boolean db_save = true;
        boolean old_contacts = true;
        StartUpChecks.importInspectionListTemplates(this, null, 0, 100);
        SampleDataGenerator.generateInspections(5, 2, 2, 2, 2, db_save, old_contacts, getDb());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a database file named app.db in the app's database directory is exported.
                // If it is missing, nothing is zipped and only a red row is posted.
                final File db_file = getDatabasePath("app.db");
                if(db_file.exists()){
                    ArrayList<File> all_files = new ArrayList<>();
                    all_files.add(db_file);
                    for (Inspection p : getDb().getInspections()) {
                        // Each inspection's files live in a folder named inspection_ plus its id.
                        // File.listFiles returns null when that folder is missing, so the null
                        // check skips inspections that have no files.
                        File inspection_root = new File(InspectionFiles.getRootDir(), "inspection_" + p.GetId());
                        File[] photos = inspection_root.listFiles();
                        if (photos != null && photos.length > 0) {
                            for (File f : photos) {
                                all_files.add(f);
                            }
                        }
                    }
                    // Files that no longer exist are logged as warnings and left out, so ZipTask
                    // gets only paths that exist at this moment.
                    ArrayList<String> all_files_existing = new ArrayList<>();
                    for (File f : all_files) {
                        if(!f.exists()) {
                            getLog().warn("File doesnt exist: " + f);
                            continue;
                        }
                        all_files_existing.add(f.getPath());
                        getLog().info("File exists: " + f);
                    }
                    // The archive name ends in dbSuffix. The cleanup step below keeps every file
                    // with that ending, so this archive survives the deletion and can be unzipped.
                    final File zip = new File(InspectionFiles.getRootDir(), InspectionFiles.dbExportName +"_"+ DateFormats.formatFileTimestamp(new Date()) + InspectionFiles.dbSuffix);
                    ZipTask zipTask = new ZipTask(zip, TestingActivity.this, new TaskCallback(){
                        @Override
                        public void onResult(Object result) {
                            // Only a File result counts as a successful export. On any other
                            // result the method returns before deleting anything, so the original
                            // files stay in place.
                            if (result != null && result instanceof File) {
                                resultLayout.addView(createBoldTextView("Export successfully", ColorIds.green));
                            } else {
                                resultLayout.addView(createBoldTextView("Export failed", ColorIds.red));
                                return;
                            }
                            // Delete everything except the exported archives
                            File f_root = new File(InspectionFiles.getRootDir());
                            File[] photos = f_root.listFiles();
                            // Earlier archives also end in dbSuffix, so they are kept as well.
                            // Everything else directly under the root dir is passed to
                            // deleteWithMediaScan.
                            if (photos != null && photos.length > 0) {
                                for (int i = 0; i < photos.length; i++) {
                                    if(photos[i].getPath().endsWith(InspectionFiles.dbSuffix))
                                        continue;
                                    InspectionFiles.deleteWithMediaScan(photos[i], false);
                                }
                            }
                            AsyncTask<Void, Object, Object> task = new UnzipTask(zip, f_root, TestingActivity.this, new TaskCallback(){
                                @Override
                                public void onResult(Object result) {
                                    // A null database after the unzip is reported as a broken DB.
                                    // Otherwise the import counts as successful, and the button
                                    // labels are rebuilt to show the restored counts.
                                    if(getDb() == null){
                                        resultLayout.addView(createBoldTextView("Import failed - Broken DB!?", ColorIds.red));
                                    }
                                    else
                                        resultLayout.addView(createBoldTextView("Import successfully", ColorIds.green));
                                    bindButtons();
                                }
                                @Override
                                public void onCancelled(Configurable obj) {
                                }
                            }, false, true);
                            // The database is closed before the unzip task is started, so the
                            // database file can be replaced by the one extracted into f_root.
                            closeAssessmentDb();
                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the unzip run in
                            // parallel, instead of waiting on the serial executor that
                            // AsyncTask.execute uses.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        @Override
                        public void onCancelled(Configurable obj) {
                        }
                    }, false);
                    // This starts the zip. The callback chain above runs once ZipTask reports its
                    // result, so the unzip always follows a finished export.
                    zipTask.executePaths(all_files_existing);
                }
                else{
                    // The missing-database message is posted to the UI thread, because it adds a
                    // view to the result container.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultLayout.addView(createBoldTextView("Export failed - Didnt found database File at " + db_file, ColorIds.red));
                        }
                    });
                }
            }
        });
        // Calling run directly executes the body synchronously on the calling thread, which here
        // is the UI thread reached through runWithProgress, before this method returns.
        thread.run();
    }

    /**
     * Looks up the result container and the buttons, writes labels that show current counts, and
     * installs the click handlers. Each call replaces the previous listeners, so calling it again
     * after every test only refreshes the labels and never stacks handlers.
     */
    public void bindButtons(){
        resultLayout = findViewById(ViewIds.layout);
        Button check_db = findViewById(ViewIds.check_db_versions);
        check_db.setText("CheckDbVersions");
        check_db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this check runs directly on the click without a
                // progress dialog.
                checkDbVersions();
                bindButtons();
            }
        });
        final Button duplicate_btn = findViewById(ViewIds.duplicate_pruefungen);
        // The plus 5 matches the five inspections that runDuplicateTest(5) generates before
        // duplicating. With 3 stored inspections, the label reads 8, the number of duplicates the
        // test will make.
        duplicate_btn.setText("Duplicate All Prüfungen (" +(getDb().countAllInspections() +5)+ ")");
        duplicate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label becomes the progress message, so the dialog names the test
                // that is running.
                final String s = (String)duplicate_btn.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        runDuplicateTest(5);
                        bindButtons();
                    }
                });
            }
        });
        final Button vorlagen_btn = findViewById(ViewIds.prueflisten_vorlagen);
        vorlagen_btn.setText("Create InspectionLists from all Vorlagen ("+ getDb().countTemplates() +")");
        vorlagen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = (String)vorlagen_btn.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        duplicateTemplateLists();
                        bindButtons();
                    }
                });
            }
        });
        final Button import_export_btn = findViewById(ViewIds.import_export);
        // Like the duplicate label, this adds the five inspections runXmlRoundTripTest(5)
        // generates, giving the number of inspections that will go through the round trip.
        import_export_btn.setText("Import/Export all Prüfungen as XML (" + (getDb().countAllInspections() +5)+")");
        import_export_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = (String)import_export_btn.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        runXmlRoundTripTest(5);
                        bindButtons();
                    }
                });
            }
        });
        // This button and the ones below keep the text from the layout, because bindButtons sets
        // no label for them.
        Button db_import_export = findViewById(ViewIds.db_import_export);
        db_import_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = (String)db_import_export.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        runDbExportImportTest();
                        bindButtons();
                    }
                });
            }
        });
        final Button delete_test = findViewById(ViewIds.delete_test);
        delete_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = (String)delete_test.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        runDeleteTest(5);
                        bindButtons();
                    }
                });
            }
        });
        Button integrity_test = findViewById(ViewIds.integrity_test);
        integrity_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = (String)integrity_test.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        runIntegrityTest();
                        bindButtons();
                    }
                });
            }
        });
        Button clear_db = findViewById(ViewIds.clear_db);
        clear_db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = (String)clear_db.getText();
                runWithProgress(s, new Runnable() {
                    @Override
                    public void run() {
                        // After clearing, the answer lists and templates are imported again, as on
                        // the first start, before the labels are refreshed. The object caches are
                        // emptied first, or the import skips templates still cached from before.
                        getDb().clearAllTables();
                        getDb().disableObjectCacheAll();
                        getDb().enableObjectCacheAll();
                        StartUpChecks.importAssessmentLists(TestingActivity.this, null, 0, 100);
                        StartUpChecks.importInspectionListTemplates(TestingActivity.this, null, 0, 100);
                        bindButtons();
                    }
                });
            }
        });
    }

    /**
     * Checks every contact's link to its parent inspection. It reports contacts with no parent id,
     * with a parent id whose inspection does not exist, and with a parent that does not list them.
     * Only problems are shown, so a clean database leaves the result area empty.
     */
    public void runIntegrityTest(){
        resultLayout.removeAllViews();
        for(Contact c : getDb().getContacts()){
            if(c.GetParentId() == null){
                // Only the first five characters of the contact id's string form are shown, enough
                // to tell contacts apart on screen.
                resultLayout.addView(createBoldTextView("Broken Contact " + c.GetId().toString().substring(0,5) + " - " + c.GetCompany(), ColorIds.red));
            }
            else{
                Inspection p = getDb().getInspection(c.GetParentId());
                if(p == null){
                    resultLayout.addView(createBoldTextView("Contact has set an PruefungId but this Prüfung doesnt exist! " +
                            "Contact: " + c.GetId().toString().substring(0,5) + " - " + c.GetCompany()
                            + " PrüfungId: " + c.GetParentId() ,
                            ColorIds.red));
                }
                else{
                    // contains uses Contact's equals, so whether a match is found depends on how
                    // Contact defines equality.
                    if(!p.GetContacts().contains(c)){
                        resultLayout.addView(createBoldTextView("Contact has set an PruefungId but this Prüfung doesnt have the Contact in his KontakteList! " +
                                        "Contact: " + c.GetId().toString().substring(0,5) + " - " + c.GetCompany() +
                                        " Prüfung: " + p,
                                ColorIds.red));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object cache is enabled before bindButtons, which reads the counts for the button
        // labels.
        getDb().enableObjectCacheAll();
        bindButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on every resume as well, because the clear-db button turns the caches off and
        // on while it resets the tables.
        getDb().enableObjectCacheAll();
    }

    /**
     * Shows a non-cancelable spinner, then after 1000 ms the Timer's background thread posts the
     * runnable to the UI thread, dismisses the dialog and cancels the timer so its thread ends.
     * The runnable always runs on the UI thread, so tests that touch the result container can add
     * views directly.
     */
    public void runWithProgress(final String msg, final Runnable runnable){
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(runnable);
                dialog.dismiss();
                t.cancel();
            }
        }, 1000);
    }

    /**
     * Shows a header and both inspections' names with the first five characters of their ids.
     * Equals_WithReason returns null when the two are equal, or otherwise a reason text that is
     * shown under a red row. Item matching runs only after a match, and only when both
     * compareInspectionItems and ignore_order are true.
     */
    public void compareInspections(Inspection p1, Inspection p2, String msg, boolean ignore_order, boolean use_ids , boolean dbObjectCompare, boolean compareInspectionItems){
        try {
            getLog().info("Pruefung1: " + p1);
            getLog().info("Pruefung2: " + p2);
            resultLayout.addView(createBoldTextView("Prüfungen: " + msg, ColorIds.black));
            resultLayout.addView(createColoredTextView(p1.GetName() + " - " + p1.GetId().toString().substring(0, 5), ColorIds.black));
            resultLayout.addView(createColoredTextView(p2.GetName() + " - " + p2.GetId().toString().substring(0, 5), ColorIds.black));
            // The flags are passed in a different order from this method's own parameters: the
            // fixed false first, then use_ids, ignore_order and dbObjectCompare.
            String result = p1.Equals_WithReason(p2, false, use_ids, ignore_order, dbObjectCompare);
            if (result != null) {
                resultLayout.addView(createBoldTextView("Pruefung doesnt equal", ColorIds.red));
                resultLayout.addView(postErrorMessage(result));
            } else {
                resultLayout.addView(createBoldTextView("Pruefung MATCH!", ColorIds.green));
                // The matching runs in one direction only: each item of the first inspection needs
                // some equal item in the second. Extra items in the second inspection go
                // unreported, and two items of the first may match the same item. The check stops
                // at the first item without a match.
                if (compareInspectionItems && ignore_order) {
                    // every item of the first inspection needs a matching item in the second, in any order
                    ArrayList<InspectionItem> items1 = new ArrayList<>();
                    ArrayList<InspectionItem> items2 = new ArrayList<>();
                    for(InspectionItem i : p1.GetInspectionItems())
                        items1.add(i);
                    for(InspectionItem i : p2.GetInspectionItems())
                        items2.add(i);

                    for (InspectionItem item : items1) {
                        boolean found_match = false;
                        for (InspectionItem item2 : items2) {
                            String r = item.Equals_WithReason(item2,ignore_order);
                            if (r != null) {
                                continue;
                            }
                            found_match = true;
                            break;
                        }
                        if (!found_match) {
                            resultLayout.addView(createBoldTextView("Didnt find InspectionItem ", ColorIds.red));
                            resultLayout.addView(postErrorMessage(item.toString()));
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Works like compareInspections for lists. Each list is shown by its title and full id on two
     * lines, and a non-null result from Equals_WithReason is the reason the lists differ.
     */
    public void compareInspectionLists(InspectionList v1, InspectionList v2, String msg, boolean ignore_order, boolean use_ids){
        try {
            getLog().info("Pruefliste1: " + v1);
            getLog().info("Pruefliste2: " + v2);
            resultLayout.addView(createBoldTextView("InspectionList: " + msg, ColorIds.black));
            resultLayout.addView(createColoredTextView(v1.GetTitle() +"\n" + v1.GetId() , ColorIds.black));
            resultLayout.addView(createColoredTextView(v2.GetTitle() +"\n" + v2.GetId(), ColorIds.black));
            String result  = v1.Equals_WithReason(v2,ignore_order, use_ids);
            if(result != null){
                resultLayout.addView(createBoldTextView("InspectionList doesnt equal",ColorIds.red));
                resultLayout.addView(postErrorMessage(result ));
            }
            else {
                resultLayout.addView(createBoldTextView("InspectionList MATCH!",ColorIds.green));
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Error details are plain black, non-bold rows placed under the bold red heading that the
     * caller adds first.
     */
    public TextView postErrorMessage(String msg){
        return createColoredTextView(msg, ColorIds.black);
    }

    /**
     * The non-bold counterpart of createBoldTextView. The color argument is likewise a color
     * resource id that is resolved through the activity's resources.
     */
    public TextView createColoredTextView(String msg, int col){
        TextView text = new TextView(this);
        text.setText(msg);
        text.setTextColor(getResources().getColor(col));
        return text;
    }
}
