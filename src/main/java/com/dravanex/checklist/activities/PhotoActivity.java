/*
 * Shows the photo attachments of an owner decoded from the launch intent in a swipeable pager and
 * lets the user delete, crop or rotate the photo on the current page. onCreate decodes the owner,
 * collects its photos and builds the pager; the fields fileAttachmentable, viewPager and
 * photoAdapter are then shared by the menu handlers and by onActivityResult. Crop opens UCrop on a
 * temporary copy, and onActivityResult gives the edited image a new random UUID, swaps the
 * attachment id on the owner and in the database inside one transaction, then relaunches this
 * screen. Rotation rewrites the image file in place inside a task and relaunches when done, while
 * deletion removes the attachment in a transaction and finishes.
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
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
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.BitmapCache;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileHelper.BitmapLoader;
import com.dravanex.checklist.helper.FileHelper.InspectionFiles;
import com.dravanex.checklist.helper.FileHelper.PhotoHelper;
import com.dravanex.checklist.helper.FileHelper.UcropFileResolver;
import com.dravanex.checklist.helper.TimingLogger;
import com.dravanex.checklist.helper.UuidUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Photo files are named after their attachment UUID plus an extension, and the delete, crop and
 * rotate handlers parse that UUID back from the file name of the page currently shown.
 */
public class PhotoActivity extends BaseActionbarUpNavigationActivity {
	

	@Override
	public int getLayoutId() {
		return LayoutIds.activity_photos;
	}
	
	@Override
	public String getActionbarTitle() {
		return getResources().getString(StringResources.medie);
	}
	
	
	@Override
	public boolean isRootScreen() {
		return true;
	}
	
	@Override
	protected int getOptionsMenuId() {
		return MenuIds.menu_photos;
	}
	
	


	/**
	 * Pager whose swiping can be switched off; the foto_zeichnen menu item toggles it.
	 */
	private DisablableViewPager viewPager;
	/**
	 * Maps pager positions to photo files; getPhotoFile(viewPager.getCurrentItem()) is how each
	 * action finds the photo it works on.
	 */
	private PhotoPagerAdapter photoAdapter;

	
	@Override 
	public int getContentLayoutId() {
		return ViewIds.drawer_inspections_list;
	}
	
	/**
	 * Owner of the attachment id list. Its in-memory list is changed before each database write,
	 * because updateField persists the "fileattachments" field from this object.
	 */
	private IFileAttachmentable fileAttachmentable;
	
	/**
	 * Only a successful UCrop result is handled here; a cancelled crop or any other request code
	 * only reaches the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
			// These four values let the catch block undo exactly what was done: swapped is true
			// between the in-memory id swap and the commit, inTransaction between beginTransaction
			// and commit.
			UUID fileAttachmentIdOld = null;
			UUID fileAttachmentIdNew = null;
			boolean swapped = false;
			boolean inTransaction = false;
			
			try {
				File currentPhoto = photoAdapter.getPhotoFile(viewPager.getCurrentItem());
				// The UUID is the file name up to its last dot, so "<uuid>.jpg" yields "<uuid>". A
				// name without a dot makes lastIndexOf return -1 and substring throw, which lands
				// in the catch below.
				fileAttachmentIdOld = UuidUtils.parseUuid(currentPhoto.getName().substring(0, currentPhoto.getName().lastIndexOf(".")));
				
				
				// UCrop wrote its result to the output URI given when it was started, and the
				// resolver turns that URI back into a File.
				File croppedPhoto = UcropFileResolver.resolve(this, UCrop.getOutput(data));
				
				// The copy keeps the original name inside the temporary drawing directory, so it
				// does not collide with the photo still in use.
				File localPhoto = new File(InspectionFiles.getTempDrawingDir(), currentPhoto.getName());
				
				InspectionFiles.copyFile(croppedPhoto, localPhoto);

				//new name for the edited file
				fileAttachmentIdNew = UUID.randomUUID();
				// The edited file gets a fresh UUID but keeps the old extension: for "x.jpeg" the
				// new name is "<new uuid>.jpeg".
				File drawFile = new File(localPhoto.getParent(), fileAttachmentIdNew.toString() + "." + localPhoto.getName().substring(localPhoto.getName().lastIndexOf(".") + 1));
				localPhoto.renameTo(drawFile);
				
				// The destination sits next to the original photo, in the directory the pager
				// reads from.
				File destFile = new File(currentPhoto.getParent(), drawFile.getName());
				
				//DATABASE update
				FileAttachment fa = getAssessmentDb().getFileAttachment(fileAttachmentIdOld);
				// The new attachment record copies extension and MIME type from the old one and
				// differs only in its id.
				FileAttachment fileAttachmentNew = new FileAttachment(fileAttachmentIdNew, fa.GetExtension(), fa.GetMimeType());
				
				//remove the bitmaps from cache
				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath());
				// With the call above, this clears the four cache keys a photo can have: its path,
				// path plus "_low", and both of these plus "_" and the file length, e.g.
				// ".../a.jpg_low_20480". The length is read here, before the old file is deleted,
				// because two of the keys depend on it.
				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low");
				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_" + currentPhoto.length());
				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low" + "_" + currentPhoto.length());

				
				
				// The owner's id list is swapped before the database write so updateField below
				// persists the new id; from here on, a failure makes the catch swap it back.
				fileAttachmentable.RemoveFileAttachment(fileAttachmentIdOld);
				fileAttachmentable.AddFileAttachment(fileAttachmentIdNew);
				swapped = true;
				// The edited file reaches the photo directory before the transaction begins, so a
				// copy failure rolls back only the in-memory swap.
				InspectionFiles.copyFile(drawFile, destFile);


	            getAssessmentDb().beginTransaction(false);        
	            inTransaction = true;
				// The cast assumes the owner is also ISettable; a failing cast is caught like any
				// other error.
				getAssessmentDb().updateField((ISettable)fileAttachmentable,  "fileattachments");
				
				//update currently opened inspection
				CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable)fileAttachmentable, true);
				
				// Old record out, new record in, both in the same transaction as the owner's field
				// update, so the commit makes all three visible together.
				getAssessmentDb().deleteFileAttachment(fileAttachmentIdOld);
				getAssessmentDb().saveFileAttachment(fileAttachmentNew);
				getAssessmentDb().commit();
				// Flags are cleared right after commit so that failures while deleting files no
				// longer roll back or reverse the swap.
				inTransaction = false;
				swapped = false;
				
				// The old photo and the temporary edited file are removed only after the commit;
				// the copy in the photo directory is the one that stays.
				currentPhoto.delete();
				drawFile.delete();
				
				// When the owner has no attachments left there is nothing to show, so the screen
				// closes instead of relaunching.
				if(!PhotoHelper.hasFileAttachments(fileAttachmentable)) {
					finish();
					return;
				}
				
			} catch(Exception e) {
				// Errors are logged and undone, and execution still falls through to the relaunch
				// below.
				getLogger().error("Photos Replace", e, "");
				if(swapped) {
					fileAttachmentable.RemoveFileAttachment(fileAttachmentIdNew);
					fileAttachmentable.AddFileAttachment(fileAttachmentIdOld);
				}
				if(inTransaction) {
					getAssessmentDb().rollback();
				}
			}
			
			//refresh everything
			Intent intent = new Intent(this, PhotoActivity.class);
			// The screen restarts with a fresh pager only when the owner can encode itself into a
			// bundle that DecodeFrom can read; otherwise the event is only logged and this
			// instance stays open.
			if (fileAttachmentable instanceof IBundleEncoder) { 
				IBundleEncoder beTemp = (IBundleEncoder) fileAttachmentable;
				Bundle bundle = new Bundle();
				beTemp.EncodeInto(bundle);
				intent.putExtras(bundle);
				// finish comes before startActivity so this instance is replaced rather than
				// stacked under the new one.
				finish();
				startActivity(intent);
			} else {
				getLogger().info("onPostExecute",  "After rotating Photo");
			}
			
		}
		
		
	}

	/**
	 * Editor view that starts hidden; it only receives the customer-sign flag here.
	 */
	private DrawingView drawingView;
	
	/**
	 * Read from the "customersign" extra; when true, prepareMenu keeps crop and rotate hidden.
	 */
	private boolean customerSignMode = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		super.onCreate(savedInstanceBundle);

        (getSupportActionBar()).setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.actionbar_bg));

		
		// Without a decodable owner there is nothing to show; the extras are logged and the screen
		// closes.
		fileAttachmentable = Contact.DecodeFrom(getIntent().getExtras(), getAssessmentDb());
		if(fileAttachmentable == null) {
			getLogger().info("DecodeFrom", getIntent().getExtras());
			finish();
			return;
		}
		
		
		
		// A copy of the owner's photo list, shared with the page listener below for logging; an
		// empty list closes the screen.
		final ArrayList attachments = new ArrayList();
		attachments.addAll(PhotoHelper.getPhotos(fileAttachmentable));
		
		if (attachments.size() <= 0) {
			getLogger().warn("No images available to show!");
			finish();
			return;
		}
		
		
		// The containsKey check keeps the default false when the extra is absent.
		if(getIntent().getExtras().containsKey("customersign")) {
			customerSignMode = getIntent().getBooleanExtra("customersign", false);
		}
		
		
		viewPager =  findViewById(ViewIds.pager);
		
		//-- create image editor
		drawingView = (DrawingView) findViewById(ViewIds.image);

		drawingView.setCustomerMode(customerSignMode);
		drawingView.setVisibility(View.GONE);
		
		
		// The adapter gets the pager itself as well as the photo list.
		photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), attachments, viewPager);
		
	
		//keep the photos in memory
		viewPager.setOffscreenPageLimit(PhotoHelper.defaultLimit);
		viewPager.setAdapter(photoAdapter);
		
		// Only onPageSelected does anything, and it only logs the position and its attachment.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				getLogger().debug(position+" - "+attachments.get(position));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		
		//-- set position from where we got the photo
		int selectedItemPosition = getIntent().getExtras().getInt("selected_item_position", 0);
		// The position comes from the "selected_item_position" extra and defaults to 0; ViewPager
		// clamps an out-of-range value to the first or last page.
		viewPager.setCurrentItem(selectedItemPosition);
		

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // The toolbar's up arrow behaves exactly like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	


	/**
	 * Checks again on every resume: a missing owner, or a Contact owner that has since vanished
	 * from the database, closes the screen.
	 */
	@Override
    public void onResume() {
    	super.onResume();
    	
    	if(fileAttachmentable == null) {
    		finish();
    		return;
    	}
    	
    	if(fileAttachmentable instanceof Contact) {
    		if(getAssessmentDb().getContact(fileAttachmentable.GetId()) == null) {
    			finish();
    			return;
    		}
    	}
    }
	
	
    /**
     * All four photo items start hidden; crop and both rotations come back only outside
     * customer-sign mode, and the foto_zeichnen item stays hidden in either mode.
     */
    @Override
    protected void prepareMenu(Menu menu) {
    	super.prepareMenu(menu);

		MenuItem redrawItem = menu.findItem(ViewIds.foto_zeichnen);

		MenuItem cropItem = menu.findItem(ViewIds.foto_crop);
		
		MenuItem rotateLeftView = menu.findItem(ViewIds.foto_drehen_links);
		
		MenuItem rotateRightView = menu.findItem(ViewIds.foto_drehen_rechts);
		
		
		rotateLeftView.setVisible(false);
		rotateRightView.setVisible(false);
		redrawItem.setVisible(false);
		cropItem.setVisible(false);
		
		
		if(!customerSignMode) {
			cropItem.setVisible(true);
			rotateLeftView.setVisible(true);
			rotateRightView.setVisible(true);
		}
    }
	
	/**
	 * Item ids are tested with separate if statements after the base class has handled the item.
	 */
	@Override
	protected void handleMenuItem(MenuItem item) {
		super.handleMenuItem(item);
		
		if (item.getItemId() == ViewIds.foto_loeschen) {
	        // Deletion is confirmed first; the negative button has no listener and only dismisses
	        // the dialog.
	        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
	        builder.setTitle(StringResources.bottommenu_delete_dialog_title);
	        builder.setMessage(StringResources.dialog_message_delete_element);
	        builder.setNegativeButton(android.R.string.no, null);
	        
	        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            	
            		// The current page is read when the user confirms, not when the menu item was
            		// tapped.
            		File currentPhoto = photoAdapter.getPhotoFile(viewPager.getCurrentItem());
                    
            		UUID fileAttachmentId = UuidUtils.parseUuid(currentPhoto.getName().substring(0, currentPhoto.getName().lastIndexOf(".")));
            		viewPager.getCurrentItem();
            		getLogger().debug("============= DELETE CurrentPhoto: "+currentPhoto);
            		
            		BitmapCache.getInstance().removeBitmap(currentPhoto.getPath());
    				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low");
    				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_" + currentPhoto.length());
    				BitmapCache.getInstance().removeBitmap(currentPhoto.getPath() + "_low" + "_" + currentPhoto.length());
            		
            		// Cache entries are removed before the database update, the files only after
            		// commit, so a failed transaction leaves the photo on disk.
                	
                	//now delete in database
                	fileAttachmentable.RemoveFileAttachment(fileAttachmentId);

						// The owner's field update, the app's change notice and the record
						// deletion share one transaction; the photo file is removed locally and
						// through PhotoHelper.removeFilesFromDrive only after commit.
						try {
							getAssessmentDb().beginTransaction(false);        
							getAssessmentDb().updateField((ISettable)fileAttachmentable,  "fileattachments");
							CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable)fileAttachmentable, true);
							
							getAssessmentDb().deleteFileAttachment(fileAttachmentId);
							getAssessmentDb().commit();
							currentPhoto.delete();
							PhotoHelper.removeFilesFromDrive(PhotoActivity.this, new String[] { currentPhoto.getPath() });
							
						} catch(Exception e) {
							getLogger().error("Photo Delete", e, fileAttachmentable);
							getAssessmentDb().rollback();
						}
	    				
	                	// The screen closes after the attempt whether it succeeded or was rolled
	                	// back.
	                	finish();
	                		
	            }
	        });
	        
	        builder.show();
		}
		
		// Toggles pager swiping and tells the adapter its data changed.
		if (item.getItemId() == ViewIds.foto_zeichnen) { 
			viewPager.setPagingEnabled(!viewPager.isPagingEnabled());
			photoAdapter.notifyDataSetChanged();
		}
		//crop
		if (item.getItemId() == ViewIds.foto_crop) { 
		    
		    // The photo is copied to the temporary drawing directory and UCrop gets that copy's
		    // URI as both source and destination, so the crop overwrites only the copy;
		    // UCrop.start returns its result under UCrop.REQUEST_CROP to onActivityResult.
		    try {
				
				File currentPhoto = photoAdapter.getPhotoFile(viewPager.getCurrentItem());
				getLogger().debug("Original file is here: "+currentPhoto.getPath()+" - "+currentPhoto.length());
				
				File localPhoto = new File(InspectionFiles.getTempDrawingDir(), currentPhoto.getName());
				InspectionFiles.copyFile(currentPhoto, localPhoto);
				
				getLogger().debug("Temp copy file is here: "+localPhoto.getPath()+" - "+localPhoto.length());
				
				Uri uri = Uri.fromFile(new File(localPhoto.getPath()));
				
				UCrop.Options options = new UCrop.Options();
				// Free-style crop lets the user drag the crop frame to any aspect ratio.
				options.setFreeStyleCropEnabled(true);
				options.setHideBottomControls(true);
				
				
				UCrop uCrop = UCrop.of(uri, uri);
				uCrop.withOptions(options);
				uCrop.start(PhotoActivity.this);
				
			} catch(Exception e) {
				// If the copy or the launch fails, the error is only logged and no crop result
				// will arrive.
				Log.e("###", "Failed to open edit activity");
				e.printStackTrace();
			}
		}
		
		// Rotation by -90 degrees runs as a task started by startRunnableTaskByIdSimple; the
		// callback below relaunches the screen once it reports a result.
		if (item.getItemId() == ViewIds.foto_drehen_links) {
			
			TimingLogger.logElapsed("START rotating!");
			
			// Relaunches the screen in the same way as after a crop; a cancelled task does
			// nothing.
			final TaskCallback mAsynCallback = new TaskCallback() {
				@Override
				public void onResult(Object object) {
					TimingLogger.logElapsed("Done rotating!");

					Intent intent = new Intent(PhotoActivity.this, PhotoActivity.class);
					if (fileAttachmentable instanceof IBundleEncoder) { 
						IBundleEncoder beTemp = (IBundleEncoder) fileAttachmentable;
						Bundle bundle = new Bundle();
						beTemp.EncodeInto(bundle);
						intent.putExtras(bundle);
						finish();
						startActivity(intent);
					} else {
						getLogger().info("onPostExecute",  "After rotating Photo");
					}
				}
				
				@Override
				public void onCancelled(Configurable configurable) {}
			};
			
			final Runnable rotateToLeftRunner = new Runnable() {
				@Override
				public void run() {
					
					// The target photo is looked up when the task runs.
					File imageFile = photoAdapter.getPhotoFile(viewPager.getCurrentItem());
					UuidUtils.parseUuid(imageFile.getName().substring(0, imageFile.getName().lastIndexOf(".")));
				
					// The four cache keys are cleared before the file is rewritten, while the
					// length still matches the old image.
					BitmapCache.getInstance().removeBitmap(imageFile.getPath());
					BitmapCache.getInstance().removeBitmap(imageFile.getPath() + "_low");
					BitmapCache.getInstance().removeBitmap(imageFile.getPath() + "_" + imageFile.length());
					BitmapCache.getInstance().removeBitmap(imageFile.getPath() + "_low" + "_" + imageFile.length());
					
					try {
						// The file is decoded, rotated and written back under the same name. The
						// format follows the lower-cased extension: jpg or jpeg give JPEG, png
						// gives PNG, anything else JPEG. Quality 90 applies to JPEG; PNG is
						// lossless and Android ignores the quality value for it.
						Bitmap bitmap = BitmapLoader.decodeBitmap(imageFile.getPath());
						bitmap = BitmapLoader.BitmapWorkerTask.rotateBitmap(bitmap, -90);
						FileOutputStream fos = new FileOutputStream(imageFile);
						try {
						if(imageFile.getName().toLowerCase().endsWith("jpg") || imageFile.getName().toLowerCase().endsWith("jpeg")) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						else if(imageFile.getName().toLowerCase().endsWith("png")) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						}
						else {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						
						fos.flush();
						} finally {
							// The stream is closed in finally so a failing compress does not leave
							// the file handle open.
							fos.close();
						}
						
						// Tells the app the owner changed, but only after the rewrite succeeded.
						CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable)fileAttachmentable, true);
 
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					
					// The scan and file notices run even when the rewrite failed, and they use the
					// current foreground activity, not necessarily this one.
					PhotoHelper.scanFile((Activity) BaseActivity.getCurrentInstance(), imageFile);
					
					PhotoHelper.notifyFile(BaseActivity.getCurrentInstance(), imageFile);
				}
			};

			startRunnableTaskByIdSimple(StringResources.drehen_gegen_uhrzeigersinn, rotateToLeftRunner, mAsynCallback, false, true);
		}
		
		// Same flow as the left rotation, but by +90 degrees and with a different task label.
		if (item.getItemId() == ViewIds.foto_drehen_rechts) {
			final TaskCallback mAsynCallback = new TaskCallback() {
				@Override
				public void onResult(Object object) {
					TimingLogger.logElapsed("Done rotating!");
					
					Intent intent = new Intent(PhotoActivity.this, PhotoActivity.class);
					if (fileAttachmentable instanceof IBundleEncoder) { 
						IBundleEncoder beTemp = (IBundleEncoder) fileAttachmentable;
						Bundle bundle = new Bundle();
						beTemp.EncodeInto(bundle);
						intent.putExtras(bundle);
						finish();
						startActivity(intent);
					} else {
						getLogger().info("onPostExecute",  "After rotating Photo");
					}
				}
				
				@Override
				public void onCancelled(Configurable configurable) {}
			};
			
			final Runnable rotateToRightRunner = new Runnable() {
				@Override
				public void run() {
					
		    		File imageFile = photoAdapter.getPhotoFile(viewPager.getCurrentItem());
		    		UuidUtils.parseUuid(imageFile.getName().substring(0, imageFile.getName().lastIndexOf(".")));
					
		    		BitmapCache.getInstance().removeBitmap(imageFile.getPath());
					BitmapCache.getInstance().removeBitmap(imageFile.getPath() + "_low");
					BitmapCache.getInstance().removeBitmap(imageFile.getPath() + "_" + imageFile.length());
					BitmapCache.getInstance().removeBitmap(imageFile.getPath() + "_low" + "_" + imageFile.length());
		    		
		    		try {
		    			
		    			Bitmap bitmap = BitmapLoader.decodeBitmap(imageFile.getPath());
						bitmap = BitmapLoader.BitmapWorkerTask.rotateBitmap(bitmap, 90);
						FileOutputStream fos = new FileOutputStream(imageFile);
						try {
						if(imageFile.getName().toLowerCase().endsWith("jpg") || imageFile.getName().toLowerCase().endsWith("jpeg")) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}

						else if(imageFile.getName().toLowerCase().endsWith("png")) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						}

						else {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						
						fos.flush();
						} finally {
							fos.close();
						}
						
						CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable)fileAttachmentable, true);
		    		} catch(Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		PhotoHelper.scanFile((Activity) BaseActivity.getCurrentInstance(), imageFile);
		    		
		    		PhotoHelper.notifyFile(BaseActivity.getCurrentInstance(), imageFile);
		    	}
		    };

			startRunnableTaskByIdSimple(StringResources.drehen_im_uhrzeigersinn, rotateToRightRunner, mAsynCallback, false, true);
		}
    }

}
