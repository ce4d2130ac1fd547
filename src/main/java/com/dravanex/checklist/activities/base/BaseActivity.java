/*
 * Shared behaviour for the app's screens. Lifecycle callbacks keep a static reference to the
 * newest started or resumed activity and apply the stored language before the layout is inflated.
 * They also open the two database helpers lazily and close them on destroy. The capture and pick
 * methods put the current FileSink's folder into targetPath and start an external activity.
 * onActivityResult then copies or processes the returned file on a background RunnableAsyncTask
 * and gives the final path and MIME type back to the sink. Popup clicks all pass through
 * onMenuItemClick to whichever handlers were registered last. OneDrive sign-in and transfers
 * report through one shared ProgressDialog, and getItems builds the sorted lists behind the
 * selection dialogs.
 */
package com.dravanex.checklist.activities.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.resources.MenuIds;
import app.resources.StringResources;
import app.checklist.ui.holder.InspectionMenuHandler;
import app.ui.bindings.FileSink;
import app.ui.bindings.RunnableRegistry;
import app.dialogs.FilterDialog;
import app.dialogs.FragmentListener;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.ItemSource;
import app.dialogs.ListDialogHelper;
import app.dialogs.PhotoSourceDialog;
import app.dialogs.SignDialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.ImportActivity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.LanguageFilter;
import com.dravanex.checklist.activities.LoginActivity;
import com.dravanex.checklist.activities.LoginRegisterActivity;
import com.dravanex.checklist.activities.PasswordResetActivity;
import com.dravanex.checklist.activities.RegistrationActivity;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.dialoglistelements.AssessmentListSeparator;
import com.dravanex.checklist.data.dialoglistelements.DbFile;
import com.dravanex.checklist.data.dialoglistelements.HelpValue;
import com.dravanex.checklist.data.dialoglistelements.LocaleElement;
import com.dravanex.checklist.helper.CrashReporter;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringCallback;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PathUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;
import com.dravanex.checklist.helper.w1.LogReporter;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.onedrive.AuthCallback;
import com.dravanex.checklist.onedrive.AuthManager;
import com.dravanex.checklist.onedrive.OneDriveTransfer;
import com.dravanex.checklist.onedrive.ResultCallback;
import com.dravanex.checklist.onedrive.UploadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends AppCompatActivity implements ItemSource, PopupMenu.OnMenuItemClickListener, FragmentListener {
	/**
	 * Set in onCreate, onStart and onResume and never reset here, so after a screen finishes it
	 * can still point to that finished activity until another one starts. Many helpers here read
	 * it through getInstance instead of using this.
	 */
	private static BaseActivity instance;
	/**
	 * Created on first use by getInspectionDb and set back to null by closeInspectionDb, so a
	 * getter call after onDestroy opens a new helper.
	 */
	private SettingsDatabaseHelper inspectionDb = null;
	private DatabaseHelper assessmentDb = null;
	/**
	 * Both OneDrive objects are built only in onCreate and only when usesOneDrive returns true;
	 * uploadToOneDrive and uploadWithAccount return early while oneDriveClient is null.
	 */
	private AuthManager oneDriveClient = null;
	private OneDriveTransfer oneDriveUploader = null;
	/**
	 * One dialog shared by every progress report. showProgress creates it only while it is null,
	 * and dismissProgressThen dismisses it and sets it back to null. Both do this inside
	 * runOnUiThread, so the field is only changed on the UI thread.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Listener taken from a view's tag by showBottomMenuMorePopup; onMenuItemClick calls it once
	 * and then clears it.
	 */
	private PopupMenu.OnMenuItemClickListener pendingMenuListener;
	/**
	 * Set by showPopup or setContextMenuHandler and not cleared afterwards. It receives every
	 * popup click and the text from handleScanResult.
	 */
	private InspectionMenuHandler contextMenuHandler;
	private FirebaseAnalytics analytics;
	/**
	 * One-shot receiver of the next scan result; handleScanResult calls it and then sets it to
	 * null.
	 */
	private StringCallback scanCallback;
	/**
	 * Folder, or for camera captures the full file path, that the pending request writes to. It is
	 * set before the external activity starts and read again in onActivityResult, so it must keep
	 * its value until that result arrives.
	 */
	private String targetPath;
	private TagLogger logger;
	/**
	 * Map from menu item id to action, set by showTemplateMenu and showAddMenu. onMenuItemClick
	 * runs the entry whose key equals the clicked item's id.
	 */
	private RunnableRegistry menuActions;
	/**
	 * Receives the saved file through saveValue(path, mimeType) once a result is processed.
	 * pickFile, captureImage and captureVideo read its folder from getFile(), so it must be set
	 * first through showPhotoDialog or startPhotoPick.
	 */
	FileSink photoAction;
	/**
	 * Only stored, returned and cleared in this class; nothing here runs it.
	 */
	private Runnable pendingRunnable;

	/**
	 * Each call builds a new pool: 60 core threads, at most 80 threads, idle threads (core ones
	 * included) kept for 10 seconds, and a queue bounded at 80. Every task-start method below
	 * calls this once per task.
	 */
	public static Executor getExecutor() {
		LinkedBlockingQueue<Runnable> threadQueue = new LinkedBlockingQueue<>(80);
		ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, threadQueue);
		// Lets the one thread that ran the task end after 10 idle seconds; without this, core
		// threads stay alive until the pool is shut down.
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	/**
	 * Empty ItemSource callback; subclasses override it to react to a chosen item.
	 */
	@Override
	public void onItem(Item value) {
	}

	/**
	 * Same as findInstance(false): it logs a "should never happen" entry when no activity has been
	 * registered, and then returns null.
	 */
	public static BaseActivity getInstance() {
		return findInstance(false);
	}

	/**
	 * Starts a chooser for content of any type under request code 5005. Both SDK branches build
	 * the same ACTION_GET_CONTENT intent. A missing chooser app adds the not-found hint to the
	 * toast, and any other exception shows just the exception text.
	 */
	private void pickFile() {
		try {
			Intent intent;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}
			intent.setType("*/*");
			// The sink folder is stored before launch because case 5005 of onActivityResult writes
			// the picked file into it.
			targetPath = this.photoAction.getFile().getPath();
			startActivityForResult(intent, 5005);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			getLogger().logShouldNeverHappen("FilePickerIntent", e.toString() + " - " + CrashReporter.stackTraceToString(e));
			Toast.makeText(this, this.getResources().getString(StringResources.android_meldet) + " " + e.toString() + "\n\n" + this.getResources().getString(StringResources.media_picking_activity_not_found_error), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().logShouldNeverHappen("FilePickerIntent", e.toString() + " - " + CrashReporter.stackTraceToString(e));
			Toast.makeText(this, this.getResources().getString(StringResources.android_meldet) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Without camera permission it only requests it under code 61 and returns, so the user has to
	 * start again after granting. Otherwise it reserves a UUID-named .mp4 path and starts the
	 * recorder under code 5003. The intent carries no output location, so case 5003 copies the
	 * returned content URI to that path.
	 */
	private void captureVideo() {
		try {
			if (androidx.core.content.ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getInstance(), new String[]{Manifest.permission.CAMERA}, 61);
			} else {
				Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				targetPath = photoAction.getFile().getPath();
				// The folder must exist before case 5003 opens a FileOutputStream on a file inside
				// it.
				new File(targetPath).mkdirs();
				UUID id = UUID.randomUUID();
				// For example, a sink folder of /data/media with a random id of abc gives
				// /data/media/abc.mp4; the extension later yields the MIME type video/mp4.
				targetPath = PathUtils.joinPath(targetPath, id + ".mp4");
				File videoFile = new File(targetPath);

				getLogger().logDebug("Save video to: " + videoFile);

				startActivityForResult(cameraIntent, 5003);
			}
		} catch (Exception e) {
			getLogger().logShouldNeverHappen("CameraIntent", e.toString() + " - " + CrashReporter.stackTraceToString(e));
			e.printStackTrace();
			Toast.makeText(this, this.getResources().getString(StringResources.android_meldet) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Listener given to OneDriveTransfer in onCreate. Progress and message updates are posted to
	 * the UI thread and are dropped when no progress dialog is showing.
	 */
	private UploadView createOneDriveListener() {
		return new UploadView() {
			@Override
			public void showProgress() {
				BaseActivity.this.showProgress(BaseActivity.this.getResources().getString(StringResources.onedrive_progress_dialog_title));
			}

			@Override
			public void setProgress(final int progress) {
				BaseActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							progressDialog.setProgress(progress);
						}
					}
				});
			}

			@Override
			public void setMessage(final String message) {
				BaseActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							progressDialog.setMessage(message);
						}
					}
				});
			}

			// "AuthFailureError" starts a sign-in with a prompt and does not call the callback.
			// Any other code shows an error dialog with the code and then passes code and reason
			// to the callback when there is one.
			@Override
			public void onFailure(String code, String reason, ResultCallback callback) {
				BaseActivity.this.dismissProgressDialog();

				if (code.equals("AuthFailureError")) {
					BaseActivity.this.getLogger().logDebug("onError: " + code);
					BaseActivity.this.loginThenRun(true, null);
				} else {
					BaseActivity.this.showErrorDialog(code);
					if (callback != null) {
						callback.onResult(code, reason);
					}
				}

				// Clears the keep-screen-on flag that uploadWithAccount sets before a transfer;
				// onSuccess clears it too.
				BaseActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			// The code is shown as a toast after the dialog closes (a blank code shows nothing),
			// and the reason goes to the callback's onMessage.
			@Override
			public void onSuccess(String code, String reason, ResultCallback callback) {
				BaseActivity.this.dismissProgressDialog();

				BaseActivity.this.postErrorMessage(code);
				BaseActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if(callback!=null){
					callback.onMessage(reason);
				}
			}

			// Only closes the dialog; the other outcomes are reported through onSuccess or
			// onFailure.
			@Override
			public void onFinished() {
				BaseActivity.this.dismissProgressDialog();
			}
		};
	}

	private void pickPhoto() {
		this.getAssessmentDb().disableObjectCacheAll();
		Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
		pickPhotoIntent.setType("image/*");

		try {
			startActivityForResult(pickPhotoIntent, 5002);
			targetPath = photoAction.getFile().getPath();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			getLogger().logShouldNeverHappen("startPhotoPickerIntent", e.toString() + " - " + CrashReporter.stackTraceToString(e));
			Toast.makeText(this, this.getResources().getString(StringResources.android_meldet) + " " + e.toString() + "\n\n" + this.getResources().getString(StringResources.media_picking_activity_not_found_error), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().logShouldNeverHappen("startPhotoPickerIntent", e.toString() + " - " + CrashReporter.stackTraceToString(e));
			Toast.makeText(this, this.getResources().getString(StringResources.android_meldet) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Closes the progress dialog first and then shows the message as a long toast through
	 * MessageCallback; a blank message only closes the dialog.
	 */
	private void postErrorMessage(final String message) {
		dismissProgressThen(new MessageCallback(this, message));
	}

	public void clearPendingRunnable() {
		pendingRunnable = null;
	}

	/**
	 * Setting the field to null makes the next getAssessmentDb call fetch a helper again instead
	 * of using the closed one.
	 */
	public void closeAssessmentDb() {
		if (assessmentDb != null) {
			assessmentDb.close();
			assessmentDb = null;
		}
	}

	/**
	 * Same pattern as closeAssessmentDb for the settings helper.
	 */
	public void closeInspectionDb() {
		if (inspectionDb != null) {
			inspectionDb.close();
			inspectionDb = null;
		}
	}

	/**
	 * Null until onCreate has run.
	 */
	public FirebaseAnalytics getAnalytics() {
		return this.analytics;
	}

	public Runnable getPendingRunnable() {
		return this.pendingRunnable;
	}

	/**
	 * True only when the package name equals one fixed package id. It picks the template menu in
	 * showTemplateMenu and is the answer of hasWorkEquipmentLicense.
	 */
	public boolean isWorkEquipmentApp() {
		return StringUtils.areEqualNullSafe(this.getPackageName(), "com.solretec.workequipment");
	}

	/**
	 * Created on first use and tagged with the runtime class name, so log lines name the concrete
	 * screen rather than this base class.
	 */
	public TagLogger getLogger() {
		if(logger == null) {
			logger = new TagLogger(this.getClass().getName());
		}
		return this.logger;
	}

	/**
	 * Same permission handling as captureVideo. When permission is granted it reserves a
	 * UUID-named .jpg path under the sink folder and starts the camera under request code 5001.
	 */
	public void captureImage() {
		try {
			if (androidx.core.content.ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getInstance(), new String[]{Manifest.permission.CAMERA}, 61);
			} else {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				targetPath = photoAction.getFile().getPath();

				new File(targetPath).mkdirs();
				UUID id = UUID.randomUUID();

				targetPath = PathUtils.joinPath(targetPath, id + ".jpg");
				File photoFile = new File(targetPath);

				// The URI built for photoFile and this intent goes in as EXTRA_OUTPUT, so the
				// camera writes straight to targetPath. Case 5001 then only needs to scale and
				// rotate that file in place.
				cameraIntent.
						putExtra(MediaStore.EXTRA_OUTPUT,
								FileUriGranter.grantFileUriPermissions(getInstance(), photoFile, cameraIntent));

				getLogger().logDebug("Save picture to: " + photoFile);

				startActivityForResult(cameraIntent, 5001);
			}
		} catch (Exception e) {
			getLogger().logShouldNeverHappen("CameraIntent", e.toString() + " - " + CrashReporter.stackTraceToString(e));
			e.printStackTrace();
			Toast.makeText(this, this.getResources().getString(StringResources.android_meldet) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetched from DatabaseHelper.getInstance(this) on first call and kept until
	 * closeAssessmentDb; every alias below returns this same object.
	 */
	public DatabaseHelper getAssessmentDb() {
		if (assessmentDb == null) {
			assessmentDb = DatabaseHelper.getInstance(this);
		}
		return assessmentDb;
	}

	/**
	 * Fetched from SettingsDatabaseHelper.getInstance(this) on first call and kept until
	 * closeInspectionDb.
	 */
	public SettingsDatabaseHelper getInspectionDb() {
		if(this.inspectionDb == null) {
			this.inspectionDb = SettingsDatabaseHelper.getInstance(this);
		}
		return this.inspectionDb;
	}

	/**
	 * Other names for getAssessmentDb: the same helper, fetched once per screen.
	 */
	public DatabaseHelper getDatabase() {
		return getAssessmentDb();
	}

	public DatabaseHelper getDb() {
		return getAssessmentDb();
	}

	public DatabaseHelper getDataService() {
		return getAssessmentDb();
	}

	public DatabaseHelper getDataManager() {
		return getAssessmentDb();
	}

	/**
	 * Other names for getInspectionDb: the same settings helper.
	 */
	public SettingsDatabaseHelper getSettingDb() {
		return getInspectionDb();
	}

	public SettingsDatabaseHelper getSettings() {
		return getInspectionDb();
	}

	/**
	 * Passes no callback, so the dialog closes and nothing else follows.
	 */
	protected void dismissProgressDialog() {
		this.dismissProgressThen((Callback) null);
	}

	/**
	 * Maps these FragmentListener events to media flows: a dismissed dialog opens the file picker,
	 * a cancelled one the photo camera, and onDialogShown the video recorder.
	 */
	@Override
	public void onDialogDismissed(androidx.fragment.app.DialogFragment dialog) {
		this.pickFile();
	}

	/**
	 * Each request code has its own independent branch, and the OneDrive (10) and scan checks run
	 * for every result. The media branches check for blank targetPath and an unknown MIME type and
	 * return early with a toast. Only then do they hand the work to startRunnableTaskByIdSimple,
	 * whose callback saves to the sink and calls onAfterCapture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is the value of Activity.RESULT_OK.
		getLogger().logDebug("onActivityResult: " + requestCode + " - ResultOK? " + (-1 == resultCode) + " - " + data);

		// Request 10 uploads the returned document. startUpload runs on a new thread, so this
		// callback returns without waiting for the transfer.
		if (requestCode == 10 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			final Uri uri = data.getData();
			new Thread(new Runnable() {
				@Override
				public void run() {
					BaseActivity.this.oneDriveUploader.startUpload(uri);
				}
			}).start();
		}

		// ZXing's parser returns null for any request code other than its own scan code, so this
		// branch only fires for scan results.
		com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(scanResult != null) {
			this.handleScanResult(scanResult.getContents());
		}

		// Case 5001: the camera has already written the photo to targetPath, so only its MIME type
		// is checked before the file is processed.
		if (requestCode == 5001 && resultCode == RESULT_OK) {
			if (StringUtils.isBlank(targetPath)) {
				getLogger().logShouldNeverHappen("onActivityResult REQUEST_TAKE_PHOTO", "TargetFolderForPickedFile is NULL");

				Toast.makeText(this, this.getResources().getString(StringResources.error) + " - " + this.getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_SHORT).show();
				return;
			}

			getLogger().logDebug("Taken photo: " + targetPath + " - Exists? " + new File(targetPath).exists());

			// The extension is the text after the last dot: "/data/media/abc.jpg" gives "jpg",
			// which MimeTypeMap maps to "image/jpeg". A path with no dot yields the whole path,
			// and in that case the lookup usually returns null.
			String extension = targetPath.substring(targetPath.lastIndexOf(".") + 1, targetPath.length());
			final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

			if (mimeType == null) {
				Toast.makeText(
						getInstance(),
						this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_mimetype),
						Toast.LENGTH_LONG).show();
				return;
			}

			// Scaling and rotating run off the UI thread behind a loading dialog titled with the
			// verarbeite string; the callback below runs once the task has finished.
			startRunnableTaskByIdSimple(StringResources.verarbeite, new Runnable() {
				public void run() {
					BitmapLoader.scaleAndRotateBitmap(BaseActivity.this.targetPath, BaseActivity.this);
				}
			}, new TaskCallback() {
				@Override
				public void onResult(Object object) {
					// The sink receives the final path, then the object cache switched off when
					// the capture started is switched on again before the subclass hook runs.
					BaseActivity.this.photoAction.saveValue(BaseActivity.this.targetPath, mimeType);
					final ImageView img = new ImageView(BaseActivity.this);
					BitmapLoader.loadBitmap(img, BaseActivity.this.targetPath, true);
					BaseActivity.this.getAssessmentDb().enableObjectCacheAll();
					BaseActivity.this.onAfterCapture();
				}

				@Override
				public void onCancelled(Configurable context) {
				}
			}, false, true);
		}

		// Case 5003: the recorder returns a content URI, and its bytes are copied to the .mp4 path
		// reserved in captureVideo.
		if (requestCode == 5003 && resultCode == RESULT_OK) {
			// data is read here without a null check, so this branch expects the recorder to
			// return an intent.
			final Uri uri = data.getData();

			if (StringUtils.isBlank(targetPath)) {
				getLogger().logShouldNeverHappen("onActivityResult REQUEST_TAKE_VIDEO", "TargetFolderForPickedFile is NULL");

				Toast.makeText(this, this.getResources().getString(StringResources.error) + " - " + this.getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_SHORT).show();
				return;
			}
			getLogger().logDebug("Taken video: " + targetPath + " - " + new File(targetPath).exists() + " - " + new File(targetPath).length());

			String extension = targetPath.substring(targetPath.lastIndexOf(".") + 1, targetPath.length());
			final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

			if (mimeType == null) {
				Toast.makeText(
						getInstance(),
						this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_mimetype),
						Toast.LENGTH_LONG).show();
				return;
			}

			// A one-element array is used because the anonymous runnable can only capture
			// effectively final variables; it carries the copy error from the worker to onResult.
			final String[] error = {null};

			startRunnableTaskByIdSimple(StringResources.verarbeite, new Runnable() {
				public void run() {
					getLogger().logDebug("HasVideo: " + targetPath);

					InputStream inputStream = null;
					OutputStream out = null;
					try {
						inputStream = getContentResolver().openInputStream(uri);
						File destFile = new File(targetPath);
						destFile.setWritable(true, false);
						out = new FileOutputStream(destFile);

						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						byte buf[] = new byte[1024];
						int len;
						while ((len = inputStream.read(buf)) > 0)
							out.write(buf, 0, len);
						out.close();
						inputStream.close();

					} catch (Exception e) {
						e.printStackTrace();
						error[0] = e.toString();
					} finally {
						try {
							if (out != null) out.close();
						} catch (Exception ignored) {
						}
						try {
							if (inputStream != null) inputStream.close();
						} catch (Exception ignored) {
						}
					}
				}
			}, new TaskCallback() {
				@Override
				public void onResult(Object object) {
					// A non-blank message means the copy failed, so nothing is saved to the sink.
					if (!StringUtils.isBlank(error[0])) {
						Toast.makeText(
								getInstance(),
								BaseActivity.this.getResources().getString(StringResources.android_meldet) + " " + error[0],
								Toast.LENGTH_LONG).show();

						return;
					}

					BaseActivity.this.photoAction.saveValue(BaseActivity.this.targetPath, mimeType);
					BaseActivity.this.getAssessmentDb().enableObjectCacheAll();
					BaseActivity.this.onAfterCapture();
				}

				@Override
				public void onCancelled(Configurable context) {
				}
			}, false, true);
		}

		// Case 5002: gallery image. Unlike the camera cases, the MIME type comes from the content
		// URI and the name from the provider, so the extension can differ from the camera's .jpg.
		if (requestCode == 5002 && resultCode == RESULT_OK) {
			final Uri uri= data.getData();

			getLogger().logWarn("GotFile: " + uri + " - Save to: " + targetPath);

			if (StringUtils.isBlank(targetPath)) {
				getLogger().logShouldNeverHappen("onActivityResult REQUEST_PHOTO_LIBRARY", "TargetFolderForPickedFile is NULL");
				Toast.makeText(this, this.getResources().getString(StringResources.error) + " - " + this.getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_SHORT).show();
				return;
			}

			// A blank result stops the import with the wrong_mimetype toast before any file is
			// created.
			final String mimeType = InspectionFiles.getMimeType(uri, this);

			if (StringUtils.isBlank(mimeType)) {
				Toast.makeText(
						getInstance(),
						this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_mimetype),
						Toast.LENGTH_LONG).show();

				return;
			}

			// lastNameSegment keeps only the last path element, so a provider name such as
			// "a/b/c.jpg" becomes "c.jpg" and the copy stays inside targetPath.
			String filename = lastNameSegment(InspectionFiles.getFileName(uri, this));

			// When there is no usable name, the MIME subtype stands in: "image/png" gives "png",
			// so the file becomes <uuid>.png.
			if (StringUtils.isBlank(filename)) {
				if (mimeType.contains("/")) {
					filename = mimeType.substring(mimeType.lastIndexOf("/") + 1, mimeType.length());
				}
			}

			if (StringUtils.isBlank(filename)) {
				Toast.makeText(
						getInstance(),
						this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_extension),
						Toast.LENGTH_LONG).show();

				return;
			}

			// The random prefix keeps picks of the same file apart: "IMG_1.jpg" picked twice gives
			// two different <uuid>.IMG_1.jpg files.
			UUID id = UUID.randomUUID();
			final String targetFile = PathUtils.joinPath(targetPath, id + "." + filename);

			startRunnableTaskByIdSimple(StringResources.verarbeite, new Runnable() {
				public void run() {
					// pickPhoto does not create the folder, so it is created here before the
					// FileOutputStream opens.
					InspectionFiles.ensureDir(targetPath);

					try {
						InputStream input = getContentResolver().openInputStream(uri);
						OutputStream output = new FileOutputStream(new File(targetFile));
						InspectionFiles.copyStream(input, output);
						BitmapLoader.scaleAndRotateBitmap(targetFile, BaseActivity.this);
					} catch (final Exception e) {
						e.printStackTrace();

						final File newFile = new File(targetFile);

						// run() executes on a worker thread, and a Toast has to be shown from the
						// UI thread.
						BaseActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getInstance(),
										BaseActivity.this.getResources().getString(StringResources.android_meldet) + " " + e.toString(),
										Toast.LENGTH_LONG).show();
							}
						});

						newFile.delete();
						PhotoHelper.notifyFiles(BaseActivity.getInstance(), new String[]{newFile.getPath()});
						PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{newFile.getPath()});
					}
				}
			}, new TaskCallback() {
				@Override
				public void onResult(Object object) {
					File newFile = new File(targetFile);

					getLogger().logDebug("onPostExecute " + targetFile + " - " + newFile.exists() + " - " + newFile.length());

					// Saving only an existing, non-empty file prevents a failed or empty copy from
					// reaching the sink.
					if (newFile.exists() && newFile.length() > 0) {
						getLogger().logDebug("FilePicked " + targetFile + " - " + mimeType);
						BaseActivity.this.photoAction.saveValue(targetFile, mimeType);
						final ImageView img = new ImageView(BaseActivity.this);

						BitmapLoader.loadBitmap(img, targetFile, true);
						BaseActivity.this.getAssessmentDb().enableObjectCacheAll();
						BaseActivity.this.onAfterCapture();
					} else {
						Toast.makeText(getInstance(), "File picked doesnt exist or file is empty!", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancelled(Configurable context) {
				}
			}, false, true);
		}

		// Case 5004 follows case 5002 step for step but copies without scaling. When the copy is
		// missing or empty it saves nothing and shows no message.
		if (requestCode == 5004 && resultCode == RESULT_OK) {
			final Uri uri= data.getData();

			getLogger().logWarn("GotFile: " + uri + " - Save to: " + targetPath);

			if (StringUtils.isBlank(targetPath)) {
				getLogger().logShouldNeverHappen("onActivityResult REQUEST_VIDEO_LIBRARY", "TargetFolderForPickedFile is NULL");

				Toast.makeText(this, this.getResources().getString(StringResources.error) + " - " + this.getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_SHORT).show();
				return;
			}

			final String mimeType = InspectionFiles.getMimeType(uri, this);

			if (StringUtils.isBlank(mimeType)) {
				Toast.makeText(
						getInstance(),
						this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_mimetype),
						Toast.LENGTH_LONG).show();

				return;
			}

			String filename = lastNameSegment(InspectionFiles.getFileName(uri, this));

			if (StringUtils.isBlank(filename)) {
				if (mimeType.contains("/")) {
					filename = mimeType.substring(mimeType.lastIndexOf("/") + 1, mimeType.length());
				}
			}

			if (StringUtils.isBlank(filename)) {

				Toast.makeText(
						getInstance(),
						getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.wrong_extension),
						Toast.LENGTH_LONG).show();

				return;
			}

			UUID id = UUID.randomUUID();
			final String targetFile = PathUtils.joinPath(targetPath, id + "." + filename);

			startRunnableTaskByIdSimple(StringResources.verarbeite, new Runnable() {
				public void run() {
					InspectionFiles.ensureDir(targetPath);
					getLogger().logDebug("HasVideo: " + targetFile);

					try {
						InputStream inputStream = getContentResolver().openInputStream(uri);
						OutputStream output = new FileOutputStream(new File(targetFile));
						InspectionFiles.copyStream(inputStream, output);
					} catch (final Exception e) {
						e.printStackTrace();

						final File file = new File(targetFile);

						BaseActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getInstance(),
										getResources().getString(StringResources.android_meldet) + " " + e.toString(),
										Toast.LENGTH_LONG).show();
							}
						});

						file.delete();
						PhotoHelper.notifyFiles(BaseActivity.getInstance(), new String[]{file.getPath()});
						PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{file.getPath()});
					}
				}
			}, new TaskCallback() {
				@Override
				public void onResult(Object object) {
					File file = new File(targetFile);

					// Unlike case 5002, there is no else branch, so a failed copy gives only the
					// toast from the worker's catch block.
					if (file.exists() && file.length() > 0) {
						BaseActivity.this.photoAction.saveValue(targetFile, mimeType);
						BaseActivity.this.getAssessmentDb().enableObjectCacheAll();
						BaseActivity.this.onAfterCapture();
					}
				}

				@Override
				public void onCancelled(Configurable context) {
				}
			}, false, true);
		}

		// Case 5005: any file from pickFile, handled like case 5002.
		if (requestCode == 5005 && resultCode == RESULT_OK) {
			final Uri uri= data.getData();

			getLogger().logWarn("GotFile: " + uri + " - Save to: " + targetPath);

			if (StringUtils.isBlank(targetPath)) {
				getLogger().logShouldNeverHappen("onActivityResult REQUEST_PICK_FILE", "TargetFolderForPickedFile is NULL");

				Toast.makeText(this, this.getResources().getString(StringResources.error) + " - " + this.getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_SHORT).show();

				return;
			}

			final String mimeType = InspectionFiles.getMimeType(uri, this);

			if (StringUtils.isBlank(mimeType)) {
				Toast.makeText(getInstance(),
						this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_mimetype),
						Toast.LENGTH_LONG).show();

				return;
			}

			String filename = lastNameSegment(InspectionFiles.getFileName(uri, this));

			if (StringUtils.isBlank(filename)) {
				if (mimeType.contains("/")) {
					filename = mimeType.substring(mimeType.lastIndexOf("/") + 1, mimeType.length());
				}
			}

			if (StringUtils.isBlank(filename)) {
				Toast.makeText(getInstance(),
					this.getResources().getString(StringResources.android_meldet) + " " + this.getResources().getString(StringResources.wrong_extension),
					Toast.LENGTH_LONG).show();

				return;
			}

			UUID id = UUID.randomUUID();
			final String targetFile = PathUtils.joinPath(targetPath, id + "." + filename);

			startRunnableTaskByIdSimple(StringResources.verarbeite, new Runnable() {
				public void run() {
					InspectionFiles.ensureDir(targetPath);
					getLogger().logDebug("HasFile: " + targetFile);

					try {
						InputStream inputStream = getContentResolver().openInputStream(uri);
						OutputStream output = new FileOutputStream(new File(targetFile));
						InspectionFiles.copyStream(inputStream, output);

						// Only image content is scaled and rotated; other documents are stored
						// exactly as received.
						if (mimeType.startsWith("image/")) {
							BitmapLoader.scaleAndRotateBitmap(targetFile, BaseActivity.this);
						}
					} catch (final Exception e) {
						e.printStackTrace();

						final File file = new File(targetFile);

						BaseActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getInstance(),
										BaseActivity.this.getResources().getString(StringResources.android_meldet) + " " + e.toString(),
										Toast.LENGTH_LONG).show();
							}
						});

						file.delete();
						PhotoHelper.notifyFiles(BaseActivity.getInstance(), new String[]{file.getPath()});
						PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{file.getPath()});
					}
				}
			}, new TaskCallback() {
				@Override
				public void onResult(Object object) {
					File file = new File(targetFile);

					if (file.exists() && file.length() > 0) {
						BaseActivity.this.photoAction.saveValue(targetFile, mimeType);
						BaseActivity.this.getAssessmentDb().enableObjectCacheAll();
						BaseActivity.this.onAfterCapture();
					}
				}

				@Override
				public void onCancelled(Configurable context) {
				}
			}, false, true);
		}
	}

	/**
	 * Every running RunnableAsyncTask gets cancel(true). Back navigation goes ahead only when
	 * every non-null task then reports isCancelled; any exception during the check is logged and
	 * back goes ahead anyway.
	 */
	@Override
	public void onBackPressed() {
		try {
			if(RunnableAsyncTask.countRunning()>0) {
				// The list can hold null entries, which are skipped in both loops.
				for(AsyncTask task : RunnableAsyncTask.runningTasks) {
					getLogger().logDebug("onBackPressed - Try cancel " + task);
					if(task == null) {
						continue;
					}

					task.cancel(true);
				}

				// Set to true when any task still reports that it is not cancelled; in that case
				// the user stays on this screen.
				boolean running = false;
				for(AsyncTask task : RunnableAsyncTask.runningTasks) {
					if(task == null) {
						continue;
					}

					if(!task.isCancelled()) {
						getLogger().logDebug("onBackPressed - Still has running task " + task);
						running = true;
					}
				}

				if(running) {
					getLogger().logDebug("onBackPressed - Not going back!");
					return;
				}
			}
		} catch(Exception e) {
			getLogger().logShouldNeverHappen("onBackPressed", e);
			e.printStackTrace();
		}

		super.onBackPressed();
	}

	/**
	 * Closes any open SignDialogFragment on a configuration change such as rotation. It then
	 * queues the language update and a menu rebuild through
	 * RunnableAsyncTask.putActionAfterLastTask instead of running them directly.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		List<Fragment> fragments = BaseActivity.this.getSupportFragmentManager().getFragments();

		if(fragments != null) {
			for (Fragment fragment : fragments) {
				if(fragment instanceof SignDialogFragment) {
					try {
						((SignDialogFragment) fragment).dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
			public void run() {
				BaseActivity.this.updateContentLanguage(BaseActivity.this);
				BaseActivity.this.invalidateOptionsMenu();
			}
		}, "BaseActivity configChanged ShowHelpIfNecessary and invalidateOptionsMenu", true);
	}

	/**
	 * The order matters. The static instance is set before anything calls getInstance, and the
	 * language is applied before setContentView so the layout is built with the chosen locale. The
	 * subclass hooks getLayoutId and onSetupViews run after that.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		getLogger().logDebug("onCreate " + getClass());

		getAssessmentDb().enableObjectCacheAll();
		instance = this;

		updateContentLanguage(this);
		analytics = FirebaseAnalytics.getInstance(this);
		setContentView(getLayoutId());
		onSetupViews();
		LogReporter.logPageView(this);

		// add oneDriveClient / uploader
		if(usesOneDrive()) {
			// The client is created before the transfer object because OneDriveTransfer takes it
			// as a constructor argument, together with the listener that drives the progress
			// dialog.
			oneDriveClient = new AuthManager(this);
			oneDriveUploader = new OneDriveTransfer(this, oneDriveClient, createOneDriveListener());
		}
	}

	/**
	 * Closes both helpers; the static instance still refers to this activity afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		closeAssessmentDb();
		closeInspectionDb();
	}

	/**
	 * A cancelled dialog reported through FragmentListener starts the photo camera flow, including
	 * its permission check.
	 */
	@Override
	public void onDialogCancelled(androidx.fragment.app.DialogFragment dialog) {
		this.captureImage();
	}

	/**
	 * Each click goes, in order, to the context handler, to the runnable stored under the item id,
	 * and to the one-shot listener; returning true marks it handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(contextMenuHandler != null) {
			contextMenuHandler.onMenuItemSelected(item);
		}

		// menuActions is not cleared after use, so a later popup whose item ids match keys in the
		// map runs those actions too.
		if(menuActions != null && menuActions.getRunnables().containsKey(item.getItemId())) {
			((Runnable) menuActions.getRunnables().get(item.getItemId())).run();
		}

		// Cleared after one use, so each showBottomMenuMorePopup call serves exactly one click.
		if(pendingMenuListener != null) {
			pendingMenuListener.onMenuItemClick(item);
			pendingMenuListener = null;
		}

		return true;
	}

	@Override
	public void onPause() {
		getLogger().logDebug("onPause " + getClass());
		super.onPause();
	}

	/**
	 * Handles camera (61) and storage (62) requests. A grant only shows a toast and does not
	 * restart the capture. A denial shows an explanation dialog when Android asks for a rationale,
	 * and otherwise a short denial toast. Other request codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 61: {
				// An empty grant array, which happens when the request is interrupted, counts as a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getInstance(), getResources().getString(StringResources.permission_granted), Toast.LENGTH_LONG).show();
				} else {
					boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getInstance(), Manifest.permission.CAMERA);
					if (showPermissionRationale) {
						androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getInstance());
						alertBuilder.setTitle(getResources().getString(StringResources.permission_denied_dialog_title));
						alertBuilder.setMessage(getResources().getString(StringResources.permission_denied_dialog_camera_description));
						alertBuilder.setNeutralButton(android.R.string.ok, null);
						alertBuilder.show();
					} else {
						Toast.makeText(getInstance(), getResources().getString(StringResources.permission_denied_toast), Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			case 62: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getInstance(), getResources().getString(StringResources.permission_granted), Toast.LENGTH_LONG).show();
				} else {
					boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (showPermissionRationale) {
						androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getInstance());
						alertBuilder.setTitle(getResources().getString(StringResources.permission_denied_dialog_title));
						alertBuilder.setMessage(getResources().getString(StringResources.permission_denied_dialog_writestorage_description));
						alertBuilder.setNeutralButton(android.R.string.ok, null);
						alertBuilder.show();
					} else {
						Toast.makeText(getInstance(), getResources().getString(StringResources.permission_denied_toast), Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
		}
	}

	/**
	 * Registers this activity as the current instance again, then queues the session check behind
	 * any running tasks.
	 */
	@Override
	public void onResume() {
		super.onResume();
		instance = this;
		getLogger().logDebug("onResume " + this.getClass().getSimpleName());

		// Switches the object cache on again (pick flows switch it off), notifies screens that
		// implement StatusListener, and then decides whether the screen may stay open.
		RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
			public void run() {
				BaseActivity.this.getAssessmentDb().enableObjectCacheAll();
				if(BaseActivity.this instanceof StatusListener) {
					((StatusListener) BaseActivity.this).onSuccess();
				}

				// Let A be one of the four login-type screens and F the LicenseHelper flag. With F
				// on, A screens finish and all others stay. With F off, only A screens and
				// TourActivity stay and all others finish. For example, ImportActivity with F off
				// shows import_failed_not_loggedin and closes.
				if(!(BaseActivity.this instanceof LoginActivity) && !(BaseActivity.this instanceof RegistrationActivity) && !(BaseActivity.this instanceof PasswordResetActivity) && !(BaseActivity.this instanceof LoginRegisterActivity)
					|| !LicenseHelper.isFlagEnabled(BaseActivity.getInstance())) {
					// Screens allowed to stay reconnect OneDrive silently when a client exists;
					// both callback results are ignored.
					if(BaseActivity.this instanceof TourActivity || BaseActivity.this instanceof LoginActivity || BaseActivity.this instanceof RegistrationActivity || BaseActivity.this instanceof PasswordResetActivity || BaseActivity.this instanceof LoginRegisterActivity || LicenseHelper.isFlagEnabled(BaseActivity.getInstance())) {
						if(BaseActivity.this.oneDriveClient != null) {
							BaseActivity.this.oneDriveClient.connect(new AuthCallback() {
								public void onSuccess(String code, String message, boolean resetApp) {
								}

								public void onError(String error) {
								}
							});
						}
					} else {
						// The excluded-user log entry is written before the screen finishes.
						BaseActivity.this.getLogger().logExcludedUser();
						if(BaseActivity.this instanceof ImportActivity) {
							Toast.makeText(BaseActivity.this, BaseActivity.this.getResources().getString(StringResources.import_failed_not_loggedin), Toast.LENGTH_LONG).show();
						}

						BaseActivity.this.finish();
					}
				} else {
					BaseActivity.this.finish();
				}

			}
		}, "BaseActionbarActivity onResume ShowHelpIfNecessary", true);
	}

	/**
	 * Also set here so the reference is correct when the activity becomes visible again before
	 * onResume.
	 */
	@Override
	public void onStart() {
		super.onStart();
		instance = this;
	}

	@Override
	public void onStop() {
		super.onStop();
		getLogger().logDebug("onStop " + this.getClass());
	}

	/**
	 * Does nothing unless the view's tag is a PopupMenu.OnMenuItemClickListener. The chosen item
	 * reaches that listener once, through onMenuItemClick.
	 */
	public void showBottomMenuMorePopup(View v) {
		if(v.getTag() == null) {
			return;
		}

		if(!(v.getTag() instanceof PopupMenu.OnMenuItemClickListener)) {
			return;
		}

		this.pendingMenuListener = (PopupMenu.OnMenuItemClickListener) v.getTag();
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		MenuInflater menuInflater = popup.getMenuInflater();
		menuInflater.inflate(MenuIds.popup_bottom_list, popup.getMenu());
		popup.show();
	}

	/**
	 * The view's tag must be an InspectionMenuHandler. It supplies the menu resource through
	 * getEditTextId, adjusts the items before they are shown, and stays registered afterwards, so
	 * scan results also go to its edit text.
	 */
	public void showPopup(View v) {
		if(v.getTag() == null) {
			return;
		}

		if(!(v.getTag() instanceof InspectionMenuHandler)) {
			return;
		}

		contextMenuHandler = (InspectionMenuHandler) v.getTag();
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(contextMenuHandler.getEditTextId(), popup.getMenu());
		contextMenuHandler.updateMenuItems(popup);
		popup.show();
	}

	/**
	 * Opens the video manuals. Every StatusListener screen answers the help dialog's "video
	 * tutorials" entry with this, and the drawer's manual entry calls it too.
	 */
	public void onFailure2() {
		this.startActivity(new Intent(this, com.dravanex.checklist.activities.ManualActivity.class));
	}

	/**
	 * The package licence check is always in force: a checklist counts as licensed only when the
	 * stored licence data hold its package.
	 */
	public boolean isLicenseCheckEnabled() {
		return true;
	}

	/**
	 * Both return isLicenseCheckEnabled, which is true unless a subclass overrides it.
	 */
	public boolean isLicenseActive() {
		return isLicenseCheckEnabled();
	}

	public boolean isLicensed() {
		return isLicenseCheckEnabled();
	}

	/**
	 * True while the licence check is in force, so callers look for content the licence does not
	 * cover.
	 */
	public boolean isUnlicensed() {
		return isLicenseCheckEnabled();
	}

	/**
	 * Follows the package-name check alone; no stored licence data is read.
	 */
	public boolean hasWorkEquipmentLicense() {
		return isWorkEquipmentApp();
	}

	/**
	 * True whenever any licence data is stored, whatever its content.
	 */
	public boolean hasUserLicenses() {
		return com.dravanex.checklist.helper.PreferenceUtils.getLicenseData(this) != null;
	}

	/**
	 * Same as getInstance, including the log entry when no activity is registered.
	 */
	public static BaseActivity getCurrentInstance() {
		return getInstance();
	}

	/**
	 * Lets the user take a photo or pick one for the sink.
	 */
	public void requestPhoto(FileSink photoAction) {
		showPhotoDialog(photoAction);
	}

	/**
	 * Only stores the action through setPendingRunnable; back handling in this class does not read
	 * it.
	 */
	public void setPendingBackAction(Runnable action) {
		setPendingRunnable(action);
	}

	/**
	 * Always shows the loading dialog and sets no task type.
	 */
	public void startRunnableTask(int titleRid, Runnable task, TaskCallback callback, boolean shouldTakeOneCpu, boolean shouldRunImmediately) {
		startRunnableTaskByIdSimple(titleRid, task, callback, shouldTakeOneCpu, shouldRunImmediately);
	}

	/**
	 * Five-argument form: loading dialog shown, no task type set.
	 */
	public void runAsyncTask(int titleRid, LoggerFilter task, TaskCallback callback, boolean shouldTakeOneCpu, boolean shouldRunImmediately) {
		startTaskByIdSimple(titleRid, task, callback, shouldTakeOneCpu, shouldRunImmediately);
	}

	/**
	 * Six-argument form: loading dialog shown and the given task type set.
	 */
	public void runAsyncTask(int titleRid, LoggerFilter task, TaskCallback callback, boolean shouldTakeOneCpu, boolean shouldRunImmediately, RunnableAsyncTask.TaskType taskType) {
		startTaskByIdNoFlag(titleRid, task, callback, shouldTakeOneCpu, shouldRunImmediately, taskType);
	}

	/**
	 * Takes literal title text instead of a string resource id.
	 */
	public void startTaskNoFlag(String title, LoggerFilter task, TaskCallback callback, boolean shouldTakeOneCpu, boolean shouldRunImmediately, RunnableAsyncTask.TaskType taskType) {
		startTaskByTextNoFlag(title, task, callback, shouldTakeOneCpu, shouldRunImmediately, taskType);
	}

	/**
	 * Opens the URL from the videotutorials_url string resource with ACTION_VIEW, which Android
	 * usually gives to a browser.
	 */
	public void openVideoTutorials() {
		String url = this.getResources().getString(StringResources.videotutorials_url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		this.startActivity(browserIntent);
	}

	/**
	 * The alert is built in the dismissal callback, so the progress dialog is gone before it
	 * appears. The message is shown as passed, for example a raw OneDrive error code.
	 */
	protected void showErrorDialog(final String message) {
		dismissProgressThen(new Callback() {
			@Override
			public void onDismissed() {
				BaseActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						new androidx.appcompat.app.AlertDialog.Builder(BaseActivity.this)
							.setTitle(StringResources.onedrive_error_dialog_title)
							.setCancelable(true)
							.setPositiveButton(android.R.string.ok, null)
							.setMessage(message)
							.show();

					}
				});
			}
		});
	}

	/**
	 * Layout resource passed to setContentView in onCreate.
	 */
	public abstract int getLayoutId();

	/**
	 * Subclasses return true to get the OneDrive client and transfer objects in onCreate.
	 */
	public boolean usesOneDrive() {
		return false;
	}

	/**
	 * Called right after setContentView, so views can be looked up here.
	 */
	public void onSetupViews() {}

	/**
	 * Called after a captured or picked file has been saved to the sink and the object cache is on
	 * again.
	 */
	public void onAfterCapture() {}

	/**
	 * A null result is only logged. Otherwise the sanitized text goes into the context handler's
	 * edit text, or a "should never happen" entry is logged when no handler is set. The object
	 * cache is then switched on and the one-shot callback gets the raw, unsanitized result, even
	 * when it is null.
	 */
	public void handleScanResult(String result) {

		if(result == null) {
			getLogger().logDebug("QRCode Scaner onActivityResult - Content is NULL");
		} else if(contextMenuHandler != null) {
			// The pair holds the cleaned text first and, second, whether the original passed
			// unchanged; false leads to the invalid_char_in_scanned_code toast.
			Pair pair = StringUtils.sanitizeForXml(result, false);

			if(!(Boolean)pair.second) {
				try {
					// Any exception while showing this toast is ignored, so the text is still
					// written below.
					Toast.makeText(this, StringResources.invalid_char_in_scanned_code, Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
				}
			}

			contextMenuHandler.getEditText().setText((CharSequence) pair.first);
		} else {
			getLogger().logShouldNeverHappen("onActivityResult", "_valueToSetByPopup is NULL! " + result);
		}

		// Called for every path through this method, including a null scan result.
		getAssessmentDb().enableObjectCacheAll();

		// Cleared after delivery so that a later scan does not reach an earlier requester.
		if(scanCallback != null) {
			scanCallback.onValue(result);
			scanCallback = null;
		}

	}

	/**
	 * When a dialog already exists the call does nothing, so the first caller's title stays. The
	 * dialog cannot be cancelled, so only dismissProgressThen closes it.
	 */
	protected void showProgress(final String title) {
		runOnUiThread(new Runnable() {
			public void run() {
				// This check and the assignment both run on the UI thread, so two quick calls
				// cannot create two dialogs.
				if (progressDialog != null) {
					return;
				}

				progressDialog = new ProgressDialog(BaseActivity.this);
				progressDialog.setTitle(title);
				progressDialog.setMessage(BaseActivity.this.getResources().getString(StringResources.onedrive_progress_dialog_message));
				progressDialog.setProgress(0);
				// Cancelling is turned off, so the user cannot close it with back while a transfer
				// or sign-in runs.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * Stores the action map for onMenuItemClick and inflates the work-equipment variant of the
	 * template menu when isWorkEquipmentApp is true.
	 */
	public void showTemplateMenu(RunnableRegistry actions, View view) {
		menuActions = actions;
		PopupMenu popup = new PopupMenu(this, view);
		popup.setOnMenuItemClickListener(this);

		MenuInflater inflater = popup.getMenuInflater();
		if(isWorkEquipmentApp()) {
			inflater.inflate(MenuIds.popup_checklist_template_add_workequipment, popup.getMenu());
		}
		else {
			inflater.inflate(MenuIds.popup_checklist_template_add, popup.getMenu());
		}
		popup.show();
	}

	/**
	 * With silent set to true a missing instance is not logged; null is returned in both cases.
	 */
	public static BaseActivity findInstance(boolean silent) {
		if (instance == null && !silent) {
			TagLogger log = new TagLogger(BaseActivity.class);
			log.logShouldNeverHappen("GetInstance()", "Is NULL");
		}

		return instance;
	}

	/**
	 * Does nothing without a client. When signed in, the upload starts at once. Otherwise it signs
	 * in without a prompt, and after a successful sign-in it uploads only if the client now
	 * reports signed in.
	 */
	public void uploadToOneDrive(Uri fileUri) {
		if(oneDriveClient == null) {
			return;
		}

		if(oneDriveClient.isSignedIn()) {
			if(hasOneDrivePermissions(null, null)) {
				oneDriveUploader.startUpload(fileUri);
			}
			else {
				Toast.makeText(getInstance(), StringResources.onedrive_missing_permissions, Toast.LENGTH_LONG).show();
			}
		} else {
			final Uri finalFileUri = fileUri;
			// This action runs from loginThenRun's success callback, right after the progress
			// dialog's dismissal has been queued.
			loginThenRun(false, new Runnable() {
				public void run() {
					if(BaseActivity.this.oneDriveClient.isSignedIn()) {
						if(hasOneDrivePermissions(null, null)) {
							oneDriveUploader.startUpload(finalFileUri);
						}
						else {
							Toast.makeText(getInstance(), StringResources.onedrive_missing_permissions, Toast.LENGTH_LONG).show();
						}
					}

				}
			});
		}

	}

	/**
	 * Returns true whatever the arguments, so every permission check here lets the transfer start.
	 */
	private boolean hasOneDrivePermissions(ResultCallback callback, String type) {
		return true;
	}

	/**
	 * Reduces a provider-reported name to its last element. "docs/../report.pdf" gives
	 * "report.pdf"; "a/.." gives ".." and so returns empty text, which makes the caller fall back
	 * to the MIME subtype; null stays null.
	 */
	private static String lastNameSegment(String name) {
		if (name == null) {
			return null;
		}
		String result = new File(name).getName();
		// "." and ".." would make the joined target point at a directory instead of a new file, so
		// they are replaced with empty text.
		if (result.equals("..") || result.equals(".")) {
			return "";
		}
		return result;
	}

	/**
	 * Switches off the object cache, stores the sink and shows PhotoSourceDialog; the capture and
	 * pick methods then read the sink's folder.
	 */
	public void showPhotoDialog(FileSink photoAction) {
		this.getAssessmentDb().disableObjectCacheAll();

		Log.d("log_tag", "PhotoAction SET NOW to " + photoAction);

		this.photoAction = photoAction;
		PhotoSourceDialog.newInstance().show(getSupportFragmentManager(), "dialog_photo");
	}

	/**
	 * Starts oneDriveUploader.startDownload with the given callback and type. The screen is kept
	 * on until the listener's onSuccess or onFailure clears the flag, and when needed it first
	 * signs in without a prompt.
	 */
	public void uploadWithAccount(final ResultCallback callback, final String type) {
		if(oneDriveClient == null) {
			return;
		}

		if(oneDriveClient.isSignedIn()) {
			if(hasOneDrivePermissions(callback, type)) {
				// Kept on so the screen does not sleep during the transfer; the listener's
				// onSuccess and onFailure remove the flag.
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				oneDriveUploader.startDownload(callback, type);
			}
			else {
				Toast.makeText(getInstance(), StringResources.onedrive_missing_permissions, Toast.LENGTH_LONG).show();
			}
		} else {
			loginThenRun(false, new Runnable() {
				public void run() {
					if(BaseActivity.this.oneDriveClient.isSignedIn()) {
						if(hasOneDrivePermissions(callback, type)) {
							getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							oneDriveUploader.startDownload(callback, type);
						}
						else {
							Toast.makeText(getInstance(), StringResources.onedrive_missing_permissions, Toast.LENGTH_LONG).show();
						}
					}

				}
			});
		}

	}

	/**
	 * Shows a progress dialog titled onedrive_login while signing in. showPrompt is true only when
	 * this is retrying after an AuthFailureError. An error shows the error dialog, which also
	 * closes the progress dialog.
	 */
	private void loginThenRun(boolean showPrompt, final Runnable action) {
		showProgress(getResources().getString(StringResources.onedrive_login));
		this.oneDriveClient.signIn(showPrompt, new AuthCallback() {
			@Override
			public void onSuccess(String token, String folderId, boolean folderJustCreated) {
				// The token and folder id appear as a toast once the dialog has closed; the
				// follow-up action runs right away and does not wait for that dismissal.
				postErrorMessage(token + " - " + folderId);
				if(action != null) {
					action.run();
				}
			}

			@Override
			public void onError(String error) {
				BaseActivity.this.showErrorDialog(error);
			}
		});
	}

	/**
	 * Runs on the UI thread and calls the callback even when no dialog was showing, so callers can
	 * chain on it unconditionally.
	 */
	protected void dismissProgressThen(final Callback action) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// The callback runs after the field is reset, so a showProgress call from inside
				// it creates a fresh dialog.
				if(action != null) {
					action.onDismissed();
				}
			}
		});
	}

	/**
	 * Every task starter from here on runs on the UI thread and builds a RunnableAsyncTask from
	 * the title, body, this activity and callback. It then executes the task on a new pool from
	 * getExecutor. They differ in the body type (LoggerFilter or Runnable), title source (resource
	 * id or text), task type (not set by the Simple variants), and dialog choice (caller-chosen
	 * here, always shown in NoFlag and Simple).
	 */
	public void startTaskById(final int titleRid, final LoggerFilter task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately, final boolean showDialog, final RunnableAsyncTask.TaskType taskType) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The resource id is resolved here, on the UI thread, when the task is built; an
				// id that is not a string resource makes getString throw.
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, getResources().getString(titleRid), BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setTaskType(taskType);
				asyncTask.setWithLoadingDialog(showDialog);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Same as startTaskById but with a Runnable body.
	 */
	public void startRunnableTaskById(final int titleRid, final Runnable task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately, final boolean showDialog, final RunnableAsyncTask.TaskType taskType) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, getResources().getString(titleRid), BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setTaskType(taskType);
				asyncTask.setWithLoadingDialog(showDialog);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Same as startTaskById but with literal title text.
	 */
	public void startTaskByText(final String title, final LoggerFilter task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately, final boolean showDialog, final RunnableAsyncTask.TaskType taskType) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, title, BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setTaskType(taskType);
				asyncTask.setWithLoadingDialog(showDialog);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Loading dialog always shown; task type set.
	 */
	public void startTaskByIdNoFlag(final int titleRid, final LoggerFilter task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately, final RunnableAsyncTask.TaskType taskType) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, getResources().getString(titleRid), BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setTaskType(taskType);
				asyncTask.setWithLoadingDialog(true);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Runnable body, loading dialog always shown, task type set.
	 */
	public void startRunnableTaskByIdNoFlag(final int titleRid, final Runnable task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately, final RunnableAsyncTask.TaskType taskType)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, getResources().getString(titleRid), BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setTaskType(taskType);
				asyncTask.setWithLoadingDialog(true);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Literal title, loading dialog always shown, task type set.
	 */
	public void startTaskByTextNoFlag(final String title, final LoggerFilter task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately, final RunnableAsyncTask.TaskType taskType) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, title, BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setTaskType(taskType);
				asyncTask.setWithLoadingDialog(true);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Loading dialog always shown; no task type set.
	 */
	public void startTaskByIdSimple(final int titleRid, final LoggerFilter task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, getResources().getString(titleRid), BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setWithLoadingDialog(true);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * The variant every media branch of onActivityResult uses: Runnable body, loading dialog, no
	 * task type.
	 */
	public void startRunnableTaskByIdSimple(final int titleRid, final Runnable task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, getResources().getString(titleRid), BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setWithLoadingDialog(true);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Literal title, loading dialog, no task type.
	 */
	public void startTaskByTextSimple(final String title, final LoggerFilter task, final TaskCallback callback, final boolean shouldTakeOneCpu, final boolean shouldRunImmediately) {
		runOnUiThread(new Runnable() {
			public void run() {
				RunnableAsyncTask asyncTask = new RunnableAsyncTask(task, title, BaseActivity.this, callback, shouldTakeOneCpu, shouldRunImmediately);
				asyncTask.setWithLoadingDialog(true);
				asyncTask.executeOnExecutor(BaseActivity.getExecutor(), new Void[0]);
			}
		});
	}

	/**
	 * Reads the language from this activity's settings helper, even when context belongs to
	 * another object, and changes the locale of context's resources only when the language code
	 * differs. For example, locale "en" with the setting "DE" becomes "de", while "de" with "DE"
	 * leaves the configuration untouched.
	 */
	public void updateContentLanguage(Context context) {
		if(context != null) {
			Resources resources = context.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			Configuration configuration = resources.getConfiguration();
			Setting languageSetting = this.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);

			// When no language is stored yet, StartUpChecks writes the default and the setting is
			// read again.
			if(languageSetting == null) {
				StartUpChecks.setDefaultLanguage(this);
				languageSetting = this.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
			}

			// Both sides are lower-cased so that "DE" and "de" count as the same language and no
			// update happens.
			if(!StringUtils.areEqualNullSafe(configuration.locale.getLanguage().toLowerCase(), languageSetting.GetValue().toLowerCase())) {
				configuration.locale = new Locale(languageSetting.GetValue().toLowerCase());
				resources.updateConfiguration(configuration, displayMetrics);
				getLogger().logInfo("UpdateContentLanguage to: " + languageSetting.GetValue().toLowerCase());
			}
		} else {
			getLogger().logError("Cannot update content language, Context is NULL");
		}
	}

	/**
	 * The callback gets the next scan result once; handleScanResult clears it afterwards.
	 */
	public void setScanCallback(StringCallback callback) {
		scanCallback = callback;
	}

	/**
	 * Returns the shown popup's Menu so the caller can still change items; clicks run the matching
	 * entries of actions.
	 */
	public Menu showAddMenu(RunnableRegistry actions, View view) {
		menuActions = actions;

		PopupMenu popup = new PopupMenu(this, view);
		popup.setOnMenuItemClickListener(this);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(MenuIds.popup_checklist_add, popup.getMenu());
		popup.show();

		return popup.getMenu();
	}

	public void setContextMenuHandler(InspectionMenuHandler handler) {
		contextMenuHandler = handler;
	}

	public void setPendingRunnable(Runnable action) {
		pendingRunnable = action;
	}

	/**
	 * Skips the source dialog and opens the gallery pick under code 5002 straight away; the sink
	 * must be non-null because the pick reads its folder.
	 */
	public void startPhotoPick(FileSink photoAction) {
		this.photoAction = photoAction;
		this.pickPhoto();
	}

	/**
	 * A dialog reported as shown through FragmentListener starts the video recorder flow.
	 */
	@Override
	public void onDialogShown(androidx.fragment.app.DialogFragment dialog) {
		captureVideo();
	}

	/**
	 * Returns the dialog FilterDialog creates, so the caller can dismiss it.
	 */
	public androidx.appcompat.app.AlertDialog showDialog(int titleRid, ItemCallback callback, String selectedValue, FilterDialog.FilterMode mode) {
		return FilterDialog.showRecyclerDialog(titleRid, callback, this, selectedValue, mode);
	}

	/**
	 * Passes this activity as the ItemSource, so the helper fetches its entries through
	 * getItems(mode).
	 */
	public void showOptionsDialog(int titleRid, ListDialogHelper.DialogType mode, ItemCallback callback, boolean enabled) {
		ListDialogHelper.showSelectionDialogFromSource(titleRid, mode, this, callback, this, enabled);
	}

	/**
	 * Shows the list the caller supplies instead of calling getItems.
	 */
	public void showListDialog(int titleRid, ListDialogHelper.DialogType mode, ArrayList<Item> selection, ItemCallback callback, boolean enabled) {
		ListDialogHelper.showSelectionDialog(titleRid, mode, selection, callback, this, enabled);
	}

	/**
	 * Builds the entries for a dialog mode. Modes without a case, and the assessment-list modes
	 * outside InspectionList_Activity, return an empty list. The file modes list only non-empty
	 * files directly in the export root.
	 */
	@Override
	public ArrayList<Item> getItems(ListDialogHelper.DialogType mode) {
		ArrayList result = new ArrayList();
		String lastAssessmentListTitle = "";
		DbObject preselectedContact = null;
		switch(mode) {
			case INSPECTION:
			case INSPECTION_FILEATTACHMENT_EXPORT:
				for (Inspection inspection : this.getAssessmentDb().getInspections()) {
					result.add(inspection);
				}

				// Sorts by "company, branch office, department, name" joined with ", ". An
				// exception while building the keys makes that pair compare as equal.
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						Inspection inspA = (Inspection) a;
						Inspection inspB = (Inspection) b;
						Contact customerA = inspA.GetCustomer();
						Contact customerB = inspB.GetCustomer();

						try {
							return StringUtils.joinStrings(", ", new String[]{customerA.GetCompany(), customerA.GetBranchOffice(), customerA.GetDepartment(), inspA.GetName()}).compareTo(StringUtils.joinStrings(", ", new String[]{customerB.GetCompany(), customerB.GetBranchOffice(), customerB.GetDepartment(), inspB.GetName()}));
						} catch (Exception e) {
							// For example, an inspection with no customer would throw here, and
							// the pair keeps its place relative to the other one.
							return 0;
						}
					}
				});
				break;
			// Templates from getTemplateListsFiltered(false), sorted by title.
			case CHECKLISTEN_VORLAGEN:
				result.addAll(this.getAssessmentDb().getTemplateListsFiltered(false));
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			// Only valid in InspectionList_Activity. It counts inspection points per assessment
			// list in the open list, loads those lists with their counts, and drops lists with no
			// assessments. The rest are sorted by title then subtitle, with a separator before
			// each new title.
			case ALL_AVAILABLE_ANTWORTMOEGLICHKEITEN:
				if(this instanceof InspectionList_Activity) {
					InspectionList_Activity activity = (InspectionList_Activity) this;
					ArrayList assessmentLists = new ArrayList();
					HashMap pointCounts = new HashMap();
					Iterator<InspectionSection> sections = activity.getInspectionList().GetInspectionSections().iterator();

					// count the inspection points per assessment list
					while(sections.hasNext()) {
						// For example, points referring to lists A, A and B give A → 2 and B → 1;
						// the first sighting of an id stores 1.
						for (InspectionPoint point : sections.next().GetInspectionPoints()) {
							if(!pointCounts.containsKey(point.GetAssessmentListId())) {
								pointCounts.put(point.GetAssessmentListId(), 1);
								continue;
							}
							pointCounts.put(point.GetAssessmentListId(), ((Integer) pointCounts.get(point.GetAssessmentListId())).intValue() + 1);
						}
					}

					// Each list is loaded by id and given its count through
					// SetTempCountOfCorrespondingInspectionPoints; these lists are not stored back
					// here.
					for (UUID assessmentListId : (Set<UUID>) pointCounts.keySet()) {
						AssessmentList assessmentList = this.getAssessmentDb().getAssessmentList(assessmentListId);
						assessmentList.SetTempCountOfCorrespondingInspectionPoints((Integer) pointCounts.get(assessmentListId));
						assessmentLists.add(assessmentList);
					}

					// Lists without any assessments are left out, even when inspection points
					// refer to them.
					ArrayList nonEmptyLists = new ArrayList();
					for (AssessmentList assessmentList : (ArrayList<AssessmentList>) assessmentLists) {
						if(assessmentList.GetAssessments().size() > 0) {
							nonEmptyLists.add(assessmentList);
						}
					}

					Collections.sort(nonEmptyLists, new Comparator<Item>() {
						public int compare(Item a, Item b) {
							return a.GetTitle(BaseActivity.this).equals(b.GetTitle(BaseActivity.this)) ? a.GetSubtitle(BaseActivity.this).compareTo(b.GetSubtitle(BaseActivity.this)) : a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
						}
					});

					// Titles X, X, Y give Separator X, X-list, X-list, Separator Y, Y-list,
					// because the separator is added only when the title changes.
					for (Item item : (ArrayList<Item>) nonEmptyLists) {
						String title = item.GetTitle(this);
						if(!StringUtils.areEqualNullSafe(lastAssessmentListTitle, title)) {
							result.add(new AssessmentListSeparator(title));
							lastAssessmentListTitle = title;
						}

						result.add(item);
					}
					break;
				}

				// Reached only outside InspectionList_Activity; the result stays empty.
				this.getLogger().logShouldNeverHappen("getList(ASSESSMENTLIST) in an other Activity than InspectionList_Activity! ", this);
				break;
			// Also only for InspectionList_Activity. It takes every assessment list in the
			// database, resets each count to 0, and then filters, sorts and separates as in the
			// case above.
			case ANTWORTMOEGLICHKEITEN:
				if(this instanceof InspectionList_Activity) {
					ArrayList assessmentLists = new ArrayList();
					for (AssessmentList assessmentList : this.getAssessmentDb().getAssessmentLists()) {
						assessmentList.SetTempCountOfCorrespondingInspectionPoints(0);
						if(assessmentList.GetAssessments().size() > 0) {
							assessmentLists.add(assessmentList);
						}
					}

					Collections.sort(assessmentLists, new Comparator<Item>() {
						public int compare(Item a, Item b) {
							return a.GetTitle(BaseActivity.this).equals(b.GetTitle(BaseActivity.this)) ? a.GetSubtitle(BaseActivity.this).compareTo(b.GetSubtitle(BaseActivity.this)) : a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
						}
					});

					for (Item item : (ArrayList<Item>) assessmentLists) {
						String title = item.GetTitle(this);
						if(!StringUtils.areEqualNullSafe(lastAssessmentListTitle, title)) {
							result.add(new AssessmentListSeparator(title));
							lastAssessmentListTitle = title;
						}

						result.add(item);
					}
					break;
				}

				this.getLogger().logShouldNeverHappen("getList(ASSESSMENTLIST) in an other Activity than InspectionList_Activity! ", this);
				break;
			// Import and delete modes share one scan. A missing root folder makes listFiles return
			// null, so the result is just an empty list.
			case TV_IMPORT_FILES:
			case EXPORTIERTE_TEXTVORLAGEN_LOESCHEN: {
				// Only the top level of the root folder is read; subfolders are not searched.
				File[] files = new File(InspectionFiles.getRootDir()).listFiles();
				if(files != null && files.length > 0) {
					for (File file : files) {
						if(file.length() > 0L && file.getName().endsWith(InspectionFiles.tvSuffix)) {
							result.add(new DbFile(file));
						}
					}
				}

				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Media archives are matched by the "inspectionmedia_" prefix together with the ".zip"
			// suffix, not by a shared suffix constant.
			case EXPORTIERTE_PRUEFUNGS_BILDER_LOESCHEN: {
				File[] files = new File(InspectionFiles.getRootDir()).listFiles();
				if(files != null && files.length > 0) {
					for (File file : files) {
						if(file.length() > 0L && file.getName().startsWith("inspectionmedia_") && file.getName().endsWith(".zip")) {
							result.add(new DbFile(file));
						}
					}
				}

				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Lists distinct customers of all inspections. When the current screen is a
			// ContactActivity, that contact is left out, as are empty customers.
			case PRUEFUNGEN_KUNDEN: {
				ArrayList customers = new ArrayList();
				List<Inspection> inspections = this.getAssessmentDb().getInspections();
				if(getInstance() instanceof ContactActivity) {
					preselectedContact = ((ContactActivity) getInstance()).getContact();
				}

				for (Inspection inspection : inspections) {
					// && binds tighter than ||, so this skips (preselected contact set and same
					// id) or (customer empty).
					if(preselectedContact != null && UuidUtils.uuidEquals(inspection.GetCustomer().GetId(), preselectedContact.GetId()) || inspection.GetCustomer().IsEmpty()) {
						continue;
					}

					// Duplicate check against the customers collected so far; a null result from
					// Equals_WithReason counts as a match.
					boolean found = false;
					Iterator iterator = customers.iterator();

					while(iterator.hasNext()) {
						// Each inspection is compared with every customer collected so far, so the
						// work grows with the square of the count.
						if(((Contact) iterator.next()).Equals_WithReason(inspection.GetCustomer(), false, true) == null) {
							found = true;
							break;
						}
					}

					if(!found) {
						customers.add(inspection.GetCustomer());
					}
				}

				result.addAll(customers);
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).equals(b.GetTitle(BaseActivity.this)) ? a.GetSubtitle(BaseActivity.this).compareTo(b.GetSubtitle(BaseActivity.this)) : a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Same as the customer case, but with each inspection's contractor.
			case PRUEFUNGEN_AUFTRAGNEHMER: {
				ArrayList contractors = new ArrayList();
				List<Inspection> inspections = this.getAssessmentDb().getInspections();
				if(getInstance() instanceof ContactActivity) {
					preselectedContact = ((ContactActivity) getInstance()).getContact();
				}

				for (Inspection inspection : inspections) {
					if(preselectedContact != null && UuidUtils.uuidEquals(inspection.GetContractor().GetId(), preselectedContact.GetId()) || inspection.GetContractor().IsEmpty()) {
						continue;
					}

					boolean found = false;
					Iterator iterator = contractors.iterator();

					while(iterator.hasNext()) {
						if(((Contact) iterator.next()).Equals_WithReason(inspection.GetContractor(), false, true) == null) {
							found = true;
							break;
						}
					}

					if(!found) {
						contractors.add(inspection.GetContractor());
					}
				}

				result.addAll(contractors);
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).equals(b.GetTitle(BaseActivity.this)) ? a.GetSubtitle(BaseActivity.this).compareTo(b.GetSubtitle(BaseActivity.this)) : a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Non-empty files ending in InspectionFiles.dbSuffix, sorted by title.
			case DB_IMPORT_FILES:
			case EXPORTIERTE_DATENBANKEN_LOESCHEN: {
				File[] files = new File(InspectionFiles.getRootDir()).listFiles();
				if(files != null && files.length > 0) {
					for (File file : files) {
						if(file.length() > 0L && file.getName().endsWith(InspectionFiles.dbSuffix)) {
							result.add(new DbFile(file));
						}
					}
				}

				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Non-empty files ending in InspectionFiles.photoSuffix, sorted by title.
			case PR_IMPORT_FILES:
			case EXPORTIERTE_PRUEFUNGEN_LOESCHEN: {
				File[] files = new File(InspectionFiles.getRootDir()).listFiles();
				if(files != null && files.length > 0) {
					for (File file : files) {
						if(file.length() > 0L && file.getName().endsWith(InspectionFiles.photoSuffix)) {
							result.add(new DbFile(file));
						}
					}
				}

				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Non-empty files ending in InspectionFiles.planSuffix, sorted by title.
			case PLV_IMPORT_FILES:
			case EXPORTIERTE_PRUEFLISTENVORLAGEN_LOESCHEN: {
				File[] files = new File(InspectionFiles.getRootDir()).listFiles();
				if(files != null && files.length > 0) {
					for (File file : files) {
						if(file.length() > 0L && file.getName().endsWith(InspectionFiles.planSuffix)) {
							result.add(new DbFile(file));
						}
					}
				}

				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Text templates filtered by LanguageFilter and sorted by subtitle instead of title.
			case TEXTTEMPLATE:
				result.addAll(LanguageFilter.filterTextTemplatesByLanguage(getInstance(), this.getAssessmentDb().getTextTemplates()));
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetSubtitle(BaseActivity.this).compareTo(b.GetSubtitle(BaseActivity.this));
					}
				});
				break;
			// Two fixed entries whose HelpValue ids tell the receiver which one was chosen.
			case HILFE:
				result.add(new HelpValue(this.getResources().getString(StringResources.hilfe_onscreen), HelpValue.ID_OnScreen));
				result.add(new HelpValue(this.getResources().getString(StringResources.hilfe_tutorials), HelpValue.ID_VideoTutorials));
				break;
			// One entry per supported app language; each LocaleElement also gets the stored
			// language so it can be compared with it.
			case SPRACHEN_NUR_APP: {
				ArrayList<String> languages = StartUpChecks.getSupportedLanguages();
				Locale currentLocale = new Locale(this.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());

				for (String country : languages) {
					result.add(new LocaleElement(new Locale(country), currentLocale));
				}
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// Every locale the platform offers, reduced to one per language code. If en_US comes
			// before en_GB, only en_US is kept, and its title is what the sort uses.
			case SPRACHEN: {
				Locale[] availableLocales = Locale.getAvailableLocales();
				Locale currentLocale = new Locale(this.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
				HashMap uniqueLocales = new HashMap();

				// one entry per language
				for (Locale locale : availableLocales) {
					// The map only records which languages have been seen; entries are added to
					// result while scanning.
					if(!uniqueLocales.containsKey(locale.getLanguage())) {
						uniqueLocales.put(locale.getLanguage(), locale);
						result.add(new LocaleElement(locale, currentLocale));
					}
				}

				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			}
			// User templates from getTemplateListsFiltered(true), filtered by LanguageFilter and
			// sorted by title.
			case INSPECTIONLIST_USERTEMPLATES:
				result.addAll(LanguageFilter.filterInspectionListsByLanguage(getInstance(), this.getAssessmentDb().getTemplateListsFiltered(true)));
				Collections.sort(result, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.GetTitle(BaseActivity.this).compareTo(b.GetTitle(BaseActivity.this));
					}
				});
				break;
			// Unlisted modes return the empty list.
			default:
				break;
		}

		return result;
	}

	/**
	 * Run by dismissProgressThen on the UI thread after the progress dialog, if any, has been
	 * closed.
	 */
	public interface Callback {
		void onDismissed();
	}

}
