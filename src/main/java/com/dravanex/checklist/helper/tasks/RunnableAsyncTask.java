/*
 * Runs a unit of work on an AsyncTask worker thread and shows a progress dialog. While it runs,
 * the screen stays on and the orientation is locked. The work is a LoggerFilter whose accept
 * receives a Configurable reporter built in onPreExecute. Its calls become publishProgress values,
 * which onProgressUpdate turns into percent, message or title changes on the dialog. On a
 * cancelable task, the back key opens a confirm dialog and sets progressPaused, and reporter calls
 * then sleep until the user answers. The static runningTasks list and pendingActions map are
 * shared by all instances, and putActionAfterLastTask defers actions that the last finishing task
 * then runs.
 */
package com.dravanex.checklist.helper.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.Html;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

public class RunnableAsyncTask extends AsyncTask<Void, Object, Object> {
	
	/**
	 * Work run in doInBackground; the boolean returned by its accept becomes the task result.
	 */
	private LoggerFilter task;
	/**
	 * Created in onPreExecute and handed to task.accept, so it is null until onPreExecute has run.
	 */
	private Configurable progressReporter;
	/**
	 * Set via setTaskType; the static queries look only for COPY, DELETE and GDRIVE_SYNC.
	 */
	public enum TaskType {
		NAVIGATION_TREE, COPY, DELETE, LOADLIST, CREATE_PL, CREATE_PLV, GENERATE_PDF, INITIALIZE_APP, GDRIVE_SYNC
	};
	private String title;
	/**
	 * Random per instance; equals compares only this id, and the reporter's getId returns it.
	 */
	private UUID taskId;
	
	/**
	 * An entry is added from doInBackground through the UI thread and removed in onPostExecute or
	 * onCancelled; the counting methods skip null entries.
	 */
	public static ArrayList<AsyncTask> runningTasks = new ArrayList<>();
	// Actions deferred until the last running task has finished
	static LinkedHashMap<String, Runnable> pendingActions = new LinkedHashMap<>();
	
	/**
	 * Non-null while the confirm-cancel question is showing, which stops the key listener from
	 * opening a second one.
	 */
	private AlertDialog cancelDialog;
	
	private final TaskCallback resultCallback;
	private BaseActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * True while the confirm question is open; reporter calls on a cancelable task sleep in 500 ms
	 * steps until it clears.
	 */
	private boolean progressPaused = false;
	/**
	 * True for Runnable tasks, which cannot report a percent; showProgressDialog uses it to choose
	 * a spinner or a horizontal bar.
	 */
	private boolean indeterminate = true;
	
	/**
	 * Set once the user confirms cancelling; reporter calls then stop publishing, and
	 * onPostExecute calls notifyCancelled instead of onResult when cancelable.
	 */
	private boolean shouldCancel = false;
	private boolean cancelable = false;
	/**
	 * When true, percent and message updates bypass the throttleMillis gate.
	 */
	private boolean unthrottled = false;
	private boolean withLoadingDialog = true;
	/**
	 * Zero means nothing was shown yet, so the first update of each kind always passes the
	 * throttle.
	 */
	private long lastProgressTime = 0;
	private long lastMessageTime = 0;
	private int throttleMillis = 250;
	private TaskType taskType;
	/**
	 * Set at the start of doInBackground; until then, any key pressed on the dialog aborts the
	 * task at once.
	 */
	private boolean inBackground = false;
	private boolean finished = false;
	/**
	 * Last message as HTML without the title, kept so that a title-only update can redraw it below
	 * the new title.
	 */
	private String htmlMessage;
	
	/**
	 * Wraps the Runnable in a LoggerFilter that ignores the reporter and always returns true, so
	 * the dialog stays indeterminate.
	 */
	public RunnableAsyncTask(Runnable runnable, String title, BaseActivity a, TaskCallback callback, boolean cancelable, boolean unthrottled) {
		task = new LoggerFilter() {
			
			@Override
			public boolean accept(Configurable t) {
				runnable.run();
				return true;
			}
		};
		indeterminate = true;
		activity = a;
		resultCallback = callback;
		this.title = title;
		taskId = UUID.randomUUID();
		this.cancelable = cancelable;
		this.unthrottled = unthrottled;
	}
	
	/**
	 * Uses the filter as given, with a determinate 0 to 100 bar; the filter reports progress
	 * through the Configurable it receives.
	 */
	public RunnableAsyncTask(LoggerFilter task, String title, BaseActivity a, TaskCallback callback, boolean cancelable, boolean unthrottled) {
		indeterminate = false;
		this.task = task;
		activity = a;
		resultCallback = callback;
		this.title = title;
		taskId = UUID.randomUUID();
		this.cancelable = cancelable;
		this.unthrottled = unthrottled;
	}
	
	/**
	 * Equality by id only; runningTasks.remove(this) relies on this match.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof RunnableAsyncTask)) {
			return false;
		}
		RunnableAsyncTask other = (RunnableAsyncTask) object;
		return UuidUtils.uuidEquals(taskId, other.taskId);
	}
	
	/**
	 * Runs instead of onPostExecute after cancel; it only drops the task from runningTasks and
	 * calls neither callback.
	 */
	@Override
	protected void onCancelled() {
		getLogger().logDebug("AsyncTask onCancelled!");
		super.onCancelled();
		runningTasks.remove(this);
	}
	
	/**
	 * Runs on the UI thread: clears keep-screen-on, unlocks orientation, and, if this is the last
	 * counted task, runs and empties pendingActions.
	 */
	@Override
	protected void onPostExecute(final Object result) {
		getLogger().logDebug("=== DONE " + RunnableAsyncTask.this + " - AsyncTasks: " + countRunning());
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		finished = true;
		// The threshold is 1 or fewer because this task is still in runningTasks until it is
		// removed further down.
		if (countRunning() <= 1) {
			getLogger().logDebug("=== Was last AsyncTask! " + RunnableAsyncTask.this);
			ArrayList<String> al = new ArrayList<>();
			for (String key : pendingActions.keySet()) {
				al.add(key);
			}
			Collections.reverse(al);
			// Runs the actions in the map's insertion order; a key re-put through
			// putActionAfterLastTask has moved to the end.
			for (String key : pendingActions.keySet()) {
				Runnable runnable = pendingActions.get(key);
				getLogger().logDebug("Execute now: " + key);
				runnable.run();
			}
			pendingActions.clear();
		}
		if (withLoadingDialog) {
			hideDialog();
		}
		runningTasks.remove(this);
		// Posted so the callback runs after the dialog is hidden; a cancelled cancelable task gets
		// onCancelled, otherwise onResult gets the boolean from doInBackground.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getLogger().logDebug("onPostExecute: " +RunnableAsyncTask.this + " - " + RunnableAsyncTask.this.isCancelling() + " - " + cancelable);
				if (isCancelling() && cancelable) {
					notifyCancelled();
				} else if (resultCallback != null) {
					getLogger().logDebug("AsyncTaskActions onPostExecute " + result);
					resultCallback.onResult(result);
				}
			}
		});
	}
	
	/**
	 * Runs on the UI thread before doInBackground, so the reporter exists before the work calls
	 * task.accept.
	 */
	@Override
	public void onPreExecute() {
		getLogger().logDebug("onPreExecute " + RunnableAsyncTask.this);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lock the current orientation while the task runs
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		if (withLoadingDialog) {
			// An instance makes at most one dialog; showProgressDialog returns early when
			// progressDialog is null.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				showProgressDialog();
			} else {
				getLogger().logDebug("Can only show 1 dialog at the same time! Couldnt show dialog with title: " + title);
			}
		}
		getLogger().logDebug("=== START " + RunnableAsyncTask.this);
		// Its setters run on the worker thread: on a cancelable task each one first waits out a
		// paused state, then drops the call if cancelling was confirmed.
		progressReporter = new Configurable() {

			@Override
			public void setLimit(Integer percentage) {
				if (cancelable) {
					while (progressPaused) {
						try {
							if (CheckListApp.getInstanceOrFail().isUpdated()) {
								getLogger().logDebug("SetCompleted ProgressPaused true - ShouldCancel " + shouldCancel);
							}
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (shouldCancel) {
						return;
					}
				}
				publishProgress(percentage);
			}

			@Override
			public void setLabel(String message) {
				if (cancelable) {
					while (progressPaused) {
						try {
							if (CheckListApp.getInstanceOrFail().isUpdated()) {
								getLogger().logDebug("SetMessage ProgressPaused true - ShouldCancel " + shouldCancel);
							}
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (shouldCancel) {
						return;
					}
				}
				publishProgress(message);
			}

			@Override
			public void setText(String value) {
				if (cancelable) {
					while (progressPaused) {
						try {
							if (CheckListApp.getInstanceOrFail().isUpdated()) {
								getLogger().logDebug("SetTitle ProgressPaused true - ShouldCancel " + shouldCancel);
							}
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (shouldCancel) {
						return;
					}
				}
				title = value;
				publishProgress();
			}
			
			@Override
			public UUID getId() {
				return taskId;
			}
			
			@Override
			public void setTextWithLength(String message, int dialogLength) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(activity, message, dialogLength).show();
						} catch (Exception e) {
						}
					}
				});
			}
			
			@Override
			public void setEnabled(boolean enabled) {
				cancelable = enabled;
			}
			
			@Override
			public boolean isEnabled() {
				return isCancelled() || isCancelling();
			}
			
		};
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		if (!withLoadingDialog) {
			return;
		}
		if (values == null || values.length <= 0 || values[0] == null) {
			// Title changed: redraw it with the last message
			lastMessageTime = new Date().getTime();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						try {
							String message = "<h2>" + title + "</h2>";
							if (htmlMessage != null) {
								message += htmlMessage;
							}
							progressDialog.setMessage(Html.fromHtml(message));
						} catch (Exception e) {
						}
					}
				}
			});
			return;
		}
		long currentTime = new Date().getTime();
		if (values[0] instanceof Integer) {
			if (!unthrottled) {
				// Skips percent updates that come within throttleMillis of the last accepted one;
				// with 250 ms, an update 100 ms later is dropped and one 300 ms later is shown.
				if (lastProgressTime > 0 && Math.abs(currentTime - lastProgressTime) < throttleMillis) {
					return;
				}
				lastProgressTime = currentTime;
			}
			Integer percent = (Integer) values[0];
			if (progressDialog != null) {
				try {
					// A negative value switches to an indeterminate spinner, and the next
					// non-negative value switches back to the horizontal bar.
					if (percent.intValue() < 0) {
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setIndeterminate(true);
					} else {
						if (progressDialog.isIndeterminate()) {
							progressDialog.setIndeterminate(false);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						}
						// Calls setProgress only when the value has changed.
						if (!IntegerUtils.valuesEqual(progressDialog.getProgress(), percent)) {
							if (progressDialog != null) {
								progressDialog.setProgress(percent);
							}
						}	
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (values[0] instanceof String) {
			if (!unthrottled) {
				if (lastMessageTime > 0 && Math.abs(currentTime - lastMessageTime) < throttleMillis) {
					return;
				}
				lastMessageTime = currentTime;
			}
			String message = (String) values[0];
			// Each flag is true when the message starts with the matching string resource;
			// together they choose the minimum line count below.
			boolean aufteilen = ((String) values[0]).startsWith(activity.getResources().getString(StringResources.pruefung));
			boolean bereiche = ((String) values[0]).startsWith(activity.getResources().getString(StringResources.pruefobjekt));
			boolean vorschau = ((String) values[0]).startsWith(activity.getResources().getString(StringResources.pruefliste));
			int existingNewlines = 0;
			String remaining = (String) values[0];
			// Counts line breaks by removing them one at a time.
			while (remaining.contains("\n")) {
				existingNewlines++;
				remaining = remaining.replaceFirst("\n", "");
			}
			
			// Pad the message with line breaks so the dialog height stays stable
			int minNewlines = vorschau ? 1 : bereiche ? 2 : aufteilen ? 3 : 1;
			// Example: a bereiche message "X" with no breaks gets minNewlines 2, so "X\n\n" results. A
			// message already at or above minNewlines breaks is left as is.
			int newlines = minNewlines - existingNewlines;
			while (newlines > 0) {
				message += "\n";
				newlines--;
			}
			// Stored without the title so a later title change can reuse it.
			htmlMessage = message.replace("\n", "<br>");
			
			// A blank title shows the message alone, otherwise the title goes above it as an h2.
			// One trailing break is trimmed, so "X\n\n" under title T becomes "<h2>T</h2>X<br>".
			final String fmsg = (StringUtils.isBlank(title) ? message : "<h2>" + title + "</h2>" + message).replace("\n", "<br>");
			final String msgout = fmsg.endsWith("<br>") ? fmsg.substring(0, fmsg.length() - 4) : fmsg;
			htmlMessage = htmlMessage.endsWith("<br>") ? htmlMessage.substring(0, htmlMessage.length() - 4) : htmlMessage;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
				    if (progressDialog != null) {
				    	try {
				    		progressDialog.setMessage(Html.fromHtml(msgout));
				    	} catch (Exception e) {
				    	}
				    }
				}
			});
			
		}
	}
	
	@Override
	public String toString() {
		return "RunnableAsyncTask " + title + " - " + taskType + " - " + taskId + " - WithLoadingDialog: " + withLoadingDialog + " - HasDialog: " + (progressDialog != null);
	}
	
	/**
	 * Configures the dialog made in onPreExecute and posts show to the UI thread. The dialog
	 * cannot be cancelled by the back key or an outside touch, so all key handling goes through
	 * the listener below.
	 */
	public void showProgressDialog() {
		try {
			if (progressDialog == null) {
				return;
			}
			progressDialog.setMessage(title);
			if (indeterminate) {
				progressDialog.setIndeterminate(true);
			} else {
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
			}
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (!inBackground) {
						getLogger().logWarn("Clicked some key when asynctask isnt in background! " + keyCode + " - " + event);
						publishProgress(activity.getResources().getString(StringResources.aenderungen_rueckgaengig_machen));
						publishProgress(-1);
						cancelDialog = null;
						shouldCancel = true;
						progressPaused = false;
						if (CheckListApp.getInstanceOrFail().isUpdated()) {
							try {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											Toast.makeText(activity, activity.getResources().getString(StringResources.error), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
										}
									}
								});
							} catch (Exception e) {
							}
						}
						hideDialog();
						return true;
					}
					if (!cancelable) {
						getLogger().logDebug("Asynctask is NOT cancelable!");
						return true;
					}
					// Ignores keys while a cancel is already under way or the question is already
					// open.
					if (isCancelled() || isCancelling() || isFinished() || cancelDialog != null) {
						getLogger().logDebug("Asynctask is already cancelling!");
						return true;
					}
					getLogger().logDebug("Pressed keycode: " + keyCode + " - " + event.getAction());
					// Only the release of back opens the question, so pressing and releasing the
					// key does not open it twice.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						getLogger().logDebug("Pressed back");
						// Ask before cancelling; the task waits while the question is shown
						AlertDialog.Builder sureCancelDialogBuilder = new AlertDialog.Builder(activity);
						sureCancelDialogBuilder.setTitle(StringResources.cancel);
						sureCancelDialogBuilder.setMessage(StringResources.cancel_progress);
						sureCancelDialogBuilder.setPositiveButton(StringResources.vorgang_abbrechen, new DialogInterface.OnClickListener() {
									
							@Override
							public void onClick(DialogInterface dialog, int which) {
										
								// Confirming shows the aenderungen_rueckgaengig_machen text with a
								// spinner, then unpauses the reporter so it sees shouldCancel and
								// stops publishing.
								publishProgress(activity.getResources().getString(StringResources.aenderungen_rueckgaengig_machen));
								publishProgress(-1);
								cancelDialog = null;
								shouldCancel = true;
								progressPaused = false;
							}
						});
						sureCancelDialogBuilder.setNegativeButton(StringResources.fortfahren, new DialogInterface.OnClickListener() {
										
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getLogger().logDebug("Fortfahren pressed");
								// Continuing clears both flags, so the paused reporter resumes
								// publishing.
								cancelDialog = null;
								shouldCancel = false;
								progressPaused = false;
								getLogger().logDebug("Variables: " + shouldCancel + " - " + progressPaused);
							}
						});
						sureCancelDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								// Closing the question any other way also unpauses but leaves
								// shouldCancel as it was.
								cancelDialog = null;
								progressPaused = false;
								getLogger().logDebug("onCancelListener Variables: " + shouldCancel + " - " + progressPaused);
							}
						});
						sureCancelDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								cancelDialog = null;
								progressPaused = false;
								getLogger().logDebug("onDismissListener Variables: " + shouldCancel + " - " + progressPaused);
							}
						});
						if (isCancelled() || isCancelling() || isFinished() || cancelDialog != null) {
							getLogger().logDebug("Asynctask is already cancelling!");
							return true;
						}
						cancelDialog = sureCancelDialogBuilder.show();
						// Pausing after show makes the next reporter call on a cancelable task
						// wait until a button or a dismissal clears the flag.
						progressPaused = true;
					}
					// Other keys, and back events that open no question, are left unconsumed.
					return false;
				}
			});
			// Show failures are caught and printed only when the app reports isUpdated.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						progressDialog.show();
					} catch (Exception e1) {
						if (CheckListApp.getInstanceOrFail().isUpdated()) {
							e1.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isCancelling() {
		return shouldCancel;
	}

	public TaskType getTaskType() {
		return taskType;
	}
	
	/**
	 * Dismisses the confirm dialog and the progress dialog if present, logging failures only while
	 * the activity is alive. It always nulls progressDialog afterwards.
	 */
	public void hideDialog() {
		getLogger().logDebug("HideDialog " + RunnableAsyncTask.this);
		if (cancelDialog != null) {
			try {
				cancelDialog.dismiss();
			} catch (Exception e) {
				if (!activity.isDestroyed()) {
					getLogger().logShouldNeverHappen("HideDialog SureCancelDialog ", e);
				}
			}
			cancelDialog = null;
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				if (!activity.isDestroyed()) {
					getLogger().logShouldNeverHappen("HideDialog ProgressDialog ", e);
				}
			}
		}
		progressDialog = null;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public void setWithLoadingDialog(boolean withLoadingDialog) {
		this.withLoadingDialog = withLoadingDialog;
	}

	/**
	 * Runs on the worker thread. Registration in runningTasks is posted to the UI thread, so for a
	 * moment after start countRunning may not include this task. Returns the filter's boolean, or
	 * false when there is no task.
	 */
	@Override
	protected Object doInBackground(Void... arg0) {
		getLogger().logDebug("doInBackground " + RunnableAsyncTask.this);
		inBackground = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runningTasks.add(RunnableAsyncTask.this);
			}
		});
		new Date().getTime();
		if (CheckListApp.getInstanceOrFail().isUpdated()) {
			// Names the thread after the task type and start time, but only when the app reports
			// isUpdated.
			Thread.currentThread().setName("RunnableAsyncTask " + taskType + " - Started " + DateFormats.getFileTimestampFormat().format(new Date()));
		}
		if (task != null) {
			getLogger().logDebug("doInBackground now");
			boolean result = task.accept(progressReporter);
			finished = true;
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Counts the non-null entries in runningTasks, including tasks that are not a
	 * RunnableAsyncTask.
	 */
	public static int countRunning() {
		int running = 0;
		for (AsyncTask task : runningTasks) {
			if (task == null) {
				continue;
			}
			running++;
		}
		return running;
	}
	
	/**
	 * True when any registered RunnableAsyncTask has type COPY or DELETE; a task without a type
	 * never matches.
	 */
	public static boolean isCopyOrDeleteRunning() {
		if (countRunning() <= 0) {
			return false;
		}
		for (AsyncTask task : runningTasks) {
			if (task == null) {
				continue;
			}
			if (!(task instanceof RunnableAsyncTask)) {
				continue;
			}
			RunnableAsyncTask ratask = (RunnableAsyncTask)task;
			if (ratask.getTaskType() != null && (ratask.getTaskType() == TaskType.COPY || ratask.getTaskType() == TaskType.DELETE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes the reporter, so the receiver can read its id.
	 */
	public void notifyCancelled() {
		getLogger().logDebug("=== CANCELLED " + RunnableAsyncTask.this);
		if (resultCallback != null) {
			this.resultCallback.onCancelled(progressReporter);
		}
	}

	private static Logger logger;

	/**
	 * Created lazily on first use and shared by all instances.
	 */
	public static Logger getLogger() {
		if (logger == null) {
			logger = new Logger(RunnableAsyncTask.class.getName());
		}
		return logger;
	}

	/**
	 * True when any registered RunnableAsyncTask has type GDRIVE_SYNC; this lets actions and new
	 * tasks go ahead during a sync.
	 */
	public static boolean isGdriveSyncRunning() {
		if (countRunning() <= 0) {
			return false;
		}
		for (AsyncTask task : runningTasks) {
			if (task == null) {
				continue;
			}
			if (!(task instanceof RunnableAsyncTask)) {
				continue;
			}
			RunnableAsyncTask ratask = (RunnableAsyncTask)task;
			if (ratask.getTaskType() != null && (ratask.getTaskType() == TaskType.GDRIVE_SYNC)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stores the action under its description only when waitForTasks is true, at least one task is
	 * counted and no GDRIVE_SYNC task is running; otherwise it runs at once. Putting A, B, then A
	 * again later runs B and then the new A.
	 */
	public static void putActionAfterLastTask(Runnable runnable, String actionDescription, boolean waitForTasks) {
		if (waitForTasks) {
			if (countRunning() > 0 && !isGdriveSyncRunning()) {
				if (!pendingActions.containsKey(actionDescription)) {
					getLogger().logDebug("PutActionAfterFinishedLastAsyncTask = Put now: " + actionDescription);
					pendingActions.put(actionDescription, runnable);
				} else {
					getLogger().logDebug("PutActionAfterFinishedLastAsyncTask = Removed and put now: " + actionDescription);
					// Removing first moves the key to the end; a plain put would keep its old
					// place in the LinkedHashMap.
					pendingActions.remove(actionDescription);
					pendingActions.put(actionDescription, runnable);
				}
			} else {
				getLogger().logDebug("PutActionAfterFinishedLastAsyncTask = Do now: " + actionDescription);
				runnable.run();
				getLogger().logDebug("= PutActionAfterFinishedLastAsyncTask = DONE now: " + actionDescription);
			}
		} else {
			getLogger().logDebug("PutActionAfterFinishedLastAsyncTask = Do now: " + actionDescription);
			runnable.run();
			getLogger().logDebug("= PutActionAfterFinishedLastAsyncTask = DONE now: " + actionDescription);
		}		
	}

	/**
	 * True when no task is counted or a GDRIVE_SYNC task is among them; putActionAfterLastTask
	 * runs actions at once under this same condition.
	 */
	public static boolean canStartSafely() {
		if (countRunning() <= 0) {
			return true;
		} else if (isGdriveSyncRunning()) {
			return true;
		}
		return false;
	}
	
}
