/*
 * A view for drawing a signature with a finger onto an off-screen bitmap. Touch events build a
 * Path, and each finished stroke is drawn into the bitmap through the canvas; onDraw shows the
 * bitmap with the unfinished stroke over it. saveSignature writes the bitmap as a PNG named by a
 * new UUID and stores that UUID in the target's sign column, while loadSignature and loadFromFile
 * draw a stored image back. customerMode switches every save and load between the
 * "sign"/"sign_photo" pair and the "customer_sign"/"customer_sign_photo" pair. The bitmap and
 * canvas exist only after the first onSizeChanged, so both loads are posted to run later on the UI
 * thread.
 */
package com.dravanex.checklist.custom_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.DensityUtils;
import com.dravanex.checklist.helper.FeatureFlags;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DrawingView extends View
{
  /**
   * Holds only the stroke being drawn; finishStroke copies it into the bitmap and resets it.
   */
  private Path               path;
  private Paint bitmapPaint;
  private Paint strokePaint;
  /**
   * The canvas draws into bitmap; both are null until the first size change.
   */
  private Canvas             canvas;
  private Bitmap             bitmap;
  /**
   * Last point accepted by extendStroke, used as the control point of the next curve segment and
   * as the end point in finishStroke.
   */
  private float mX, mY;
  /**
   * True until a touch or a successful load; clear and clearSignature set it back. saveSignature
   * and saveToFile use it to choose between writing the image and only removing the old one.
   */
  private boolean empty = true;
  /**
   * When true, every save and load uses the customer sign file and the customer_sign /
   * customer_sign_photo columns.
   */
  private boolean customerMode = false;

  private TagLogger logger;

  public DrawingView(Context context)
  {
    super(context);
    initPaint(context);
  }

  @Override
  protected void onDraw(Canvas c)
  {
    // The bitmap holds all finished strokes, and the path drawn over it shows the stroke still
    // under the finger.
    super.onDraw(c);
    if(bitmap != null) c.drawBitmap(bitmap, 0, 0, bitmapPaint);
    c.drawPath(path, strokePaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int newWidth = getMeasuredWidth();
    int newHeight = getMeasuredHeight();


    // Once a bitmap exists, the view reports the bitmap's size instead of the parent's spec. For
    // example, after an 800x400 bitmap was created, every later measure returns 800x400.
    if(bitmap != null)
    {
      getLogger().logDebug("GotBmp: "+bitmap.getWidth()+" - "+bitmap.getHeight());
      newWidth = (int)bitmap.getWidth();
      newHeight = (int)bitmap.getHeight();
    }


    setMeasuredDimension(newWidth, newHeight);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    getLogger().logDebug("SizeChanged: "+w+" - "+h);
    getLogger().logDebug("Old: "+oldw+" - "+oldh);

    // A new bitmap replaces the old one on every size change, so anything drawn or loaded before
    // is dropped. A new ARGB_8888 bitmap starts fully transparent.
    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    // Any event, including a lone tap or an action not handled below, marks the drawing as not
    // empty.
    empty = false;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startStroke(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        extendStroke(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        finishStroke();
        invalidate();
        break;
    }
    // Returning true for every event keeps the MOVE and UP events of the gesture coming to this
    // view.
    return true;
  }

  /**
   * Called when MotionEvent.ACTION_DOWN.
   *
   * @param x the x-position of the starting point.
 * @param y the y-position of the starting point.
 */
private void startStroke(final float x, final float y) {
    // Dropping the previous path here keeps strokes from joining each other.
    path.reset();
    path.moveTo(x, y);
    mX = x;
    mY = y;
  }

  /**
   * Sets up the path and the paints used for drawing.
   */
  public void initPaint(final Context context) {
    // Called by every constructor. Dark gray is also the colour that clear restores after painting
    // white.
    int paintColor = Color.DKGRAY;

    path = new Path();
    bitmapPaint = new Paint(Paint.DITHER_FLAG);
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setColor(paintColor);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeWidth(6f);
  }


  /**
   * Replaces the target's signature with the current drawing. It first clears the sign column and
   * deletes the old sign file. If something was drawn, it then writes the bitmap to
   * inspection_<id>/<uuid>.png under the root dir, stores the uuid and persists both columns. With
   * nothing drawn, the target is left with no signature.
   */
  public void saveSignature(ISettable setTarget)
  {
    // Before the first layout there is no bitmap, and nothing, not even the old signature, is
    // removed.
    if(bitmap == null) return;

    File signFile = null;
    if(!customerMode) signFile = InspectionFiles.getSignFileForObject(setTarget);
    else signFile = InspectionFiles.getCustomerSignFileForObject(setTarget);

    if(signFile != null)
    {
      boolean needsUpdate = false;
      // The null is written to the database before the file is deleted, so the target never points
      // at a file that is already gone.
      if(!customerMode)
      {
        setTarget.Set("sign", null);
        needsUpdate = true;
      }
      else
      {
        setTarget.Set("customer_sign", null);
        needsUpdate = true;
      }

      if(needsUpdate)
      {
        try
        {
          if(!customerMode) BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "sign");
          else BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "customer_sign");

          CheckListApp.getInstanceOrFail().onInspectionChanged(setTarget, true);
          signFile.delete();
          PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{signFile.getPath()});
          PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{signFile.getPath()});
        }
        catch(Exception e) { if(FeatureFlags.transitionsEnabled) e.printStackTrace(); }
      }

      // Makes sure the folder for sign files exists.
      InspectionFiles.ensureParentDir(signFile);
    }

    // With nothing drawn, the method stops after the old signature has been removed.
    if(empty) return;

    // Find the previous sign photo
    File file = null;
    File oldPhotoFile = null;
    // The old photo value only decides whether an older photo file is looked up. It is cleared in
    // memory now and written as null together with the new sign.
    Object oldPhotoUUID = null;
    UUID photoUUID;
    if(!customerMode)
    {
      oldPhotoUUID = setTarget.Get("sign_photo");
      setTarget.Set("sign_photo", null);
    }
    else
    {
      oldPhotoUUID = setTarget.Get("customer_sign_photo");
      setTarget.Set("customer_sign_photo", null);
    }
    if(oldPhotoUUID != null)
    {
      if(setTarget instanceof Inspection)
      {
        if(!customerMode) oldPhotoFile = InspectionFiles.getSignPhotoFile((Inspection) setTarget);
        else oldPhotoFile = InspectionFiles.getCustomerSignPhotoFile((Inspection) setTarget);
      }
      else if(setTarget instanceof InspectionItem)
      {
        oldPhotoFile = InspectionFiles.getItemSignPhotoFile((InspectionItem) setTarget);
      }
      else if(setTarget instanceof InspectionPoint)
      {
        oldPhotoFile = InspectionFiles.getPointSignFileFromFile((InspectionPoint) setTarget);
      }
      else
      {
        getLogger().logMissingImplementation("Delete additional SignFile if i want to save a sign from drawing!", oldPhotoUUID);
      }
    }

    // One random UUID names the PNG file and is the value stored in the sign column.
    photoUUID = UUID.randomUUID();
    // Append sign photo
    if(!customerMode) setTarget.Set("sign", photoUUID);
    else setTarget.Set("customer_sign", photoUUID);

    try
    {
      // Only Inspection, InspectionItem and InspectionPoint get a folder. Otherwise the folder
      // stays null and the file name has no parent, so mkdirs throws and the outer catch resets
      // the sign value.
      File inspectionPhotoDir = null;
      if(setTarget instanceof Inspection)
      {
        inspectionPhotoDir = new File(InspectionFiles.getRootDir(), "inspection_"+setTarget.GetId());
      }
      else if(setTarget instanceof InspectionItem)
      {
        DbObject correspondingInspection = ((InspectionItem)setTarget).TryGetCorrespondingInspection();
        if(correspondingInspection != null)
        {
          inspectionPhotoDir = new File(InspectionFiles.getRootDir(), "inspection_"+correspondingInspection.GetId());
        }
        else
        {
          getLogger().logShouldNeverHappen("GetSignFilepath", "InspectionItem has NULL Inspection!");
        }
      }
      else if(setTarget instanceof InspectionPoint)
      {
        DbObject correspondingInspection = ((InspectionPoint)setTarget).TryGetCorrespondingInspection();
        if(correspondingInspection != null)
        {
          inspectionPhotoDir = new File(InspectionFiles.getRootDir(), "inspection_"+correspondingInspection.GetId());
        }
        else
        {
          getLogger().logShouldNeverHappen("GetSignFilepath", "InspectionPoint has NULL Inspection!");
        }
      }

      file = new File(inspectionPhotoDir, photoUUID + ".png");

      file.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(file);
      // PNG is lossless, so the quality argument 90 does not change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.close();

      // Both columns are written: the photo column carries the null set above, and the sign column
      // carries the new UUID.
      if(!customerMode)
      {
        BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "sign_photo");
        BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "sign");
      }
      else
      {
        BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "customer_sign_photo");
        BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "customer_sign");
      }

      CheckListApp.getInstanceOrFail().onInspectionChanged(setTarget, true);

      // The old photo file is removed only after the new file and columns have been saved.
      if(oldPhotoFile != null)
      {
        oldPhotoFile.delete();
        PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{oldPhotoFile.getPath()});
        PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{oldPhotoFile.getPath()});
      }

      FileAttachment fa = FileAttachment.GetFrom(file, MimeTypeMap.getSingleton().getMimeTypeFromExtension("png".toLowerCase()));

      try
      {
        BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(fa);
      }catch(Exception e) { e.printStackTrace(); }
      PhotoHelper.scanFile((Activity) BaseActivity.getInstance(), file);
      PhotoHelper.storeFileMapping(BaseActivity.getInstance(), file.getPath(), null);

    } catch(Exception e) {
      // Any failure in the block only resets the in-memory sign value; columns already written
      // stay as they are.
      e.printStackTrace();
      getLogger().logWarn("Saving signature failed: " + e);
      if(!customerMode) setTarget.Set("sign", null);
      else setTarget.Set("customer_sign", null);
    }
  }

  public DrawingView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaint(context);
  }

  /**
   * With a bitmap, a new blank bitmap of the same size is swapped in rather than erasing pixels.
   * The other branch paints white over the canvas with the stroke paint and then restores dark
   * gray. Both end with empty set to true.
   */
  public void clear()
  {
    if(canvas != null)
    {
      if(bitmap != null)
      {
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        invalidate();
      }
      else
      {
        strokePaint.setColor(Color.WHITE);
        canvas.drawPaint(strokePaint);

        invalidate();
        strokePaint.setColor(Color.DKGRAY);
      }
    }

    empty = true;
  }

  public DrawingView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initPaint(context);
  }

  /**
   * Called when MotionEvent.ACTION_MOVE.
   *
   * @param x the x-position of the next point.
 * @param y the y-position of the next point.
 */
private void extendStroke(final float x, final float y) {
    // Moves shorter than 4 pixels on both axes are skipped to smooth out jitter. From (10,10), a
    // move to (12,13) adds nothing. A move to (15,10) adds a curve with control point (10,10)
    // ending at the midpoint (12.5,10).
    float dx = Math.abs(x - mX);
    float dy = Math.abs(y - mY);

    if (dx >= 4 || dy >= 4) {
      // Draw a quadratic Bezier segment.
      path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
      mX = x;
      mY = y;
    }
  }

  /**
   * Called when MotionEvent.ACTION_UP.
   */
  private void finishStroke() {
    // Extends the curve to the last accepted point, draws it into the bitmap, then resets it so
    // onDraw stops drawing it on top.
    path.lineTo(mX, mY);
    canvas.drawPath(path, strokePaint);
    path.reset();
  }

  /**
   * Writes the drawing to the given path as a PNG at quality 100. If nothing was drawn, it deletes
   * any file at that path instead.
   */
  public void saveToFile(String path)
  {
    if(bitmap != null)
    {
      try
      {
        {
          FileOutputStream out;
          File file = new File(path);
          InspectionFiles.ensureParentDir(file);
          if(empty)
          {
            file.delete();
            PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{file.getPath()});
            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{file.getPath()});
          }
          else
          {
            out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            PhotoHelper.scanFile((Activity) BaseActivity.getInstance(), file);
            PhotoHelper.storeFileMapping(BaseActivity.getInstance(), file.getPath(), null);

            // The MIME type comes from the text after the last dot, lower-cased: "/x/sig.PNG"
            // gives "png". A path with no dot uses the whole path.
            FileAttachment fa = FileAttachment.GetFrom(file, MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase()));

            try
            {
              BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(fa);
            }catch(Exception e) { e.printStackTrace(); }
          }
          getLogger().logDebug("Saved successfully to " + file.getPath());
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  public TagLogger getLogger()
  {
    // Created on first use.
    if(logger == null) logger = new TagLogger(DrawingView.class.getName());
    return logger;
  }

  /**
   * Blanks the drawing the same way as clear and marks it empty. Nothing is written to storage or
   * to the target here.
   */
  public void clearSignature(ISettable setTarget)
  {
    if(canvas != null)
    {
      if(bitmap != null)
      {
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        invalidate();
      }
      else
      {
        strokePaint.setColor(Color.WHITE);
        canvas.drawPaint(strokePaint);

        invalidate();
        strokePaint.setColor(Color.DKGRAY);
      }

    }
    empty = true;
  }

  /**
   * Set this before saving or loading. The save and load methods read it when they run to choose
   * the file and the columns.
   */
  public void setCustomerMode(boolean b)
  {
    customerMode = b;
  }

  public void loadFromFile(final String filePath)
  {
    // Posted to the view's queue, so it runs later on the UI thread. If the canvas still does not
    // exist by then, the load is only logged.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        File file = new File(filePath);
        String path = file.getPath();
        Bitmap bmpPict = BitmapFactory.decodeFile(path);
        if(bmpPict != null)
        {
          if(canvas != null)
          {
            // Only images taller than the view are scaled, to the view's width with the aspect
            // kept. For example, a 400x1200 image in an 800x600 view becomes 800x2400 and is drawn
            // from the top-left, so its lower part falls outside. Smaller images are drawn at
            // their own size.
            if(bmpPict.getHeight() > getHeight())
            {
              float h = (float) getWidth() / (float) bmpPict.getWidth() * (float) bmpPict.getHeight();
              bmpPict = Bitmap.createScaledBitmap(bmpPict, getWidth(), (int) h, false);
              canvas.drawBitmap(bmpPict, 0, 0, null);
            }
            else
            {
              canvas.drawBitmap(bmpPict, 0, 0, null);
            }
            empty = false;
            getLogger().logDebug("Loaded successfully from " + path);
          }
          else
          {
            getLogger().logDebug("Load failed Canvas NULL from " + path);
          }
          invalidate();
        }
        else
        {
          getLogger().logDebug("Load failed BMP NULL from " + path);
        }
      }
    });
  }

  /**
   * Draws the target's stored sign file into the drawing, stretched to the view's current size.
   */
  public void loadSignature(final ISettable setTarget)
  {
    post(new Runnable()
    {
      @Override
      public void run()
      {
        File file = null;
        if(!customerMode) file = InspectionFiles.getSignFileForObject(setTarget);
        else file = InspectionFiles.getCustomerSignFileForObject(setTarget);

        // No file could be resolved for the target, so there is nothing to load.
        if(file == null) return;

        if(!file.exists())
        {
          getLogger().logShouldNeverHappen("Try to load bitmap but sign file doesnt exist! " + file, setTarget);

          // The missing file's reference is cleared and saved, so the target no longer points at
          // it.
          if(!customerMode) setTarget.Set("sign", null);
          else setTarget.Set("customer_sign", null);

          try
          {
            if(!customerMode) BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "sign");
            else BaseActivity.getInstance().getAssessmentDb().updateColumn(setTarget, "customer_sign");
            CheckListApp.getInstanceOrFail().onInspectionChanged(setTarget, true);
          }
          catch(Exception e) {e.printStackTrace(); }

          return;
        }

        String path = file.getPath();
        Bitmap bmpPict = BitmapFactory.decodeFile(path);

        if(bmpPict == null)
        {
          getLogger().logWarn("Cannot get bitmap from file!");
          return;
        }

        // The image is stretched to exactly the view's width and height, ignoring its aspect
        // ratio. A 600x200 image fills a 900x300 view evenly, while in a 900x450 view it is
        // distorted.
        bmpPict = Bitmap.createScaledBitmap(bmpPict, getWidth(), getHeight(), true);

        if(bmpPict != null)
        {
          if(canvas != null)
          {
            canvas.drawBitmap(bmpPict, 0, 0, null);
            empty = false;
            getLogger().logDebug("Loaded successfully from " + path);
          }
          else
          {
            getLogger().logDebug("Load failed Canvas NULL from " + path);
          }
          invalidate();
        }
        else
        {
          getLogger().logDebug("Load failed BMP NULL from " + path);
        }
      }
    });
  }
}
