/*
 * Lets the user draw on or erase parts of an image from the launching intent, then writes the
 * result back to the image's URI. onCreate calls initViews to build the settings dialog and a
 * toolbar layout listener, builds the PhotoEditor, and then calls loadImageFromIntent, which
 * decodes a sampled, EXIF-rotated bitmap into sourceBitmap. When the toolbar is laid out, the
 * listener fits the editor view to the screen and shows that bitmap. isBrushMode selects the
 * settings panel and the menu tint. Back, the exit dialog or a granted permission leads to
 * saveImage, which finishes with RESULT_OK.
 */
package com.dravanex.checklist.photoeditor;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.photoeditor.brush.BrushToolController;
import com.dravanex.checklist.photoeditor.tools.ColorPaletteAdapter;
import com.dravanex.checklist.photoeditor.tools.FileSaveHelper;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Receives PhotoEditor view events, palette opacity, size and color callbacks, and clicks from the
 * settings dialog's size buttons, which initViews registers with this listener.
 */
public class ImageEditActivity extends BaseActionbarUpNavigationActivity implements OnPhotoEditorListener,
        BrushToolController.OnPropertiesChangeListener, View.OnClickListener {

    private static final String TAG = ImageEditActivity.class.getSimpleName();
    /**
     * Package-visible so that SizeListener can set the brush color on it directly.
     */
    PhotoEditor photoEditor;
    private PhotoEditorView photoEditorView;
    private View brushSize0View;
    private View brushSize1View;
    private View brushSize2View;
    private View brushSize3View;
    private View brushSize4View;

    private GridView colorPickerView;
    private ConstraintLayout brushSizePanel;

    /**
     * Set only by the "uri_path" launch, after sampling and EXIF rotation; the toolbar layout
     * listener shows it and sizes the editor view from it.
     */
    private Bitmap sourceBitmap;
    /**
     * Pixel size of sourceBitmap after sampling and rotation.
     */
    private int outputWidth;
    private int outputHeight;

    private View eraseSize0View;
    private View eraseSize1View;
    private View eraseSize2View;
    private View eraseSize3View;
    private View eraseSize4View;

    private BrushToolController brushToolController;

    private ConstraintLayout eraseSizePanel;
    private ColorPaletteAdapter colorPaletteAdapter;

    // <---- Settings Dialog ---->
    private AlertDialog settingsDialog;
    private View settingsView;

    /**
     * Both the image that was loaded and the save target; only the "uri_path" launch sets it, and
     * it stays null for the other launch kinds.
     */
    Uri imageUri;

    private Handler handler = new Handler();

    private ProgressDialog progressDialog2;



    /**
     * Read by onBackPressed: while it is true, back asks before leaving even if the editor has
     * nothing to undo.
     */
    private boolean isBusy = false;

    @Override
    public boolean isRootScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.photoeditor_activity_edit_photo;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_inspections_list;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.photo_editor);
    }

    @Override
    protected int getOptionsMenuId() {
        return MenuIds.menu_photoedit;
    }

    /**
     * True while drawing and false while erasing; updateToolPanel and prepareMenu both read it.
     */
    private boolean isBrushMode = true;

    private FileSaveHelper fileSaveHelper;


    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns 0 when the lookup
     * finds no resource id.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows a non-cancelable progress dialog with the given message.
     */
    protected void postErrorMessage(String message) {
        // Each call replaces the reference, so dismissProgressDialog2 closes only the dialog shown
        // most recently.
        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage(message);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog2.setCancelable(false);
        progressDialog2.show();
    }

    /**
     * Does nothing if no progress dialog has been shown yet.
     */
    protected void dismissProgressDialog2() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    /**
     * Back leaves directly only when photoEditor.isCacheEmpty() is true and isBusy is false. Otherwise it
     * asks through the save, cancel or discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (photoEditor.isCacheEmpty() && !isBusy) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate; the overlay lets the action bar draw over the layout.
        getWindow().requestFeature(android.view.Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableIds.actionbar_bg));

        // Must run before the editor is built and the defaults are set, because it assigns
        // photoEditorView, colorPaletteAdapter and the size markers used just below.
        initViews();

        brushToolController = new BrushToolController();
        brushToolController.setPropertiesChangeListener(this);

        // Text pinch scaling is turned off; this editor adds no text views.
        PhotoEditor.Builder photoEditorBuilder = new PhotoEditor.Builder(this, photoEditorView);
        photoEditorBuilder.setPinchTextScalable(false);

        photoEditor = photoEditorBuilder.build();
        photoEditor.setOnPhotoEditorListener(this);
        photoEditor.setBrushDrawingMode(true);

        // Starting values match the middle entry of each size row: marker 2 is shown and both
        // sizes are 55, the same values that updateBrushSizeSelection and
        // updateEraserSizeSelection use for index 2.
        colorPaletteAdapter.setSelectedColor(Color.parseColor("#F44336"));
        eraseSize2View.setVisibility(View.VISIBLE);
        photoEditor.setBrushEraserSize(55.0F);
        brushSize2View.setVisibility(View.VISIBLE);
        photoEditor.setBrushSize(55.0F);

        fileSaveHelper = new FileSaveHelper(this);


        // Runs after the editor exists so that sourceBitmap and imageUri are set before the
        // toolbar's first layout calls the listener.
        loadImageFromIntent(photoEditorView.getSource());

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Disable swipe
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Returns null instead of throwing when the open fails. The content-versus-file choice is made
     * from imageUri's scheme, and every caller here passes imageUri as sourceUri.
     */
    private InputStream openSourceStream(Uri sourceUri){
        try {
            if (StringUtils.areEqualNullSafe(imageUri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                return getContentResolver().openInputStream(sourceUri);
            } else {
                return new FileInputStream(sourceUri.getPath());
            }
        } catch (Exception ex){
            ex.printStackTrace();
            return null;
       }
    }

    /**
     * Streams the source file into the target URI in 8 KB chunks and closes the output before the
     * input, even when a write throws.
     */
    private void copyFileToUri(File source, Uri target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // Mode "wt" truncates the target, so a shorter new image leaves no trailing bytes from
            // the old one.
            OutputStream out = getContentResolver().openOutputStream(target, "wt");
            if (out == null) {
                // openOutputStream can return null, and that case is turned into an IOException so
                // the caller's failure path handles it.
                throw new IOException("Cannot open output stream for " + target);
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Picks the largest divisor that still keeps both sides at or above the requested size, then
     * raises it until the estimate fits in memory. Example: a 4000x3000 image with a 1080x2340
     * request reaches 4 (1000x750) in the first loop and steps back to 3 (1333x1000), and at 4
     * bytes per pixel that is about 5.3 MB, which passes the memory check.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The memory estimate counts 4 bytes per pixel, twice what the RGB_565 decode in
        // loadImageFromIntent uses, so it errs on the large side.
        long maxMemory = Runtime.getRuntime().maxMemory();

        // Largest sample size that still keeps the image at least as big as the requested size
        while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
            inSampleSize++;
        }
        // The first loop stops at the first divisor that is too small, so stepping back one gives
        // the last value whose result was still at least the requested size.
        if (inSampleSize > 1) {
            inSampleSize--;
        }

        // Grow the sample size until the decoded bitmap fits into memory
        while (height / inSampleSize * (width / inSampleSize) * 4 > maxMemory) {
            inSampleSize++;
        }

        return inSampleSize;
    }



    /**
     * Handles three launch kinds. Edit actions load the data URI at full size straight into the
     * view. The "uri_path" launch decodes a sampled, rotated bitmap into sourceBitmap. Any other
     * intent with an image MIME type shows its data URI directly.
     */
    private void loadImageFromIntent(ImageView imgView) {
        Intent intent = getIntent();
        if (null != intent) {
            if (Intent.ACTION_EDIT.equals(intent.getAction()) || "action_nextgen_edit".equals(intent.getAction())) {
                try {
                    Uri selectedImage = intent.getData();
                    // Neither this branch nor the last one sets sourceBitmap or imageUri, so the
                    // layout listener logs and returns, and saveImage shows its failure toast.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    imgView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (intent.getStringExtra("uri_path") != null){

                // The branch is chosen by the "uri_path" string extra, but the URI itself is read
                // from the "uri" parcelable extra.
                imageUri = intent.getParcelableExtra("uri");

                // The screen size is used as the requested bound for sampling, so the decoded
                // bitmap is never much bigger than the display.
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

                Matrix matrix = new Matrix();

                boolean doRotate = false;

                try {
                    ExifInterface exif;
                    // ExifInterface accepts an InputStream only from API 24, which is needed for
                    // content URIs; older devices read EXIF from the path.
                    if (Build.VERSION.SDK_INT >= 24) {
                        InputStream exifStream = openSourceStream(imageUri);
                        try {
                            exif = new ExifInterface(exifStream);
                        } finally {
                            IOUtils.closeQuietly(exifStream);
                        }
                    } else {
                        exif = new ExifInterface(imageUri.getPath());
                    }
                    // Defaults to 1, the EXIF value for an upright image, which leaves the matrix
                    // empty and doRotate false.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                    // EXIF orientation 6, 3 and 8 mean the stored pixels must be turned 90, 180
                    // and 270 degrees to appear upright.
                    if (orientation == 6) {
                        matrix.postRotate(90);
                        doRotate = true;
                    }
                    else if (orientation == 3) {
                        matrix.postRotate(180);
                        doRotate = true;

                    }
                    else if (orientation == 8) {
                        matrix.postRotate(270);
                        doRotate = true;

                    }
                    // Image lies sideways: swap the requested bounds
                    if (orientation == 6 || orientation == 8){
                        // For a quarter turn the decoded bitmap is rotated afterwards, so its raw
                        // width is compared with the screen height. A 1080x2340 screen becomes a
                        // 2340x1080 bound.
                        int swap = screenHeight;
                        screenHeight = screenWidth;
                        screenWidth = swap;
                    }

                } catch (Exception e) {
                    // Any EXIF failure leaves the image unrotated and the screen bounds unswapped,
                    // and decoding still goes on.
                    e.printStackTrace();
                }



                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only outWidth and outHeight, allocates no pixels, and
                    // feeds calculateInSampleSize; each pass opens its own stream because the
                    // previous one is consumed.
                    options.inJustDecodeBounds = true;

                    InputStream boundsStream = openSourceStream(imageUri);
                    try {
                        BitmapFactory.decodeStream(boundsStream, new Rect(), options);
                    } finally {
                        IOUtils.closeQuietly(boundsStream);
                    }

                    options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);

                    options.inJustDecodeBounds = false;
                    // RGB_565 uses 2 bytes per pixel and has no alpha; dithering softens its
                    // reduced color depth.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;

                    InputStream bitmapStream = openSourceStream(imageUri);
                    try {
                        sourceBitmap = BitmapFactory.decodeStream(bitmapStream, new Rect(), options);
                    } finally {
                        IOUtils.closeQuietly(bitmapStream);
                    }
                    // A null decode, for example when the stream could not be opened, ends the
                    // activity instead of leaving an empty editor.
                    if (sourceBitmap == null){
                        getLogger().error("handleIntentImage", "Couldnt load sourceBmp from Inputstream " + imageUri.getPath());
                        finish();
                        return;
                    }

                    if (doRotate){
                        // Applies the EXIF rotation with filtering; width and height swap for 90
                        // and 270 degrees before outputWidth and outputHeight are read.
                        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

                        if (sourceBitmap == null) {
                            getLogger().error("handleIntentImage", "Couldnt load rotated sourceBmp " + imageUri.getPath() + " - " + sourceBitmap);
                            finish();
                            return;
                        }
                    }

                    outputWidth = sourceBitmap.getWidth();
                    outputHeight = sourceBitmap.getHeight();

                } catch (Exception e) {
                    // Any other failure here only logs, which leaves sourceBitmap null so that the
                    // layout listener skips sizing.
                    e.printStackTrace();
                }

            }
            else {
                // Despite its name, this variable holds the intent's MIME type, not its action.
                String action = intent.getType();
                if (action != null && action.startsWith("image/")) {
                    // This local shadows the field, so the field imageUri stays null on this path.
                    Uri imageUri = intent.getData();
                    if (imageUri != null) {
                        imgView.setImageURI(imageUri);
                    }
                }
            }
        }

    }


    /**
     * Builds the settings dialog from one inflated view that holds the color grid and both size
     * panels, registers the toolbar layout listener, and finds every size marker.
     */
    private void initViews() {
        isBusy = false;
        photoEditorView = (PhotoEditorView) findViewById(ViewIds.photoEditorView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        // The later setCancelable(true) call overrides this one, so the dialog built here is
        // cancelable.
        builder.setCancelable(false);

        settingsView = inflater.inflate(LayoutIds.photoeditor_settings_dialog, null);
        builder.setView(settingsView);

        builder.setPositiveButton(StringResources.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                settingsDialog.dismiss();
            }
        });

        // This title is replaced right away, because updateToolPanel at the end of this method
        // sets the label title on the created dialog.
        if (isBrushMode)
            builder.setTitle(StringResources.photo_editor_brush_settings_title);
        else
            builder.setTitle(StringResources.photo_editor_eraser_settings_title);

        builder.setCancelable(true);
        settingsDialog = builder.create();

        Toolbar toolbar = (Toolbar)findViewById(ViewIds.toolbar);
        // Sizing happens on toolbar layout because the action bar height is known only then; the
        // handler also runs on later layouts, such as after rotation.
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (sourceBitmap == null) {
                    getLogger().error("onLayoutChange", "SourceBmp is NULL!?? " + imageUri);
                    return;
                }

                int statusBarHeight = getStatusBarHeight();
                int actionbarHeight = bottom - top;

                Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mDisplay.getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                // Example: 2340 screen pixels minus a 147-pixel action bar and a 63-pixel status
                // bar leaves 2130 pixels for the image.
                int availableScreenHeight = displayMetrics.heightPixels - actionbarHeight - statusBarHeight;

                // Despite its name, this is height divided by width.
                float sourceBitmapWidthHeightRatio = (float)sourceBitmap.getHeight() / (float)sourceBitmap.getWidth();

                // Fits height first, then width. A 1500x2000 bitmap keeps height 2000 (below
                // 2130), giving width 1500, which is over 1080, so it becomes 1080x1440.
                int availableImageHeight = sourceBitmap.getHeight() > availableScreenHeight ? availableScreenHeight : sourceBitmap.getHeight();
                int availableImageWidth = (int)(availableImageHeight / sourceBitmapWidthHeightRatio);
                if (availableImageWidth > screenWidth){
                    availableImageWidth = screenWidth;
                    availableImageHeight = (int)(availableImageWidth * sourceBitmapWidthHeightRatio);
                }
                ViewGroup.LayoutParams imageParams = photoEditorView.getLayoutParams();
                imageParams.width = availableImageWidth;
                imageParams.height = availableImageHeight;
                photoEditorView.setLayoutParams(imageParams);
                // The bitmap is assigned here rather than in loadImageFromIntent, so it appears
                // only once the view has its fitted size.
                photoEditorView.getSource().setImageBitmap(sourceBitmap);
                photoEditorView.requestLayout();
            }
        });

        // ***** Color settings palette *****
        colorPickerView = settingsView.findViewById(ViewIds.color_picker_view);
        // Ten columns per palette row.
        colorPickerView.setNumColumns(10);
        // Palette color picks go through SizeListener, which sets the brush color on photoEditor.
        colorPaletteAdapter = new ColorPaletteAdapter(this, SizeListener.create(this));
        colorPickerView.setAdapter(colorPaletteAdapter);

        // ***** Brush settings *****
        brushSizePanel = settingsView.findViewById(ViewIds.brush_size_panel);
        eraseSizePanel = settingsView.findViewById(ViewIds.erase_size_panel);

        brushSize0View = settingsView.findViewById(ViewIds.size_0_selection);
        brushSize1View = settingsView.findViewById(ViewIds.size_1_selection);
        brushSize2View = settingsView.findViewById(ViewIds.size_2_selection);
        brushSize3View = settingsView.findViewById(ViewIds.size_3_selection);
        brushSize4View = settingsView.findViewById(ViewIds.size_4_selection);

        eraseSize0View = settingsView.findViewById(ViewIds.erase_0_size);
        eraseSize1View = settingsView.findViewById(ViewIds.erase_1_size);
        eraseSize2View = settingsView.findViewById(ViewIds.erase_2_size);
        eraseSize3View = settingsView.findViewById(ViewIds.erase_3_size);
        eraseSize4View = settingsView.findViewById(ViewIds.erase_4_size);


        // Every size marker starts hidden; onCreate then shows the index-2 markers, and later
        // selections switch them between INVISIBLE and VISIBLE.
        brushSize0View.setVisibility(View.GONE);
        brushSize1View.setVisibility(View.GONE);
        brushSize2View.setVisibility(View.GONE);
        brushSize3View.setVisibility(View.GONE);
        brushSize4View.setVisibility(View.GONE);

        eraseSize0View.setVisibility(View.GONE);
        eraseSize1View.setVisibility(View.GONE);
        eraseSize2View.setVisibility(View.GONE);
        eraseSize3View.setVisibility(View.GONE);
        eraseSize4View.setVisibility(View.GONE);


        // The brush and erase selection areas send clicks to onClick, which applies the size and
        // the editor mode.
        settingsView.findViewById(ViewIds.brush_0_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.brush_1_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.brush_2_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.brush_3_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.brush_4_selection).setOnClickListener(this);

        settingsView.findViewById(ViewIds.erase_0_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.erase_1_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.erase_2_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.erase_3_selection).setOnClickListener(this);
        settingsView.findViewById(ViewIds.erase_4_selection).setOnClickListener(this);

        // Matches the dialog's panels to the starting isBrushMode value of true.
        updateToolPanel();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a path ending in lowercase "jpg" selects JPEG; every other path, including ".jpeg",
     * selects PNG. Only the "uri_path" launch sets imageUri; without it nothing is saved.
     */
    private void saveImage() {
        // Guards the launch kinds that never set imageUri; nothing is written, and the user stays
        // in the editor.
        if (imageUri == null) {
            showToast("Failed to save Image");
            return;
        }
        // The spinner stays up until one of the save callbacks dismisses it.
        postErrorMessage(getResources().getString(StringResources.save));
        SaveSettings saveSettings;

        saveSettings = new SaveSettings.Builder()
                .setClearViewsEnabled(true)
                .setTransparencyEnabled(true)
                .setCompressFormat(imageUri.getPath().endsWith("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG)
                .build();

        Uri targetUri;
        try {
            targetUri = imageUri;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            dismissProgressDialog2();
            showToast("Failed to save Image");
            return;
        }

        // photoeditor 3.0.2 saves at the editor view's size; outputWidth/outputHeight are not passed.
        // A content URI has no file path, so the editor writes to a cache file that is then
        // copied into the URI.
        final boolean isContentUri = ContentResolver.SCHEME_CONTENT.equals(targetUri.getScheme());
        // A fixed name in the cache directory, so each save overwrites the previous temporary
        // file.
        final File cacheFile = new File(getCacheDir(), "photoeditor_save_tmp");
        // File URIs are written in place at their path; content URIs go first to the cache file.
        photoEditor.saveAsFile(isContentUri ? cacheFile.getPath() : targetUri.getPath(), saveSettings, new PhotoEditor.OnSaveListener() {
            @Override
            public void onSuccess(String imagePath) {
                if (isContentUri) {
                    try {
                        // Copies into the original imageUri; the cache file is deleted in the
                        // finally block whether or not the copy succeeds.
                        copyFileToUri(cacheFile, imageUri);
                    } catch (IOException e) {
                        // A copy failure is sent through the same failure handler, which dismisses
                        // the spinner and shows a toast, and the method returns before the success
                        // steps.
                        onFailure(e);
                        return;
                    } finally {
                        cacheFile.delete();
                    }
                }
                getLogger().info("saveImage onSuccess " + imageUri);
                // Only after the image is written in full is the file helper told and the spinner
                // closed.
                fileSaveHelper.notifyFileSaved(getContentResolver());
                dismissProgressDialog2();

                ImageEditActivity.this.imageUri = imageUri;
                photoEditorView.getSource().setImageURI(ImageEditActivity.this.imageUri);
                Intent intent = new Intent();
                intent.setData(ImageEditActivity.this.imageUri);
                // The caller receives RESULT_OK with the saved URI as the intent data, and the
                // activity closes.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                // The activity stays open after a failure, so the user can try saving again.
                getLogger().info("saveImage onFailure " + e.toString());
                dismissProgressDialog2();

                showToast("Failed to save image " + e.toString());
            }
        });
    }

    /**
     * Save writes and closes on success, cancel only closes the dialog, and discard finishes
     * without saving.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(StringResources.photo_editor_save_message));

        builder.setPositiveButton(StringResources.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveImage();
            }
        });

        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(StringResources.discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Queued to run after the last pending background task. It locks the activity returned by
        // BaseActivity.getInstance() to sensor landscape or sensor portrait, whichever matches its
        // current orientation.
        RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    BaseActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    BaseActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }, "ImageEditActivity onResume setRequestedOrientation", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getLogger().info("onRequestPermissionsResult " + requestCode + " - " + permissions + " - " + grantResults);

        // handle each permission request based on the request code
        switch (requestCode) {
            // Only request code 52 is handled; results for any other code are ignored.
            case 52:
            {
                int index = 0;
                for (String permission : permissions) {
                    getLogger().info("onRequestPermissionsResult " + permission + " - " + grantResults[index++]);
                }
                // Starts as true, so an empty grantResults array, which the loop below never
                // rejects, also counts as granted and leads to a save.
                boolean isPermissionGranted = true; // set false if user DENIED any of the permission
                for (int permission : grantResults) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false;
                        break;
                    }
                }
                getLogger().info("isPermissionGranted " + isPermissionGranted);

                onPermissionResolved(isPermissionGranted);
                return;
            }
        }
    }

    /**
     * A denial does nothing; a grant saves right away.
     */
    public void onPermissionResolved(boolean isGranted)
    {
        if (isGranted)
        {
            saveImage();
        }
    }

    @Override
    protected void handleMenuItem(final MenuItem item) {
        super.handleMenuItem(item);


        // Each branch calls invalidateOptionsMenu so that prepareMenu recolors the tool icons and
        // updates undo visibility.
        if (item.getItemId() == ViewIds.brush) {
            isBrushMode = true;
            updateToolPanel();
            photoEditor.setBrushDrawingMode(true);
            invalidateOptionsMenu();
        }

        if (item.getItemId() == ViewIds.erase) {
            isBrushMode = false;
            updateToolPanel();
            photoEditor.brushEraser();
            invalidateOptionsMenu();
        }

        if (item.getItemId() == ViewIds.undo) {
            // Undo can empty the editor's cache, and the menu refresh then hides the undo item.
            photoEditor.undo();
            invalidateOptionsMenu();
        }

        if (item.getItemId() == ViewIds.settings) {
            settingsDialog.show();
            invalidateOptionsMenu();
        }
    }


    @Override
    protected void prepareMenu(Menu menu) {
        super.prepareMenu(menu);

        // These items must exist in the menu resource, because their icons and visibility are used
        // without null checks.
        MenuItem brushItem = menu.findItem(ViewIds.brush);
        MenuItem eraseItem = menu.findItem(ViewIds.erase);
        MenuItem undoItem = menu.findItem(ViewIds.undo);

        menu.findItem(ViewIds.settings);

        // Undo is hidden whenever photoEditor.isCacheEmpty() is true, the same condition that lets back leave
        // without asking.
        undoItem.setVisible(!photoEditor.isCacheEmpty());

        if (isBrushMode) {
            // The active tool's icon is tinted with the primary color and the other's tint is
            // cleared, so exactly one of the two is highlighted.
            brushItem.getIcon().setColorFilter(getResources().getColor(ColorIds.primary), PorterDuff.Mode.SRC_ATOP);
            eraseItem.getIcon().clearColorFilter();
        } else {
            brushItem.getIcon().clearColorFilter();
            eraseItem.getIcon().setColorFilter(getResources().getColor(ColorIds.primary), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setOpacity(opacity);
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
        // Adding or removing editor views changes whether the cache is empty, so the menu is
        // rebuilt to update undo visibility.
        invalidateOptionsMenu();
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
        invalidateOptionsMenu();
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    // photoeditor 3.0.2 also requires these two; the editor adds no text and ignores source touches.
    @Override public void onEditTextChangeListener(View rootView, String text, int colorCode) {}
    @Override public void onTouchSourceImage(android.view.MotionEvent event) {}

    @Override
    public void onBrushSizeChanged(int brushSize) {
        // The palette sends whole numbers, while the editor takes a float size.
        photoEditor.setBrushSize((float) brushSize);
    }

    @Override
    public void onColorChanged(int colorCode) {
        photoEditor.setBrushColor(colorCode);
    }

    /**
     * Hides every brush marker, then shows only the one matching the clicked area and applies its
     * size. The five sizes run from 10 to 100 in steps of 22.5, and an unknown id leaves every
     * marker hidden with the size unchanged.
     */
    private void updateBrushSizeSelection(int viewId) {
        brushSize0View.setVisibility(View.INVISIBLE);
        brushSize1View.setVisibility(View.INVISIBLE);
        brushSize2View.setVisibility(View.INVISIBLE);
        brushSize3View.setVisibility(View.INVISIBLE);
        brushSize4View.setVisibility(View.INVISIBLE);

        if (viewId == ViewIds.brush_0_selection) {
            brushSize0View.setVisibility(View.VISIBLE);
            photoEditor.setBrushSize(10.0F);
        } else if (viewId == ViewIds.brush_1_selection) {
            brushSize1View.setVisibility(View.VISIBLE);
            photoEditor.setBrushSize(32.5F);
        } else if (viewId == ViewIds.brush_2_selection) {
            brushSize2View.setVisibility(View.VISIBLE);
            photoEditor.setBrushSize(55.0F);
        } else if (viewId == ViewIds.brush_3_selection) {
            brushSize3View.setVisibility(View.VISIBLE);
            photoEditor.setBrushSize(77.5F);
        } else if (viewId == ViewIds.brush_4_selection) {
            brushSize4View.setVisibility(View.VISIBLE);
            photoEditor.setBrushSize(100.0F);
        }

    }
    /**
     * The eraser version of the brush size ladder, using the same five sizes with the erase
     * markers.
     */
    private void updateEraserSizeSelection(int viewId) {
        eraseSize0View.setVisibility(View.INVISIBLE);
        eraseSize1View.setVisibility(View.INVISIBLE);
        eraseSize2View.setVisibility(View.INVISIBLE);
        eraseSize3View.setVisibility(View.INVISIBLE);
        eraseSize4View.setVisibility(View.INVISIBLE);

        if (viewId == ViewIds.erase_0_selection) {
            eraseSize0View.setVisibility(View.VISIBLE);
            photoEditor.setBrushEraserSize(10.0F);
        } else if (viewId == ViewIds.erase_1_selection) {
            eraseSize1View.setVisibility(View.VISIBLE);
            photoEditor.setBrushEraserSize(32.5F);
        } else if (viewId == ViewIds.erase_2_selection) {
            eraseSize2View.setVisibility(View.VISIBLE);
            photoEditor.setBrushEraserSize(55.0F);
        } else if (viewId == ViewIds.erase_3_selection) {
            eraseSize3View.setVisibility(View.VISIBLE);
            photoEditor.setBrushEraserSize(77.5F);
        } else if (viewId == ViewIds.erase_4_selection) {
            eraseSize4View.setVisibility(View.VISIBLE);
            photoEditor.setBrushEraserSize(100.0F);
        }

    }

    /**
     * Brush mode shows the size row and color grid; eraser mode shows only the erase size row, and
     * the dialog title changes with each.
     */
    private void updateToolPanel() {
        if (isBrushMode) {
            settingsDialog.setTitle(StringResources.photo_editor_label_brush);
            brushSizePanel.setVisibility(View.VISIBLE);
            colorPickerView.setVisibility(View.VISIBLE);
            eraseSizePanel.setVisibility(View.GONE);
        } else {
            settingsDialog.setTitle(StringResources.photo_editor_label_eraser);
            brushSizePanel.setVisibility(View.GONE);
            colorPickerView.setVisibility(View.GONE);
            eraseSizePanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tool buttons change isBrushMode and the panel. Size buttons change only the editor's
        // mode and size, and leave isBrushMode and the panel as they are.
        int viewId = v.getId();

        if (viewId == ViewIds.back_button) {
            onBackPressed();

        } else if (viewId == ViewIds.undo_button) {
            photoEditor.undo();

        } else if (viewId == ViewIds.brush_button) {
            isBrushMode = true;
            updateToolPanel();
            photoEditor.setBrushDrawingMode(true);

        } else if (viewId == ViewIds.erase_button) {
            isBrushMode = false;
            updateToolPanel();
            photoEditor.brushEraser();

        } else if (viewId == ViewIds.settings_button) {
            settingsDialog.show();

        } else if (viewId == ViewIds.brush_0_selection
                || viewId == ViewIds.brush_1_selection
                || viewId == ViewIds.brush_2_selection
                || viewId == ViewIds.brush_3_selection
                || viewId == ViewIds.brush_4_selection) {
            updateBrushSizeSelection(v.getId());
            // Picking a brush size starts drawing again even if the eraser was active.
            photoEditor.setBrushDrawingMode(true); // brush mode
        } else if (viewId == ViewIds.erase_0_selection
                || viewId == ViewIds.erase_1_selection
                || viewId == ViewIds.erase_2_selection
                || viewId == ViewIds.erase_3_selection
                || viewId == ViewIds.erase_4_selection) {
            updateEraserSizeSelection(v.getId());
            photoEditor.brushEraser(); // eraser mode
        }
    }
}
