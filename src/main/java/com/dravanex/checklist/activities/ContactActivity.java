/*
 * Edits one Contact, loaded in onCreate from the UUID passed in the starting intent under
 * "contact_id", and shows its fields as rows in a RecyclerView built by rebuildList. The rows are
 * the app-wide contactItems, then a header, then one LabelValueRow per extra field, then, for
 * valid contacts, a toggle row that creates new extra fields. Menu actions copy data from another
 * inspection's contact, import from the device address book through an ACTION_PICK result, or
 * blank every field. Each of these saves through getAssessmentDb with autocommit off, then calls
 * markContactChanged and commitTransaction, and refreshes the view. onResume reloads the contact
 * and rebuilds the list, or finishes if the contact no longer exists in the database.
 */
package com.dravanex.checklist.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.ListDialogHelper;
import app.checklist.items.LabelValueRow;
import app.checklist.items.Row;
import app.checklist.items.SizedValueRow;
import app.checklist.items.ToggleRow;
import app.view.rows.ItemAdapter;
import app.ui.bindings.FlagSource;
import app.support.ui.listeners.ScreenListener;

import com.dravanex.checklist.activities.base.BaseActionbarUpNavigationActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.ContactImporter;
import com.dravanex.checklist.helper.InspectionTreeController;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.help.HelpOverlay;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/**
 * This Activity is used as a editor for user-relevant contact information.
 * 
 */
public class ContactActivity extends BaseActionbarUpNavigationActivity 
		implements ChecklistSource, StatusListener, ScreenListener {

	/**
	 * Loaded in onCreate; every editing path changes this same instance and saves it, and onResume
	 * finishes the activity if it is null or missing from the database.
	 */
	private Contact contact;

	private RecyclerView recyclerView;
	/**
	 * Replaced by each rebuildList; insertRow and the address-book result use whichever adapter is
	 * current, so rebuildList must have run first, which onResume does.
	 */
	private ItemAdapter adapter;

    // For InspectionTree Helping
    private InspectionTreeController treeController;

    /**
     * Set in onSuccess when the help overlay is started; it only gates the settings-based half of
     * that condition.
     */
    private boolean helpShown = false;

	@Override
	public InspectionTreeHelper getStore() {
		// Null until onCreate has created the tree controller.
		if (treeController != null)
			return treeController.getTreeManager();
		return null;
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.activity_kontakt;
	}

	@Override
	public String getActionbarTitle() {
		// With a company set, the title is the StringResources.pruefung text plus kunde or
		// auftragnehmer, chosen by IsCustomer, and the subtitle is the company; with a blank
		// company the title is null and that same text becomes the subtitle instead.
		if (contact == null || StringUtils.isBlank(contact.GetCompany()))
			return null;

		if (contact.IsCustomer()) {
			String kunde = getResources().getString(StringResources.kunde);
			return getResources().getString(StringResources.pruefung) + "/" + kunde;
		} else {
			String auftragnehmer = getResources().getString(
					StringResources.auftragnehmer);
			return getResources().getString(StringResources.pruefung) + "/"
					+ auftragnehmer;
		}
	}

	@Override
	public String getActionbarSubtitle() {
		if (contact == null)
			return null;

		if (StringUtils.isBlank(contact.GetCompany())) {
			if (contact.IsCustomer()) {
				String kunde = getResources().getString(StringResources.kunde);
				return getResources().getString(StringResources.pruefung) + "/" + kunde;
			} else {
				String auftragnehmer = getResources().getString(
						StringResources.auftragnehmer);
				return getResources().getString(StringResources.pruefung) + "/"
						+ auftragnehmer;
			}
		} else {
			return contact.GetCompany();
		}
	}

	@Override
	protected int getOptionsMenuId() {
		return MenuIds.menu_kontakt;
	}

	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_inspections_list;
	}

	@Override
	public Item getTemplate() {
		// The ChecklistSource template item is the inspection this contact belongs to.
		return contact.GetInspection();
	}

	/**
	 * Getter for this context's Contact
	 */
	public Contact getContact() {
		return contact;
	}

	public void rebuildList() {
		// Builds a fresh row list and a new ItemAdapter on every call instead of updating the old
		// one; called from reloadContact and after the import, picker and clear actions.
		resetViews();

		recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(llm);

		List<Row> rows = new ArrayList<Row>();
		
		// Standard contact fields come first, supplied by the app instance for this contact; extra
		// fields follow the header below.
		rows.addAll(CheckListApp.getInstanceOrFail().contactItems(this, contact));
		
		// Header for additional inspection infos
		SizedValueRow inspectionHeader = new SizedValueRow(
				getResources().getString(StringResources.pruefung_attribute), 1,
				false, ColorIds.ui_separator_color);
		rows.add(inspectionHeader);
		
		// Shared as the action of every LabelValueRow, so editing any field, including the
		// company, updates the titles that depend on it and the contact's entry in the tree.
		final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				updateActionbar();
				getStore().refreshViewable(contact);
			}
		};
		
		{
			// Contact Information (Label-Value)
			LinkedHashSet<UUID> extraIds = new LinkedHashSet<UUID>(contact.GetExtraFields());
			Collection<LabelValue> labelValues = new ArrayList<LabelValue>();
			// extraIds has already dropped duplicate ids while keeping first-seen order, so stored
			// ids [a, b, a] yield rows for a, then b; each id is looked up in the assessment
			// database.
			for (UUID id : extraIds) {
				labelValues.add(getAssessmentDb().getLabelValue(id));
			}
			for (LabelValue l : labelValues) {
				LabelValueRow extraRow = new LabelValueRow(contact, l, null, null);
				extraRow.setAction(refresh);
				// onContactAssigned runs before the row is added and onContactUnassigned after, each
				// seeing the row list as it is at that point.
				CheckListApp.getInstanceOrFail().onContactAssigned(contact, extraRow, rows);
				rows.add(extraRow);
				CheckListApp.getInstanceOrFail().onContactUnassigned(contact, extraRow, rows);
			}
		}
		
		// The add-extra-field toggle is only added when the app treats the contact as valid;
		// prepareMenu uses the same check to hide the delete and import items.
		if (CheckListApp.getInstanceOrFail().isContactValid(contact)) {
			// Extra Field Button
			FlagSource flagSource = new FlagSource() {
				@Override
				public boolean isEnabled() {
					getAssessmentDb().refreshContact(contact);
					if (CheckListApp.isTestRun()) return false;
					int count = contact.GetCountDeletableExtraFields(getAssessmentDb());
					return count >= 150;
				}
			};
			ToggleRow addExtra = new ToggleRow(null, flagSource, StringResources.extrafeld_hinzufuegen, null, true, null);
			addExtra.setAction(new Runnable() {
				@Override
				public void run() {
					// Checks the limit again at click time on freshly refreshed data, independent
					// of the flag: for example 149 deletable fields allow one more, while 150 logs
					// a warning and returns.
					getAssessmentDb().refreshContact(contact);
					int count = contact.GetCountDeletableExtraFields(getAssessmentDb());
					if (count >= 150 && !CheckListApp.isTestRun()) {
						getLogger().logWarning("Can only add 150");
						return;
					}
					
					// A new, empty LabelValue is saved and its id added to the contact; saving the
					// label value and the contact and marking the change all happen after
					// setAutoCommitAll(false) and before commitTransaction.
					LabelValue lv = new LabelValue(null, null, null, null);
					lv.SetDbVersion(23);
					LabelValueRow contactRow = new LabelValueRow(contact, lv, null, null);
					contactRow.setAction(refresh);
					try {
						getAssessmentDb().setAutoCommitAll(false);
						getAssessmentDb().saveLabelValue(lv);
						contact.AddExtraField(lv.GetId());
						getAssessmentDb().saveContact(contact);
						CheckListApp.getInstanceOrFail().markContactChanged(contact, true);
						getAssessmentDb().commitTransaction();
						// The row goes in at the index adapter.indexOfClass reports for ToggleRow,
						// so it is placed before that row without rebuilding the whole list.
						insertRow(contactRow, adapter.indexOfClass(ToggleRow.class), false);
					} catch (Exception e) {
						// On failure the error is logged with the label value, commitAll is
						// called, and no row is inserted.
						getLogger().logError("Contact Add LabelValue", e, lv);
						getAssessmentDb().commitAll();
					}
				}
			});
			// Unlike the extra-field rows, this row only gets onContactAssigned, before it is
			// added.
			CheckListApp.getInstanceOrFail().onContactAssigned(contact, addExtra, rows);
			rows.add(addExtra);
		}
		
		// The adapter receives the complete list at once; any earlier adapter is dropped with its
		// rows.
		adapter = new ItemAdapter(this, rows, recyclerView);
		recyclerView.setAdapter(adapter);
		updateActionbar();

        updateDrawer();
	}

	public void reloadContact() {
		// Re-reads the stored state into the same contact instance before rebuilding, so changes
		// saved while this screen was paused show up.
		getAssessmentDb().refreshContact(contact);
		rebuildList();
	}

	/**
	 * Runs after the company name was saved: the titles, which depend on it, and the tree show the
	 * new name.
	 */
	public void selectCompany() {
		updateActionbar();
		getStore().refreshViewable(contact);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1001, the one handleMenuItem passes when starting the address-book
		// picker, is acted on; other OK results are ignored.
		getLogger().logInfo("onActivityResult: " + resultCode + " - " + requestCode + " - " + intent);

		// Der Rückgabe-Code muss ok sein
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				try {
					// The importer fills the contact from the picked entry; if it throws, a short
					// toast is shown and nothing is saved or redrawn.
					ContactImporter.importContactFromIntent(contact, intent, this);
				} catch (Exception e) {
					Toast toast = Toast.makeText(this, getResources().getString(
							StringResources.android_meldet)
							+ " " + getResources().getString(StringResources.error), Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// aktualisiere die Datenbank
				try {
					getAssessmentDb().setAutoCommitAll(false);
					getAssessmentDb().saveContact(contact);
					CheckListApp.getInstanceOrFail().markContactChanged(contact, true);
					getAssessmentDb().commitTransaction();
				} catch (Exception e) {
					getLogger().logError("Contact Fill", e, contact);
					getAssessmentDb().commitAll();
				}

				// Aktualisiere die Anzeige
				updateActionbar();
				// The existing rows are redrawn in place; the extra fields are not re-read here as
				// they are in rebuildList.
				adapter.notifyDataSetChanged();

                // After an import, a dialog with a single OK button shows the import hint.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringResources.aus_adressbuch_importieren);
                builder.setMessage(StringResources.import_from_addressbook_hint);
                builder.setNeutralButton(android.R.string.ok, null);
                builder.show();
			}
		} else {
			getLogger().logInfo("Warning: activity result not ok");
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hands the tree controller's update to RunnableAsyncTask.putActionAfterLastTask instead
		// of calling it now; newConfig is final so the runnable can capture it.
		RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
			@Override
			public void run() {
				treeController.onConfigChanged(newConfig);
			}
		}, "ContactActivity onConfigurationChanged InspectionTreeLayoutHelper", true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a ParcelUuid extra under "contact_id"; without extras or without that key this
		// line throws.
		ParcelUuid contactid = (ParcelUuid) getIntent().getExtras().getParcelable("contact_id");
		contact = getAssessmentDb().getContact(contactid.getUuid());
		PhotoHelper.notifyAttachments(contact);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // The toolbar's navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactActivity.this.onBackPressed();
            }
        });
        // getStore and onConfigurationChanged both use this controller, so it must exist before
        // they run.
        treeController = new InspectionTreeController(this);
		
		// Asks for READ_CONTACTS up front with request code 60, the same code handleMenuItem uses
		// and onRequestPermissionsResult handles; both the check and the request go through
		// BaseActivity.getInstance().
		if (ContextCompat.checkSelfPermission(BaseActivity.getInstance(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(BaseActivity.getInstance(), new String[] { Manifest.permission.READ_CONTACTS }, 60);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For code 60 a grant needs no action; on denial a rationale dialog is shown when Android
		// says one should be, otherwise a short toast.
		switch (requestCode) {
			case 60: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
				} else {
					if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.getInstance(), Manifest.permission.READ_CONTACTS)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getInstance());
						builder.setTitle(getResources().getString(StringResources.permission_denied_dialog_title));
						builder.setMessage(getResources().getString(StringResources.permission_denied_dialog_contacts_description));
						builder.setNeutralButton(android.R.string.ok, null);
						builder.show();
					} else {
						Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.permission_denied_toast), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Leaves the screen if the contact has been deleted from the database; otherwise it
		// reloads and rebuilds the list on every resume.
		if (contact == null || getAssessmentDb().getContact(contact.GetId()) == null) {
			finish();
			return;
		}
		PhotoHelper.notifyAttachments(contact);
		reloadContact();
	}

	@Override
	public void onStart2() {
		// Create HelpElements
		hideHelpLayer();
		// The one-element array lets the anonymous listener flip the flag, so only the first
		// global layout after this call schedules the help and later layout passes return at once.
		final boolean[] first = new boolean[] { true };
		getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!first[0]) {
                            return;
                        }
						first[0] = false;
						// The help is built 100 ms after that first layout, so the views below are
						// looked up and measured after the delay.
						getDrawerLayout().postDelayed(new Runnable() {
							@Override
							public void run() {
								HelpElement back = new HelpElement(
										HelpElement.ArrowPosition.ARROWTOP_ALIGNLEFT,
										android.R.id.home,
										ContactActivity.this.getResources().getString(
												StringResources.help_back), null, 2);
								back.setScreenPosition(0, 10);
								
								ArrayList<HelpElement> list = new ArrayList<HelpElement>();
								HelpElement import_fromAddressbook = new HelpElement(
										HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT,
										ViewIds.menu_import_from_contacts,
										ContactActivity.this.getResources().getString(
												StringResources.aus_adressbuch_importieren), "", 1);
								import_fromAddressbook.setFixedTopMargin(0);

								HelpElement clear = new HelpElement(
										HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT,
										ViewIds.menu_delete,
										ContactActivity.this.getResources().getString(
												StringResources.felder_leeren), "", 1);
								clear.setFixedTopMargin(0);

								list.add(back);
								list.add(import_fromAddressbook);
								list.add(clear);

								// Among the help targets that are found and visible, keeps the one
								// furthest right on screen as the anchor; for example views at x
								// 0, 600 and 680 make the 680 view the anchor.
								View overflow = null;
								for (HelpElement element : list) {
									View nextItem = findViewById(element
											.getElementId());
									if (nextItem != null
											&& nextItem.getVisibility() == View.VISIBLE) {
										int[] location = new int[2];
										nextItem.getLocationOnScreen(location);
										int[] locationOverflow = new int[2];
										if (overflow != null) {
	                                        overflow.getLocationOnScreen(locationOverflow);
	                                    }
										if (overflow == null
												|| location[0] > locationOverflow[0]) {
	                                        overflow = nextItem;
	                                    }
									}
								}

								Point size = new Point();
								getWindow().getWindowManager().getDefaultDisplay()
										.getSize(size);
								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(
										metrics);
								int actualHeight = metrics.heightPixels;
								int actualWidth = metrics.widthPixels;

								boolean isMenuShown = false;
								if (overflow != null) {
									// Check, if they are close together, and if
									// the menu may be shown
									int[] location = new int[2];
									overflow.getLocationOnScreen(location);
									// The overflow help is only added when the anchor's right edge
									// is left of the screen width minus half the anchor width:
									// with width 1080 and a 96 px anchor at x 900, 996 < 1032, so
									// it is added; at x 950, 1046 is not below 1032, so it is not.
									if (location[0] + overflow.getMeasuredWidth() 
											< actualWidth - overflow.getMeasuredWidth()/2) {
										isMenuShown = true;
									}
								}
								
								if (isMenuShown) {
									// Find overflow
									int[] location = new int[2];
									overflow.getLocationOnScreen(location);

									// Add overflow
									HelpElement more = new HelpElement(
											HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT,
											ViewIds.overflow_menu,
											ContactActivity.this
													.getResources()
													.getString(
															StringResources.kontaktdaten_importieren),
											"", 1);
									// The overflow arrow points at the anchor's right edge, on the
									// top line of the screen.
									more.setScreenPosition(
											location[0]
													+ overflow
															.getMeasuredWidth(),
											0);
									list.add(more);
								}
								
								HelpOverlay.showHelp(list,
										ContactActivity.this, false, false, false);
							}
						}, 100);
					}
				});
	}

	@Override
	public void onSuccess() {
		// Starts the help when it has not been shown here and OVERSCREEN_HELP exists and is true,
		// or whenever OVERSCREEN_HELP_ONCE_KONTAKT is absent; && binds before ||, so the second
		// case does not look at helpShown, and saving that setting turns the second case off for
		// later calls.
		if (!helpShown &&
				getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) &&
				getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean() || 
				!getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_KONTAKT)) {
			
			 getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_KONTAKT, true));
			 helpShown = true;
			 
			 onStart2();
		}
	}
	
	public void insertRow(Row row, int index, boolean highlight) {
		// Requires rebuildList to have created the adapter; highlight is passed straight to the
		// adapter.
		adapter.insertItemAt(row, index, highlight);
	}
	
	@Override
	protected void prepareMenu(Menu menu) {
		super.prepareMenu(menu);
		
		// For a contact the app does not treat as valid, the delete and both import items are
		// hidden and disabled; each item is only changed if this menu contains it.
		if (!CheckListApp.getInstanceOrFail().isContactValid(contact)) {
			if (menu.findItem(ViewIds.menu_delete) != null) {
                menu.findItem(ViewIds.menu_delete).setEnabled(false).setVisible(false);
            }
			if (menu.findItem(ViewIds.menu_import_from_contacts) != null) {
                menu.findItem(ViewIds.menu_import_from_contacts).setEnabled(false).setVisible(false);
            }
			if (menu.findItem(ViewIds.menu_import_from_pruefung) != null) {
                menu.findItem(ViewIds.menu_import_from_pruefung).setEnabled(false).setVisible(false);
            }
		}
		
		if (menu.findItem(ViewIds.menu_help) != null) {
			// The help item is hidden until the app instance reports it is initialized.
			if (!CheckListApp.getInstanceOrFail().isInitialized()) {
				menu.findItem(ViewIds.menu_help).setEnabled(false).setVisible(false);
			}
		}
		
		MenuItem sitemap = menu.findItem(ViewIds.menu_sitemap);
		if (sitemap != null) {
			// Orientation value 2 is landscape, where the sitemap item is hidden; in any other
			// orientation it is shown.
			if (getResources().getConfiguration().orientation == 2/*landscape*/) {
				sitemap.setVisible(false);
			} else {
				sitemap.setVisible(true);
			}
		}
	}

	@Override
	protected void handleMenuItem(MenuItem item) {
		// The base class handles the item first; the branches below then act on the ids specific
		// to this screen.
		super.handleMenuItem(item);
		
		if (item.getItemId() == ViewIds.menu_import_from_pruefung) {
			// The dialog type offered is chosen by IsCustomer, so customer and non-customer
			// contacts pick from different lists.
			ListDialogHelper.DialogType dialogtype = contact.IsCustomer() 
					? ListDialogHelper.DialogType.PRUEFUNGEN_KUNDEN : ListDialogHelper.DialogType.PRUEFUNGEN_AUFTRAGNEHMER;
			showOptionsDialog(StringResources.aus_pruefung_importieren, dialogtype, 
					new ItemCallback() {
				@Override
				public void onItem(Item item) {
					// Copies each scalar field shown here from the picked contact, then replaces
					// the extra fields: the current ones are deleted from the database, and each
					// of the source's is cloned into a new LabelValue, so the two contacts do not
					// share a stored label value.
					Contact c = (Contact)item;
					contact.SetStreet(c.GetStreet());
					contact.SetCompany(c.GetCompany());
					contact.SetDepartment(c.GetDepartment());
					contact.SetBranchOffice(c.GetBranchOffice());
					contact.SetPhone(c.GetPhone());
					contact.SetTitle(c.GetTitle());
					contact.SetEmail(c.GetEmail());
					contact.SetEmailContactPerson(c.GetEmailContactPerson());
					contact.SetNameContactPerson(c.GetNameContactPerson());
					contact.SetAddition(c.GetAddition());
					contact.SetPhoneContactPerson(c.GetPhoneContactPerson());
					contact.SetZipCode(c.GetZipCode());
					contact.SetCity(c.GetCity());
					contact.SetCountry(c.GetCountry());
					contact.SetFax(c.GetFax());
					contact.SetFaxContactPerson(c.GetFaxContactPerson());
					contact.SetWeb(c.GetWeb());
					
					for (UUID id : contact.GetExtraFields()) {
						getAssessmentDb().deleteLabelValue(id);
					}
					contact.DeleteAllExtraFields();
					try {
						getAssessmentDb().setAutoCommitAll(false);
						
						getAssessmentDb().saveContact(contact);
						
						for (UUID id : c.GetExtraFields()) {
							LabelValue lv = getAssessmentDb().getLabelValue(id);
							// The clone keeps the label, label resource, value, field identifier,
							// and the deletable and label-editable flags, and gets db version 23
							// like fields created by the add button; the contact is saved after
							// each id is added.
							LabelValue clone = new LabelValue(lv.GetLabel(), lv.GetLabelRes(), lv.GetValue(), lv.GetFieldIdentifier());
							clone.SetIsDeletable(lv.IsDeletable());
							clone.SetIsLabelEditable(lv.IsLabelEditable());
							clone.SetDbVersion(23);
							getAssessmentDb().saveLabelValue(clone);
							contact.AddExtraField(clone.GetId());
							getAssessmentDb().saveContact(contact);
						}
						
						// Photos are copied from the source contact to this one inside the same
						// try block, before the final save and commitTransaction.
						PhotoHelper.duplicatePhotos(c, contact, null, false, true);
						
						getAssessmentDb().saveContact(contact);
						CheckListApp.getInstanceOrFail().markContactChanged(contact, true);
						getAssessmentDb().commitTransaction();
					} catch (Exception e) {
						ContactActivity.this.getLogger().logError("Contact Aus Pr\u00fcfung importieren", e, contact);
						getAssessmentDb().commitAll();
					}
					// Rebuilt even when saving failed, so the list shows the in-memory contact.
					rebuildList();
				}
			}, false);
			return;
		} else if (item.getItemId() == ViewIds.menu_import_from_contacts) {
			// Without READ_CONTACTS, permission is requested with code 60 and the picker is not
			// opened; the user has to choose the item again after granting.
			if (ContextCompat.checkSelfPermission(BaseActivity.getInstance(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(BaseActivity.getInstance(), new String[] { Manifest.permission.READ_CONTACTS }, 60);
				return;
			}

			// Pick a contact
			try {
				// Lets the user pick a device contact, whose result returns to onActivityResult
				// with code 1001; if starting the picker throws, the exception text is shown in a
				// long toast.
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 1001);
			} catch (Exception e) {
				Toast toast = Toast.makeText(
						this,
						getResources()
								.getString(StringResources.android_meldet)
								+ " " + e.toString(), Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (item.getItemId() == ViewIds.menu_delete) {
			// Are you sure?
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResources.bottommenu_delete_dialog_title);
			builder.setMessage(StringResources.clear_message);

			// Add the buttons
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The photo file is looked up first, while the contact is still unchanged,
					// because it is deleted only after the database commit.
					File photo = PhotoHelper.getContactPhoto(contact, getAssessmentDb());
					contact.SetStreet("");
					contact.SetEmail("");
					contact.SetCompany("");
					contact.SetDepartment("");
					contact.SetTitle("");
					contact.SetBranchOffice("");
					contact.SetAddition("");
					contact.SetZipCode("");
					contact.SetCity("");
					contact.SetCountry("");
					contact.SetFax("");
					contact.SetPhoneContactPerson("");
					contact.SetFaxContactPerson("");
					contact.SetEmailContactPerson("");
					contact.SetPhone("");
					contact.SetNameContactPerson("");
					contact.SetWeb("");
					// Attachments are deleted one by one outside the try below; a failure only
					// prints a stack trace, the loop goes on, and the id list is cleared
					// afterwards either way.
					for (UUID fileId : contact.GetFileAttachmentIds()) {
						try {
							getAssessmentDb().deleteFileAttachment(fileId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					contact.ClearFileAttachments();
					try {
						getAssessmentDb().setAutoCommitAll(false);
						// Extra fields are kept, but their label and value are set to empty; the
						// import path instead deletes them.
						for (UUID extraId : contact.GetExtraFields()) {
							LabelValue lv = getAssessmentDb().getLabelValue(extraId);
							lv.SetLabel("");
							lv.SetValue("");
							getAssessmentDb().saveLabelValue(lv);
						}
						getAssessmentDb().saveContact(contact);
						getAssessmentDb().commitTransaction();
						
						if (photo != null) {
							// The attachment id is the file name up to its last dot, parsed as a
							// UUID, starting at index 0 when the name has no slash; a name that is
							// not a UUID throws and ends in the outer catch.
							FileAttachment fa = getAssessmentDb().getFileAttachment(
									UUID.fromString(photo.getName().substring(
											photo.getName().lastIndexOf("/")+1,
											photo.getName().lastIndexOf("."))));
							if (fa != null) {
								try {
									getAssessmentDb().deleteFileAttachment(fa);
		                    	} catch (Exception e) {
									e.printStackTrace();
		                    	}
							}
							// The file is deleted from disk, and its path is then passed to both
							// PhotoHelper notifications.
							photo.delete();
							PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[] { photo.getPath() });
							PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[] { photo.getPath() });
						}
					} catch (Exception e) {
						getLogger().logError("Contact Clear", e, contact);
						getAssessmentDb().commitAll();
					}
					
					// Runs after the try, so the contact is marked changed and the list is rebuilt
					// even if the transaction failed.
					CheckListApp.getInstanceOrFail().markContactChanged(contact, true);
					rebuildList();
				}
			});
			builder.setNegativeButton(android.R.string.no, null);

			// Show the dialog
			builder.show();
		} else if (item.getItemId() == ViewIds.overflow) {
			// Inflate the popup_menu to show it as a popup
			PopupMenu popup = new PopupMenu(this, findViewById(ViewIds.overflow));
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Popup clicks are routed through onOptionsItemSelected, so they reach the
					// same handling as toolbar items; returning false leaves the click unconsumed.
					onOptionsItemSelected(item);
					return false;
				}
			});
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(MenuIds.popup_kontakt, popup.getMenu());
			popup.show();
			// The options-menu preparation is applied to the popup's menu after show(), so the
			// same visibility rules run on it.
			onPrepareOptionsMenu(popup.getMenu());
		}
	}
	
	@Override
	public boolean isRootScreen() {
		return true;
	}
}
