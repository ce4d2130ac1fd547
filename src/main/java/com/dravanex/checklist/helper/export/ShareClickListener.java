/*
 * Handles the share button of a list screen by gathering the adapter's selected ids, or by showing
 * a short toast when none are selected. For a selection it builds a ShareSelectionCallback with
 * two paths. The XML path exports a backup archive and then shares it externally or uploads it to
 * OneDrive or an FTP server. The PDF path collects the inspections and shows either a PDF export
 * dialog or an overwrite question. The PDF list activity goes straight to the PDF path, while
 * other hosts first pass through ShareDialog.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.ListDialogHelper.DialogType;
import app.dialogs.PdfExportDialog;
import app.dialogs.ShareDialog;
import app.dialogs.ShareListener;

import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.Inspections_PdfListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.FtpHelper;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.w1.LogReporter;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.onedrive.OneDriveFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

class ShareClickListener implements View.OnClickListener{

	/**
	 * Supplies the adapter selection, the logger and the host activity that every dialog and task
	 * below is built on.
	 */
	final GenericListHandler handler;
	/**
	 * Supplies the activity for the archive export and the binding whose bottom close button is
	 * clicked after sharing or cancelling.
	 */
	final ListScreen screen;
	
	ShareClickListener(GenericListHandler handler, ListScreen screen) {
		this.handler = handler;
		this.screen = screen;
	}

	@Override public void onClick(final View v) {
		// Copying into a HashSet collapses any duplicate ids, so the emptiness test and the export
		// both see each selected item once.
		final Set<UUID> checked = new HashSet<>();
		for (UUID id : handler.adapter.getSelectedIds())
			checked.add(id);
		if (checked.size() > 0) {
			ShareListener listener = new ShareSelectionCallback(ShareClickListener.this) {
				@Override public void onXmlShare(Set<UUID> checked) {
					final DialogType tmpType;
					// The user-templates activity exports as INSPECTIONLIST_USERTEMPLATES, and
					// every other host exports as INSPECTION.
					if (handler.host.getActivity() instanceof Inspections_ListActivity)
						tmpType = DialogType.INSPECTION;
					else if  (handler.host.getActivity() instanceof InspectionListTemplates_ListActivity)
						tmpType = DialogType.INSPECTIONLIST_USERTEMPLATES;
					else
						tmpType = DialogType.INSPECTION;
					// The type is copied into a final local so the anonymous callbacks below can
					// capture it.
					final DialogType dialogType = tmpType;

					ImportExportHelper.exportBackupArchive(checked, screen.getActivity(), new TaskCallback() {
						@Override public void onResult(Object obj) {
							// The export reports a String as a message to toast and a File as the
							// archive to share; null or any other type does nothing.
							if (obj != null) {
								if (obj instanceof String) {
									handler.getLogger().log("ExportAsXml", "onPostExecute " + obj);
									Toast.makeText(screen.getActivity(), screen.getActivity().getResources().getString(StringResources.android_meldet) + " " + obj, Toast.LENGTH_LONG).show();

								} else if (obj instanceof File) {
									final File file = (File) obj;
									final Runnable shareRunnable = new Runnable() {
										@Override public void run() {
											// Either branch sends the archive through a system
											// chooser with a content URI granted for the intent,
											// then clicks the bottom close button to leave the
											// selection.
											if (CheckListApp.getInstanceOrFail().isDeleted()) {
												final Intent i = new Intent();
												i.setAction(Intent.ACTION_SEND);
												i.putExtra(Intent.EXTRA_STREAM, FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), file, i));
												i.setType("*/*");
												handler.host.getActivity().startActivity(Intent.createChooser(i, handler.host.getActivity().getResources().getText(StringResources.senden_an)));
												screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
											} else {
												final Intent shareIntent = new Intent();
												shareIntent.setAction(Intent.ACTION_SEND);
												shareIntent.setType("*/*");
												Uri uri = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), file, shareIntent);
												shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
												handler.host.getActivity().startActivity(Intent.createChooser(shareIntent, handler.host.getActivity().getResources().getText(StringResources.senden_an)));
												screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
											}
										}
									};

									// The value stored under "PREF1" is used as the FTP server; a
									// blank or missing value means FTP is not configured.
									final String server = LicenseHelper.getPrefString(handler.host.getActivity(), "PREF1", null);
									final boolean oneDrive = handler.host.getActivity().usesOneDrive();
									// Without OneDrive and without an FTP server the file is only shared
									final boolean onlyShare = !oneDrive && StringUtils.isBlank(server);

									// For example, with OneDrive off and no server, the file goes
									// straight to the chooser without any target dialog.
									if (onlyShare) {
										shareRunnable.run();
									} else {
										final AlertDialog.Builder builder = new AlertDialog.Builder(handler.host.getActivity());
										builder.setTitle(StringResources.onedrive_share_select_target_title);
										// The positive button always offers the external share,
										// whatever upload targets are configured.
										builder.setPositiveButton(StringResources.export_quelle_extern, new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which) {
												shareRunnable.run();
											}});

										final Runnable oneDriveRunnable = new Runnable() {
											@Override public void run() {
												// The archive reaches OneDrive through its URI from
												// OneDriveFiles, not through the chooser.
												handler.host.getActivity().uploadToOneDrive(OneDriveFiles.getUri(file));
											}};

										final Runnable uploadRunnable = new Runnable() {
											@Override public void run() {

												final String fileName = file.getName();
												final File xmlFile = file;
												// A one-element array gives the anonymous filter a
												// slot to write the upload error into, because
												// captured locals must stay final; the callback
												// reads the message back from it.
												final String[] errors = new String[]{null};
												handler.host.getActivity().startTaskByIdSimple(StringResources.datei_upload, new LoggerFilter() {@Override public boolean accept(Configurable configurable) {
													// Credentials are read from the "PREF2" and "PREF3"
													// preferences at upload time, so changes made after
													// the dialog opened still apply.
													errors[0] = FtpHelper.uploadFile(server,
															LicenseHelper.getPrefString(handler.host.getActivity(), "PREF2", null),
															LicenseHelper.getPrefString(handler.host.getActivity(), "PREF3", null),
															null, fileName, xmlFile, configurable, null, 0.0f, 100.0f, true);
													// A null error counts as success; any message makes
													// the filter report failure.
													return errors[0] == null;
												}}, new TaskCallback() {
													@Override public void onCancelled(Configurable configurable) {
														// The toast and the logged event both append
														// errors[0], which holds the FtpHelper message or
														// null if the upload never set it.
														Toast.makeText(handler.host.getActivity(), handler.host.getActivity().getResources().getString(StringResources.android_meldet) + " " + handler.host.getActivity().getResources().getString(StringResources.datei_upload_fehlerhaft) + " " + errors[0], Toast.LENGTH_LONG).show();

														LogReporter.logEvent(handler.host.getActivity(), LogReporter.ReportType.FTP_UPLOAD_FAILED, "", "Datei Upload fehlerhaft", "Fehler: " + errors[0]);
													}
													@Override public void onResult(Object result) {
														// A Boolean.FALSE result is routed through
														// onCancelled so that failure shows the same toast
														// and log event as a cancellation.
														if (Boolean.FALSE.equals(result)) { onCancelled(null); return; }
														Toast.makeText(handler.host.getActivity(), StringResources.datei_upload_erfolgreich, Toast.LENGTH_LONG).show();
													}}, true, false);
											}};

										// The negative button depends on the configured targets.
										// With only OneDrive it uploads there, and with only FTP
										// it uploads by FTP. With both, for example OneDrive on
										// and a server set, it opens a second dialog offering
										// both.
										if (oneDrive && StringUtils.isBlank(server)) {
											builder.setNegativeButton(StringResources.onedrive, new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													oneDriveRunnable.run();
												}});
										} else if (!oneDrive && !StringUtils.isBlank(server)) {
											builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													uploadRunnable.run();
												}});
										} else {
											builder.setNegativeButton(StringResources.menu_verwaltung_cloud, new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													// This nested builder shadows the outer one, so the
													// second dialog is shown independently of the first.
													AlertDialog.Builder builder = new AlertDialog.Builder(handler.host.getActivity());
													builder.setTitle(StringResources.onedrive_share_select_target_title);

													builder.setPositiveButton(StringResources.onedrive, new DialogInterface.OnClickListener() {
														@Override public void onClick(DialogInterface dialog, int which) {
															oneDriveRunnable.run();
														}});

													builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() {
														@Override public void onClick(DialogInterface dialog, int which) {
															uploadRunnable.run();
														}});

													builder.show();
												}});
										}
										builder.show();
									}
								}
							}
						}

						// A cancelled export still closes the bottom bar, so the screen leaves
						// selection mode even without a result.
						@Override public void onCancelled(Configurable configurable) {
							screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
							handler.getLogger().log("onCancelled!");
						}}, dialogType, true, InspectionFiles.getRootDir());
				}
				@Override public void onPdfShare(final Set<UUID> ids) {
					// The share callback is built once and passed both to the PDF dialog and,
					// through the wrapping callback, to the overwrite listeners.
					final TaskCallback shareCallback = new ShareResultCallback(this, ids);
					// The same list is given to the collector and to the result callback, so both
					// work on one shared collection.
					final ArrayList<Inspection> inspections = new ArrayList<>();
					handler.host.getActivity().startRunnableTaskByIdNoFlag(StringResources.pdf_erzeugen, new InspectionCollector(this, ids, inspections), new PdfExportCallback(this, shareCallback, inspections) {
						@Override public void onResult(Object obj) {
							// For example, with three inspections where the second lacks a PDF,
							// the loop stops at the second and the export dialog opens directly.
							// An empty list leaves the flag true and shows the overwrite question.
							boolean allHaveFile = true;
							for(final Inspection i : inspections)
								if (!InspectionFiles.hasInspectionPdf(i)) {
									allHaveFile = false;
									break;
								}
							final boolean allHaveFileValue = allHaveFile;
							// When every inspection already has a PDF, ask before overwriting
							if (handler.host.getActivity() instanceof Inspections_PdfListActivity) {
								if (allHaveFileValue) {
									final AlertDialog.Builder b = new AlertDialog.Builder(handler.host.getActivity());
									b.setTitle(StringResources.pdf_erzeugen);
									b.setMessage(StringResources.pdf_overwrite_hint);
									b.setPositiveButton(StringResources.pdf_dialog_ueberschreiben, new ExportYesListener(this));
									b.setNegativeButton(StringResources.pdf_dialog_nicht_ueberschreiben, new ExportNoListener(this));
									b.show();
								} else
									PdfExportDialog.showPdfDialog(inspections, shareCallback, handler.host.getActivity(), true, false);
							} else {
								if (allHaveFileValue) {
									final AlertDialog.Builder b = new AlertDialog.Builder(handler.host.getActivity());
									b.setTitle(StringResources.pdf_erzeugen);
									b.setMessage(StringResources.pdf_overwrite_hint);
									b.setPositiveButton(StringResources.pdf_dialog_ueberschreiben, new ExportRetryListener(this));
									b.setNegativeButton(StringResources.pdf_dialog_nicht_ueberschreiben, new ExportCancelListener(this));
									b.show();
								} else
									PdfExportDialog.showPdfDialog(inspections, shareCallback, handler.host.getActivity(), true, false);
							}
						}
						@Override public void onCancelled(Configurable configurable) {
						}}, false, false, RunnableAsyncTask.TaskType.GENERATE_PDF);
				}
			};
			// On the PDF list screen sharing always means PDF, so the share type dialog is
			// skipped.
			if (handler.host.getActivity() instanceof Inspections_PdfListActivity) {
				listener.onPdfShare(checked);
			} else {
				ShareDialog.showShareDialog(listener, handler.host.getActivity(), checked);
			}
		} else {
			Toast.makeText(handler.host.getActivity(), StringResources.kein_element_ausgewaehlt, Toast.LENGTH_SHORT).show();
		}
	}
}
