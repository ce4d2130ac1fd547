/*
 * Shows the photos attached to one inspection record in a swipeable pager with a row of page dots,
 * and lets the user delete, rotate, crop or draw on the photo being shown. The record and the mode
 * come from the launching Intent's extras: loadPhotos decodes the record and builds the file list
 * in a background task, then rebuilds the pager and the dots. Each edit ends by storing the page
 * to show in the Intent and calling loadPhotos again. Crop and draw work on a temp copy in another
 * activity; onActivityResult stores the result under a new UUID file name, puts the new attachment
 * id at the same list index inside a database transaction, and deletes the old file. The
 * mediaChanged flag records whether anything changed and is handed back to the caller when the
 * screen closes.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.PhotoPagerAdapter;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.custom_views.DisablableViewPager;
import com.dravanex.checklist.custom_views.DrawingView;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.BitmapCache;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.TimingLogger;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.bitmap.UcropFileResolver;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.photoeditor.ImageEditActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class PhotosActivity extends BaseActionbarUpNavigationActivity {

    /**
     * Pager that shows one photo per page; its current item is the index used by every edit action
     * to pick the file from pagerAdapter.
     */
    private DisablableViewPager viewPager;
    /**
     * Replaced with a fresh adapter on each successful load, so it always holds the file list of
     * the last load rather than a live view of photoFiles.
     */
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Files of the current record in display order; rebuilt by loadPhotos, and also read directly
     * by the drawing save and clear actions.
     */
    private ArrayList<File> photoFiles;
    /**
     * Overlay for freehand drawing; hidden at start and by the cancel and save actions, with the
     * pager shown again in its place.
     */
    private DrawingView drawingView;
    /**
     * Record whose photos are shown; stays null until loadPhotos decodes one, and a null value
     * closes the screen.
     */
    private ISettable currentSettable;
    /**
     * When true, only the record's signature image is shown and deleting clears the signature
     * fields instead of the attachment list.
     */
    private boolean signFile = false;
    /**
     * With signFile on an Inspection, selects the customer signature fields instead of the
     * inspector ones.
     */
    private boolean customerSign = false;
    /**
     * Gates every edit action in the menu; read from the "is_editable" extra and true by default.
     */
    private boolean editable = true;
    /**
     * Set by any delete, rotate or successful replace; returned as the "media_changed" result
     * extra so the caller can tell whether to refresh.
     */
    private boolean mediaChanged = false;

    /**
     * Page last reported to updateIndicators; prepareMenu uses it to decide whether the image
     * actions apply to the shown file.
     */
    private int selectedPosition = 0;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_photos;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.fotos_title);
    }


    @Override
    protected int getOptionsMenuId() {
        return MenuIds.menu_photos;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_inspections_list;
    }


    /**
     * Always closes the screen itself and returns true. The result code -1 is Android's RESULT_OK,
     * so the caller gets the media_changed flag on every exit. Edit paths also call this when no
     * attachments remain.
     */
    @Override
    public boolean isBackNavigationAllowed() {
        getLogger().debug("CustomBack " + mediaChanged);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("media_changed", mediaChanged);
        setResult(-1, returnIntent);
        finish();
        return true;
    }

    public void loadPhotos() {
        // Read once at the start, so a reload shows whatever position the edit actions last put
        // into the Intent; 0 when the extra is missing.
        final int selectedItemPosition = getIntent().getExtras().getInt("selected_item_position", 0);

        // The filter runs in the background task and returns false in every case; its real output
        // is the photoFiles and currentSettable fields, which the callback reads afterwards.
        startTaskByIdSimple(StringResources.lade, new LoggerFilter() {
            @Override
            public boolean accept(Configurable i) {
                // Tries each record type in turn, and the first decoder that returns non-null
                // wins, so an extras bundle that matches several types is read as the earliest in
                // this order: item, list, point, inspection.
                ISettable si = InspectionItem.DecodeFrom(getIntent().getExtras(),
                        getAssessmentDb());
                if (si == null) {
                    si = InspectionList.DecodeFrom(getIntent()
                            .getExtras(), getAssessmentDb());
                }
                if (si == null) {
                    si = InspectionPoint.DecodeFrom(getIntent()
                            .getExtras(), getAssessmentDb());
                }
                if (si == null) {
                    si = Inspection.DecodeFrom(getIntent()
                            .getExtras(), getAssessmentDb());
                }
                if (si != null) {
                    // Normal mode takes all file attachments of the record; sign mode builds a
                    // list of at most one file from the signature field instead.
                    if (!signFile) {
                        photoFiles = PhotoHelper.getPhotos((IFileAttachmentable) si);
                    } else {
                        photoFiles = new ArrayList<File>();
                        if (si instanceof Inspection) {
                            // The record is re-read from the database before its signature field
                            // is checked, so the decision uses stored values rather than those
                            // decoded from the extras.
                            getAssessmentDb().refreshInspection((Inspection) si);
                            // An Inspection has two signatures; customerSign picks which field and
                            // file to show. Items and points only have the one "sign_photo" field.
                            if (!customerSign) {
                                if (((Inspection) si).Get("sign_photo") != null) {
                                    photoFiles.add(InspectionFiles.getSignPhotoFile((Inspection) si));
                                }
                            } else {
                                if (((Inspection) si).Get("customer_sign_photo") != null) {
                                    photoFiles.add(InspectionFiles.getCustomerSignPhotoFile((Inspection) si));
                                }
                            }
                        } else if (si instanceof InspectionItem) {
                            getAssessmentDb().refreshInspectionItem((InspectionItem) si, false);
                            if (((InspectionItem) si).Get("sign_photo") != null) {
                                photoFiles.add(InspectionFiles.getItemSignPhotoFile((InspectionItem) si));
                            }
                        } else if (si instanceof InspectionPoint) {
                            getAssessmentDb().refreshInspectionPoint((InspectionPoint) si, false);
                            if (((InspectionPoint) si).Get("sign_photo") != null) {
                                photoFiles.add(InspectionFiles.getPointSignFileFromFile((InspectionPoint) si));
                            }
                        }
                    }
                    // Set even when the list ended up empty, so showPhotos can tell a record with
                    // no photos from one that could not be decoded.
                    currentSettable = si;
                    return false;
                }
                return false;
            }
        }, new TaskCallback() {
            // Success and cancellation both go to showPhotos, which works only from the fields the
            // filter filled in.
            @Override
            public void onResult(Object i) {
                showPhotos();
            }

            @Override
            public void onCancelled(Configurable i) {
                showPhotos();
            }

            public void showPhotos() {

                // Nothing decoded: the extras are logged for diagnosis and the screen closes
                // without a result being set here.
                if (currentSettable == null) {
                    getLogger().logExtras("DecodeFrom", getIntent().getExtras());
                    finish();
                    return;
                }

                if (photoFiles != null && photoFiles.size() > 0) {
                    int index = 0;
                    // Logs each file with its index, e.g. "SetFile 0 - <path>", before the pager
                    // is filled.
                    for (File file : photoFiles) {
                        getLogger().debug("SetFile " + index + " - " + file);
                        index++;
                    }
                    // The pager first gets an adapter over an empty list and only then one over
                    // the loaded files, so it is rebuilt from nothing on each reload.
                    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), new ArrayList<File>(), viewPager);
                    viewPager.setAdapter(pagerAdapter);

                    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoFiles, viewPager);
                    viewPager.setAdapter(pagerAdapter);
                    // Dots are rebuilt to match the new page count and reset to the first page;
                    // setCurrentItem then reports a page change for any other position, which
                    // moves the active dot through onPageSelected.
                    addIndicators(photoFiles.size());
                    updateIndicators(0);
                    viewPager.setCurrentItem(selectedItemPosition);
                    invalidateOptionsMenu();
                } else {
                    getLogger().error("No _images available to show! " + currentSettable);
                    finish();
                }
            }
        }, false, false);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 812 is the result of the draw editor started from handleMenuItem; its data URI
        // points to the edited temp file.
        if (requestCode == 812 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            File temporaryEditedFile = new File(uri.getPath());
            getLogger().debug("Saved file is here: " + temporaryEditedFile.getPath() + " - " + temporaryEditedFile.length());
            UUID newFileName = UUID.randomUUID();
            // Keeps the edited file's extension but gives it a random UUID base name, e.g.
            // "img.jpg" becomes "<new uuid>.jpg"; that base name is also the new attachment id.
            File renamedTemporaryEditedFile = new File(temporaryEditedFile.getParent(), newFileName.toString() + "." + temporaryEditedFile.getName().substring(temporaryEditedFile.getName().lastIndexOf(".") + 1));
            temporaryEditedFile.renameTo(renamedTemporaryEditedFile);
            getLogger().debug("Renamed temporary file is here: " + renamedTemporaryEditedFile.getPath() + " - " + renamedTemporaryEditedFile.length());

            // The shown file is the one being replaced; its base name before the last dot must
            // parse as the attachment UUID.
            File originalFile = pagerAdapter.getFile(viewPager.getCurrentItem());
            UUID originalUUID = UuidUtils.parseUuid(originalFile.getName().substring(0, originalFile.getName().lastIndexOf(".")));
            File targetFile = new File(originalFile.getParent(), renamedTemporaryEditedFile.getName());
            FileAttachment originalAttachment = getAssessmentDb().getFileAttachment(originalUUID);
            // The new attachment record reuses the old extension and MIME type, so only its id
            // changes.
            FileAttachment copyAttachment = new FileAttachment(newFileName, originalAttachment.GetExtension(), originalAttachment.GetMimeType());

            IFileAttachmentable attachmentable = (IFileAttachmentable) currentSettable;
            // Drop the cached bitmaps of the replaced file
            BitmapCache.getInstance().removeBitmap(originalFile.getPath());
            BitmapCache.getInstance().removeBitmap(originalFile.getPath() + "_low");
            BitmapCache.getInstance().removeBitmap(originalFile.getPath() + "_" + originalFile.length());
            BitmapCache.getInstance().removeBitmap(originalFile.getPath() + "_low_" + originalFile.length());

            // Removing the old id and inserting the new one at the current pager index keeps the
            // replaced photo in the same place in the record's list.
            attachmentable.RemoveFileAttachment(originalUUID);
            attachmentable.AddFileAttachment(viewPager.getCurrentItem(), newFileName);

            // The edited file is copied into the original file's directory under its new UUID name
            // before any database change is made.
            InspectionFiles.copyFile(renamedTemporaryEditedFile, targetFile);

            // The record's attachment list, the deleted old attachment and the saved new one are
            // written in one transaction; the old file and the temp copy are deleted only after
            // the commit, so a rollback leaves both on disk.
            try {
                getAssessmentDb().beginTransaction(false);
                getAssessmentDb().updateField((ISettable) attachmentable, "fileattachments");
                CheckListApp.getInstanceOrFail().onInspectionChanged(currentSettable, true);
                getAssessmentDb().deleteFileAttachment(originalUUID);
                getAssessmentDb().saveFileAttachment(copyAttachment);
                getAssessmentDb().commitTransaction();
                originalFile.delete();
                renamedTemporaryEditedFile.delete();
                mediaChanged = true;
            } catch (Exception e) {
                getLogger().logException("Photos Replace", e, currentSettable);
                getAssessmentDb().rollbackTransaction();
            }

            // If the record has no attachments left, the screen closes with the result instead of
            // reloading.
            if (!PhotoHelper.hasFileAttachments(attachmentable)) {
                isBackNavigationAllowed();
                return;
            }

            // The page is stepped back one only when the current index is not below the page
            // count; otherwise the same page is shown again after the reload.
            int oldPages = pagerAdapter.getCount();
            int prevSelectedPos = viewPager.getCurrentItem();
            if (viewPager.getCurrentItem() >= (oldPages)) { // it's the last element
                prevSelectedPos = prevSelectedPos - 1; // we have to show the 'new' last element
            }
            getIntent().putExtra("selected_item_position", prevSelectedPos);
            loadPhotos();
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                File originalFile = pagerAdapter.getFile(viewPager.getCurrentItem());
                UUID originalUUID = UuidUtils.parseUuid(originalFile.getName().substring(0, originalFile.getName().lastIndexOf(".")));

                // The cropped file is copied into the temp directory under the original file's
                // name before being renamed to a fresh UUID name with the same extension.
                File freshCroppedFile = UcropFileResolver.getFileFromUri(this, UCrop.getOutput(data));
                File copiedFreshlyCroppedFile = new File(InspectionFiles.getTempDir(), originalFile.getName());
                InspectionFiles.copyFile(freshCroppedFile, copiedFreshlyCroppedFile);

                UUID newFileName = UUID.randomUUID();
                File renamedTemporaryEditedFile = new File(copiedFreshlyCroppedFile.getParent(), newFileName.toString() + "." + copiedFreshlyCroppedFile.getName().substring(copiedFreshlyCroppedFile.getName().lastIndexOf(".") + 1));
                copiedFreshlyCroppedFile.renameTo(renamedTemporaryEditedFile);

                File targetFile = new File(originalFile.getParent(), renamedTemporaryEditedFile.getName());
                FileAttachment originalAttachment = getAssessmentDb().getFileAttachment(originalUUID);
                FileAttachment copyAttachment = new FileAttachment(newFileName, originalAttachment.GetExtension(), originalAttachment.GetMimeType());

                IFileAttachmentable attachmentable = (IFileAttachmentable) currentSettable;
                BitmapCache.getInstance().removeBitmap(originalFile.getPath());
                BitmapCache.getInstance().removeBitmap(originalFile.getPath() + "_low");
                BitmapCache.getInstance().removeBitmap(originalFile.getPath() + "_" + originalFile.length());
                BitmapCache.getInstance().removeBitmap(originalFile.getPath() + "_low_" + originalFile.length());

                attachmentable.RemoveFileAttachment(originalUUID);
                attachmentable.AddFileAttachment(viewPager.getCurrentItem(), newFileName);

                InspectionFiles.copyFile(renamedTemporaryEditedFile, targetFile);

                // Here the transaction starts late in the try block, so a failure in an earlier
                // step still runs the rollback in the catch below.
                getAssessmentDb().beginTransaction(false);
                getAssessmentDb().updateField((ISettable) attachmentable, "fileattachments");
                CheckListApp.getInstanceOrFail().onInspectionChanged(currentSettable, true);
                getAssessmentDb().deleteFileAttachment(originalUUID);
                getAssessmentDb().saveFileAttachment(copyAttachment);
                getAssessmentDb().commitTransaction();
                originalFile.delete();
                renamedTemporaryEditedFile.delete();
                mediaChanged = true;

                // The close check sits inside the try, so when an exception skips it the code
                // still falls through to the reload below.
                if (!PhotoHelper.hasFileAttachments(attachmentable)) {
                    isBackNavigationAllowed();
                    return;
                }
            } catch (Exception e) {
                getLogger().logException("Photos Replace", e, currentSettable);
                getAssessmentDb().rollbackTransaction();
            }

            // Reached after success or failure; the reload shows the database state either way, on
            // the same page unless the index is at or past the page count.
            int oldPages = pagerAdapter.getCount();
            int prevSelectedPos = viewPager.getCurrentItem();
            if (viewPager.getCurrentItem() >= (oldPages)) { // it's the last element
                prevSelectedPos = prevSelectedPos - 1; // we have to show the 'new' last element
            }
            getIntent().putExtra("selected_item_position", prevSelectedPos);
            loadPhotos();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before the window's content is set, which is why this
        // call comes before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // Set the background
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableIds.actionbar_bg));

        getAssessmentDb().disableObjectCacheAll();

        // Each flag is read only when its extra is present, so a missing extra keeps the default
        // set on the field.
        if (getIntent().getExtras().containsKey("signfile"))
            signFile = getIntent().getBooleanExtra("signfile", false);

        if (getIntent().getExtras().containsKey("customersign"))
            customerSign = getIntent().getBooleanExtra("customersign", false);

        if (getIntent().getExtras().containsKey("is_editable"))
            editable = getIntent().getBooleanExtra("is_editable", true);

        if (getIntent().getExtras().containsKey("media_changed"))
            mediaChanged = getIntent().getBooleanExtra("media_changed", false);

        viewPager = (DisablableViewPager) findViewById(ViewIds.pager);

        drawingView = (DrawingView) findViewById(ViewIds.image);
        // The drawing overlay is told whether it is for the customer before it is hidden until a
        // draw action shows it.
        drawingView.setCustomerMode(customerSign);
        drawingView.setVisibility(View.GONE);

        // The pager starts with an adapter over an empty list so it has one before the background
        // load finishes and replaces it.
        photoFiles = new ArrayList<File>();
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoFiles, viewPager);

        viewPager.setOffscreenPageLimit(PhotoHelper.defaultLimit);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Keeps the dots and the menu in step with swipes; updateIndicators also records
                // the position for prepareMenu.
                updateIndicators(position);
            }
        });
        Toolbar myToolbar = findViewById(ViewIds.toolbar);
        // The toolbar's up arrow goes through onBackPressed, so it takes the same exit path as the
        // back key.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Loading starts as the last step, after the pager, listener and flags it depends on are
        // ready.
        loadPhotos();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Asks the pager to refresh its pages each time the activity comes back, e.g. after
        // returning from the editor or crop screen.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isRootScreen() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before a record has been loaded nothing is queued.
        if (currentSettable == null)
            return;
        // The orientation is released only after the last queued background task has run, not at
        // once.
        RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
            @Override
            public void run() {
                BaseActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, "PhotosActivity onResume setRequestedOrientation", true);
    }

    /**
     * Clears and rebuilds the dot row with one image per page; only the first dot starts active
     * because index counts up from 0 with i.
     */
    public void addIndicators(int count) {
        LinearLayout gallery = (LinearLayout) findViewById(ViewIds.gallery);
        gallery.removeAllViews();
        int index = 0;

        for (int i = 0; i < count; i++) {
            ImageView page = new ImageView(this);
            page.setPadding(5, 10, 5, 5);
            if (index == 0)
                page.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.page_indicator_active));
            else
                page.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.page_indicator_passive));
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            gallery.addView(page);
            index++;
        }
    }

    /**
     * Marks the dot at position active and all others passive; a position outside 0 to count-1
     * leaves every dot passive.
     */
    public void updateIndicators(int position) {
        selectedPosition = position;
        LinearLayout gallery = (LinearLayout) findViewById(ViewIds.gallery);

        // The menu is rebuilt on every page change, so prepareMenu re-checks the shown file's type
        // with the new selectedPosition.
        invalidateOptionsMenu();

        int length = gallery.getChildCount();
        for (int i = 0; i < length; i++) {
            ImageView page = (ImageView) gallery.getChildAt(i);
            if (i == position)
                page.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.page_indicator_active));
            else
                page.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.page_indicator_passive));
        }
    }

    @Override
    protected void prepareMenu(Menu menu) {
        super.prepareMenu(menu);
        MenuItem drawPhoto = menu.findItem(ViewIds.foto_zeichnen);
        MenuItem cropPhoto = menu.findItem(ViewIds.foto_crop);
        menu.findItem(ViewIds.foto_zeichnen_leeren);
        menu.findItem(ViewIds.foto_zeichnen_abbrechen);
        menu.findItem(ViewIds.foto_zeichnen_speichern);
        MenuItem rotateLeft = menu.findItem(ViewIds.foto_drehen_links);
        MenuItem rotateRight = menu.findItem(ViewIds.foto_drehen_rechts);
        MenuItem delete = menu.findItem(ViewIds.foto_loeschen);

        // All image actions start hidden and are shown only for an editable screen whose selected
        // file has an image attachment.
        rotateLeft.setVisible(false);
        rotateRight.setVisible(false);

        drawPhoto.setVisible(false);
        cropPhoto.setVisible(false);

        if (pagerAdapter != null && editable) {
            File currentPhoto = null;

            try {
                // getFile can throw for a position the adapter does not have, e.g. before the
                // first load finishes; the photo actions then stay hidden.
                currentPhoto = pagerAdapter.getFile(selectedPosition);
            } catch (Exception e) {
                // No file at this position; leave the photo actions hidden
            }

            if (currentPhoto != null) {
                // The file name holds no "/", so lastIndexOf returns -1 and the substring starts
                // at 0, giving the part before the last dot, e.g. "<uuid>.jpg" gives "<uuid>".
                String uuidString = currentPhoto.getName().substring(currentPhoto.getName().lastIndexOf("/") + 1, currentPhoto.getName().lastIndexOf("."));
                UUID uuid = UUID.fromString(uuidString);
                FileAttachment attachment = getAssessmentDb().getFileAttachment(uuid);

                // Rotate, draw and crop are offered only when the attachment's MIME type starts
                // with "image", so other file types can only be deleted.
                if (attachment != null && attachment.GetMimeType().startsWith("image")) {
                    rotateLeft.setVisible(true);
                    rotateRight.setVisible(true);
                    drawPhoto.setVisible(true);
                    cropPhoto.setVisible(true);
                }
            }
        }

        // Delete depends on editable alone, so it is also offered for non-image files.
        if (editable) {
            delete.setVisible(true);
        } else {
            delete.setVisible(false);
        }
    }

    @Override
    protected void handleMenuItem(MenuItem item) {
        super.handleMenuItem(item);
        // Each menu id is checked on its own, so exactly the matching block runs; the delete block
        // only asks for confirmation, and the work happens in the Yes handler.
        if (item.getItemId() == ViewIds.foto_loeschen) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringResources.bottommenu_delete_dialog_title);
            builder.setMessage(StringResources.dialog_message_delete_element);
            builder.setNegativeButton(android.R.string.no, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The file is taken from the pager's current item when Yes is pressed, not
                    // when the menu was opened.
                    File currentPhoto = pagerAdapter.getFile(viewPager.getCurrentItem());
                    final UUID uuid = UuidUtils.parseUuid(currentPhoto.getName().substring(0, currentPhoto.getName().lastIndexOf(".")));
                    getLogger().debug("============= DELETE CurrentPhoto: " + currentPhoto);

                    mediaChanged = true;

                    // Sign mode: the signature image lives in record fields, not in the attachment
                    // list, so both the image field and the signature field are cleared and saved.
                    if (signFile) {

                        // Cached bitmaps are dropped before the file is deleted, because two of
                        // the keys contain the current file length.
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath());
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low");
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_" + currentPhoto.length());
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low_" + currentPhoto.length());
                        try {
                            if (currentSettable instanceof Inspection) {
                                if (!customerSign) {
                                    ((Inspection) currentSettable).Set("sign_photo", null);
                                    ((Inspection) currentSettable).Set("sign", null);
                                    getAssessmentDb().updateField(currentSettable, "sign_photo");
                                    getAssessmentDb().updateField(currentSettable, "sign");
                                } else {
                                    ((Inspection) currentSettable).Set("customer_sign_photo", null);
                                    ((Inspection) currentSettable).Set("customer_sign", null);
                                    getAssessmentDb().updateField(currentSettable, "customer_sign_photo");
                                    getAssessmentDb().updateField(currentSettable, "customer_sign");
                                }
                                CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) currentSettable, true);
                            } else if (currentSettable instanceof InspectionItem) {
                                ((InspectionItem) currentSettable).Set("sign_photo", null);
                                ((InspectionItem) currentSettable).Set("sign", null);
                                getAssessmentDb().updateField(currentSettable, "sign_photo");
                                getAssessmentDb().updateField(currentSettable, "sign");
                                CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) currentSettable, true);
                            } else if (currentSettable instanceof InspectionPoint) {
                                ((InspectionPoint) currentSettable).Set("sign_photo", null);
                                ((InspectionPoint) currentSettable).Set("sign", null);
                                try {
                                    getAssessmentDb().updateField(currentSettable, "sign_photo");
                                    getAssessmentDb().updateField(currentSettable, "sign");
                                    CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) currentSettable, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The attachment record, the file and its drive copy are removed after
                            // the fields are saved; an exception at any step is only printed, and
                            // the screen still closes below.
                            getAssessmentDb().deleteFileAttachment(uuid);
                            currentPhoto.delete();
                            PhotoHelper.notifyFiles(BaseActivity.getInstance(), new String[]{currentPhoto.getPath()});
                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{currentPhoto.getPath()});

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A record has a single signature, so after deleting it there is nothing
                        // left to show and the screen closes.
                        isBackNavigationAllowed();
                    } else {

                        final IFileAttachmentable attachmentable = (IFileAttachmentable) currentSettable;

                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath());
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low");
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_" + currentPhoto.length());
                        BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low_" + currentPhoto.length());

                        // The files are removed only after the commit, so a rollback leaves
                        // them in place.
                        attachmentable.RemoveFileAttachment(uuid);

                        try {
                            getAssessmentDb().beginTransaction(false);
                            getAssessmentDb().updateField((ISettable) attachmentable, "fileattachments");
                            CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) currentSettable, true);
                            getAssessmentDb().deleteFileAttachment(uuid);
                            getAssessmentDb().commitTransaction();
                            currentPhoto.delete();
                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{currentPhoto.getPath()});
                        } catch (Exception e) {
                            getLogger().logException("Photos Delete", e, currentSettable);
                            getAssessmentDb().rollbackTransaction();
                        }

                        // Deleting the last attachment closes the screen instead of reloading an
                        // empty pager.
                        if (!PhotoHelper.hasFileAttachments(attachmentable)) {
                            isBackNavigationAllowed();
                            return;
                        }

                        // The count is reduced by one for the removed photo; e.g. with 3 pages and
                        // page 2 shown, 2 >= 2 so page 1 becomes the new selection, while deleting
                        // page 0 keeps position 0.
                        int newPages = pagerAdapter.getCount() - 1;
                        int selectedPos = viewPager.getCurrentItem();
                        if (viewPager.getCurrentItem() >= (newPages)) { // it's the last element
                            selectedPos = selectedPos - 1; // we have to show the 'new' last element
                        }
                        getIntent().putExtra("selected_item_position", selectedPos);
                        loadPhotos();
                    }
                }
            });
            builder.show();
        }
        if (item.getItemId() == ViewIds.foto_zeichnen) {
            // The editor gets a copy in the temp directory with the same name, so the stored file
            // stays unchanged until the result comes back under request 812.
            File currentPhoto = pagerAdapter.getFile(viewPager.getCurrentItem());
            File copiedFreshlyCroppedFile = new File(InspectionFiles.getTempDir(), currentPhoto.getName());
            InspectionFiles.copyFile(currentPhoto, copiedFreshlyCroppedFile);
            // Parsing a plain path gives a Uri with no scheme, so the "uri_scheme" extra is null
            // and the path is passed as is.
            Uri photoUri = Uri.parse(copiedFreshlyCroppedFile.getPath());

            Intent imageEditIntent = new Intent(this, ImageEditActivity.class);
            imageEditIntent.putExtra("uri_path", photoUri.getPath());
            imageEditIntent.putExtra("uri_scheme", photoUri.getScheme());
            imageEditIntent.putExtra("uri", photoUri);
            startActivityForResult(imageEditIntent, 812);
        }
        if (item.getItemId() == ViewIds.foto_crop) {
            try {
                File currentPhoto = pagerAdapter.getFile(viewPager.getCurrentItem());
                File copiedFreshlyCroppedFile = new File(InspectionFiles.getTempDir(), currentPhoto.getName());
                InspectionFiles.copyFile(currentPhoto, copiedFreshlyCroppedFile);
                // Source and destination are the same temp copy, so UCrop writes the crop over it;
                // the result arrives in onActivityResult with UCrop.REQUEST_CROP.
                Uri sourceUri = Uri.fromFile(new File(copiedFreshlyCroppedFile.getPath()));
                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true);
                options.setHideBottomControls(true);
                UCrop uCrop = UCrop.of(sourceUri, sourceUri);
                uCrop.withOptions(options);
                uCrop.start(this);
            } catch (Exception e) {
                Log.e("###", "Failed to open edit activity");
                e.printStackTrace();
            }
        }
        if (item.getItemId() == ViewIds.foto_zeichnen_abbrechen) {
            // Cancel drops the drawing and shows the pager again without touching the file.
            drawingView.clear();
            drawingView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
        if (item.getItemId() == ViewIds.foto_zeichnen_speichern) {
            // The drawing is written over the photo at the current index of photoFiles, and the
            // old bitmap is dropped from the cache under the plain and "_low" keys before the
            // pager is refreshed.
            String photoPath = photoFiles.get(viewPager.getCurrentItem()).getPath();
            drawingView.saveToFile(photoPath);
            drawingView.setVisibility(View.GONE);
            BitmapCache.getInstance().removeBitmap(photoPath);
            BitmapCache.getInstance().removeBitmap(photoPath + "_low");
            viewPager.setVisibility(View.VISIBLE);
            pagerAdapter.setFiles(photoFiles);
            invalidateOptionsMenu();
        }
        if (item.getItemId() == ViewIds.foto_zeichnen_leeren) {
            // Clearing reloads the current photo into the drawing view, so only the strokes are
            // removed.
            drawingView.clear();
            drawingView.loadFromFile(photoFiles.get(viewPager.getCurrentItem()).getPath());
            invalidateOptionsMenu();
        }
        if (item.getItemId() == ViewIds.foto_drehen_links) {

            // Rotation needs a loaded record to report the change, so it does nothing before the
            // load finishes.
            if (currentSettable == null)
                return;

            mediaChanged = true;

            // The decode, rotate and write run as a background task; the callback reloads on the
            // same page once it is done.
            startRunnableTaskByIdSimple(
                    StringResources.drehen_gegen_uhrzeigersinn,
                    new Runnable() {
                        @Override
                        public void run() {
                            File currentPhoto = pagerAdapter.getFile(viewPager.getCurrentItem());

                            UuidUtils.parseUuid(currentPhoto.getName().substring(0, currentPhoto.getName().lastIndexOf(".")));

                            {

                                // Cached versions are evicted before the file is rewritten,
                                // because the length-based keys would no longer match once the
                                // size changes.
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath());
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low");
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_" + currentPhoto.length());
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low_" + currentPhoto.length());

                                try {
                                    // -90 rotates the image counterclockwise by a quarter turn.
                                    Bitmap b = BitmapLoader.BitmapWorkerTask.rotateBitmap(BitmapLoader.decodeBitmap(currentPhoto.getPath()), -90);

                                    // Save the rotated Bitmap
                                    FileOutputStream out = new FileOutputStream(currentPhoto);
                                    // The format follows the file extension: jpg and jpeg get
                                    // JPEG, png gets PNG (which ignores the quality value), and
                                    // any other extension is written as JPEG.
                                    if (currentPhoto.getName().toLowerCase().endsWith("jpg") || currentPhoto.getName().toLowerCase().endsWith("jpeg"))
                                        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    else if (currentPhoto.getName().toLowerCase().endsWith("png"))
                                        b.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    else
                                        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                    out.close();

                                    CheckListApp.getInstanceOrFail().onInspectionChanged(currentSettable, true);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The change is announced to the system after the write, and this also
                            // runs when the rotation failed and was only printed.
                            PhotoHelper.notifyFile(BaseActivity.getInstance(), currentPhoto);
                            PhotoHelper.scanFile(BaseActivity.getInstance(), currentPhoto);
                        }
                    },
                    new TaskCallback() {
                        @Override
                        public void onResult(Object i) {
                            TimingLogger.logElapsed("Done rotating!");
                            // The current page is stored before the reload so the rotated photo
                            // stays on screen.
                            getIntent().putExtra("selected_item_position", viewPager.getCurrentItem());
                            loadPhotos();
                        }

                        // A cancelled rotation does not reload; the pager keeps its pages while
                        // the cache entries for the file are already gone.
                        @Override
                        public void onCancelled(Configurable i) {
                        }
                    },
                    false,
                    true);
        }
        if (item.getItemId() == ViewIds.foto_drehen_rechts) {

            // Same steps as the left rotation, with a 90-degree turn clockwise instead.
            if (currentSettable == null)
                return;

            mediaChanged = true;

            startRunnableTaskByIdSimple(
                    StringResources.drehen_im_uhrzeigersinn,
                    new Runnable() {
                        @Override
                        public void run() {
                            File currentPhoto = pagerAdapter.getFile(viewPager.getCurrentItem());

                            UuidUtils.parseUuid(currentPhoto.getName().substring(0, currentPhoto.getName().lastIndexOf(".")));

                            {

                                // As for the left rotation, eviction comes first because two of
                                // the keys include the current file length.
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath());
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low");
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_" + currentPhoto.length());
                                BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low_" + currentPhoto.length());

                                try {
                                    // A positive 90 turns the image clockwise by a quarter turn.
                                    Bitmap b = BitmapLoader.BitmapWorkerTask.rotateBitmap(BitmapLoader.decodeBitmap(currentPhoto.getPath()), 90);

                                    // Save the rotated Bitmap
                                    FileOutputStream out = new FileOutputStream(currentPhoto);
                                    if (currentPhoto.getName().toLowerCase().endsWith("jpg") || currentPhoto.getName().toLowerCase().endsWith("jpeg"))
                                        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    else if (currentPhoto.getName().toLowerCase().endsWith("png"))
                                        b.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    else
                                        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                    out.close();

                                    CheckListApp.getInstanceOrFail().onInspectionChanged(currentSettable, true);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The system is told about the changed file whether or not the rewrite
                            // succeeded.
                            PhotoHelper.notifyFile(BaseActivity.getInstance(), currentPhoto);
                            PhotoHelper.scanFile(BaseActivity.getInstance(), currentPhoto);
                        }
                    },
                    new TaskCallback() {
                        @Override
                        public void onResult(Object i) {
                            TimingLogger.logElapsed("Done rotating!");
                            // Reloading with the current position keeps the rotated photo selected
                            // and rebuilds the pager so it shows the rewritten file.
                            getIntent().putExtra("selected_item_position", viewPager.getCurrentItem());
                            loadPhotos();
                        }

                        @Override
                        public void onCancelled(Configurable i) {
                        }
                    },
                    false,
                    true);
        }
    }
}
