/*
 * Drives one list screen of inspections, inspection items, inspection lists or text templates. A
 * background task loads rows from the host ListScreen, applies the search query, the host's filter
 * rows and its sort mode, inserts separator rows, and hands the result to a GenericListAdapter.
 * The same object wires the add button, the search view, the action bar items and a bottom bar for
 * multi-selection. Its copy and delete actions run as database tasks that roll back on a
 * tracker.isEnabled() check or an exception, and otherwise commit and then run
 * FileTransactionHelper steps. init must run first, since it fetches the RecyclerView that
 * referencesOk checks; the fields items, count, searchQuery and highlightedIds are shared by the
 * load task, the result callbacks and the menu handlers.
 */
package com.dravanex.checklist.helper.export;

import androidx.core.view.MenuItemCompat;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.checklist.ui.PluralIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.BooleanCallback;
import app.dialogs.CopyDialog;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.RecyclerDialogBuilder;
import app.view.rows.GenericListAdapter;
import app.ui.bindings.RunnableRegistry;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.Inspections_PdfListActivity;
import com.dravanex.checklist.activities.TextTemplate_Activity;
import com.dravanex.checklist.activities.TextTemplates_ListActivity;
import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseDrawerActivity;
import com.dravanex.checklist.activities.base.BaseDrawerActivity2;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.activities.base.GenericListActivity;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.FileMapping;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.KeyValuePair.Type;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.data.helper.StringListSeparator;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.NfcHelper;
import com.dravanex.checklist.helper.QrScanner;
import com.dravanex.checklist.helper.StringCallback;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask.TaskType;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * One instance serves one ListScreen host. It reaches the activity, binding, filter rows, sort
 * mode and item source through host, and keeps only view references, the loaded list and search
 * and highlight state itself.
 */
public class GenericListHandler {

	/**
	 * The screen this handler serves. Every screen-specific branch in this class is an instanceof
	 * test on host.getActivity(), so which add, copy and delete behaviour runs depends on the
	 * concrete activity class.
	 */
	public  ListScreen host;
	private RecyclerView recyclerView;
	private View emptyView;
	private View addButton;
	private SearchView searchView;
	private MenuItem searchMenuItem;

	private LinearLayoutManager layoutManager;
	/**
	 * Created once by setupAdapter. The bottom bar, back and menu handlers read it, so init must
	 * run before they are used; isInEditMode and parts of updateBottomMenu are the places that
	 * allow it to be null.
	 */
	GenericListAdapter adapter;
	/**
	 * Full list from host.getItems(), rebuilt when refetchList reloads. Search, filter and sort
	 * work on a separate list built from it, and the delete callbacks remove deleted entries from
	 * it by id, so a later refetch without reload no longer shows them.
	 */
	private ArrayList<IGenericListItem> items;
	/**
	 * Current search text. When it is null or only spaces, refetchList does no text search and
	 * keeps only the items whose IsSelectable is true.
	 */
	private String searchQuery;
	/**
	 * Time in milliseconds of the last accepted search submit, used to drop a second submit that
	 * arrives within 100 ms. Zero means no submit has been accepted yet.
	 */
	private long lastSearchTime = 0;
	/**
	 * Ids to mark highlighted on the next list build, and the first such row is scrolled into
	 * view. onResume clears it; selectItem and setHighlightedIds replace its content.
	 */
	private HashSet<UUID> highlightedIds = new HashSet<>();
	/**
	 * Template picker dialog opened by the add action, kept so that the creation task's result
	 * callback can dismiss it. It is reset to null after dismissal.
	 */
	private RecyclerDialogBuilder pendingDialog;

	private Logger logger;
	/**
	 * Number of rows left after search and filter in the last list build, taken before separator
	 * rows are added. The delete callbacks decrement it for each removed item, so the title stays
	 * in step until the next refetch.
	 */
	private int count = 0;
	/**
	 * Returns items.size(), the number of loaded rows before search and filter. The title shows it
	 * after getCount, so 12 of 40 loaded rows passing the filter reads 12/40.
	 */
	private int countItems() {
		try{
			int l=items.size();
			for(int k=0; k<l; k++){
				IGenericListItem item = items.get(k);
				item.getClass().isAssignableFrom(host.getItemClass());
			}
		}catch (Exception ex){

		}
		return items.size();
	}

	private int getCount(){return count;}

	/**
	 * Lazily created logger for the static sortList, which has no instance whose getLogger it
	 * could use.
	 */
	private static Logger staticLogger;
			
	/**
	 * Only stores the host; no views are looked up until init is called.
	 */
	public GenericListHandler (ListScreen listScreen){this.host=listScreen;}	

	private void hideAddButton(){
		if(addButton!=null){
			addButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the add button and gives it a round outline and a click listener that leads to
	 * onAddClicked. On the inspections list and inspection screens it is hidden and left without a
	 * listener when CheckListApp forbids adding. The PDF list screen hides it too but does not
	 * return, so it still gets the outline and listener. init calls this only on API 21 or later,
	 * which the outline calls require.
	 */
	@TargetApi(21)
	private void setupAddButton(){
		addButton = host.getActivity().findViewById(ViewIds.add_button);
		if(addButton!=null){
			if(host.getActivity() instanceof Inspections_PdfListActivity){ addButton.setVisibility(View.GONE); }
			if(host.getActivity() instanceof Inspections_ListActivity && !CheckListApp.getInstanceOrFail().canAddInspection()){
				addButton.setVisibility(View.GONE);
				return;
			}else if(host.getActivity() instanceof Inspection_Activity && !CheckListApp.getInstanceOrFail().canAddInspectionItem()){
				addButton.setVisibility(View.GONE);
				return;
			}
			addButton.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				@TargetApi(21)
				public void getOutline(View view, Outline outline) {
					// The outline is a circle whose diameter is the round_button_diameter
					// dimension in pixels, anchored at the view's top-left corner.
					int size = host.getActivity().getResources().getDimensionPixelSize(DimenIds.round_button_diameter);
					outline.setOval(0, 0, size, size);
				}
			});
			// Clips the button's drawing to the oval outline set above.
			addButton.setClipToOutline(true);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClicked(addButton);
                }
            });
		}

	}

	/**
	 * Lazy creation lets this object's anonymous callbacks and tasks all log through one logger.
	 */
	final Logger getLogger() { if (logger == null) {logger = new Logger(GenericListHandler.class);}	return logger;	}
	
	private static Logger getStaticLogger() { if (staticLogger == null) { staticLogger = new Logger(GenericListHandler.class);	} return staticLogger;	}
	
	/**
	 * Updates the empty view and the bottom selection bar, then attaches the bar's listeners
	 * again. It runs from setupAdapter, from the adapter's first callback, from the close button
	 * and from prepareActionBar, so each call replaces the listeners from the last call. The bar
	 * is shown only in selection mode. The share, more and delete buttons are hidden when the
	 * host's isChecked, isLoading or isSelectionMode, respectively, return false.
	 */
	private void updateBottomMenu(){
		// The empty view follows the adapter's item count only when both the view and the adapter
		// exist; refetchList's result callback also sets it from the list it built.
		if(emptyView!=null){
			if(adapter!=null){
				if(adapter.getItemCount()>0){
					emptyView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
		final ListScreen screen = this.host;
		if(isInEditMode()){
			screen.getBinding().getRoot().setVisibility(View.VISIBLE);
		}else{
			screen.getBinding().getRoot().setVisibility(View.GONE);
			// If the select-all box is still checked, unchecking it fires the listener attached by
			// an earlier call of this method, which calls adapter.selectAll(false).
			if(screen.getBinding().getRoot().getVisibility()!=View.VISIBLE){
				CheckBox selectCheckBox = (CheckBox)screen.getBinding().getRoot().findViewById(ViewIds.bottom_select_btn);
				selectCheckBox.setChecked(false);
			}
		}
		if(!screen.isChecked()){
			screen.getBinding().getRoot().findViewById(ViewIds.bottom_share_btn).setVisibility(View.GONE);
		}
		if(!screen.isLoading()){
			screen.getBinding().getRoot().findViewById(ViewIds.bottom_more_btn).setVisibility(View.GONE);
		}
		if(!screen.isSelectionMode()){
			screen.getBinding().getRoot().findViewById(ViewIds.bottom_delete_btn).setVisibility(View.GONE);
		}
		// Adds the fade touch feedback to the four action buttons of the bar.
		TouchFeedback.addDefaultFadeFeedback(screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn));
		TouchFeedback.addDefaultFadeFeedback(screen.getBinding().getRoot().findViewById(ViewIds.bottom_delete_btn));
		TouchFeedback.addDefaultFadeFeedback(screen.getBinding().getRoot().findViewById(ViewIds.bottom_share_btn));
		TouchFeedback.addDefaultFadeFeedback(screen.getBinding().getRoot().findViewById(ViewIds.bottom_more_btn));
		// Sharing is delegated to ShareClickListener, which gets this handler and the screen.
		screen.getBinding().getRoot().findViewById(ViewIds.bottom_share_btn).setOnClickListener(new ShareClickListener(this, screen));
		// The copy handler is stored as the more button's tag rather than as its listener; the
		// click listener further down passes this button to showBottomMenuMorePopup. Only the
		// kopieren item is handled. The handler returns true after showing the nothing-selected
		// toast and false in every other case, including after it has started a copy.
		screen.getBinding().getRoot().findViewById(ViewIds.bottom_more_btn).setTag(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Copy has three branches by screen: template lists are duplicated as templates,
				// text templates are rebuilt field by field, and any other screen first asks
				// through CopyDialog and then duplicates the selected lists, items and inspections
				// in one task.
				if(menuItem.getItemId()==ViewIds.kopieren){
					if(screen.getActivity() instanceof InspectionListTemplates_ListActivity){
						getLogger().logDebug("Items selected: " + adapter.getSelectedCount());
						if(!adapter.hasSelectedLists()){
							Toast.makeText(host.getActivity(), StringResources.kein_element_ausgewaehlt, Toast.LENGTH_SHORT).show();
							return true;
						}
						// ids collects the new template ids, used for highlighting and for the
						// tree store; createdTemplate holds the last duplicate made.
						final HashSet<UUID> ids = new HashSet<UUID>();
						final String userTemplateSuffix = screen.getActivity().getResources().getString(StringResources.kopie);
						final InspectionList[] createdTemplate = new InspectionList[]{null};
						// The task body turns auto-commit off, so all duplicates go into one
						// transaction. Every tracker.isEnabled() check rolls that whole
						// transaction back and returns false, and any exception is logged and
						// rolled back the same way.
						host.getActivity().startTaskByIdNoFlag(StringResources.kopieren, new LoggerFilter() {
							@Override
							public boolean accept(Configurable tracker) {
								try{
									ArrayList<InspectionList> selected = new ArrayList<InspectionList>(adapter.getSelectedLists());
									int count = selected.size();
									screen.getActivity().getAssessmentDb().setAutoCommitAll(false);
									int processed = 0;
									for(InspectionList part : selected){
										// Only template lists are copied here. Non-templates in
										// the selection are skipped without advancing processed,
										// yet they still count in count.
										if(!part.IsTemplate()){ continue;}
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										screen.getActivity().getAssessmentDb().refreshInspectionList(part, false);
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										String label = StringUtils.joinStrings(" - ", new String[]{part.GetTitle(), userTemplateSuffix});
										// Each list gets an integer slice of 0 to 100 for the
										// tracker, and the slices add up to 100. With 3 selected
										// templates, the first starts at 0 with width 33, the
										// second at 33 with width 33, and the third at 66 with
										// width 34.
										InspectionList template = part.DuplicateAsVorlage(label, tracker, (processed*100)/count, ((processed+1)*100)/count-(processed*100)/count);
										// The description gets the same kopie suffix as the title.
										// Only the description column is written back after
										// DuplicateAsVorlage has returned the template.
										template.SetDescription(StringUtils.joinStrings(" - ", new String[]{template.GetDescription(), userTemplateSuffix}));
										screen.getActivity().getAssessmentDb().updateColumn(template, "description");
										createdTemplate[0] = template;
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										screen.getActivity().getAssessmentDb().refreshInspectionList(template, false);
										ids.add(template.GetId());
										processed++;
									}
									// The commit comes before doAfterCommit for the COPY type,
									// which is passed the progress arguments 0 and 100.
									screen.getActivity().getAssessmentDb().commitTransaction();
									FileTransactionHelper.doAfterCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker, null, 0, 100, true);
								}catch(Exception ex){
									getLogger().logDbException("Copy Prüflisten", ex);
									screen.getActivity().getAssessmentDb().rollbackAll();
									return false;
								}
								return true;
							}
						}, new TaskCallback() {
							@Override
							public void onResult(Object result) {
								// A false result means the task rolled back. The ids are cleared
								// so that nothing is highlighted or added to the tree store, and
								// only the debug log below runs.
								if(result !=null && result instanceof Boolean && !((Boolean)result)){
									Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
													BaseActivity.getInstance().getResources().getString(StringResources.error),
											Toast.LENGTH_SHORT).show();
									ids.clear();
								}
								if(ids.size()>0){
									getLogger().logDebug("Duplicated "+ids.size()+" Items!");
									setHighlightedIds(ids);
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											ArrayList<UUID> part = new ArrayList<UUID>();
											part.addAll(ids);
											helper.addItems(part);
										}
									}
									// The programmatic click on the close button leaves selection
									// mode through that button's listener. The highlights are set
									// before refreshList, so the reload marks the new copies and
									// scrolls to the first one.
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
									refreshList(null);
								}else{
									getLogger().logDebug("No items selected to duplicate!");
								}
							}
							// On cancellation a second task runs doAfterRollback for the COPY type
							// with the cancelled task's tracker. It then reloads the list,
							// refreshes the tree store and leaves selection mode; cancelling that
							// undo task does nothing.
							@Override
							public void onCancelled(final Configurable tracker) {
								host.getActivity().startTaskByIdNoFlag(StringResources.aenderungen_rueckgaengig_machen, new LoggerFilter() {
									@Override
									public boolean accept(Configurable undoTracker) {
										FileTransactionHelper.doAfterRollback(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker, true);
										return true;
									}
								}, new TaskCallback() {
									@Override
									public void onResult(Object result) {
										refreshList(null);
										if(host.getActivity() instanceof ChecklistSource){
											InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
											if(helper !=null){
												helper.refreshFrom("Duplicated");
											}
										}
										screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
									}
									@Override
									public void onCancelled(Configurable tracker) {
									}
								}, false, false, TaskType.COPY);
							}
						}, true, false, TaskType.COPY);
					}else if(screen.getActivity() instanceof TextTemplates_ListActivity){
						getLogger().logDebug("TTs selected: " + adapter.getSelectedCount());
						if(!adapter.hasSelectedTextTemplates()){
							Toast.makeText(host.getActivity(), StringResources.kein_element_ausgewaehlt, Toast.LENGTH_SHORT).show();
							return true;
						}
						final HashSet<UUID> ids = new HashSet<UUID>();
						screen.getActivity().getResources().getString(StringResources.kopie);
						host.getActivity().startTaskByIdNoFlag(StringResources.kopieren, new LoggerFilter() {
							@Override
							public boolean accept(Configurable tracker) {
								try{
									// The text template copies are built in memory into one
									// ObjectListSet and written together by Save after the loop.
									ObjectListSet creator = new ObjectListSet();
									if(adapter.hasSelectedTextTemplates()){
										ArrayList<TextTemplate> selected = new ArrayList<TextTemplate>(adapter.getSelectedTextTemplates());
										int count = selected.size(); int index=0;
										for(TextTemplate part : selected){
											// The label shows the position as index/count, so the
											// second of 4 templates shows the textvorlage string
											// followed by 2/4.
											String detailed = screen.getActivity().getResources().getString(StringResources.textvorlage) + " " + (index+1) + "/" + count;
											index++;
											screen.getActivity().getAssessmentDb().refreshTextTemplate(part);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// The duplicate gets a new random id and a new
											// creation date. It copies group, language and
											// database version from the source, is flagged
											// highlighted, and its text gets " - " and the kopie
											// string appended.
											TextTemplate duplicate = new TextTemplate();
											duplicate.SetCreationDate(new Date());
											duplicate.SetId(UUID.randomUUID());
											duplicate.SetGroup(part.GetGroup());
											duplicate.SetLanguage(part.GetLanguage());
											duplicate.SetDbVersion(part.GetDbVersion());
											duplicate.SetHighlighted(true);
											duplicate.SetText(part.GetText()+" - "+screen.getActivity().getResources().getString(StringResources.kopie));
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											creator.TextTemplates.add(duplicate);
											ids.add(duplicate.GetId());
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											tracker.setLabel(detailed);
											// The building phase reports progress up to 60. With 4
											// templates the limit goes to 15, 30, 45 and 60 as
											// index reaches 1 to 4.
											tracker.setLimit((int)(index*(60f/count)));
										}
									}
									if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
									// Save starts at 60, with a random width from 15 to 19 taken
									// from nextInt(5)+15.
									int pluginLimit=(new Random()).nextInt(5)+15;
									creator.Save(screen.getActivity().getAssessmentDb(), screen.getActivity().getSettingDb(), tracker, 60, pluginLimit, screen.getActivity(), true, null);
									tracker.setLimit(80);
									// Key-value pairs gathered by Save go to the settings
									// database. doBeforeCommit runs before the assessment commit
									// and doAfterCommit after it, with progress starting at 80 and
									// at 90.
									screen.getActivity().getSettingDb().saveKeyValues(creator.KeyValuePairs);
									getLogger().logDebug("Start DoBeforeCommit");
									FileTransactionHelper.doBeforeCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker.getId(), tracker, null, 80, 10, true);
									getLogger().logDebug("Finished DoBeforeCommit");
									if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
									screen.getActivity().getAssessmentDb().commitTransaction();
									getLogger().logDebug("Start DoAfterCommit");
									FileTransactionHelper.doAfterCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker, null, 90, 10, true);
									getLogger().logDebug("Finished DoAfterCommit");
								}catch(Exception ex){
									getLogger().logDbException("Copy TVs", ex);
									screen.getActivity().getAssessmentDb().rollbackAll();
									return false;
								}
								return true;
							}
						}, new TaskCallback() {
							@Override
							public void onResult(Object result) {
								if(result !=null && result instanceof Boolean && !((Boolean)result)){
									Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
													BaseActivity.getInstance().getResources().getString(StringResources.error),
											Toast.LENGTH_SHORT).show();
								}
								if(ids.size()>0){
									getLogger().logDebug("Duplicated "+ids.size()+" Items!");
									setHighlightedIds(ids);
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											ArrayList<UUID> part = new ArrayList<UUID>();
											part.addAll(ids);
											helper.addItems(part);
										}
									}
									refreshList(null);
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}else{
									getLogger().logDebug("No items selected to duplicate!");
								}
							}
							@Override
							public void onCancelled(final Configurable tracker) {
								host.getActivity().startTaskByIdNoFlag(StringResources.aenderungen_rueckgaengig_machen, new LoggerFilter() {
									@Override
									public boolean accept(Configurable undoTracker) {
										FileTransactionHelper.doAfterRollback(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker, true);
										return true;
									}
								}, new TaskCallback() {
									@Override
									public void onResult(Object result) {
										refreshList(null);
										if(host.getActivity() instanceof ChecklistSource){
											InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
											if(helper !=null){
												helper.refreshFrom("Duplicated");
											}
										}
										screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
									}
									@Override
									public void onCancelled(Configurable tracker) {
									}
								}, false, false, TaskType.COPY);
							}
						}, true, false, TaskType.COPY);
					}else{
						// Mixed copy: the selected lists, inspection items and inspections are all
						// copied. CopyDialog's boolean answer is passed to every duplicate call as
						// branchAsPackage.
						if(adapter.getSelectedCount()<=0){
							Toast.makeText(host.getActivity(), StringResources.kein_element_ausgewaehlt, Toast.LENGTH_SHORT).show();
							return true;
						}
						CopyDialog.show(new BooleanCallback() {
							@Override
							public void onResult(final boolean branchAsPackage) {
								getLogger().logDebug("Items selected: " + adapter.getSelectedCount());
								final HashSet<UUID> ids = new HashSet<UUID>();
								final String userTemplateSuffix = screen.getActivity().getResources().getString(StringResources.kopie);
								host.getActivity().startTaskByIdNoFlag(StringResources.kopieren, new LoggerFilter() {
									@Override
									public boolean accept(Configurable tracker) {

										try{
											ArrayList<InspectionList> selected = new ArrayList<InspectionList>(adapter.getSelectedLists());
											int count = selected.size();
											// With auto-commit off and the object cache disabled,
											// all duplicates are gathered in copied and written by
											// one Save call later.
											screen.getActivity().getAssessmentDb().setAutoCommitAll(false);
											screen.getActivity().getAssessmentDb().disableObjectCacheAll();
											ObjectListSet copied = new ObjectListSet();
											if(selected.size()>0){
												// The list phase shares 50 progress units.
												// 50/selected.size() is integer division done before
												// the float conversion, so 3 lists get 16.0 each and
												// start at 0, 16 and 32.
												float part=50/selected.size();
												int processed = 0;
												Inspection addTo = null;
												for(InspectionList list : selected){
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													String detailed = screen.getActivity().getResources().getString(StringResources.pruefliste) + " " + (processed+1) + "/" + count;
													tracker.setLabel(detailed);
													screen.getActivity().getAssessmentDb().refreshInspectionList(list, false);
													// addTo keeps the first non-null inspection found
													// among the selected lists, and all copied points
													// are registered with that one inspection.
													addTo = addTo==null ? list.TryGetCorrespondingInspection() : addTo;
													ObjectListSet duplicate;
													// Templates are duplicated as templates. Other lists
													// keep their code and parent and are duplicated with
													// the branchAsPackage choice.
													if(list.IsTemplate()){
														String label = StringUtils.joinStrings(" - ", new String[]{list.GetTitle(), userTemplateSuffix});
														duplicate = list.DuplicateAsVorlageRaw(label, tracker, processed*part, part);
													}else{
														String label = StringUtils.joinStrings(" - ", new String[]{list.GetTitle(), userTemplateSuffix});
														duplicate = list.DuplicateRaw(label, list.GetCode(), branchAsPackage, list.GetParent(), false, tracker, processed*part, part);
													}
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													for(InspectionList save : duplicate.InspectionLists){
														ids.add(save.GetId());
													}
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													copied.AddAll(duplicate);
													processed++;
												}
												// For each copied point whose type is null or
												// differs from 403, the target inspection records
												// the point's deadline. The deadlines column is then
												// written and CheckListApp is told that the
												// inspection changed.
												if(addTo != null){
													for(InspectionPoint point : copied.InspectionPoints){
														boolean isWarning = point.GetType()==null ? true : !IntegerUtils.valuesEqual(point.GetType(), Integer.valueOf(403));
														if(isWarning){
															addTo.HandleNewDeadline(point.GetId(), point.GetDeadline());
														}
													}
													screen.getActivity().getAssessmentDb().updateColumn(addTo, "inspectionpoints_deadlines");
													CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) addTo, true);
												}
											}
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// Inspection item phase: each item's slice is an
											// integer share of 50. Four items start at 0, 12, 25
											// and 37 with widths 12, 13, 12 and 13, which add up
											// to exactly 50.
											ArrayList<InspectionItem> selected2 = new ArrayList<InspectionItem>(adapter.getSelectedInspectionItems());
											if(selected2.size()>0){
												int count2 = selected2.size();
												int processed=0;
												Inspection addTo = null;
												for(InspectionItem item : selected2){
													String detailed2 = screen.getActivity().getResources().getString(StringResources.pruefobjekt) + " " + (processed+1) + "/" + count2;
													screen.getActivity().getAssessmentDb().refreshInspectionItem(item, false);
													addTo = addTo==null ? item.GetInspection() : addTo;
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													ObjectListSet duplicate = item.DuplicateRaw(StringUtils.joinStrings(" - ", new String[]{item.GetTitle(), userTemplateSuffix}),
															item.GetCode(), branchAsPackage, item.TryGetCorrespondingInspection(), tracker,
															(processed*50)/count2, ((processed+1)*50)/count2-(processed*50)/count2, detailed2);
													// The lists inside each copied item also get the
													// kopie suffix appended to their titles.
													for(InspectionList save : duplicate.InspectionLists){
														save.SetTitle(StringUtils.joinStrings(" - ", new String[]{save.GetTitle(), userTemplateSuffix}));
													}
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													copied.AddAll(duplicate);
													for(InspectionItem save : duplicate.InspectionItems){
														ids.add(save.GetId());
													}
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													processed++;
												}
												if(addTo != null){
													for(InspectionPoint point : copied.InspectionPoints){
														boolean isWarning = point.GetType()==null ? true : !IntegerUtils.valuesEqual(point.GetType(), Integer.valueOf(403));
														if(isWarning){
															addTo.HandleNewDeadline(point.GetId(), point.GetDeadline());
														}
													}
													screen.getActivity().getAssessmentDb().updateColumn(addTo, "inspectionpoints_deadlines");
													CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) addTo, true);
												}
											}
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// inspectionIds tracks copied inspections apart from
											// the other ids, so that after the commit only their
											// caches are updated.
											final ArrayList<UUID> inspectionIds = new ArrayList<UUID>();
											ArrayList<Inspection> selected3 = new ArrayList<Inspection>(adapter.getSelectedInspections());
											if(selected3.size()>0){
												int count3 = selected3.size();
												// part2 is an integer share of 50, so 3 inspections
												// get 16 each and start at 0, 16 and 32.
												int part2 = 50/count3;
												int processed2 = 0;
												for(Inspection inspection : selected3){
													String detailed3 = screen.getActivity().getResources().getString(StringResources.pruefung) + " " + (processed2+1) + "/" + count3;
													tracker.setLabel(detailed3);
													screen.getActivity().getAssessmentDb().refreshInspection(inspection);
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													getLogger().logDebug("DuplicateRaw: " + processed2 +" / "+count3+" - "+part2);
													ObjectListSet duplicate = inspection.DuplicateRaw(StringUtils.joinStrings(" - ", new String[]{inspection.GetName(), userTemplateSuffix}),
															branchAsPackage, screen.getActivity().getAssessmentDb(), true, true, tracker, (processed2*part2), part2, detailed3);
													if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
													copied.AddAll(duplicate);
													for(Inspection save : duplicate.Inspections){
														inspectionIds.add(save.GetId());
														ids.add(save.GetId());
													}
													processed2++;
												}
											}
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// Save starts at 50, with a random width from 10 to
											// 14.
											int pluginLimit = (new Random()).nextInt(5)+10;
											copied.Save(screen.getActivity().getAssessmentDb(), screen.getActivity().getSettingDb(), tracker, 50, pluginLimit, screen.getActivity(), true, null);
											getLogger().logDebug("Got IIs: " + selected2.size());
											if(selected2.size()>0){
												//Only the first item whose parent inspection is found gets its deadlines refetched
												for(InspectionItem item : selected2){
													Inspection inspection = screen.getActivity().getAssessmentDb().getInspectionById(item.GetParentId());
													if(inspection != null){
														inspection.RefetchEarliestDeadlines(tracker, null, 65, 30);
														screen.getActivity().getAssessmentDb().updateColumn(inspection, "inspectionpoints_deadlines");
														break;
													}
												}
											}
											// Each copied inspection is read back from the
											// database before its earliest deadlines are computed
											// again and stored.
											for(Inspection save : copied.Inspections){
												Inspection inspection = screen.getActivity().getAssessmentDb().getInspectionById(save.GetId());
												inspection.RefetchEarliestDeadlines(tracker, null, 65, 30);
												screen.getActivity().getAssessmentDb().updateColumn(inspection, "inspectionpoints_deadlines");
											}
											// A copied list writes its three cached columns only
											// when RefetchAllCachingFieldsTogether returns true.
											for(InspectionList save : copied.InspectionLists){
												if(save.RefetchAllCachingFieldsTogether()){
													screen.getActivity().getAssessmentDb().updateColumn(save, "earliest_deadline");
													screen.getActivity().getAssessmentDb().updateColumn(save, "count_dangerous_assessments");
													screen.getActivity().getAssessmentDb().updateColumn(save, "most_dangerous_assessment");
												}
											}
											tracker.setLimit(95);
											screen.getActivity().getSettingDb().saveKeyValues(copied.KeyValuePairs);
											// The steps run in this order: doBeforeCommit, a last
											// isEnabled check, the commit, doAfterCommit, and then
											// the cache update for copied inspections, which
											// therefore sees committed data.
											FileTransactionHelper.doBeforeCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker.getId(), tracker, null, 80, 10, true);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											screen.getActivity().getAssessmentDb().commitTransaction();
											FileTransactionHelper.doAfterCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker, null, 95, 5, true);
											if(inspectionIds.size()>0){ InspectionTreeHelper.updateCaches(inspectionIds, true, host.getActivity());}
										}catch(Exception ex){
											getLogger().logDbException("Copy", ex);
											screen.getActivity().getAssessmentDb().rollbackAll();
											ex.printStackTrace();
											return false;
										}
										return true;
									}
								}, new TaskCallback() {
									@Override
									public void onResult(Object result) {
										getLogger().logDebug("onPostExecute! GenericListHandler!");
										if(result !=null && result instanceof Boolean && !((Boolean)result)){
											Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
															BaseActivity.getInstance().getResources().getString(StringResources.error),
													Toast.LENGTH_SHORT).show();
										}
										// An empty id set, whether from an empty selection or a
										// failed task, logs and shows the nothing-selected toast.
										// Otherwise the copies are highlighted, the list is
										// reloaded, the ids go to the tree store and selection
										// mode is left.
										if(ids.size()>0){
											getLogger().logDebug("Duplicated "+ids.size()+" Items!");
											setHighlightedIds(ids);
											refreshList(null);
											if(host.getActivity() instanceof ChecklistSource){
												InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
												if(helper !=null){
													ArrayList<UUID> part = new ArrayList<UUID>();
													part.addAll(ids);
													helper.addItems(part);
												}
											}
											screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
										}else{
											getLogger().logDebug("No items selected to duplicate!");
											Toast.makeText(host.getActivity(), StringResources.kein_element_ausgewaehlt, Toast.LENGTH_SHORT).show();
										}
									}
									@Override
									public void onCancelled(final Configurable tracker){
										getLogger().logDebug("DoOnCanceled! RefreshEntryListFromDb!");
										// Here the undo step runs as a Runnable task instead of a
										// LoggerFilter. Its result reloads the list and the tree
										// store and leaves selection mode.
										host.getActivity().startRunnableTaskByIdNoFlag(StringResources.aenderungen_rueckgaengig_machen, new Runnable() {
											@Override
											public void run() {
												FileTransactionHelper.doAfterRollback(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, screen.getActivity(), tracker, true);
											}
										}, new TaskCallback() {
											@Override
											public void onResult(Object result) {
												refreshList(null);
												if(host.getActivity() instanceof ChecklistSource){
													InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
													if(helper !=null){
														helper.refreshFrom("Duplicated");
													}
												}
												screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
											}
											@Override
											public void onCancelled(Configurable tracker) {
											}
										}, false, false, TaskType.COPY);
									}
								}, true, false, TaskType.COPY);
							}
						}, host.getActivity());
					}
				}
				return false;
			}
		});
		screen.getBinding().getRoot().findViewById(ViewIds.bottom_more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLogger().logDebug("onClick BottomMenu more");
				screen.getActivity().showBottomMenuMorePopup(screen.getBinding().getRoot().findViewById(ViewIds.bottom_more_btn));
			}
		});
		((CheckBox)screen.getBinding().getRoot().findViewById(ViewIds.bottom_select_btn)).setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The select-all box selects or deselects every row of the adapter.
				adapter.selectAll(isChecked);
			}
		});
		// Closing leaves selection mode, rebuilds the options menu and calls this method again,
		// which hides the bar. The copy and delete callbacks trigger it with performClick.
		screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setSelectionMode(false);
				host.getActivity().invalidateOptionsMenu();
				updateBottomMenu();
			}
		});
		// Delete has four branches, chosen by screen and by the kind of selection. Each asks for
		// confirmation first, and when no branch matches only the nothing-selected toast is shown.
		screen.getBinding().getRoot().findViewById(ViewIds.bottom_delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(host.getActivity() instanceof Inspections_ListActivity && adapter.hasSelectedInspections()){
					AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
					builder.setTitle(StringResources.bottommenu_delete_dialog_title);
					builder.setMessage(StringResources.bottommenu_delete_dialog_message);
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The map keeps the deleted objects in deletion order with their ids,
							// for the result callback to update the adapter, items and tree store.
							final LinkedHashMap<IGenericListItem, UUID> ids = new LinkedHashMap<IGenericListItem, UUID>();
							host.getActivity().startTaskByIdNoFlag(StringResources.bottommenu_delete_dialog_title, new LoggerFilter() {
								@Override
								public boolean accept(Configurable tracker) {
									try{
										List<Inspection> selected = adapter.getSelectedInspections();
										int count = selected.size();
										host.getActivity().getAssessmentDb().setAutoCommitAll(false);
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										ObjectListSet toDelete = new ObjectListSet();
										// 70 progress units are split over the inspections. Three
										// inspections give part 23.33, starting at 0, 23 and 46,
										// each with an integer width of 23.
										float part = 70f/count;
										int processed = 0;
										for(Inspection inspection : selected){
											String detailed = host.getActivity().getResources().getString(StringResources.pruefung) + " " + (processed+1) + "/" + selected.size();
											tracker.setLabel(detailed);
											int start = (int)(processed*part);
											getLogger().logDebug("Prog: "+start);
											tracker.setLimit(start);
											// FromInspection gathers the inspection and its
											// dependent objects, so that DeleteObjectsWithPhotos
											// can remove them all, photos included, in one pass
											// after the loop.
											ObjectListSet objects = ObjectListSet.FromInspection(inspection, host.getActivity().getAssessmentDb(), tracker, detailed, start, (int) part, true);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// The inspection's file mapping, if there is one, is
											// only flagged is_deleted and written; it is not
											// removed here.
											FileMapping inspectionMapping = host.getActivity().getAssessmentDb().getFileMappingById(inspection.GetId());
											if(inspectionMapping!=null){
												inspectionMapping.SetIsDeleted(true);
												screen.getActivity().getAssessmentDb().updateColumn(inspectionMapping, "is_deleted");
											}
											toDelete.AddAll(objects);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											processed++;
										}
										// The bulk delete starts at 70 with a random width from 10
										// to 14. A false return rolls back the whole transaction.
										boolean deleteSuccess = toDelete.DeleteObjectsWithPhotos(host.getActivity().getAssessmentDb(), host.getActivity().getSettingDb(), tracker, 70, (new Random()).nextInt(5)+10, true, true);
										if(!deleteSuccess){
											screen.getActivity().getAssessmentDb().rollbackAll(); return false;
										}
										for(Inspection inspection : toDelete.Inspections){
											ids.put(inspection, inspection.GetId());
										}
										host.getActivity().getAssessmentDb().commitTransaction();
										// After the commit two file steps run: the
										// DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT type from
										// 85 with width 7, then the KEEPINDRIVE type from 92 with
										// width 8.
										FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, screen.getActivity(), tracker, null, 85, 7, true);
										FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, screen.getActivity(), tracker, null, 92, 8, true);
									}catch(Exception ex){
										getLogger().logDbException("Delete Prüfungen", ex);
										screen.getActivity().getAssessmentDb().rollbackAll();
										return false;
									}
									return true;
								}
							}, new TaskCallback() {
								@Override
								public void onResult(Object result) {
									if(result !=null && result instanceof Boolean && !((Boolean)result)){
										Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
														BaseActivity.getInstance().getResources().getString(StringResources.error),
												Toast.LENGTH_SHORT).show();
									}
									// For each deleted object the adapter gets replaceItemId. The
									// first entry in items with the same id is removed and count
									// is decremented, so the title is right even before
									// refreshList reloads.
									for(IGenericListItem item : ids.keySet()){
										adapter.replaceItemId(item, ids.get(item));
										int k=0;
										for(IGenericListItem part : items){
											if(!UuidUtils.uuidEquals(part.GetId(), ids.get(item))){
												k++;}else{ try{items.remove(k);count--;}catch(Exception ex){ex.printStackTrace();}break;
											}
										}
									}
									ArrayList<UUID> part = new ArrayList<UUID>(ids.values());
									// The caches are updated with false for the deleted inspection
									// ids, and then the ids are removed from the tree store.
									InspectionTreeHelper.updateCaches(part, false, host.getActivity());
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											helper.removeItems(part);
										}
									}
									updateTitleAndFilter();
									refreshList(null);
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}
								// On cancellation, an undo task runs doAfterRollback for both
								// delete types with the cancelled tracker. It then reloads the
								// list, refreshes the tree store and leaves selection mode.
								@Override
								public void onCancelled(final Configurable tracker) {
									host.getActivity().startRunnableTaskByIdNoFlag(StringResources.aenderungen_rueckgaengig_machen, new Runnable() {
										@Override
										public void run() {
											FileTransactionHelper.doAfterRollback(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, screen.getActivity(), tracker, true);
											FileTransactionHelper.doAfterRollback(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, screen.getActivity(), tracker, true);
										}
									}, new TaskCallback() {
										@Override
										public void onResult(Object result) {
											refreshList(null);
											if(host.getActivity() instanceof ChecklistSource){
												InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
												if(helper !=null){
													helper.refreshFrom("Deleted");
												}
											}
											screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
										}
										@Override
										public void onCancelled(Configurable tracker) {}
									}, false, false, TaskType.DELETE);
								}
							}, true, false, TaskType.DELETE);

						}
					});
					builder.setNegativeButton(android.R.string.no, null);
					builder.show();
				}else if(host.getActivity() instanceof Inspection_Activity && adapter.hasSelectedInspectionItems()){
					AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
					builder.setTitle(StringResources.bottommenu_delete_dialog_title);
					builder.setMessage(StringResources.bottommenu_delete_dialog_message);
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final LinkedHashMap<IGenericListItem, UUID> ids = new LinkedHashMap<IGenericListItem, UUID>();
							host.getActivity().startTaskByIdNoFlag(StringResources.bottommenu_delete_dialog_title, new LoggerFilter() {
								@Override
								public boolean accept(Configurable tracker) {
									try{
										host.getActivity().getAssessmentDb().setAutoCommitAll(false);
										List<InspectionItem> selected = adapter.getSelectedInspectionItems();
										int count = selected.size();
										// Item deletion uses 40 units. With 4 items part is 10, so
										// the items start at 0, 10, 20 and 30, and the bulk delete
										// then starts at 40.
										float part = 40f/count;
										ObjectListSet copied = new ObjectListSet();
										ArrayList<UUID> deletedPoints = new ArrayList<UUID>();
										Inspection inspection = null;
										int processed = 0;
										for(InspectionItem item : selected){
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											host.getActivity().getAssessmentDb().refreshInspectionItem(item, false);
											item.GetId();
											String detailed = host.getActivity().getResources().getString(StringResources.pruefobjekt) + " " + (processed+1) + "/" + count;
											float start = processed*part;
											tracker.setLabel(detailed);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// The first inspection found for the selected items is
											// kept, and only that inspection's deadlines are
											// adjusted after the delete.
											inspection = inspection==null ? item.TryGetCorrespondingInspection() : inspection;
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											ObjectListSet file = ObjectListSet.FromInspectionItem(item, host.getActivity().getAssessmentDb(), tracker, detailed, start, part, true);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// The ids of removed points whose type is null or
											// differs from 403 are collected, so that
											// HandleRemovedDeadline can drop their deadlines.
											for(InspectionPoint point : file.InspectionPoints){
												boolean isWarning = point.GetType()==null ? true : !IntegerUtils.valuesEqual(point.GetType(), Integer.valueOf(403));
												if(isWarning){
													deletedPoints.add(point.GetId());
												}
											}
											copied.AddAll(file);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											processed++;
										}
										boolean deleteSuccess = copied.DeleteObjectsWithPhotos(host.getActivity().getAssessmentDb(), host.getActivity().getSettingDb(), tracker, 40, (new Random()).nextInt(5)+10, true, true);
										if(!deleteSuccess){
											screen.getActivity().getAssessmentDb().rollbackAll(); return false;
										}
										for(InspectionItem item : copied.InspectionItems){
											ids.put(item, item.GetId());
										}
										// The inspection in memory drops the removed deadlines and
										// is written. A fresh copy is then read from the database,
										// its earliest deadlines are computed from 55 with width
										// 30, written again and reported as changed.
										if(inspection != null){
											inspection.HandleRemovedDeadline(deletedPoints);
											screen.getActivity().getAssessmentDb().updateColumn(inspection, "inspectionpoints_deadlines");
											Inspection dbInspection = screen.getActivity().getAssessmentDb().getInspectionById(inspection.GetId());
											dbInspection.RefetchEarliestDeadlines(tracker, null, 55, 30);
											screen.getActivity().getAssessmentDb().updateColumn(dbInspection, "inspectionpoints_deadlines");
											CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) dbInspection, true);
										}
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										host.getActivity().getAssessmentDb().commitTransaction();
										FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, screen.getActivity(), tracker, null, 85, 7, true);
										FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, screen.getActivity(), tracker, null, 92, 8, true);
									}catch(Exception ex){
										getLogger().logDbException("Delete Prüfobjekte", ex);
										screen.getActivity().getAssessmentDb().rollbackAll();
										return false;
									}
									return true;
								}
							}, new TaskCallback() {
								@Override
								public void onResult(Object result) {
									if(result !=null && result instanceof Boolean && !((Boolean)result)){
										Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
														BaseActivity.getInstance().getResources().getString(StringResources.error),
												Toast.LENGTH_SHORT).show();
									}
									for(IGenericListItem item : ids.keySet()){
										adapter.replaceItemId(item, ids.get(item));
										int k=0;
										for(IGenericListItem part : items){
											if(!UuidUtils.uuidEquals(part.GetId(), ids.get(item))){
												k++;}else{ try{items.remove(k);count--;}catch(Exception ex){ex.printStackTrace();}break;
											}
										}
									}
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											helper.removeItems(new ArrayList<UUID>(ids.values()));
										}
									}
									updateTitleAndFilter();
									refreshList(null);
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}
								@Override
								public void onCancelled(final Configurable tracker) {
									host.getActivity().startRunnableTaskByIdNoFlag(StringResources.aenderungen_rueckgaengig_machen, new Runnable() {
										@Override
										public void run() {
											FileTransactionHelper.doAfterRollback(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, screen.getActivity(), tracker, true);
											FileTransactionHelper.doAfterRollback(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, screen.getActivity(), tracker, true);
										}
									}, new TaskCallback() {
										@Override
										public void onResult(Object result) {
											refreshList(null);
											if(host.getActivity() instanceof ChecklistSource){
												InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
												if(helper !=null){
													helper.refreshFrom("Deleted");
												}
											}
											screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
										}
										@Override
										public void onCancelled(Configurable tracker) {}
									}, false, false, TaskType.DELETE);
								}
							}, true, false, TaskType.DELETE);
						}
					});
					builder.setNegativeButton(android.R.string.no, null);
					builder.show();
				}else if((host.getActivity() instanceof InspectionItem_Activity || host.getActivity() instanceof InspectionListTemplates_ListActivity) && adapter.hasSelectedLists()){
					// If any selected list is a template but not a user template, an extra notice
					// dialog is shown first, and its OK opens the confirmation.
					boolean templateItem = false;
					for(InspectionList list : adapter.getSelectedLists()){
						if(list.IsTemplate() && !list.IsUserTemplate()){
							templateItem = true;
							break;
						}
					}
					final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
					builder.setTitle(StringResources.bottommenu_delete_dialog_title);
					builder.setMessage(StringResources.bottommenu_delete_dialog_message);
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final LinkedHashMap<IGenericListItem, UUID> ids = new LinkedHashMap<IGenericListItem, UUID>();
							host.getActivity().startTaskByIdNoFlag(StringResources.bottommenu_delete_dialog_title, new LoggerFilter() {
								@Override
								public boolean accept(Configurable tracker) {
									try{
										host.getActivity().getAssessmentDb().setAutoCommitAll(false);
										List<InspectionList> selected = adapter.getSelectedLists();
										int count = selected.size();
										// 70 units are spread over the lists. With 2 lists part is
										// 35, and the limit is set to 35 and then 70 as each list
										// finishes.
										float part = 70f/count;
										ObjectListSet copied = new ObjectListSet();
										ArrayList<UUID> deletedPoints = new ArrayList<UUID>();
										int processed = 0; Inspection inspection = null;
										for(InspectionList list : selected){
											String detailed = host.getActivity().getResources().getString(StringResources.pruefliste) + " " + (processed+1) + "/" + count;
											tracker.setLabel(detailed);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											// On the template list screen, templates that are not
											// user templates are skipped inside the task, so only
											// user templates are deleted there; processed does not
											// advance for skipped lists.
											if(host.getActivity() instanceof InspectionListTemplates_ListActivity && list.IsTemplate() && !list.IsUserTemplate()){
												continue;
											}
											list.GetId();
											host.getActivity().getAssessmentDb().refreshInspectionList(list, false);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											inspection = inspection==null ? list.TryGetCorrespondingInspection() : inspection;
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											ObjectListSet file = ObjectListSet.FromInspectionList(list, host.getActivity().getAssessmentDb(), true, tracker, processed*part, part);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											for(InspectionPoint point : file.InspectionPoints){
												boolean isWarning = point.GetType()==null ? true : !IntegerUtils.valuesEqual(point.GetType(), Integer.valueOf(403));
												if(isWarning){
													deletedPoints.add(point.GetId());
												}
											}
											copied.AddAll(file);
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											tracker.setLimit((int) ((processed+1) * part));
											processed++;
										}
										boolean deleteSuccess = copied.DeleteObjectsWithPhotos(host.getActivity().getAssessmentDb(), host.getActivity().getSettingDb(), tracker, 70, (new Random()).nextInt(5)+10, true, true);
										if(!deleteSuccess){
											screen.getActivity().getAssessmentDb().rollbackAll(); return false;
										}
										for(InspectionList list : copied.InspectionLists){
											ids.put(list, list.GetId());
										}
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										if(inspection != null){
											inspection.HandleRemovedDeadline(deletedPoints);
											screen.getActivity().getAssessmentDb().updateColumn(inspection, "inspectionpoints_deadlines");
											Inspection dbInspection = screen.getActivity().getAssessmentDb().getInspectionById(inspection.GetId());
											// The earliest deadlines are computed with a null
											// tracker and zero progress arguments, so this step
											// reports no progress.
											dbInspection.RefetchEarliestDeadlines(null, null, 0, 0);
											screen.getActivity().getAssessmentDb().updateColumn(dbInspection, "inspectionpoints_deadlines");
											CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) dbInspection, true);
										}
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										host.getActivity().getAssessmentDb().commitTransaction();
										FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, screen.getActivity(), tracker, null, 85, 7, true);
										FileTransactionHelper.doAfterCommit(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, screen.getActivity(), tracker, null, 92, 8, true);
									}catch(Exception ex){
										getLogger().logDbException("Delete Prüflisten", ex);
										ex.printStackTrace();
										host.getActivity().getAssessmentDb().rollbackAll();
										return false;
									}
									return true;
								}
							}, new TaskCallback() {
								@Override
								public void onResult(Object result) {
									if(result !=null && result instanceof Boolean && !((Boolean)result)){
										Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
														BaseActivity.getInstance().getResources().getString(StringResources.error),
												Toast.LENGTH_SHORT).show();
									}
									for(IGenericListItem item : ids.keySet()){
										adapter.replaceItemId(item, ids.get(item));
										int k=0;
										for(IGenericListItem part : items){
											if(!UuidUtils.uuidEquals(part.GetId(), ids.get(item))){
												k++;}else{ try{items.remove(k);count--;}catch(Exception ex){ex.printStackTrace();}break;
											}
										}
									}
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											helper.removeItems(new ArrayList<UUID>(ids.values()));
										}
									}
									updateTitleAndFilter();
									refreshList(null);
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}
								// In this branch the rollback file steps run directly in the
								// cancel callback, followed by a reload, a tree store refresh and
								// leaving selection mode.
								@Override
								public void onCancelled(final Configurable tracker) {
									FileTransactionHelper.doAfterRollback(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, screen.getActivity(), tracker, true);
									FileTransactionHelper.doAfterRollback(Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, screen.getActivity(), tracker, true);
									refreshList(null);
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											helper.refreshFrom("Deleted");
										}
									}
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}
							}, true, false, TaskType.DELETE);
						}
					});
					builder.setNegativeButton(android.R.string.no, null);
					if(templateItem){
						AlertDialog.Builder builderManage = new AlertDialog.Builder(host.getActivity());
						builderManage.setTitle(StringResources.pruefliste_vorlagen_loeschen);
						builderManage.setMessage(StringResources.pruefliste_vorlagen_loeschen_text);
						builderManage.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.show();
							}
						});
						builderManage.show();
					}else{
						builder.show();
					}
				}else if(host.getActivity() instanceof TextTemplates_ListActivity && adapter.hasSelectedTextTemplates()){
					AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
					builder.setTitle(StringResources.bottommenu_delete_dialog_title);
					builder.setMessage(StringResources.bottommenu_delete_dialog_message);
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final LinkedHashMap<IGenericListItem, UUID> ids = new LinkedHashMap<IGenericListItem, UUID>();
							host.getActivity().startTaskByIdNoFlag(StringResources.bottommenu_delete_dialog_title, new LoggerFilter() {
								@Override
								public boolean accept(Configurable tracker) {
									try{
										host.getActivity().getAssessmentDb().setAutoCommitAll(false);
										List<TextTemplate> selected = adapter.getSelectedTextTemplates();
										int count = selected.size();
										int processed = 0;
										// Text templates are deleted one at a time, and only those
										// for which deleteTextTemplate returns true are recorded.
										// With 4 templates the progress limit is set to 0, 25, 50
										// and 75.
										for(TextTemplate textTemplate : selected){
											if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
											UUID itemId = textTemplate.GetId();
											if(host.getActivity().getAssessmentDb().deleteTextTemplate(textTemplate)){
												if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
												ids.put(textTemplate, itemId);
											}
											tracker.setLimit((int) ((float) (processed*100)/count));
											processed++;
										}
										if(tracker.isEnabled()){ screen.getActivity().getAssessmentDb().rollbackAll(); return false;}
										// No file helper steps follow this commit, and a
										// cancellation only reloads and leaves selection mode.
										host.getActivity().getAssessmentDb().commitTransaction();
									}catch(Exception ex){
										getLogger().logDbException("Delete TextTemplates", ex);
										host.getActivity().getAssessmentDb().rollbackAll();
										return false;
									}
									return true;}}, new TaskCallback() {
								@Override
								public void onResult(Object result) {
									if(result !=null && result instanceof Boolean && !((Boolean)result)){
										Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
														BaseActivity.getInstance().getResources().getString(StringResources.error),
												Toast.LENGTH_SHORT).show();
									}
									for(IGenericListItem item : ids.keySet()){
										adapter.replaceItemId(item, ids.get(item));
										int k=0;
										for(IGenericListItem part : items){
											if(!UuidUtils.uuidEquals(part.GetId(), ids.get(item))){
												k++;}else{ try{items.remove(k);count--;}catch(Exception ex){ex.printStackTrace();}break;
											}}}
									updateTitleAndFilter();
									refreshList(null);
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}
								@Override
								public void onCancelled(Configurable tracker) {
									refreshList(null);
									screen.getBinding().getRoot().findViewById(ViewIds.bottom_close_btn).performClick();
								}
							}, true, false, TaskType.DELETE);}});
					builder.setNegativeButton(android.R.string.no, null);
					builder.show();
				}else{
					Toast.makeText(host.getActivity(), StringResources.kein_element_ausgewaehlt, Toast.LENGTH_SHORT).show();
				}
			}});
		// The bar text is the plural bottommenu_items string chosen by the selected count, with
		// that count also passed as its format argument.
		if(adapter!=null){
			((TextView)screen.getBinding().getRoot().findViewById(ViewIds.bottom_text)).setText(host.getActivity().getResources().getQuantityString(PluralIds.bottommenu_items, adapter.getSelectedCount(), adapter.getSelectedCount()));
		}
	}

	/**
	 * Uses the same checks as setupAddButton: the button is hidden on the PDF list screen and on
	 * screens where CheckListApp forbids adding, and visible otherwise.
	 */
	private void showAddButton(){
		if(addButton!=null){
			if(host.getActivity() instanceof Inspections_PdfListActivity
					|| (host.getActivity() instanceof Inspections_ListActivity && !CheckListApp.getInstanceOrFail().canAddInspection())
					|| (host.getActivity() instanceof Inspection_Activity && !CheckListApp.getInstanceOrFail().canAddInspectionItem())){
				addButton.setVisibility(View.GONE);
			}else{
				addButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true when it closed something and so consumed the press, and false when nothing here
	 * applied. The checks go from the innermost UI outward: submenus and the filter menu, open
	 * drawers, an active search, then selection mode. The first one that applies handles the
	 * press.
	 */
	public boolean onBackPressed(){
		getLogger().logDebug("OnBackPressed!");
		// Without a RecyclerView the activity is finished and false is returned.
		if(!referencesOk()){
			host.getActivity().finish();
			getLogger().logDebug("OnBackPressed! ReferencesAreOk FALSE");
			return false;
		}
		getLogger().logDebug("OnBackPressed! "+ host.getActivity());
		if(host.getActivity() instanceof Inspection_Activity){
			final Inspection_Activity brActivity = (Inspection_Activity)host.getActivity();
			if(brActivity.isSubmenuOpen()){
				getLogger().logDebug("OnBackPressed - isShowingSubFilterMenu TRUE");
				// initContent is called to leave the open submenu, and the press is consumed.
				brActivity.initContent();
				return true;
			}
		}
		if(host.getActivity() instanceof InspectionItem_Activity){
			final InspectionItem_Activity brActivity = (InspectionItem_Activity)host.getActivity();
			if(brActivity.isSubmenuOpen()){brActivity.initContent();	return true;}
		}
		if(host.getActivity() instanceof GenericListActivity){
			final GenericListActivity brActivity = (GenericListActivity)host.getActivity();
			if(brActivity.isFilterMenuShown()){
				brActivity.initContent();
				return true;
			}
		}
		// BaseDrawerActivity2 closes only its right drawer here; BaseDrawerActivity below checks
		// the right drawer and then the left.
		if(host.getActivity() instanceof BaseDrawerActivity2){
			final BaseLeftNavActivity brActivity = (BaseDrawerActivity2)host.getActivity();
			if(brActivity.getDrawerLayout().isDrawerOpen(Gravity.RIGHT)){
				brActivity.getDrawerLayout().closeDrawer(Gravity.RIGHT);
				getLogger().logDebug("OnBackPressed - BaseRightNavigationActivity isDrawerOpen(RIGHT) TRUE");
				return true;
			}
		}
		if(host.getActivity() instanceof BaseDrawerActivity){
			final BaseLeftNavActivity brActivity = (BaseDrawerActivity)host.getActivity();
			if(brActivity.getDrawerLayout().isDrawerOpen(Gravity.RIGHT)){
				getLogger().logDebug("OnBackPressed - BaseLeftAndRightNavigationActivity isDrawerOpen(RIGHT) TRUE");
				brActivity.getDrawerLayout().closeDrawer(Gravity.RIGHT);
				return true;
			}
			if(brActivity.getDrawerLayout().isDrawerOpen(Gravity.LEFT)){
				getLogger().logDebug("OnBackPressed - BaseLeftAndRightNavigationActivity isDrawerOpen(LEFT) TRUE");
				brActivity.getDrawerLayout().closeDrawer(Gravity.LEFT);
				return true;
			}
		}
		if(host.getActivity() instanceof BaseLeftNavActivity){
			final BaseLeftNavActivity brActivity = (BaseLeftNavActivity)host.getActivity();
			if(brActivity.getDrawerLayout().isDrawerOpen(Gravity.LEFT)){
				getLogger().logDebug("OnBackPressed - BaseLeftNavigationActivity isDrawerOpen(LEFT) TRUE");
				brActivity.getDrawerLayout().closeDrawer(Gravity.LEFT);
				return true;
			}
		}
		// Setting an empty query makes the search view's text change listener clear searchQuery
		// and refilter when a search was active; focus is then dropped and the search view
		// collapsed.
		SearchView searchViewLoc=searchView;
		if(searchViewLoc!=null && searchMenuItem!=null){
			if(searchViewLoc.getQuery()!=null && !StringUtils.isBlank(searchView.getQuery().toString())) {
				getLogger().logDebug("OnBackPressed - Search was set");
				searchView.setQuery("", true);
				searchView.clearFocus();
				searchMenuItem.collapseActionView();
				return true;
			}
		}
		// Selection mode is left only when no drawer, menu or search was open.
		if(isInEditMode()){
			getLogger().logDebug("OnBackPressed - IsInEditMode");
			adapter.setSelectionMode(false);
			return true;}
		getLogger().logDebug("OnBackPressed - false");
		return false;		
	}
	
	/**
	 * Checks only the RecyclerView that init fetches, which is null before init and when the
	 * binding has none.
	 */
	public boolean referencesOk(){
		boolean ret = true;
		if(recyclerView==null) ret=false;
		if(!ret){getLogger().logDebug("References are NOT OK for GenericListHandler!");}
		return ret;
	}

	/**
	 * Writes shown/loaded into the title, such as 12/40. When the host has filter rows, the
	 * subtitle frame is shown with the filter_aktiv string, the same counts and the row titles;
	 * with no rows the frame is hidden. Tapping the frame opens the right drawer on the drawer
	 * activities.
	 */
	public void updateTitleAndFilter() {
		if(!referencesOk()){
			host.getActivity().finish();
			return;
		}
		TextView tv = host.getTitleView();
		if(tv!=null){ tv.setText(getCount()+"/"+countItems()); }
		final TextView textView2 = host.getSubtitleView();
		View textFrame=host.getContentView();
		if(textView2!=null) {
			if(host.getRows().size()>0){
				textFrame.setVisibility(View.VISIBLE);
				String sortStr = "";
				for(ListField row : host.getRows()){
					sortStr += row.getTitle()+"; ";
				}
				// The trailing separator is cut off, so rows titled Status and Date give "Status;
				// Date".
				if(sortStr.endsWith("; ")){
					sortStr=sortStr.substring(0, sortStr.length()-2);
				}
				textView2.setText(host.getActivity().getResources().getString(StringResources.filter_aktiv) + " " + getCount()+"/"+countItems() + ": "+sortStr);
				TouchFeedback.addDefaultFadeFeedback(textFrame);

				textFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(host.getActivity() instanceof BaseDrawerActivity2){
							BaseDrawerActivity2 activity = (BaseDrawerActivity2)host.getActivity();
							activity.getDrawerLayout().openDrawer(Gravity.RIGHT);
						}else if(host.getActivity() instanceof BaseDrawerActivity2){
							BaseDrawerActivity2 activity = (BaseDrawerActivity2)host.getActivity();
							activity.getDrawerLayout().openDrawer(Gravity.RIGHT);
						}else if(host.getActivity() instanceof BaseDrawerActivity){
							BaseDrawerActivity activity = (BaseDrawerActivity)host.getActivity();
							activity.getDrawerLayout().openDrawer(Gravity.RIGHT);
						}else{
							getLogger().logMissingImplementation("FilterAktiv clicked", host.getActivity());
						}
					}
				});
			}else{
				textFrame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Must run before the other methods. It fetches the RecyclerView and empty view from the
	 * binding and finishes the activity when the RecyclerView is missing; otherwise it sets a
	 * linear layout manager, the adapter and, on API 21 or later, the add button.
	 */
	public void init(){
		recyclerView = host.getBinding().getRecyclerView();
		emptyView = host.getBinding().getEmptyView();
		if(!referencesOk()){
			host.getActivity().finish();
			return;
		}
		// Declares that changes to the adapter's content do not change the RecyclerView's own
		// size.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(host.getActivity());
		layoutManager.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		setupAdapter();
		if (Build.VERSION.SDK_INT >= 21) {
			setupAddButton();
		}
	}

	/**
	 * Highlights from an earlier visit are dropped before the full reload from the host.
	 */
	public void onResume(){
		if(!referencesOk()){
			host.getActivity().finish();
			return;
		}
		highlightedIds.clear();
		getLogger().logDebug("onResume");
		refreshList(null);
	}

	public void finish2(){
		host.getActivity().finish();
	}

	/**
	 * Needs the menu that holds menu_search, and stores its item and SearchView for onBackPressed
	 * and performDelayedSearch. Returns quietly when the item or its action view is missing.
	 */
	public void setupSearchView(Menu menu){
		if(!referencesOk()){
			finish2();
			return;
		}
		searchMenuItem = menu.findItem(ViewIds.menu_search);
		if(searchMenuItem==null){ return;}
		searchView=(SearchView) MenuItemCompat.getActionView(searchMenuItem);
		if(searchView==null){
			getLogger().logError("SearchView is NULL!");
			return;
		}
		searchView.setQueryHint(host.getActivity().getResources().getString(StringResources.actionbarmenu_search));
		final boolean[] submit = {false};
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Only clearing the text acts here. When the text turns blank while a search is
				// active, searchQuery is reset and the loaded items are refiltered without a
				// reload; typed text waits for a submit.
				if((newText==null || newText.replace(" ", "").equals("")) && searchQuery!=null){
					searchQuery=null;
					refetchListFrom("onQueryTextChange " + newText, null);
				}
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query){
				long currentSearchTime = (new Date()).getTime();
				// Submits less than 100 ms apart are dropped: after one accepted at 1000 ms, one
				// at 1080 is ignored and one at 1101 runs.
				if(lastSearchTime!=0 && lastSearchTime+100>=currentSearchTime){
					getLogger().logDebug("onQueryTextSubmit TOO FAST, do nothing"+query);
					return true;
				}
				searchQuery=query;
				refetchListFrom("onQueryTextSubmit "+query, null);
				// The submit flag tells the focus listener that this submit already filtered, so
				// the next focus change does not filter again; that listener resets the flag.
				submit[0] =true;
				lastSearchTime = currentSearchTime;
				return true;}});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Without a preceding submit, gaining focus with text applies that text as the
				// query, and any other focus change clears the query. Both refilter the loaded
				// items without a reload.
				if(!submit[0]){
					if(hasFocus && searchView.getQuery()!=null && searchView.getQuery().length()>0){
						searchQuery=""+searchView.getQuery();
						refetchListFrom("SEARCHview onFocusChange " + hasFocus+" - "+ searchQuery, null);
					}else{
						searchQuery=null;
						refetchListFrom("SEARCHview onFocusChange " + hasFocus+" - "+ searchQuery, null);
					}
				}
				// On left-navigation screens the home indicator is removed while search has focus.
				// It is restored afterwards: the back arrow on root screens, the menu icon
				// otherwise.
				if(host.getActivity() instanceof BaseLeftNavActivity) {
					if (hasFocus) {
						host.getActivity().getSupportActionBar().setHomeAsUpIndicator((Drawable) null);
					} else {
						if(((BaseLeftNavActivity)host.getActivity()).isRootScreen()){
							host.getActivity().getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_arrow_back);
						}else{
							host.getActivity().getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_menu);
						}
					}
				}
				submit[0]=false;
			}
		});
	}

	/**
	 * Replaces all highlights with this one id. It takes effect on the next refetch, which marks
	 * that row and scrolls to it.
	 */
	public void selectItem(UUID id) {
		highlightedIds.clear();
		highlightedIds.add(id);
	}

	private void setHighlightedIds(HashSet<UUID> ids){
		highlightedIds.clear();
		highlightedIds.addAll(ids);
	}

	/**
	 * Full reload: items are rebuilt from host.getItems() before search, filter and sort.
	 * runnableAfterwards runs after the adapter has the new list, or when the load task is
	 * cancelled.
	 */
	public void refreshList(Runnable runnableAfterwards){
		if(!referencesOk()){
			host.getActivity().finish();
			return;
		}	
		refetchList("RefreshEntryListFromDb", true, runnableAfterwards);
	}
	
	///Returns true if entries are selectable
	public boolean isInEditMode(){
		if(adapter !=null){
			return adapter.isSelectionMode();}
		return  false;
	}
	
	/**
	 * Refilters and re-sorts the loaded items without asking the host again; handler appears only
	 * in the log line.
	 */
	public int refetchListFrom(final String handler, final Runnable runnable){ return refetchList(handler, false, runnable); }

	/**
	 * Creates the adapter once; later calls do nothing. The adapter gets the items list made here
	 * and two callbacks. The first posts updateBottomMenu to the UI thread. The second shows the
	 * add button outside selection mode on screens other than the PDF list, and hides it
	 * otherwise.
	 */
	public void setupAdapter(){
		if(adapter ==null) {
			items = new ArrayList<>();
			adapter = new GenericListAdapter(host.getActivity(), items, new Runnable(){
				@Override
				public void run(){
					host.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateBottomMenu();
						}});
				}
			}, host.getSortMode(), new Runnable() {
				@Override
				public void run() {
					if (!isInEditMode() && !(host.getActivity() instanceof Inspections_PdfListActivity)) {
						showAddButton();
					} else {
						hideAddButton();
					}
				}});
			recyclerView.setAdapter(adapter);
			updateBottomMenu();
		}
	}

	/**
	 * Sorts in place by each item's GetSortObj_BySortType value for sortMode, read through db. A
	 * null sortMode is logged and the list is left as it was.
	 */
	public static void sortList(ArrayList<IGenericListItem> toBeSorted, final SortMode sortMode, final DatabaseHelper db){
		if(sortMode==null){getStaticLogger().logError("Cannot Sort() because of NULL sort mode! "+ toBeSorted +" - "+ sortMode); return;}
		Collections.sort(toBeSorted, new Comparator<IGenericListItem>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(IGenericListItem o1, IGenericListItem o2){
				Comparable first = o1.GetSortObj_BySortType(sortMode, db);
				Comparable second = o2.GetSortObj_BySortType(sortMode, db);
				// Ties on the sort value fall back to SortMode.byName ascending in both
				// directions. Descending by date with two items on the same date therefore still
				// lists them in name order.
				if(sortMode.isAscending()){
					try{
						if(first.equals(second)){ return o1.GetSortObj_BySortType(SortMode.byName, db).compareTo(o2.GetSortObj_BySortType(SortMode.byName, db));}
						else{ return first.compareTo(second);}
					}
					catch(Exception ex){
						// A comparison that throws, for instance on a null sort value, is logged
						// and treated as equal.
						getStaticLogger().logShouldNeverHappen("Sort List Compare "+sortMode, o1+", "+o2+" - "+ex.toString()); ex.printStackTrace(); return 0;}
				}else{
					try{
						if(second.equals(first)){ return o1.GetSortObj_BySortType(SortMode.byName, db).compareTo(o2.GetSortObj_BySortType(SortMode.byName, db));}
						else{ return second.compareTo(first);}
					}
					catch(Exception ex){
						getStaticLogger().logShouldNeverHappen("Sort List Compare "+sortMode, o1+", "+o2+" - "+ex.toString()); ex.printStackTrace(); return 0;}
				}
			}
		});
	}

	/**
	 * Builds the shown list on a background task, and onResult applies it to the adapter.
	 * libsUpdate true reloads items from the host first, while false reuses the loaded items.
	 * Progress goes 10 after reload, 20 after search, 20 to 60 while filtering, 75 after sorting
	 * and 75 to 100 while separators are added.
	 */
	public int refetchList(final String handler, boolean libsUpdate, final Runnable runnable){
		if(!referencesOk()){
			host.getActivity().finish();
			return 0;}
		getLogger().logInfo("FilterList with RefetchListFromDb FROM " + handler);
		// Built inside the task and read by onResult; being final lets both anonymous classes
		// share it.
		final ArrayList<IGenericListItem> toBeSorted = new ArrayList<IGenericListItem>();
		final boolean reloadAll = libsUpdate;
		host.getActivity().startTaskNoFlag(host.getActivity().getResources().getString(StringResources.lade), new LoggerFilter() {
			@Override
			public boolean accept(Configurable tracker) {
				host.getActivity().getAssessmentDb().disableObjectCacheAll();
				host.getActivity().getAssessmentDb().enableObjectCacheAll();
				if(highlightedIds==null){highlightedIds = new HashSet<UUID>();}
				// The lock is on the class, so it is shared by every GenericListHandler instance,
				// not just this one.
				synchronized (GenericListHandler.class){
					if(reloadAll){ 
						items = new ArrayList<IGenericListItem>();
						ArrayList<IGenericListItem> all = new ArrayList<IGenericListItem>(host.getItems());
						int count = all.size();
						for(int k=0; k<count; k++){
							IGenericListItem item = all.get(k);
							if(item==null){
								getLogger().logDebug("RefreshEntryListFromDb - Got NULL Item from GetList!");
								continue;
							}
							// Highlight flags are set from highlightedIds at load time, and
							// onResult sets them again on the final list.
							if(highlightedIds.contains(item.GetId())){item.SetHighlighted(true);}else{item.SetHighlighted(false);}
							items.add(item);
						}
						getLogger().logDebug("GotList "+items.size());
						tracker.setLimit(10);
					}
					// Every space-separated term must occur, case-insensitively, in the item's
					// GetSearchString. "pump north" keeps an item whose search string is "North
					// Pump Station", but drops "Pump South". In this path IsSelectable is not
					// checked.
					if(searchQuery!=null && !searchQuery.replace(" ", "").equals("")){
						for(IGenericListItem item : items){
							ArrayList<String> toBeRemoved = new ArrayList<String>();
							String query = "";
							if(searchQuery!=null){ query = searchQuery; }
							for(String part : query.split(" ")){
								if(!StringUtils.isBlank(part)){ toBeRemoved.add(part); }
							}

							boolean hasInvalid = false;
							for(String part : toBeRemoved){
								String lowerCase = item.GetSearchString().toLowerCase();
								String lowerCase2 = part.toLowerCase();
								if(!lowerCase.contains(lowerCase2)){ hasInvalid=true; break;}
							}
							if(!hasInvalid){ toBeSorted.add(item);}
						}
					}else{
						// Without a query, only items whose IsSelectable is true are kept.
						for(IGenericListItem item : items){ if(item.IsSelectable()){ toBeSorted.add(item); } }
					}
				}
				int totalSize = toBeSorted.size();
				tracker.setLimit(20);
				// Filter rows of the same FieldType are alternatives, and every type that has rows
				// must match. With rows Status open, Status late and Type pump, an item passes if
				// it matches either status and the type. An exception from IsFilterOk counts as a
				// match, and the error text is shown on the tracker once per load.
				if(host.isFiltered()){
					ArrayList<IGenericListItem> toBeRemoved = new ArrayList<IGenericListItem>();
					if(host.getRows().size()>0){
						int total = toBeSorted.size();
						int processed = 0;
						final boolean[] reportedErr = new boolean[]{false};
						for(IGenericListItem part : toBeSorted){
							// Filtering moves progress from 20 toward 60. With 50 items, the
							// twenty-fifth item sets 20 + 24*40/50 = 39.
							tracker.setLimit(processed*40/total + 20); processed++;
							if( host.getRows().size() > 0 ){
								for(ListField.FieldType fieldType : ListField.FieldType.values()){
									boolean hasThisType=false; boolean filterOK=false;
									for(ListField line : host.getRows() ){
										if(line.getType()==fieldType){
											hasThisType=true;
											try{
												if(part.IsFilterOk(line)){
													filterOK=true; break;}
											}catch(Exception ex){
												getLogger().logShouldNeverHappen("IsFilterOk Mode: "+line, part);
												ex.printStackTrace();
												if(!reportedErr[0]){
													tracker.setTextWithLength(host.getActivity().getResources().getString(StringResources.android_meldet) + " " +
															host.getActivity().getResources().getString(StringResources.error), 0);
												}
												reportedErr[0]=true;
												filterOK=true; break;
											}
										}
									}
									if(hasThisType && !filterOK){
										toBeRemoved.add(part);
									}
								}
							}
						}
					}
					// Removal matches by id and takes out the first entry with that id for each
					// listed item.
					if(toBeRemoved.size()>0){
						int count = toBeRemoved.size();
						for(int k=0; k<count;k++){
							IGenericListItem item = toBeRemoved.get(k);
							int ownCount = toBeSorted.size();
							for(int j=0; j<ownCount; j++){
								if(UuidUtils.uuidEquals(toBeSorted.get(j).GetId(), item.GetId())){
									toBeSorted.remove(j);
									break;
								}
							}
						}
					}
					totalSize=toBeSorted.size();
				}
				// count is set to the filtered total before separators are added, so the title
				// never counts separators.
				count = totalSize;
				tracker.setLimit(60);
				// Sorting needs a visible host and a sort mode, and separators are added only when
				// host.isEnabled() is also true.
				if(host.isVisible() && host.getSortMode() != null){
					sortList(toBeSorted, host.getSortMode(), host.getActivity().getAssessmentDb());
					tracker.setLimit(75);
					if(host.isEnabled()){
						ArrayList<IGenericListItem> fillUp = new ArrayList<IGenericListItem>();
						Comparable lastObj = null;
						int total = toBeSorted.size();
						for(int k = 0; k<total; k++){
							IGenericListItem part = toBeSorted.get(k);
							tracker.setLimit(k*25/total + 75);
							// A separator goes before each run of equal compare values. A sorted
							// A1, A2, B1 becomes separator A, A1, A2, separator B, B1.
							if(lastObj ==null || !lastObj.equals(part.GetCompareObj_BySortType(host.getSortMode(), host.getActivity().getAssessmentDb()))){
								lastObj = part.GetCompareObj_BySortType(host.getSortMode(), host.getActivity().getAssessmentDb());
								fillUp.add(new StringListSeparator(part.GetSeparatorText(host.getSortMode(), host.getActivity().getAssessmentDb())));
							}
							fillUp.add(part);
						}
						toBeSorted.clear();
						toBeSorted.addAll(fillUp);
					}
				}
				tracker.setLimit(100);
				return true;
			}
		}, new TaskCallback() {
			@Override
			public void onResult(Object result) {
				// Runs with the built list: it sets the highlight flags again, hands the list to
				// the adapter, scrolls to the first highlighted position, updates the title and
				// empty view, and finally runs the caller's runnable.
				int count = toBeSorted.size();
				Integer positionHighlight=null;
				for(int k=0; k<count; k++){
					IGenericListItem part = toBeSorted.get(k);
					if(highlightedIds.contains(part.GetId())){
						part.SetHighlighted(true);
						if(positionHighlight==null){ positionHighlight=k; }
					}else{part.SetHighlighted(false);}
				}
				// The scroll position indexes the final list, so separator rows above the
				// highlighted item count toward it.
				adapter.setItems(toBeSorted, host.getSortMode());
				if(positionHighlight!=null){
					layoutManager.scrollToPosition(positionHighlight);
				}
				updateTitleAndFilter();
				if (emptyView != null) {
					if(toBeSorted.size()>0){
						emptyView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				if(runnable !=null){
					runnable.run();
				}
			}

			@Override
			public void onCancelled(Configurable tracker) {
				if(runnable !=null){
					runnable.run();
				}
			}
		}, false, false, TaskType.LOADLIST);
		// Returns whatever count holds when this method returns. The task body sets it to the
		// filtered total.
		return count;
	}

	/**
	 * Expands the search item and submits query after 1200 ms. It needs setupSearchView to have
	 * stored searchMenuItem and searchView, and the no-argument Handler posts to the calling
	 * thread's Looper.
	 */
	public void performDelayedSearch(final String query){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getLogger().logDebug("Do search now " + query);
				searchMenuItem.expandActionView();
				searchView.setQuery(query,true );
			}
		}, 1200);
	}

	/**
	 * The add action depends on the screen type. When hasRowAccess() returns true, the app's
	 * own add menu takes over on every screen.
	 */
	private void onAddClicked(View v) {
		// bindRow gets this handler and the clicked view.
		if(CheckListApp.getInstanceOrFail().hasRowAccess(host.getActivity())){
			CheckListApp.getInstanceOrFail().bindRow(host.getActivity(), this, v);
		}else if(host.getActivity() instanceof Inspection_Activity){
			final BaseActionbarActivity hostActivity = host.getActivity();
			final Inspection_Activity activity = (Inspection_Activity)hostActivity;
			// Maps add-menu item ids to actions, and showAddMenu receives the finished map. The
			// template entries are added only when at least one template list exists.
			final HashMap<Integer, Runnable> runnables = new HashMap<>();
			final RecyclerDialogBuilder[] dialog = new RecyclerDialogBuilder[]{null};
			// Read once on click, so it decides both whether template entries are offered and,
			// later, whether the picker is skipped.
			final Long templateCount = activity.getAssessmentDb().countTemplateLists();
			// Opens the created list when there is one; it is given to the text search and scan
			// listeners.
			final InspectionListCallback finalCallback = new InspectionListCallback() {
				@Override
				public void onListLoaded(InspectionList createdList) {
					if (createdList == null) { return;}
					ActivityNavigator.openInspectionList(host.getActivity(), createdList, true);
				}
			};
			// Creates a new inspection item in the current inspection and duplicates the chosen
			// list into it in one transaction. It then remembers the source template and, in the
			// result callback, refreshes the drawer and reports the created list to the callback,
			// when one was passed.
			final InspectionListLoader finalProcess = new InspectionListLoader() {
				@Override
				public void loadList(final InspectionList listCopyingFrom, final boolean fromVorlage, final InspectionListCallback finalProcess) {
					getLogger().logDebug("===== Create Pruefliste from Vorlage! " + listCopyingFrom);
					final ArrayList<UUID> ids = new ArrayList<UUID>();
					final String[] errorString = new String[]{null};
				  	final InspectionList[] list = new InspectionList[]{null};
					activity.startTaskByIdNoFlag(StringResources.lade, new LoggerFilter() {
						@Override
						public boolean accept(Configurable tracker) {
							final InspectionList dialogItem = listCopyingFrom;
							try {
								activity.getAssessmentDb().setAutoCommitAll(false);
								final Inspection inspection = activity.getInspection();
								// The new item is saved first so that the duplicated list can be
								// attached to it as its parent.
								final InspectionItem item = new InspectionItem(activity.getInspection());
								item.SetId(UUID.randomUUID());
								item.SetDbVersion(23);
								activity.getAssessmentDb().refreshInspection(activity.getInspection());
								item.InitDefaultStaticFields();
								activity.getAssessmentDb().saveInspectionItem(item);
								CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) activity.getInspection(), true);
								activity.getDrawerHelper().selectItem(item.GetId());
								ids.add(item.GetId());
								// DuplicateRaw gets the new item as parent and fromVorlage as its
								// package flag. It reports progress 0 to 50, and Save continues
								// from 50 with width 20.
								ObjectListSet copied = dialogItem.DuplicateRaw(CheckListApp.getInstanceOrFail().buildDuplicateLabel(item, dialogItem), dialogItem.GetCode(), fromVorlage, item, false, tracker, 0, 50);
								for(InspectionList createdList : copied.InspectionLists){
									// The copies become regular lists with the source's title and
									// icon, and the item takes the list's code. list[0] ends up
									// holding the last copy.
									createdList.SetIsTemplate(false);
									createdList.RefetchAllCachingFieldsTogether();
									createdList.SetTitle(dialogItem.GetTitle());
									createdList.SetIcon(dialogItem.GetIcon());
									item.SetCode(createdList.GetCode());
									list[0]=createdList;
								}
								item.SetIcon(dialogItem.GetIcon());
								copied.InspectionItems.add(item);
								copied.Save(activity.getAssessmentDb(), activity.getSettingDb(), tracker, 50, 20, activity, true, null);
								Inspection dbInspection = host.getActivity().getAssessmentDb().getInspectionById(inspection.GetId());
								dbInspection.RefetchEarliestDeadlines(null, null, 0, 0);
								host.getActivity().getAssessmentDb().updateColumn(dbInspection, "inspectionpoints_deadlines");
								for(InspectionList createdList : copied.InspectionLists){
									if(createdList.RefetchAllCachingFieldsTogether()){
										host.getActivity().getAssessmentDb().updateColumn(createdList, "earliest_deadline");
										host.getActivity().getAssessmentDb().updateColumn(createdList, "count_dangerous_assessments");
										host.getActivity().getAssessmentDb().updateColumn(createdList, "most_dangerous_assessment");
									}
								}
								host.getActivity().getSettingDb().saveKeyValues(copied.KeyValuePairs);
								FileTransactionHelper.doBeforeCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, host.getActivity(), tracker.getId(), tracker, null, 80, 10, true);
								if(tracker.isEnabled()){ host.getActivity().getAssessmentDb().rollbackAll(); return false;}
								host.getActivity().getAssessmentDb().commitTransaction();
								FileTransactionHelper.doAfterCommit(Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, host.getActivity(), tracker, null, 90, 10, true);
								CheckListApp.getInstanceOrFail().onInspectionChanged(item, true);
								tracker.setLimit(100);
								// The remembered id is the source itself when it is a template,
								// and otherwise the template it came from, so the latest-template
								// entry can offer it next time.
								UUID templateId = dialogItem.IsTemplate() ? dialogItem.GetId() : dialogItem.GetTemplateId();
								activity.getSettingDb().saveSetting(new Setting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID, templateId));
							} catch (Exception ex) {
								getLogger().logDbExceptionWithToast("Create Pruefliste from Vorlage 2", ex, dialogItem);
								activity.getAssessmentDb().rollbackAll();
								return false;
							}
							return true;
						}
					}, new TaskCallback() {
						@Override
						public void onResult(Object result) {
							try{
								if (dialog[0] != null) {
									dialog[0].dismiss();
								}
							}catch (Exception ex){
								ex.printStackTrace();
							}
							if (result != null && result instanceof Boolean && !((Boolean) result)) {
								Toast.makeText(activity, BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
												BaseActivity.getInstance().getResources().getString(StringResources.error) + " " + errorString[0],
										Toast.LENGTH_SHORT).show();
							}
							if (activity instanceof ChecklistSource) {
								InspectionTreeHelper helper = ((ChecklistSource) activity).getStore();
								if (helper != null) { helper.addItems(ids); }
							}
							// Opens the first inspection list of the first new item. It is passed
							// to the drawer helper's refresh only when the task did not return
							// false.
							Runnable run = new Runnable() {
								@Override
								public void run() {
									BaseActivity currentActivity = hostActivity;
									ActivityNavigator.openInspectionList(currentActivity,
											(InspectionList) currentActivity.getAssessmentDb().getInspectionItemById(ids.get(0)).GetInspectionLists().get(0),
											true);
								}};
							activity.getDrawerHelper().refreshList((result instanceof Boolean && !((Boolean) result)) ? null : run);
							if(finalProcess !=null){ finalProcess.onListLoaded(list[0]);}
						}

						@Override
						public void onCancelled(Configurable tracker) {
						}
					}, false, true, TaskType.CREATE_PL);
				}};
			// Without any template list, only the text search, scan and NFC entries are offered.
			if(templateCount > 0){
				Runnable loadFromCategory = new Runnable() {
					@Override
					public void run() {
						// With exactly one template the picker is skipped, and that template is
						// used directly after the license check.
						if (templateCount == 1) {
							InspectionList vorlage = (InspectionList) new ArrayList<>(activity.getAssessmentDb().getTemplateLists()).get(0);
							if (!vorlage.UserHasValidLicense()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
								builder.setTitle(StringResources.license);
								builder.setMessage(host.getActivity().getResources().getString(StringResources.no_license_for_this_app_content) +
										"\n\n" + vorlage.GetPackage());
								builder.setNegativeButton(StringResources.close, null);
								builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LicenseContactHelper.openLicenseContact(host.getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST);
									}
								});
								builder.show();
								return;
							}
							finalProcess.loadList(vorlage, false, null);
						} else {
							dialog[0] = new RecyclerDialogBuilder().show(StringResources.neue_vorlage_auswaehlen, null, new ItemCallback() {
								@Override
								public void onItem(Item item) {
									if (item == null) {return;}
									if (!(item instanceof InspectionList)) {return;}
									InspectionList selectedList = (InspectionList) item;
									if (!selectedList.UserHasValidLicense()) {
										AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
										builder.setTitle(StringResources.license);
										builder.setMessage(host.getActivity().getResources().getString(StringResources.no_license_for_this_app_content) +
												"\n\n" + selectedList.GetPackage());
										builder.setNegativeButton(StringResources.close, null);
										builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												LicenseContactHelper.openLicenseContact(host.getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST);
											}
										});
										builder.show();
										return;
									}
									finalProcess.loadList(selectedList, false, null);
								}
							}, activity);
						}
					}
				};
				runnables.put(ViewIds.neue_vorlage_auswaehlen, loadFromCategory);
				UUID lastId=null;
				if(activity.getSettingDb().hasSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID)){lastId = activity.getSettingDb().getSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID).GetValue_AsUUID();}
				// A remembered id that no longer names a template list is dropped, so the
				// latest-template entry is left out.
				if(lastId != null && !activity.getAssessmentDb().isTemplateList(lastId)){
					getLogger().logWarn("Last Vorlage ID is not in DB! "+lastId);
					lastId=null;
				}
				if(lastId!=null){
					final UUID finalLastId = lastId;
					Runnable loadFromLatest = new Runnable() {
						@Override
						public void run() {
							InspectionList list = activity.getAssessmentDb().getInspectionListById(finalLastId);
							if (!list.UserHasValidLicense()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
								builder.setTitle(StringResources.license);
								builder.setMessage(host.getActivity().getResources().getString(StringResources.no_license_for_this_app_content) +
										"\n\n" + list.GetPackage());
								builder.setNegativeButton(StringResources.close, null);
								builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LicenseContactHelper.openLicenseContact(host.getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST);
									}
								});
								builder.show();
								return;
							}
							finalProcess.loadList(list, false, null);
						}
					};
					runnables.put(ViewIds.zuletzt_genutzte_vorlage_auswaehlen, loadFromLatest);
				}}
			// The text search, QR scan and NFC entries are always added. Scan and NFC share one
			// CodeScanListener built with finalProcess and finalCallback.
			SearchRunnable byText = new SearchRunnable(this, finalProcess, finalCallback);
			runnables.put(ViewIds.suche_aus_text, byText);
			final StringCallback callback = new CodeScanListener(this, finalProcess, finalCallback);
			Runnable byScan = new Runnable() {
				@Override
				public void run() {
					QrScanner.startQrScan(host.getActivity(), callback);
				}
			};
			runnables.put(ViewIds.suche_ueber_code_scannen, byScan);
			Runnable byNfc = new Runnable() {
				@Override
				public void run() {
					NfcHelper.showNfcDialog(host.getActivity(), callback);
				}
			};
			runnables.put(ViewIds.suche_ueber_nfc_scannen, byNfc);
			activity.showAddMenu(new RunnableRegistry() {
				@Override
				public HashMap<Integer, Runnable> getRunnables() {return runnables;}
			}, v);
		}else if(host.getActivity() instanceof InspectionItem_Activity){
			final InspectionItem_Activity activity = (InspectionItem_Activity)host.getActivity();			
			UUID lastId=null;
			if(activity.getSettingDb().hasSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID)){lastId = activity.getSettingDb().getSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID).GetValue_AsUUID();}
			// On this screen the remembered id only has to name an existing list, not a template.
			if(lastId != null && activity.getAssessmentDb().getInspectionListById(lastId)==null){
				getLogger().logWarn("Last Vorlage ID is not in DB! "+lastId);
				lastId=null;
			}
			// Any picker reference from an earlier add action is dropped before a new one may be
			// opened.
			pendingDialog = null;
			final Runnable loadFromCategory = new Runnable() {
				@Override
				public void run() {
					pendingDialog = new RecyclerDialogBuilder().show(StringResources.pruefliste_vorlagen, null, new ItemCallback() {
						@Override
						public void onItem(final Item item) {
							getLogger().logDebug("===== Create InspectionList from Vorlage! "+item);
							final ArrayList<UUID> ids = new ArrayList<UUID>();
							activity.startTaskByIdNoFlag(StringResources.lade, new LoggerFilter() {
								@Override
								public boolean accept(Configurable tracker) {
									final InspectionList dialogItem = (InspectionList)item;
									try {
										host.getActivity().getAssessmentDb().refreshInspectionItem(activity.getCurrentInspection(), true);
										host.getActivity().getAssessmentDb().setAutoCommitAll(false);
										// The chosen template is duplicated under the current
										// inspection item with the label and description from
										// CheckListApp, reporting progress 0 to 50; Save then
										// continues from 50 with width 30.
										ObjectListSet copied = dialogItem.DuplicateRaw(CheckListApp.getInstanceOrFail().buildDuplicateLabel(activity.getCurrentInspection(), dialogItem), CheckListApp.getInstanceOrFail().describe(activity.getCurrentInspection()), false, activity.getCurrentInspection(), false, tracker, 0, 50);
										for(InspectionList list : copied.InspectionLists){
											list.SetIsTemplate(false);
											list.RefetchAllCachingFieldsTogether();
											// selectItem clears the highlights each time, so only
											// the last copy stays highlighted.
											selectItem(list.GetId());
											ids.add(list.GetId());
										}
										copied.Save(host.getActivity().getAssessmentDb(), host.getActivity().getSettingDb(), tracker, 50, 30, host.getActivity(), true, null);
										CheckListApp.getInstanceOrFail().onInspectionChanged(activity.getCurrentInspection(), true);
										tracker.setLimit(80);
										activity.getSettingDb().saveSetting(new Setting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID, dialogItem.GetId()));
										tracker.setLimit(100);
										host.getActivity().getAssessmentDb().commitTransaction();
									} catch (Exception ex) {
										getLogger().logDbExceptionWithToast("Create InspectionList from Vorlage 2", ex, dialogItem);
										host.getActivity().getAssessmentDb().rollbackAll();
										return false;
									}
									return true;
								}
							}, new TaskCallback() {
								@Override
								public void onResult(Object result) {
									try{
										if(pendingDialog !=null){
											pendingDialog.dismiss();
											pendingDialog = null;
										}
									}catch (Exception ex){
										ex.printStackTrace();
									}
									if(result !=null && result instanceof Boolean && !((Boolean)result)){
										Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
														BaseActivity.getInstance().getResources().getString(StringResources.error),
												Toast.LENGTH_SHORT).show();
									}
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											helper.addItems(ids);
										}
									}
									refreshList(null);
								}
								@Override
								public void onCancelled(Configurable tracker) {
								}
							}, false, true, TaskType.CREATE_PL);
						}
					}, host.getActivity());
				}};
			final UUID resourceId = lastId;
			// With a remembered list, the add menu offers the picker and that list; without one,
			// the picker opens at once.
			if(lastId != null){
				activity.showAddMenu(new RunnableRegistry() {
					@Override
					public HashMap<Integer, Runnable> getRunnables() {
						HashMap<Integer, Runnable> map = new HashMap<>();
						map.put(ViewIds.neue_vorlage_auswaehlen, loadFromCategory);
						map.put(ViewIds.zuletzt_genutzte_vorlage_auswaehlen, new Runnable() {
							@Override
							public void run() {
								final ArrayList<UUID> ids = new ArrayList<UUID>();
								host.getActivity().getAssessmentDb().refreshInspectionItem(activity.getCurrentInspection(), true);
								final InspectionList item = activity.getAssessmentDb().getInspectionListById(resourceId);
								// The license is checked on the UI thread before any task starts.
								// Without a license, a dialog offers the license contact instead.
								if (!item.UserHasValidLicense()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
									builder.setTitle(StringResources.license);
									builder.setMessage(host.getActivity().getResources().getString(StringResources.no_license_for_this_app_content) +
											"\n\n" + item.GetPackage());
									builder.setNegativeButton(StringResources.close, null);
									builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											LicenseContactHelper.openLicenseContact(host.getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST);
										}
									});
									builder.show();
									return;
								}
								activity.startTaskByIdNoFlag(StringResources.lade, new LoggerFilter() {
									@Override
									public boolean accept(Configurable tracker) {
										try {
											host.getActivity().getAssessmentDb().refreshInspectionItem(activity.getCurrentInspection(), true);
											InspectionList dialogItem = activity.getAssessmentDb().getInspectionListById(resourceId);
											tracker.setLimit(10);
											host.getActivity().getAssessmentDb().setAutoCommitAll(false);
											ObjectListSet copied = dialogItem.DuplicateRaw(CheckListApp.getInstanceOrFail().buildDuplicateLabel(activity.getCurrentInspection(), dialogItem), CheckListApp.getInstanceOrFail().describe(activity.getCurrentInspection()), false, activity.getCurrentInspection(), false, tracker, 0, 50);
											for (InspectionList list : copied.InspectionLists) {
												list.SetIsTemplate(false);
												list.RefetchAllCachingFieldsTogether();
												tracker.setLimit(75);
												selectItem(list.GetId());
												ids.add(list.GetId());
											}
											copied.Save(host.getActivity().getAssessmentDb(), host.getActivity().getSettingDb(), tracker, 75, 25, host.getActivity(), true, null);
											CheckListApp.getInstanceOrFail().onInspectionChanged(activity.getCurrentInspection(), true);
											tracker.setLimit(100);
											host.getActivity().getAssessmentDb().commitTransaction();
										} catch (Exception ex) {
											getLogger().logDbException("Create InspectionList from Vorlage", ex);
											host.getActivity().getAssessmentDb().rollbackAll();
											return false;
										}
										return true;
									}
								}, new TaskCallback() {
									@Override
									public void onResult(Object result) {
										if (result != null && result instanceof Boolean && !((Boolean) result)) {
											Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
															BaseActivity.getInstance().getResources().getString(StringResources.error),
													Toast.LENGTH_SHORT).show();
										}
										if(host.getActivity() instanceof ChecklistSource){
											InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
											if(helper !=null){
												helper.addItems(ids);
											}
										}
										refreshList(null);
									}
									@Override
									public void onCancelled(Configurable tracker) {
									}
								}, false, true, TaskType.CREATE_PL);
							}
						});
						return map;
					}
				}, v);
			}else{
				loadFromCategory.run();
			}
		}else  if(host.getActivity() instanceof Inspections_ListActivity){
			// The new inspection gets database version 23, default content, the name and code from
			// CheckListApp, and today's start date.
			final Inspection dbObject = new Inspection();
			dbObject.SetDbVersion(23);
			dbObject.InitializeDefaultContent(host.getActivity());
			dbObject.SetName(CheckListApp.getInstanceOrFail().getDescription());
			dbObject.SetCode(CheckListApp.getInstanceOrFail().getLabel());
			dbObject.SetInspectionDateStart(new Date());
			// The save runs on the calling thread. A failure rolls back and returns without
			// reloading.
			try {
				host.getActivity().getAssessmentDb().setAutoCommitAll(false);
				host.getActivity().getAssessmentDb().saveInspection(dbObject);
				CheckListApp.getInstanceOrFail().handle(dbObject.GetCustomer());
				CheckListApp.getInstanceOrFail().handle(dbObject.GetContractor());
				host.getActivity().getAssessmentDb().commitTransaction();
				host.getActivity().getAssessmentDb().refreshInspection(dbObject);
				selectItem(dbObject.GetId());
				final ArrayList<UUID> ids = new ArrayList<UUID>(); ids.add(dbObject.GetId());
				InspectionTreeHelper.updateCaches(ids, true, host.getActivity());
			} catch (Exception ex) {
				getLogger().logDbExceptionWithToast("Add Prüfung", ex, dbObject);
				host.getActivity().getAssessmentDb().rollbackAll();
				return;
			}
			// The new inspection is opened only after the reload has delivered the list.
			refreshList(new Runnable() {
				@Override
				public void run() {
					ActivityNavigator.openInspection(host.getActivity(), dbObject);
				}
			});
		}else if(host.getActivity() instanceof TextTemplates_ListActivity){
			// The new template takes its language from the LANGUAGE setting and is saved at once;
			// after the save attempt the list is reloaded and the template, encoded into a Bundle,
			// is opened in TextTemplate_Activity.
			final Setting languageSetting = host.getActivity().getSettingDb().getSetting(Setting.SettingType.LANGUAGE);					
			final TextTemplate textTemplate = new TextTemplate(host.getActivity().getResources().getString(StringResources.neue_textvorlage),  host.getActivity().getResources().getString(StringResources.neu), languageSetting.GetValue(), Integer.valueOf(23));
			try {
				host.getActivity().getAssessmentDb().setAutoCommitAll(false);
				host.getActivity().getAssessmentDb().saveTextTemplate(textTemplate);
				host.getActivity().getAssessmentDb().commitTransaction();
				selectItem(textTemplate.GetId());
			} catch (Exception ex) {
				getLogger().logDbExceptionWithToast("Add TextTemplate", ex, textTemplate);
				host.getActivity().getAssessmentDb().rollbackAll();
			}	
			refreshList(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(host.getActivity(), TextTemplate_Activity.class);
					Bundle sendBundle = new Bundle();textTemplate.EncodeInto(sendBundle);
					intent.putExtras(sendBundle);
					host.getActivity().startActivity(intent);
					TransitionHelper.applyEnterTransition(BaseActivity.getInstance());
				}
			});
		}else if(host.getActivity() instanceof InspectionListTemplates_ListActivity){
			final InspectionListTemplates_ListActivity activity = (InspectionListTemplates_ListActivity) host.getActivity();
			// A one-element array, so that TemplateOptions can change the flag that
			// loadFromCategory passes to the picker when it runs.
			final boolean[] fromVorlage = new boolean[]{false};
			final Runnable loadFromCategory = new Runnable () {
				@Override
				public void run() {
					pendingDialog = new RecyclerDialogBuilder().show(StringResources.pruefliste_vorlagen, Boolean.valueOf(fromVorlage[0]), new ItemCallback() {
						@Override
						public void onItem(final Item item) {
							getLogger().logDebug("===== Create InspectionList from Vorlage! "+item);
							final ArrayList<UUID> ids = new ArrayList<UUID>();
							final InspectionList[] created = new InspectionList[]{null};
							activity.startTaskByIdNoFlag(StringResources.lade, new LoggerFilter() {
								@Override
								public boolean accept(Configurable tracker) {
									final InspectionList dialogItem = (InspectionList)item;
									try {
										host.getActivity().getAssessmentDb().setAutoCommitAll(false);
										// The copy keeps the source title, has no code or parent,
										// and becomes a user template.
										ObjectListSet copied = dialogItem.DuplicateRaw(dialogItem.GetTitle(), null, false, null, false, tracker, 0, 50);
										getLogger().logDebug("Created: "+copied.toString());
										for(InspectionList list : copied.InspectionLists){
											list.SetIsTemplate(true); list.SetIsUserTemplate(true);
											list.RefetchAllCachingFieldsTogether();
											selectItem(list.GetId());
											ids.add(list.GetId());
											created[0] = list;
											getLogger().logDebug("Created: " + String.valueOf(created[0]));
										}
										copied.Save(host.getActivity().getAssessmentDb(), host.getActivity().getSettingDb(), tracker, 50, 50, host.getActivity(), true, null);
										tracker.setLimit(100);
										host.getActivity().getAssessmentDb().commitTransaction();
									} catch (Exception ex) {
										getLogger().logDbExceptionWithToast("Create InspectionList from Vorlage 2", ex, dialogItem);
										host.getActivity().getAssessmentDb().rollbackAll();
										return false;
									}
									return true;
								}
							}, new TaskCallback() {
								@Override
								public void onResult(Object result) {
									try{
										if(pendingDialog !=null){
											pendingDialog.dismiss();
											pendingDialog = null;
										}
									}catch (Exception ex){
										ex.printStackTrace();
									}
									if(result !=null && result instanceof Boolean && !((Boolean)result)){
										Toast.makeText(host.getActivity(), BaseActivity.getInstance().getResources().getString(StringResources.android_meldet) + " " +
														BaseActivity.getInstance().getResources().getString(StringResources.error),
												Toast.LENGTH_SHORT).show();
									}
									if(host.getActivity() instanceof ChecklistSource){
										InspectionTreeHelper helper = ((ChecklistSource)host.getActivity()).getStore();
										if(helper !=null){
											helper.addItems(ids);
										}
									}
									Runnable finalRunnable = new Runnable() {
										@Override
										public void run() {
											ActivityNavigator.openInspectionList(host.getActivity(), created[0], true);
										}};
									// The created list is opened after the reload only when one
									// was created and the task did not return false.
									refreshList((created[0] != null && !(result instanceof Boolean && !((Boolean)result))) ? finalRunnable : null);
								}
								@Override
								public void onCancelled(Configurable tracker) {
								}
							}, false, true, TaskType.CREATE_PL);
						}
					}, host.getActivity());
				}};
			TemplateOptions options = new TemplateOptions(this, activity, fromVorlage, loadFromCategory);
			activity.showTemplateMenu(options, v);
		}else{
			getLogger().logMissingImplementation("AddAction", host.getActivity());
		}
	}

	/**
	 * menu_sort_filter toggles the right drawer on the drawer activities, and menu_multipleselect
	 * toggles the adapter's selection mode.
	 */
	public void onMenuItemAction(MenuItem item){
		if(!referencesOk()){
			host.getActivity().finish();
			return;
		}
		int id = item.getItemId();
		if(item.getItemId() == ViewIds.menu_sort_filter){
			if(host.getActivity() instanceof BaseDrawerActivity){
				BaseLeftNavActivity activity = (BaseDrawerActivity)host.getActivity();
				if(activity.getDrawerLayout().isDrawerOpen(Gravity.RIGHT)){
					activity.getDrawerLayout().closeDrawer(Gravity.RIGHT);
				}else{
					activity.getDrawerLayout().openDrawer(Gravity.RIGHT);
				}
			}else if(host.getActivity() instanceof BaseDrawerActivity2){
				BaseLeftNavActivity activity = (BaseDrawerActivity2)host.getActivity();
				if(activity.getDrawerLayout().isDrawerOpen(Gravity.RIGHT)){
					activity.getDrawerLayout().closeDrawer(Gravity.RIGHT);
				}else{
					activity.getDrawerLayout().openDrawer(Gravity.RIGHT);
				}
			}else{
				getLogger().logMissingImplementation("HandleActionBar_MenuItem_Clicked menu_sort_filter", host.getActivity());
			}
		}
		if (id == ViewIds.menu_multipleselect) {
			adapter.setSelectionMode(!adapter.isSelectionMode());
		}
	}

	/**
	 * Sets the visibility of the action bar items from the screen type and the CheckListApp
	 * checks, then updates the bottom bar.
	 */
	public void prepareActionBar(Menu menu){
		getLogger().logDebug("HandleActionBar_Prepare");
		if(!referencesOk()){
			host.getActivity().finish();
			return;
		}
		final MenuItem multiSelectItem = menu.findItem(ViewIds.menu_multipleselect);
		final MenuItem filterItem = menu.findItem(ViewIds.menu_sort_filter);
		final MenuItem searchItem = menu.findItem(ViewIds.menu_search);
		// The latest-template item is shown only when the setting exists and still names a
		// template list.
		MenuItem itemLastOpened = menu.findItem(ViewIds.zuletzt_genutzte_vorlage_auswaehlen);
		if(itemLastOpened !=null){
			UUID lastId=null;
			if(host.getActivity().getSettingDb().hasSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID)){lastId = host.getActivity().getSettingDb().getSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID).GetValue_AsUUID();}
			if(lastId != null && !host.getActivity().getAssessmentDb().isTemplateList(lastId)){
				getLogger().logWarn("Last Vorlage ID is not in DB! "+ lastId);
				lastId=null;
			}
			if(lastId!=null){ itemLastOpened.setEnabled(true).setVisible(true); }else{ itemLastOpened.setEnabled(false).setVisible(false); }
		}
		if(searchItem !=null){
			// Search is hidden unless host.isMultiSelect() is true.
			if(!host.isMultiSelect()){ searchItem.setVisible(false).setEnabled(false); }
		}
		// setHelpItemVisible2 decides whether the overflow item is shown. It starts true on
		// screens that can filter, and becomes true when CheckListApp is initialized, when adding
		// is allowed, on template screens that are filtered or visible, or when multi-select is
		// shown outside the inspections list.
		boolean setHelpItemVisible2 = (host.getActivity() instanceof Inspections_ListActivity && CheckListApp.getInstanceOrFail().canFilterInspections())
				|| (host.getActivity() instanceof Inspection_Activity && CheckListApp.getInstanceOrFail().isLocal())
				|| (host.getActivity() instanceof InspectionItem_Activity && CheckListApp.getInstanceOrFail().canFilterItems());
		if(CheckListApp.getInstanceOrFail().isInitialized()){ setHelpItemVisible2 = true; }
		if((host.getActivity() instanceof Inspections_ListActivity && CheckListApp.getInstanceOrFail().canAddInspection())
				|| (host.getActivity() instanceof Inspection_Activity && CheckListApp.getInstanceOrFail().canAddInspectionItem())){
			setHelpItemVisible2 = true;
		}
		boolean isUserTemplateList = false;
		if(host.getActivity() instanceof InspectionListTemplates_ListActivity){
			InspectionListTemplates_ListActivity activity = (InspectionListTemplates_ListActivity)host.getActivity();
			if(activity.isFiltered() || activity.isVisible()){ isUserTemplateList = true; setHelpItemVisible2 = true; }
		}else if(host.getActivity() instanceof TextTemplates_ListActivity){
			TextTemplates_ListActivity activity = (TextTemplates_ListActivity)host.getActivity();
			if(activity.isFiltered() || activity.isVisible()){ isUserTemplateList = true; setHelpItemVisible2 = true; }
		}
		// The filter item's title says sort and filter while the host is filtered, and only sort
		// otherwise.
		if(filterItem !=null){
			if(isUserTemplateList || (host.getActivity() instanceof Inspections_ListActivity && CheckListApp.getInstanceOrFail().canFilterInspections())
					|| (host.getActivity() instanceof Inspection_Activity && CheckListApp.getInstanceOrFail().isLocal())
					|| (host.getActivity() instanceof InspectionItem_Activity && CheckListApp.getInstanceOrFail().canFilterItems())){
				if(host.isFiltered()){
					filterItem.setTitle(host.getActivity().getResources().getString(StringResources.sortieren_filtern));
				}else{ filterItem.setTitle(host.getActivity().getResources().getString(StringResources.sortieren)); }
				filterItem.setEnabled(true).setVisible(true);
			}else{ filterItem.setEnabled(false).setVisible(false);}}
		// The help item is hidden while CheckListApp is not initialized.
		if(menu.findItem(ViewIds.menu_help)!=null && !CheckListApp.getInstanceOrFail().isInitialized()){ menu.findItem(ViewIds.menu_help).setEnabled(false).setVisible(false); }

		// On the inspections list, multi-select follows canAddInspection even in selection mode.
		// On other screens it is hidden in selection mode and otherwise shown by screen type.
		if(host.getActivity() instanceof Inspections_ListActivity){
			if(multiSelectItem !=null){
				if(CheckListApp.getInstanceOrFail().canAddInspection()){ multiSelectItem.setEnabled(true).setVisible(true); }else{ multiSelectItem.setEnabled(false).setVisible(false); }
			}
		}else if(isInEditMode()){
			if(multiSelectItem !=null){ multiSelectItem.setEnabled(false).setVisible(false); }
		}else{
			if(multiSelectItem !=null){
				if((host.getActivity() instanceof TextTemplates_ListActivity) ||
						(host.getActivity() instanceof InspectionListTemplates_ListActivity) ||
						(host.getActivity() instanceof Inspections_ListActivity && CheckListApp.getInstanceOrFail().canAddInspection()) ||
						(host.getActivity() instanceof Inspection_Activity && CheckListApp.getInstanceOrFail().canAddInspectionItem()) || (host.getActivity() instanceof InspectionItem_Activity)){
					multiSelectItem.setEnabled(true).setVisible(true);
					setHelpItemVisible2 = true;
				}else{ multiSelectItem.setEnabled(false).setVisible(false); }}}
		MenuItem overflow = menu.findItem(ViewIds.overflow);
		if(overflow !=null){
			if(setHelpItemVisible2){ overflow.setVisible(true).setEnabled(true); } else{ overflow.setVisible(false).setEnabled(false); }
		}
		// Ends by updating the bottom bar so that it matches the current selection mode.
		updateBottomMenu();
	}
}
