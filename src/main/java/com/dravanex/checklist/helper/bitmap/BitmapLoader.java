/*
 * Loads images and file previews into ImageView widgets off the main thread, and rewrites photo
 * files on disk so they are upright and smaller. loadBitmap first checks the shared BitmapCache
 * under a key built from the path, an optional "_low" marker and the file length. On a miss it
 * starts a BitmapWorkerTask and tags the view with an AsyncDrawable that points back at that task.
 * The task picks a decoder by MIME type (a sampled, EXIF-rotated image, a video thumbnail, or a
 * fixed icon), caches the result and shows it only if the view is still tagged with the same task.
 * scaleAndRotateBitmap bakes the EXIF rotation into the file, and reloadAndScaleDown then
 * re-encodes it if it is still over 2000 pixels on a side or over 1,000,000 bytes.
 */
package com.dravanex.checklist.helper.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.helper.BitmapCache;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.UuidUtils;

import app.core.CheckListApp;
import app.resources.DrawableIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Holds only static members and nested types; its own state is the lazily built logger and the
 * request counter, while decoded bitmaps live in the shared BitmapCache.
 */
@SuppressWarnings("unused")
public class BitmapLoader
{
    private static TagLogger logger;

    /**
     * loadBitmapInternal calls System.gc when this is 0 and resets it once it passes 200, so a
     * collection is requested on the first call and then once every 201 calls.
     */
    private static int requestCount = 0;

    /**
     * Returns the pending task only when the view's current drawable is an AsyncDrawable; a null
     * view, any other drawable, or a task already garbage-collected all give null.
     */
    private static BitmapWorkerTask getWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable)
            {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Marks an ImageView as having a load in flight, so that later calls and the task itself can
     * find out which task owns the view.
     */
    static class AsyncDrawable extends BitmapDrawable
    {
        /**
         * Weak, so the drawable held by the view does not keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> workerReference;

        public AsyncDrawable(String key, Bitmap b, BitmapWorkerTask workerTask, Resources res)
        {
            super(res, b);
            this.workerReference =
                    new WeakReference<>(workerTask);
        }

        public BitmapWorkerTask getTask()
        {
            return workerReference.get();
        }
    }

    /**
     * Created lazily on first use and then reused for every log call in this class.
     */
    public static TagLogger getLogger()
    {
        if (logger == null)
            logger = new TagLogger(BitmapLoader.class);
        return logger;
    }

    /**
     * Decodes one file on a background thread and hands the bitmap back to the view on the main
     * thread, using the view only while it still points to this task.
     */
    public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
    {
        private final WeakReference<ImageView> imageViewReference;
        private String path = "";
        private Drawable placeholder;
        private boolean cacheResult;
        private boolean lowRes;

        /**
         * The placeholder is whatever the view showed before loading and is put back on failure;
         * cacheResult decides whether a decoded bitmap goes into BitmapCache.
         */
        public BitmapWorkerTask(ImageView imageView, String path, Drawable placeholder, boolean cacheResult, boolean lowRes)
        {
            imageViewReference = new WeakReference<>(imageView);
            this.path = path;
            this.placeholder = placeholder;
            this.cacheResult = cacheResult;
            this.lowRes = lowRes;
        }

        /**
         * Builds the same key form as loadBitmapInternal, for example "/x/a.jpg" at low resolution
         * with a file of 5120 bytes gives "/x/a.jpg_low_5120", so a rewritten file with a new
         * length gets a new key.
         */
        public String getKey()
        {
            String key = this.path;
            if (lowRes)
                key += "_low";
            return key + "_" + new File(this.path).length();
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            // Replaces the constructor path with the executed argument; loadBitmapInternal passes
            // the same key to both, so they match.
            String path = params[0];
            this.path = path;
            Bitmap bitmap = null;
            File file = new File(path);

            // Names the pool thread after the path and start time; the name stays on that thread
            // until another task renames it.
            if (CheckListApp.getInstanceOrFail().isUpdated())
            {
                Thread.currentThread().setName("BitmapWorkerTask - " + this.path + " - Started " + DateFormats
                        .getFileTimestampFormat().format(new Date()));
            }

            // Takes the text after the last dot; for a path with no dot lastIndexOf gives -1 and
            // the whole path becomes the "extension", so no MIME type is found.
            String fileExtension = path.substring(path.lastIndexOf(".") + 1, this.path.length());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());

            // A stored attachment found by the UUID in the file name overrides the extension-based
            // type.
            FileAttachment attachment = BaseActivity.getInstance().getAssessmentDb()
                    .getFileAttachment(UuidUtils.parseUuidFromFileName(this.path));
            if (attachment != null)
            {
                mimeType = attachment.GetMimeType();
            }

            // With no MIME type at all, bitmap stays null and onPostExecute falls back to the
            // placeholder.
            if (!StringUtils.isBlank(mimeType))
            {
                String mimeTypeLower = mimeType.toLowerCase();
                if (mimeTypeLower.startsWith("image"))
                {
                    // Apply the EXIF orientation to the decoded bitmap
                    bitmap = decodeSampled(this.path, this.lowRes);
                    try
                    {
                        // EXIF is read after decoding; if it cannot be read, the bitmap is
                        // returned unrotated, and if decodeSampled gave null with a rotation tag,
                        // getWidth throws and bitmap stays null.
                        ExifInterface ei = new ExifInterface(path);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Matrix matrix = new Matrix();
                        boolean hasRotation = false;
                        // Flipped, normal or missing orientations leave hasRotation false and the
                        // bitmap as decoded.
                        switch (orientation)
                        {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                matrix.postRotate(90);
                                hasRotation = true;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                matrix.postRotate(180);
                                hasRotation = true;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                matrix.postRotate(270);
                                hasRotation = true;
                                break;
                        }
                        if (hasRotation)
                        {
                            Bitmap rotatedBitmap = Bitmap
                                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap = rotatedBitmap;
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    catch (Error e)
                    {
                        e.printStackTrace();
                    }

                }
                else if (mimeTypeLower.startsWith("video"))
                {
                    // MINI_KIND: 512 x 384, MICRO_KIND: 96 x 96
                    if (lowRes)
                    {
                        bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                                MediaStore.Images.Thumbnails.MICRO_KIND);
                    }
                    else
                    {
                        bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                                MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                }
                else if (mimeTypeLower.startsWith("text"))
                {
                    // For lowRes the icon branches leave bitmap null, so small previews keep their
                    // placeholder instead of a file-type icon.
                    if (!lowRes)
                        bitmap = BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(),
                                DrawableIds.fa_file_text_o);
                }
                else if (mimeTypeLower.startsWith("application") && fileExtension.toLowerCase().equals("apk"))
                {
                    if (!lowRes)
                        bitmap = BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(),
                                DrawableIds.fa_android);
                }
                else if (mimeTypeLower.startsWith("audio"))
                {
                    if (!lowRes)
                        bitmap = BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(),
                                DrawableIds.fa_music);
                }
                else if (mimeTypeLower.startsWith("model"))
                {
                    if (!lowRes)
                        bitmap = BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(),
                                DrawableIds.fa_cubes);
                }
                else
                {
                    if (!lowRes)
                        bitmap = BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(),
                                DrawableIds.fa_file_text_o);
                }
            }

            // Null results are never cached, so a failed decode is retried on the next request.
            if (this.path != null)
                if (bitmap != null && this.cacheResult)
                    BitmapCache.getInstance().putBitmap(getKey(), bitmap);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // Runs on the main thread; a cancelled task drops its bitmap and takes the failure
            // path.
            Boolean success = true;

            if (isCancelled())
            {
                success = false;
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null)
            {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getWorkerTask(imageView);
                // Shows the result only if the view still points to this task; a view reused for
                // another path since loading began keeps its newer content.
                if (this == bitmapWorkerTask && imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    success = false;
                }
            }
            else
            {
                success = false;
            }

            // On failure the placeholder is restored only under the same ownership check, so it
            // cannot overwrite a newer load in the same view.
            if (!success)
            {
                BitmapLoader.getLogger().logDebug("LoadBitmapAsync FAILED! " + path);
                try
                {
                    final ImageView imageView = imageViewReference.get();
                    final BitmapWorkerTask bitmapWorkerTask = getWorkerTask(imageView);
                    if (this == bitmapWorkerTask && imageView != null)
                    {
                        imageView.setImageDrawable(placeholder);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        /**
         * Doubles the sample size while both halved dimensions stay above the target; for a
         * 4000x3000 source and a 1480x1110 target, 1500>1110 and 2000>1480 give 2, then 750>1110
         * fails, so 2 is returned.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
        {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth)
            {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                       && (halfWidth / inSampleSize) > reqWidth)
                {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        /**
         * On success the source bitmap is recycled unless it is itself returned, so callers must use
         * only the returned bitmap.
         * On failure the source is returned unchanged and still usable.
         */
        public static Bitmap rotateBitmap(Bitmap source, int angle)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            try
            {
                Bitmap n = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // With angle 0 createBitmap can hand back source itself, and recycling it would
                // destroy the returned bitmap.
                if (n != source)
                    source.recycle();
                return n;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return source;
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                return source;
            }
        }

        /**
         * Reads the file into memory once and decodes that array twice, first for bounds only and
         * then at a reduced sample size; returns null for a missing or empty file, an undecodable
         * image, or when memory runs out.
         */
        public Bitmap decodeSampled(String name, boolean lowRes)
        {
            try
            {
                File f = new File(name);
                if (!f.exists())
                    return null;

                byte[] data = InspectionFiles.readFileBytes(f);

                if (data == null || data.length == 0)
                    return null;

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                int w = options.outWidth;
                int h = options.outHeight;

                // Caps are 1500 pixels, or 300 for lowRes, applied to the width first and then to
                // the height.
                int maxWidth = 1500;
                if (lowRes)
                    maxWidth = 300;

                // Integer percent scaling: a 4000x3000 image gives per 150000/4000 = 37, so the
                // target is 1480x1110 and the decode uses sample size 2, producing 2000x1500.
                if (w >= maxWidth)
                {
                    int per = (maxWidth * 100) / w;
                    h = (h * per) / 100;
                    w = (w * per) / 100;
                }
                // For a 1000x3000 image only this step applies: per 50 gives a 500x1500 target,
                // but halfHeight 1500 is not above 1500, so the sample size stays 1 and the full
                // 1000x3000 is decoded.
                if (h >= maxWidth)
                {
                    int per = (maxWidth * 100) / h;
                    h = (h * per) / 100;
                    w = (w * per) / 100;
                }

                options.inSampleSize = calculateInSampleSize(options, w, h);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);

            }
            catch (OutOfMemoryError ex)
            {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Callers pass a cache key; a pending task with the same key means the load is already
     * underway and false is returned, while a task for any other key is cancelled so its result
     * cannot land in this view.
     */
    public static boolean shouldLoad(String path, ImageView imageView)
    {
        final BitmapWorkerTask bitmapWorkerTask = getWorkerTask(imageView);
        if (bitmapWorkerTask != null)
        {
            if (bitmapWorkerTask.getKey().equals(path))
                return false;
            bitmapWorkerTask.cancel(true);
        }
        return true;
    }

    /**
     * Decodes the file at full size and lets scaleDown decide whether to rewrite it; a failed
     * decode only logs.
     */
    public static void reloadAndScaleDown(String path)
    {
        Bitmap b = decodeBitmap(path);
        scaleDown(b, path);
    }

    /**
     * This overload always reads and fills the cache.
     */
    public static boolean loadBitmap(ImageView imageView, String path, boolean lowRes)
    {
        return loadBitmapInternal(imageView, path, true, lowRes);
    }

    public static boolean loadBitmap(ImageView imageView, File file, boolean useCache, boolean lowRes)
    {
        if (file == null)
            return false;
        return loadBitmapInternal(imageView, file.getPath(), useCache, lowRes);
    }

    /**
     * Returns true when the bitmap was shown from cache or a task was started, and false for a
     * null key, a missing file, or a load already running for the same key; imageView must not be
     * null on those paths.
     */
    private static boolean loadBitmapInternal(ImageView imageView, String key, boolean useCache, boolean lowRes)
    {
        if (key == null)
            return false;

        if(requestCount == 0)
            System.gc();

        requestCount++;
        if (requestCount > 200)
            requestCount = 0;

        String cacheKey = key;
        if (lowRes)
            cacheKey += "_low";

        getLogger().logDebug("LoadBitmapAsync " + cacheKey);

        // Files that are gone give false after dropping cache entries under the plain key and the
        // "_low" key.
        File file = new File(key);
        if (!file.exists())
        {
            BitmapCache.getInstance().removeBitmap(key);
            BitmapCache.getInstance().removeBitmap(key + "_low");
            getLogger().logDebug("File doesnt exist! " + key);
            return false;
        }

        // Appending the length ties the cache entry to the file's current size, matching
        // BitmapWorkerTask.getKey.
        cacheKey = cacheKey + "_" + file.length();

        if (shouldLoad(cacheKey, imageView))
        {
            Bitmap bitmap = null;
            if (useCache)
            {
                bitmap = BitmapCache.getInstance().getBitmap(cacheKey);
                if (bitmap != null)
                {
                    imageView.setImageBitmap(bitmap);
                    return true;
                }
            }

            // Captured before the view is given the AsyncDrawable below, so the task can restore
            // what was shown if loading fails.
            final Drawable drawable = imageView.getDrawable();

            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, key, drawable, useCache, lowRes);

            // bitmap is always null at this point, so the marker drawable carries only the task
            // link; the view shows no image until the task finishes.
            imageView.setImageDrawable(new AsyncDrawable(key, bitmap, task, imageView.getResources()));
            task.execute(key);
            return true;
        }
        else
        {
            getLogger().logDebug("Already loading! " + cacheKey);
            return false;
        }
    }

    /**
     * Same power-of-two search as the nested version; for an 8000x6000 source and a 2000x2000
     * target, 3000>2000 and 4000>2000 give 2, then 1500>2000 fails, so 2 is returned and the
     * decode is 4000x3000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                   && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees; flipped or normal orientations, and any
     * failure, give 0.
     */
    public static int getCameraPhotoOrientation(Context context, String imagePath)
    {
        int rotate = 0;
        try
        {
            File imageFile = new File(imagePath);

            // getUriForFile throws for a file outside the provider's configured paths; the catch
            // then logs and 0 is returned.
            Uri uri = FileProvider.getUriForFile(BaseActivity.getInstance(), BaseActivity.getInstance().getApplicationContext()
                            .getPackageName() + ".provider",
                    imageFile);

            context.getContentResolver().notifyChange(uri, null);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        }
        catch (Exception e)
        {
            getLogger().logWarn("Failed GetCameraPhotoOrientation " + e.toString());
        }

        return rotate;
    }

    /**
     * Overwrites the file at path with a decoded, sampled copy whose pixels carry the EXIF
     * rotation, then runs a second scale-down pass on the result.
     */
    public static void scaleAndRotateBitmap(String path, BaseActivity context)
    {
        getLogger().logDebug("ScaleAndRotateBitmapAfterSavingToSpecificDirectory " + path);
        boolean hasRotation = false;
        Matrix matrix = new Matrix();

        // Orientation is read before the file is rewritten; a read failure leaves the matrix
        // unrotated and continues.
        try
        {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    hasRotation = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    hasRotation = true;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    hasRotation = true;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode returns null and fills only outWidth and outHeight; the Rect
            // receives padding and is not used.
            InputStream boundsStream = openStream(Uri.fromFile(new File(path)));
            Bitmap mutableBitmap = BitmapFactory
                    .decodeStream(boundsStream, new Rect(), options);
            if (boundsStream != null)
                boundsStream.close();

            // Only sizes whose halves both exceed 2000 are reduced; a 4000x3000 photo keeps sample
            // size 1 and is decoded in full.
            options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving the memory
            // for large photos.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            InputStream decodeStream = openStream(Uri.fromFile(new File(path)));
            mutableBitmap = BitmapFactory
                    .decodeStream(decodeStream, new Rect(), options);
            if (decodeStream != null)
                decodeStream.close();

            if (hasRotation)
            {
                Bitmap rotatedBitmap = Bitmap
                        .createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), matrix,
                                true);
                mutableBitmap = rotatedBitmap;
            }

            // A failed decode without rotation returns here before the file is opened for writing,
            // so the original is left intact and reloadAndScaleDown is skipped; with rotation,
            // createBitmap throws first and the catch lets the second pass still run.
            if (mutableBitmap == null)
                return;

            // Opening the stream truncates the original file, so the bitmap must already be fully
            // decoded; the format follows the extension, with JPEG for anything that is not PNG.
            FileOutputStream fOut = new FileOutputStream(path);
            if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg"))
            {
                mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            }
            else if (path.toLowerCase().endsWith("png"))
                mutableBitmap.compress(Bitmap.CompressFormat.PNG, 95, fOut);
            else
                mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            fOut.flush();
            fOut.close();

            mutableBitmap.recycle();
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }

        // Reads the rewritten file back so scaleDown can apply the 2000-pixel and byte-size limits
        // that sampling alone does not guarantee.
        reloadAndScaleDown(path);
    }

    /**
     * Returns null instead of throwing, and callers check for null before closing.
     */
    private static InputStream openStream(Uri source)
    {
        try
        {
            return new FileInputStream(source.getPath());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Rewrites the file only when the bitmap exceeds 2000 pixels on a side or the file exceeds
     * 1,000,000 bytes; otherwise it returns without touching the file.
     */
    public static void scaleDown(Bitmap bmp, String name)
    {
        getLogger().logDebug("ScaleDown " + name);
        if (bmp == null)
        {
            getLogger().logDebug("Failed scaling down cause Bitmap is NULL! " + name);
            return;
        }
        File f = new File(name);

        boolean reCreateBmp = (bmp.getWidth() > 2000 || bmp.getHeight() > 2000);
        boolean reCreateFile = f.length() > (1000 * 1000);

        if (!reCreateFile && !reCreateBmp)
            return;

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Scales the longer side to 2000: a 4000x3000 bitmap gives per 0.5 and 2000x1500, while a
        // file that is only too large in bytes keeps its size and is just re-encoded at quality
        // 90.
        if (reCreateBmp)
        {
            int maxWidth = 2000;
            float per = (float) maxWidth / (float) Math.max(width, height);
            width = (int) (width * per);
            height = (int) (height * per);
            // Extreme aspect ratios can round one side down to 0, which createScaledBitmap would
            // reject, so the original size is kept instead.
            if (Math.min(width, height) <= 0)
            {
                width = bmp.getWidth();
                height = bmp.getHeight();
            }
        }

        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, width, height, false);

        try
        {
            FileOutputStream fOut = new FileOutputStream(name);
            if (name.toLowerCase().endsWith("jpg") || name.toLowerCase().endsWith("jpeg"))
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            else if (name.toLowerCase().endsWith("png"))
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes at full resolution with no sampling; any exception or OutOfMemoryError gives null,
     * which scaleDown then logs and skips.
     */
    public static Bitmap decodeBitmap(String path)
    {
        try
        {
            return BitmapFactory.decodeFile(new File(path).getPath());
        }
        catch (Exception e)
        {
            BitmapLoader.getLogger().logDebug("GetBmp failed for " + path);
            e.printStackTrace();
            return null;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
