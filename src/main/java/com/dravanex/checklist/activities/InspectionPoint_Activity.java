/*
 * Shows and edits one inspection point as a vertical list of rows in a RecyclerView. onCreate
 * rebuilds the point from the launching intent's extras and turns off the assessment database's
 * object caches. It then picks rows by the point's type code and hide flags, and every row works
 * on that same point object. onResume and onConfigurationChanged queue their work behind pending
 * background tasks; onResume reloads the point and refreshes the rows, or closes the screen once
 * the point can no longer be found. Drawn and photo signatures, deletion through a confirmation
 * dialog and a background task, and a help overlay are handled here too, and results go back to
 * the caller as "id" plus either "inspectionpoint_changed" or "deleted".
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.checklist.R;
import app.view.rows.ItemAdapter;
import app.ui.bindings.FileSink;
import app.ui.bindings.SettableImageSource;
import app.dialogs.Item;
import app.dialogs.SignDialogFragment;
import app.dialogs.SignDialogListener;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.SizedValueRow;
import app.checklist.items.SettableTextRow;
import app.checklist.items.TextRow;
import app.checklist.items.AttachmentItem;
import app.checklist.items.ExpandableItem;
import app.checklist.items.Row;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.InspectionTreeController;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PathUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InspectionPoint_Activity
extends BaseActionbarUpNavigationActivity
implements
PopupMenu.OnMenuItemClickListener,
ChecklistSource,
SignDialogListener,
StatusListener,
app.support.ui.help.HelpScreen
{

	private RecyclerView recyclerView;
	private ItemAdapter adapter;
	/**
	 * Row whose signature control was tapped last. showSignFilePicker and showSignPopup set it,
	 * and onSignDone reads it; while it is still null, onSignDone only shows an error toast.
	 */
	private SettableImageSource selectedItem;
	/**
	 * Becomes true once onSuccess has shown the help on this instance, so the OVERSCREEN_HELP
	 * setting alone cannot show it a second time here.
	 */
	private boolean helpShown = false;
	/**
	 * Created in onCreate only for points whose inspection list is not a template; for template
	 * lists it stays null, which getStore checks and onConfigurationChanged avoids through its
	 * template test.
	 */
	private InspectionTreeController treeLayoutHelper;

	@Override
	public InspectionTreeHelper getStore ()
	{
		// Yields null for template lists, and before onCreate has run, because no tree controller
		// exists then.
		return this.treeLayoutHelper == null? null : this.treeLayoutHelper.getTreeHelper();
	}

	@Override
	public void onAfterCapture ()
	{
		// Rebinds every row so values and images changed elsewhere become visible;
		// onActivityResult calls it after every result, whatever the request code.
		this.adapter.notifyDataSetChanged ();
	}

	@Override
	public int getLayoutId ()
	{
		return R.layout.activity_pruefpunkt;
	}


	@Override
	public String getActionbarTitle ()
	{
		return this.getResources ().getString (R.string.pruefpunkt_details);
	}

	@Override
	public int getOptionsMenuId ()
	{
		return R.menu.menu_pruefpunkt;
	}

	@Override
	public void onSignDone() {
		// Without a remembered row there is no image view to draw the signature into, so the user
		// only gets a generic error toast.
		if (selectedItem == null) {
			Toast.makeText(this.getActivity(), this.getResources().getString(R.string.error) + " - " + this.getResources().getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
			return;
		}

		// Loads the stored signature of the row's object into that row's image view after the
		// dialog has saved it.
		InspectionFiles.loadSignToImageView(selectedItem.getImageView(), selectedItem.GetObject());
	}

	@Override
	public int getContentLayoutId ()
	{
		return R.id.drawer_inspections_list;
	}

	private InspectionPoint inspectionPoint;

	/**
	 * Returns the parent of the point's inspection list; if that chain throws, the list itself is
	 * returned instead. Both paths expect the point and its section to be set.
	 */
	@Override
	public Item getTemplate ()
	{
		try
		{
			return this.inspectionPoint.GetInspectionSection().GetInspectionList().GetParent ();
		}
		catch (Exception e)
		{
			return this.inspectionPoint.GetInspectionSection().GetInspectionList();
		}
	}

	/**
	 * Sent back to the caller by isBackNavigationAllowed; set by a media change reported for
	 * request code 124 or through setInspectionPointChanged.
	 */
	private boolean inspectionPointChanged = false;

	/**
	 * Never refuses: it sets RESULT_OK with the point's id and the changed flag, then finishes the
	 * activity itself before returning true.
	 */
	@Override
	public boolean isBackNavigationAllowed ()
	{
		Intent returnIntent = new Intent ();
		returnIntent.putExtra ("id", inspectionPoint.GetId ());
		returnIntent.putExtra ("inspectionpoint_changed", inspectionPointChanged);
		setResult (Activity.RESULT_OK, returnIntent);
		this.finish ();
		return true;
	}

	public InspectionPoint getInspectionPoint ()
	{
		return this.inspectionPoint;
	}

	@Override
	public void onActivityResult (final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		// Only a successful result for request code 124, the photo screen opened by
		// showSignFilePicker, that carries media_changed true marks the point as changed.
		if (requestCode == 124 && resultCode == RESULT_OK && data.getBooleanExtra ("media_changed", false))
			this.inspectionPointChanged = true;

		// Runs for every result, including cancelled ones, so the rows always reflect what the
		// other screen may have stored.
		this.onAfterCapture ();
	}

	@Override
	public void onBackPressed ()
	{
		super.onBackPressed ();
	}

	@Override
	public void onConfigurationChanged (final Configuration configuration)
	{
		super.onConfigurationChanged (configuration);
		// The tree update waits until queued background tasks are done, so it sees the state they
		// leave behind. The template check matters because template lists never get a tree
		// controller.
		RunnableAsyncTask.putActionAfterLastTask (new Runnable ()
		{
			@Override
			public void run ()
			{
				if (!inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate())
					InspectionPoint_Activity.this.treeLayoutHelper.onConfigChanged (configuration);
			}
		}, "InspectionPoint_Activity onConfigurationChanged InspectionTreeLayoutHelper", true);
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		// The object caches are switched off before the point is decoded, so the point and the
		// section and list lookups below are all loaded with the caches already off.
		super.onCreate (savedInstanceState);

		// disable batch saving
		this.getAssessmentDb ().setInspectionListObjectCache(false);
		this.getAssessmentDb ().setInspectionSectionObjectCache(false);
		this.getAssessmentDb ().setInspectionPointObjectCache(false);

		// The point is rebuilt from the extras the caller put into the intent. If that gives null,
		// the problem is logged and the activity finishes before any view is set up.
		inspectionPoint = InspectionPoint.DecodeFrom (this.getIntent ().getExtras (), this.getAssessmentDb ());

		if (inspectionPoint == null)
		{
			this.getLogger().logWithTag("onCreate", "InspectionPoint.DecodeFrom returned NULL");
			finish ();
			return;
		}

		PhotoHelper.notifyAttachments (inspectionPoint);

		// Setup RecyclerView
		this.recyclerView = (RecyclerView) findViewById (R.id.recycler_view);
		// Tells the RecyclerView that its own size does not change with the adapter's content.
		this.recyclerView.setHasFixedSize (true);
		LinearLayoutManager layoutManager = new LinearLayoutManager (this);
		layoutManager.setSmoothScrollbarEnabled (true);
		this.recyclerView.setLayoutManager (layoutManager);

		// Load list
		List<Row> itemsArrayList = new ArrayList<> ();

		// Get assessment list
		AssessmentList assessmentList = this.getAssessmentDb ().getAssessmentList (this.inspectionPoint.GetAssessmentListId ());

		// Get inspection section
		InspectionSection inspectionSection = this.getAssessmentDb ().getInspectionSectionById (inspectionPoint.GetInspectionSection ().GetId ());

		// Get inspection list
		InspectionList inspectionList = this.getAssessmentDb ().getInspectionList (inspectionSection.GetInspectionList ().GetId ());
		boolean isTemplate = inspectionList.IsTemplate ();

		// The type code decides which rows appear and in what order. Each listed case starts with
		// the title row, then the description row when the app enables descriptions; an unlisted
		// code adds nothing, so the screen shows an empty list.
		switch (this.inspectionPoint.GetType())
		{
			case 0:
				itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.prueffrage, "title", false, null, null, false));

				if (CheckListApp.getInstanceOrFail ().isDescriptionVisible ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.beschreibung, "description", false, null, null, false));

				// The answer header and the assessment selector appear only when the point's
				// assessment list has at least one entry; an empty list gives neither row.
				if (assessmentList.GetAssessments ().size () > 0)
				{
					itemsArrayList.add (new SizedValueRow (this.getResources ().getString (R.string.antwort), 0, false, R.color.ui_separator_color));
					itemsArrayList.add (new SettableTextRow (this.inspectionPoint, "assessment_id"));
				}

				// In the remaining rows each field is added only when its hide flag on the point
				// is false, and always in this order: comment, measure, responsible, deadline,
				// photos.
				if (!this.inspectionPoint.IsCommentHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.bemerkung, "comment", false, 3000, null, false));

				if (!this.inspectionPoint.IsMeasureHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.massnahme, "measure", false, null, null, false));

				if (!this.inspectionPoint.IsResponsibleHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.verantwortlich, "responsible", true, null, null, false));

				if (!this.inspectionPoint.IsDeadlineHidden ())
					itemsArrayList.add (new TextRow (this.inspectionPoint, R.string.frist, "deadline", null));

				if (!this.inspectionPoint.IsMediaHidden ())
					itemsArrayList.add (new AttachmentItem (R.string.fotos, null, this.inspectionPoint));

				break;
			// Type 1 shows only title, description, answer rows and photos; the comment, measure,
			// responsible and deadline fields never appear here.
			case 1:
				itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.prueffrage, "title", false, null, null, false));

				if (CheckListApp.getInstanceOrFail ().isDescriptionVisible ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.beschreibung, "description", false, null, null, false));

				if (assessmentList.GetAssessments ().size () > 0)
				{
					itemsArrayList.add (new SizedValueRow (this.getResources ().getString (R.string.antwort), 0, false, R.color.ui_separator_color));
					itemsArrayList.add (new SettableTextRow (this.inspectionPoint, "assessment_id"));
				}

				if (!this.inspectionPoint.IsMediaHidden ())
					itemsArrayList.add (new AttachmentItem (R.string.fotos, null, this.inspectionPoint));

				break;
			// Type 2 is like type 1 plus the comment row, placed before the photos.
			case 2:
				itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.prueffrage, "title", false, null, null, false));

				if (CheckListApp.getInstanceOrFail ().isDescriptionVisible ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.beschreibung, "description", false, null, null, false));

				if (assessmentList.GetAssessments ().size () > 0)
				{
					itemsArrayList.add (new SizedValueRow (this.getResources ().getString (R.string.antwort), 0, false, R.color.ui_separator_color));
					itemsArrayList.add (new SettableTextRow (this.inspectionPoint, "assessment_id"));
				}

				if (!this.inspectionPoint.IsCommentHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.bemerkung, "comment", false, 3000, null, false));

				if (!this.inspectionPoint.IsMediaHidden ())
					itemsArrayList.add (new AttachmentItem (R.string.fotos, null, this.inspectionPoint));

				break;
			// Type 3 has no answer rows at all, whatever the assessment list holds; the other
			// fields match type 0, except that the responsible row is built with false where type
			// 0 passes true.
			case 3:
				itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.prueffrage, "title", false, null, null, false));

				if (CheckListApp.getInstanceOrFail ().isDescriptionVisible ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.beschreibung, "description", false, null, null, false));

				if (!this.inspectionPoint.IsCommentHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.bemerkung, "comment", false, 3000, null, false));

				if (!this.inspectionPoint.IsMeasureHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.massnahme, "measure", false, null, null, false));

				if (!this.inspectionPoint.IsResponsibleHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.verantwortlich, "responsible", false, null, null, false));

				if (!this.inspectionPoint.IsDeadlineHidden ())
					itemsArrayList.add (new TextRow (this.inspectionPoint, R.string.frist, "deadline", null));

				if (!this.inspectionPoint.IsMediaHidden ())
					itemsArrayList.add (new AttachmentItem (R.string.fotos, null, this.inspectionPoint));

				break;
			// Type 403 puts responsible before measure and shows the measure and deadline fields
			// under different labels, R.string.ort and R.string.datum.
			case 403:
				itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.prueffrage, "title", false, null, null, false));

				if (CheckListApp.getInstanceOrFail ().isDescriptionVisible ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.beschreibung, "description", false, null, null, false));

				if (assessmentList.GetAssessments ().size () > 0)
				{
					itemsArrayList.add (new SizedValueRow (this.getResources ().getString (R.string.antwort), 0, false, R.color.ui_separator_color));
					itemsArrayList.add (new SettableTextRow (this.inspectionPoint, "assessment_id"));
				}

				if (!this.inspectionPoint.IsResponsibleHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.verantwortlich, "responsible", false, null, null, false));

				if (!this.inspectionPoint.IsMeasureHidden ())
					itemsArrayList.add (new ComparableItemRow (this.inspectionPoint, R.string.ort, "measure", false, null, null, false));

				if (!this.inspectionPoint.IsDeadlineHidden ())
					itemsArrayList.add (new TextRow (this.inspectionPoint, R.string.datum, "deadline", null));

				// Unlike the rows above, this expandable row has no hide flag and is always added
				// for this type, just before the photos.
				itemsArrayList.add (new ExpandableItem (this.inspectionPoint, null, false));

				if (!this.inspectionPoint.IsMediaHidden ())
					itemsArrayList.add (new AttachmentItem (R.string.fotos, null, this.inspectionPoint));

				break;
			default:
				break;
		}

		// Create adapter for the rows
		this.adapter = new ItemAdapter (this, itemsArrayList, this.recyclerView);
		// Attach the adapter to the recyclerview to populate items
		this.recyclerView.setAdapter (this.adapter);

		// A template list gets no tree controller and its tree view is hidden; treeLayoutHelper
		// then stays null for the life of the activity.
		if (!this.inspectionPoint.GetInspectionSection ().GetInspectionList ().IsTemplate ())
			this.treeLayoutHelper = new InspectionTreeController (this);
		else
			findViewById (R.id.tree).setVisibility (View.GONE);
	}

	@Override
	public void onResume ()
	{
		// The refresh is queued behind pending background tasks so it sees their writes. Inside,
		// the caches are switched off again and the point is reloaded in place; the screen closes
		// when the point is null or cannot be found by id, otherwise attachments are announced and
		// all rows rebound.
		super.onResume ();

		// run after the pending background tasks
		RunnableAsyncTask.putActionAfterLastTask (new Runnable ()
		{
			@Override
			public void run ()
			{
				// disable batch saving
				InspectionPoint_Activity.this.getAssessmentDb ().setInspectionListObjectCache(false);
				InspectionPoint_Activity.this.getAssessmentDb ().setInspectionSectionObjectCache(false);
				InspectionPoint_Activity.this.getAssessmentDb ().setInspectionPointObjectCache(false);
				InspectionPoint_Activity.this.getAssessmentDb ().refreshInspectionPoint(InspectionPoint_Activity.this.inspectionPoint, false);

				if (InspectionPoint_Activity.this.inspectionPoint == null || InspectionPoint_Activity.this.getAssessmentDb ().getInspectionPointById (InspectionPoint_Activity.this.inspectionPoint.GetId ()) == null)
					InspectionPoint_Activity.this.finish ();
				else
				{
					PhotoHelper.notifyAttachments (InspectionPoint_Activity.this.inspectionPoint);
					InspectionPoint_Activity.this.adapter.notifyDataSetChanged ();
				}
			}
		}, "InspectionPoint_Activity onResume Refresh and InitContent", true);
	}

	/**
	 * Builds the help overlay: a centered text view is inflated into the help container, and a tap
	 * on the text, its wrapper view or the container itself hides the layer again.
	 */
	@Override
	public void onStart2 ()
	{
		// overscreen help
		this.showHelpLayer ();
		RelativeLayout overlayContainer = this.getHelpContainer();
		final View helpView = View.inflate (this, R.layout.centered_text, null);
		overlayContainer.addView (helpView);
		TextView helpText = (TextView) helpView.findViewById (R.id.centered_text);
		helpText.setText (this.getResources().getString (R.string.help_inspectionpoint));
		helpText.setOnClickListener (
			new View.OnClickListener ()
			{
				@Override
				public void onClick (View view)
				{
					InspectionPoint_Activity.this.hideHelpLayer();
				}
			}
		);
		helpView.setOnClickListener (
			new View.OnClickListener ()
			{
				@Override
				public void onClick (View view)
				{
					InspectionPoint_Activity.this.hideHelpLayer();
				}
			}
		);
		overlayContainer.setOnClickListener (
			new View.OnClickListener ()
			{
				@Override
				public void onClick (View view)
				{
					InspectionPoint_Activity.this.hideHelpLayer();
				}
			}
		);
	}




	/**
	 * The tapped view's tag must hold the row's SettableImageSource; a view without a tag is
	 * ignored. If the object already has a sign_photo value, the photo screen opens in signfile
	 * mode with request code 124. Otherwise a new photo is picked and stored as the signature.
	 */
	public void showSignFilePicker (View view)
	{
		if (view.getTag () == null)
			return;

		selectedItem = (SettableImageSource) view.getTag ();

		final ISettable settable = selectedItem.GetObject();

		if (settable.Get ("sign_photo") != null)
		{
			Intent intent = new Intent (BaseActivity.getInstance (), PhotosActivity.class);
			Bundle bundle = new Bundle ();
			this.inspectionPoint.EncodeInto (bundle);
			intent.putExtra ("signfile", true);
			intent.putExtras (bundle);
			startActivityForResult (intent, 124);
			TransitionHelper.applyEnterTransition (BaseActivity.getInstance ());
		}
		else
		{
			// saveValue receives the picked file's value and its description, and getFile below
			// names the folder the photo goes into.
			this.startPhotoPick(new FileSink() {
				@Override
				public void saveValue(String value, String mediaDescription) {
					try
					{
						InspectionPoint_Activity.this.getLogger().logDebug("Photo TakeN: " + value);

						FileAttachment dateianhang = FileAttachment.GetFrom(value, mediaDescription);
						// If no attachment can be built from the value, only a warning is logged
						// and nothing in the database changes.
						if (dateianhang == null) {
							InspectionPoint_Activity.this.getLogger().logWarning("Cannot get Dateianhang from file " + value);
							return;
						}

						// Auto commit is switched off, so the field updates and the attachment
						// save below are committed together, or undone together by rollbackAll in
						// the catch.
						InspectionPoint_Activity.this.getAssessmentDb().setAutoCommitAll(false);

						// delete previous sign (after the commit below)
						ArrayList<File> previousSignFiles = new ArrayList<>();
						if (InspectionPoint_Activity.this.inspectionPoint.GetUnterschrift() != null) {
							previousSignFiles.add(InspectionFiles.getPointSignFile(InspectionPoint_Activity.this.inspectionPoint));
						}

						// clear the drawn sign and delete previous photo sign
						settable.Set("sign", null);
						// A drawn sign and a photo sign never both remain. The drawn value is
						// cleared, and the files of both earlier signature kinds are looked up
						// before the new photo id is stored and deleted once it is committed.
						if (InspectionPoint_Activity.this.inspectionPoint.GetUnterschriftDatei() != null) {
							previousSignFiles.add(InspectionFiles.getPointSignFileFromFile(InspectionPoint_Activity.this.inspectionPoint));
						}

						settable.Set("sign_photo", null);
						settable.Set("sign_photo", dateianhang.GetId());

						// Both signature fields are stored, then the attachment, then the whole
						// point, and finally the change is announced. An exception anywhere in
						// this block is logged, pending database writes are rolled back and an
						// error is shown.
						InspectionPoint_Activity.this.getAssessmentDb().updateField(settable, "sign");
						InspectionPoint_Activity.this.getAssessmentDb().updateField(settable, "sign_photo");
						InspectionPoint_Activity.this.getAssessmentDb().saveFileAttachment(dateianhang);
						InspectionPoint_Activity.this.getAssessmentDb().commitAll();
						// A null result from either file lookup is skipped; each file that is
						// deleted also has its path passed to notifyFiles.
						for (File previousSignFile : previousSignFiles) {
							if (previousSignFile != null) {
								previousSignFile.delete();
								PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{previousSignFile.getPath()});
							}
						}
						// The point is reloaded and the change announced app-wide only after the
						// commit. The cast needs the row's object to be an InspectionPoint; any
						// other type throws a ClassCastException and lands in the catch below.
						InspectionPoint_Activity.this.getAssessmentDb().refreshInspectionPoint((InspectionPoint) settable, false);
						CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) settable, true);
					}
					catch (Exception e)
					{
						InspectionPoint_Activity.this.getLogger().logException ("Save sign photo", e, InspectionPoint_Activity.this.inspectionPoint);
						InspectionPoint_Activity.this.getAssessmentDb().rollbackAll();
						InspectionPoint_Activity.this.getAssessmentDb().refreshInspectionPoint((InspectionPoint) settable, false);
						// runOnUiThread lets the toast be shown even when saveValue is called off
						// the main thread.
						InspectionPoint_Activity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(InspectionPoint_Activity.this, InspectionPoint_Activity.this.getResources().getString(R.string.error) + " - " + InspectionPoint_Activity.this.getResources().getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
							}
						});
					}
				}

				@Override
				public File getFile() {
					// The folder is named "inspection_" plus the id of the point's corresponding
					// inspection, under the inspection files root. TryGetCorrespondingInspection
					// has to return an inspection here, since its GetId is called at once.
					return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + InspectionPoint_Activity.this.inspectionPoint.TryGetCorrespondingInspection().GetId()));
				}
			});
		}
	}

	/**
	 * Uses the same tag rule as showSignFilePicker. It opens the drawing dialog for the row's
	 * object, and onSignDone later redraws that same row.
	 */
	public void showSignPopup (View view)
	{
		if (view.getTag () == null)
			return;

		selectedItem = (SettableImageSource) view.getTag ();

		ISettable settable = selectedItem.GetObject();
		SignDialogFragment signDialogFragment = SignDialogFragment.newInstance (settable, false);
		signDialogFragment.show (this.getSupportFragmentManager (), "sign_dialog");
	}

	/**
	 * Shows the overscreen help when it is enabled, or once for this screen.
	 */
	@Override
	public void onSuccess ()
	{
		// The help shows in two cases: OVERSCREEN_HELP exists, is true and this instance has not
		// shown it yet; or the once-only setting for this screen was never saved. Both cases save
		// that once-only setting as true, so the second case only fires on the first visit.
		if (
				(!this.helpShown && this.getInspectionDb ().hasSetting (Setting.SettingType.OVERSCREEN_HELP) && this.getInspectionDb ().getSetting (Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean ())
				|| !this.getInspectionDb ().hasSetting (Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFPUNKT)
				)
		{
			this.getInspectionDb ().saveSetting (new Setting (Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFPUNKT, true));
			this.helpShown = true;
			this.onStart2 ();
		}
	}

	/**
	 * Template lists always hide the sitemap item, and hide delete unless the list is a user
	 * template. For other lists, delete depends on the editing flags worked out below, and the
	 * sitemap item is shown only when the screen is not in landscape.
	 */
	@Override
	public void prepareMenu(Menu menu)
	{
		super.prepareMenu(menu);

		MenuItem sitemapItem = menu.findItem (R.id.menu_sitemap);
		MenuItem deleteItem = menu.findItem (R.id.pruefpunkt_loeschen);

		if (this.inspectionPoint.GetInspectionSection ().GetInspectionList ().IsTemplate ()) {
			if(sitemapItem != null) sitemapItem.setVisible(false).setEnabled(false);
			if (deleteItem != null && !this.inspectionPoint.GetInspectionSection().GetInspectionList().IsUserTemplate()) deleteItem.setVisible(false).setEnabled(false);
		}
		else
		{
			// disabled menu items for entries in structure
			boolean isEditingEnabled = !this.inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate() || this.inspectionPoint.GetInspectionSection().GetInspectionList().IsUserTemplate();
			isEditingEnabled = !this.inspectionPoint.GetInspectionSection().GetInspectionList().IsTemplate() && this.inspectionPoint.GetInspectionSection().GetInspectionList().InstancesAreLocked() ? false : isEditingEnabled;
			// The section's own point-editing flag, when set, wins over the list-derived value; a
			// section flag of true keeps delete visible even when instances are locked.
			boolean isPointEditingEnabled = this.inspectionPoint.GetInspectionSection().IsInspectionPointEditingEnabled() != null ? this.inspectionPoint.GetInspectionSection().IsInspectionPointEditingEnabled().booleanValue() : isEditingEnabled;
			if (deleteItem != null && !isPointEditingEnabled) deleteItem.setVisible(false).setEnabled(false);
			if(sitemapItem != null) {
				// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the sitemap item is
				// hidden in landscape and shown otherwise.
				if (this.getResources().getConfiguration().orientation == 2) {
					sitemapItem.setVisible(false);
				} else {
					sitemapItem.setVisible(true);
				}
			}
		}
	}

	/**
	 * Public so other code can mark or clear the change; the value is logged and then reported to
	 * the caller by isBackNavigationAllowed.
	 */
	public void setInspectionPointChanged (boolean inspectionPointChanged)
	{
		this.getLogger().logDebug("InspectionPoint changed: " + inspectionPointChanged);

		this.inspectionPointChanged = inspectionPointChanged;
	}
	@Override
	public boolean isRootScreen ()
	{
		return true;
	}

	@Override
	public void handleMenuItem (final MenuItem item)
	{
		super.handleMenuItem (item);

		// Show the popup menu for the overflow button
		if (item.getItemId () == R.id.overflow)
		{
			// The overflow item opens a popup inflated from popup_pruefpunkt. Clicks in it go
			// through onOptionsItemSelected just like action bar items, and after show the popup's
			// menu is passed to onPrepareOptionsMenu.
			PopupMenu popup = new PopupMenu(this, this.findViewById(R.id.overflow));
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					InspectionPoint_Activity.this.onOptionsItemSelected(item);
					return false;
				}
			});

			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_pruefpunkt, popup.getMenu());
			popup.show();

			this.onPrepareOptionsMenu(popup.getMenu());
		}
		else if (item.getItemId () == R.id.pruefpunkt_loeschen)
		{
			// Deletion starts only from the positive button; the negative button just closes the
			// dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.bottommenu_delete_dialog_title);

			dialog.setMessage(R.string.dialog_message_delete_checkpoint);

			dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					try
					{
						// Deletion runs as a task. The filter always returns false, and the result
						// callback reports "deleted" with RESULT_OK to the caller and finishes,
						// unless the deletion failed.
						final boolean[] deleteFailed = new boolean[1];
						InspectionPoint_Activity.this.startTaskByIdSimple (R.string.loeschen, new LoggerFilter ()
						{
							@Override
							public boolean accept (Configurable configurableOrNull)
							{
								try
								{
									// Deleting the point and updating the list's cached summaries
									// run in one transaction: the point is deleted, the list is
									// re-read, its caching fields are refetched and stored, the
									// inspection's deadline entry for the point is cleared, and
									// then commitAll runs.
									InspectionPoint_Activity.this.getAssessmentDb().setAutoCommitAll(false);

									// The inspection and the id are read before
									// deleteInspectionPoint, because both are still used after the
									// point is gone.
									Inspection inspection = InspectionPoint_Activity.this.inspectionPoint.TryGetCorrespondingInspection();
									UUID inspectionPointId = InspectionPoint_Activity.this.inspectionPoint.GetId();
									ArrayList<File> removedDocuments = InspectionPoint_Activity.this.getAssessmentDb().deleteInspectionPoint(InspectionPoint_Activity.this.inspectionPoint, false, configurableOrNull);
									InspectionList inspectionList = InspectionPoint_Activity.this.getAssessmentDb().getInspectionList(InspectionPoint_Activity.this.inspectionPoint.GetInspectionSection().GetInspectionList().GetId());
									inspectionList.RefetchAllCachingFieldsTogether (configurableOrNull);
									InspectionPoint_Activity.this.getAssessmentDb().updateField(inspectionList, "earliest_deadline");
									InspectionPoint_Activity.this.getAssessmentDb().updateField(inspectionList, "count_dangerous_assessments");
									InspectionPoint_Activity.this.getAssessmentDb().updateField(inspectionList, "most_dangerous_assessment");
									InspectionPoint_Activity.this.getAssessmentDb().updateField(inspectionList, "earliest_deadline");

                                    if (inspection != null)
                                    {
                                        // Update InspectionPoint_Deadlines
										inspection.HandleNewDeadline(inspectionPointId, null);
										InspectionPoint_Activity.this.getAssessmentDb().updateField(inspection, "inspectionpoints_deadlines");
										CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) inspection, true);
                                    }

									InspectionPoint_Activity.this.getAssessmentDb().commitAll();
									// Files listed by deleteInspectionPoint are deleted only after
									// the commit, and their paths are gathered into an array of
									// the same size for notifyFiles.
									String[] removedDocumentsPaths = new String[removedDocuments.size()];
									int index = 0;
									for (File file : removedDocuments)
									{
										file.delete ();
										removedDocumentsPaths[index] = file.getPath();
										index++;
									}
									PhotoHelper.notifyFiles ((Activity) BaseActivity.getInstance (), removedDocumentsPaths);
									PhotoHelper.notifyFiles (BaseActivity.getInstance (), removedDocumentsPaths);
								}
								catch (Exception exc)
								{
									deleteFailed[0] = true;
									InspectionPoint_Activity.this.getLogger().logException ("Delete InspectionPoint", exc, InspectionPoint_Activity.this.inspectionPoint);
									InspectionPoint_Activity.this.getAssessmentDb().rollbackAll();
								}

								return false;
							}
						}, new TaskCallback ()
						{
							@Override
							public void onResult (Object resultOrNull)
							{
								if (deleteFailed[0])
								{
									Toast.makeText(InspectionPoint_Activity.this, InspectionPoint_Activity.this.getResources().getString(R.string.error) + " - " + InspectionPoint_Activity.this.getResources().getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
									return;
								}
								Intent returnIntent = new Intent ();
								returnIntent.putExtra ("id", InspectionPoint_Activity.this.inspectionPoint.GetId ());
								returnIntent.putExtra ("deleted", true);
								InspectionPoint_Activity.this.setResult (Activity.RESULT_OK, returnIntent);
								InspectionPoint_Activity.this.finish ();
							}

							@Override
							public void onCancelled (Configurable configurableOrNull)
								{}
						}
								, false, true
						);
					}
					catch (Exception exc)
					{
						// Catches failures in starting the task itself; failures inside the task
						// body are handled by its own catch and reported through deleteFailed.
						InspectionPoint_Activity.this.getLogger().logException ("Delete InspectionPoint", exc, InspectionPoint_Activity.this.inspectionPoint);
						InspectionPoint_Activity.this.getAssessmentDb().rollbackAll();
					}
				}});

			dialog.setNegativeButton(android.R.string.no, null);

			dialog.show ();
		}
	}

	/**
	 * Returns this activity; onSignDone uses it as the context for its error toast.
	 */
	public Activity getActivity ()
	{
		return this;
	}
}
