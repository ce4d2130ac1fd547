/*
 * Parses an inspection export with SAX into one Inspection object graph: a contact, time logs,
 * label values, signature and file attachments, extended properties, and inspection items that
 * hold inspection lists, sections and points. startElement creates the matching object and sets
 * parentState (the open level of the tree) or childState (a small nested record). endElement first
 * stores any non-blank leaf text in the open child, or else in the open parent. On closing tags it
 * then attaches finished objects to their owners and steps parentState back up. The progress
 * listener's label changes at each item and list start, and startDocument must run first to create
 * the text buffer and a default Inspection.
 */
package com.dravanex.checklist.helper.xmlexport;

import app.resources.StringResources;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

 public class InspectionXmlHandler extends DefaultHandler {

	private static Logger logger;
	private enum ParentState {
		INSPECTION,
		CONTACT,
		INSPECTIONITEM,
		INSPECTIONLIST,
		INSPECTIONSECTION,
		INSPECTIONPOINT,
		TIMELOG
	};
	private enum ChildState {
		FILEATTACHMENTS,
		LABELVALUES,
		EXTENDED_VALUES,
		FILEATTACHMENT
	};

	private ParentState parentState;
	private ChildState childState;

	private StringBuilder text;
	private Inspection inspection;
	private Contact contact;
	private InspectionItem inspectionItem;
	private LabelValue labelValue;
	private InspectionList inspectionList;
	private InspectionSection inspectionSection;
	private InspectionPoint inspectionPoint;
	private TimeLog timeLog;
	private FileAttachment fileAttachment;
	/**
	 * Collects key/value pairs found under extended_properties; a repeated key keeps its last
	 * value, and the map is passed to the inspection and released when that element closes.
	 */
	private HashMap<String, Object> extendedProperties;
	private ArrayList<UUID> fileAttachmentIds;
	/**
	 * Both counters run over the whole document and are never reset, so listCount keeps counting
	 * across items. Example: if item 1 has two lists, the first list of item 2 is labelled with
	 * item 2 and list 3.
	 */
	private int itemCount = 0;
	private int listCount = 0;
	private boolean tourMode = false;
	private int depth = 0;
	private final Configurable progressListener;
	private String baseTitle;
	private String progressLabel;
	private String packageName;

	/**
	 * baseTitle becomes the first line of every progress label; progressListener may be null, in
	 * which case labels are still built but not shown.
	 */
	public InspectionXmlHandler(Configurable progressListener, String baseTitle, String packageName) {
		this.progressListener = progressListener;
		this.baseTitle = baseTitle;
		this.packageName = packageName;

		if (BaseActivity.getInstance() instanceof TourActivity) {
			tourMode = true;
		}
	}

	public static Logger getLogger() {
		if (logger == null) {
			logger = new Logger(InspectionXmlHandler.class);
		}
		return logger;
	}

	/**
	 * Non-null after startDocument even if the XML has no inspection element, because
	 * startDocument creates a default one.
	 */
	public Inspection getInspection() {
		return inspection;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = text.toString();
		if (!StringUtils.isBlank(value)) {
			if (childState != null) {
				switch (childState) {
					case FILEATTACHMENTS:
						fileAttachmentIds.add(UuidUtils.parseUuid(value));
						break;
					// logEvent receives the map before the current pair is put into it, so the
					// logged map holds only the pairs read earlier.
					case EXTENDED_VALUES:
						CheckListApp.getInstanceOrFail().logEvent(localName, value, extendedProperties);
						extendedProperties.put(localName, value);
						break;
					case LABELVALUES:
						labelValue.Set(localName, value);
						break;
					case FILEATTACHMENT:
						fileAttachment.Set(localName, value);
						break;
					default:
						getLogger().logMissingImplementation("endElement", "SecondState - Set basic data values on current object! " + parentState);
						break;
				}
			} else {
				// With no open child, values go to the innermost open level; for example, a leaf
				// after </contact> reaches the inspection again, because closing contact resets
				// parentState to INSPECTION.
				switch (parentState) {
					case INSPECTION:
						inspection.Set(localName, value);
						break;
					case CONTACT:
						contact.Set(localName, value);
						break;
					case INSPECTIONITEM:
						inspectionItem.Set(localName, value);
						break;
					case INSPECTIONLIST:
						inspectionList.Set(localName, value);
						break;
					case INSPECTIONSECTION:
						inspectionSection.Set(localName, value);
						break;
					case INSPECTIONPOINT:
						inspectionPoint.Set(localName, value);
						break;
					case TIMELOG:
						timeLog.Set(localName, value);
						break;
					default:
						getLogger().logMissingImplementation("endElement", "FirstState - Set basic data values on current object! " + parentState);
						break;
				}
			}
		}

		if (parentState != null) {
			switch (parentState) {
				case INSPECTION:
					if (localName.equals(Inspection.class.getSimpleName().toLowerCase())) {
						depth--;
					}

					if (localName.equals("extended_properties")) {
						depth--;
						inspection.SetExtendedProperties_Raw(extendedProperties);
						extendedProperties = null;
						childState = null;
					}

					// Label values directly under the inspection are split by IsDeletable into
					// extra or static field ids, and the object itself is kept as well.
					if (localName.equals(LabelValue.class.getSimpleName().toLowerCase())) {
						depth--;

						if (labelValue.IsDeletable()) {
							inspection.AddExtraField(labelValue.GetId());
						} else {
							inspection.AddStaticField(labelValue.GetId());
						}

						inspection.AddFromXmlCreatedLabelValue(labelValue);
						childState = null;
					}

					// Signature attachments are attached only when IsValid holds; invalid ones are
					// dropped, but childState is still cleared so that later leaves reach the
					// inspection.
					if (localName.equals("fileattachment_sign")) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspection.AddFromXmlCreatedFileAttachmentSign(fileAttachment);
						}

						childState = null;
					}

					if (localName.equals("fileattachment_customer_sign")) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspection.AddFromXmlCreatedFileAttachmentCustomerSign(fileAttachment);
						}

						childState = null;
					}
					break;
				case CONTACT:
					if (localName.equals(Contact.class.getSimpleName().toLowerCase())) {
						depth--;
						inspection.SetContact(contact);
						parentState = ParentState.INSPECTION;
					}

					// Contact label values are always registered as extra fields, without the
					// IsDeletable check used at the other levels.
					if (localName.equals(LabelValue.class.getSimpleName().toLowerCase())) {
						depth--;
						contact.AddExtraField(labelValue.GetId());
						contact.AddFromXmlCreatedLabelValue(labelValue);
						childState = null;
					}

					// A contact attachment is kept both by id and as an object only if IsValid
					// holds; otherwise it is dropped without any log entry.
					if (localName.equals(FileAttachment.class.getSimpleName().toLowerCase())) {
						depth--;
						if (fileAttachment.IsValid()) {
							contact.AddFileAttachment(fileAttachment.GetId());
							contact.AddFromXmlCreatedFileAttachment(fileAttachment);
						}
						childState = null;
					}

					if (localName.equals("fileattachments")) {
						depth--;
						childState = null;
					}
					break;
				case INSPECTIONITEM:

					if (localName.equals(LabelValue.class.getSimpleName().toLowerCase())) {
						depth--;
						if (labelValue.IsDeletable()) {
							inspectionItem.AddExtraField(labelValue.GetId());
						} else {
							inspectionItem.AddStaticField(labelValue.GetId());
						}

						inspectionItem.AddFromXmlCreatedLabelValue(labelValue);
						childState = null;
					}

					if (localName.equals(FileAttachment.class.getSimpleName().toLowerCase())) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspectionItem.AddFileAttachment(fileAttachment.GetId());
							inspectionItem.AddFromXmlCreatedFileAttachment(fileAttachment);
						}

						childState = null;
					}

					if (localName.equals("fileattachments")) {
						depth--;
						childState = null;
					}

					if (localName.equals("fileattachment_sign")) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspectionItem.AddFromXmlCreatedFileAttachmentSign(fileAttachment);
						}

						childState = null;
					}

					// Guards the simple-name lookup, since inspectionItem stays null until the
					// first inspectionitem start tag even though the inspectionitems wrapper
					// already sets parentState to INSPECTIONITEM.
					if (inspectionItem != null) {
						if (localName.equals(inspectionItem.getClass().getSimpleName().toLowerCase())) {
							depth--;
							inspection.AddInspectionItem(inspectionItem);
							inspection.AddFromXmlCreatedInspectionItems(inspectionItem);
						}
					}

					// Closing the wrapper returns leaf values to the inspection.
					if (localName.equals("inspectionitems")) {
						depth--;
						parentState = ParentState.INSPECTION;
					}
					break;
				case INSPECTIONLIST:
					// Lists close before their wrapper: each inspectionlist end tag attaches the
					// list to the item open at that moment, and the later inspectionlists end tag
					// makes the item the target again.
					if (localName.equals("inspectionlists")) {
						parentState = ParentState.INSPECTIONITEM;
					}

					if (localName.equals(inspectionList.getClass().getSimpleName().toLowerCase())) {
						depth--;
						inspectionList.SetParent(inspectionItem);
						inspectionItem.AddInspectionList(inspectionList);
					}

					if (localName.equals(LabelValue.class.getSimpleName().toLowerCase())) {
						depth--;

						if (labelValue.IsDeletable()) {
							inspectionList.AddExtraField(labelValue.GetId());
						} else {
							inspectionList.AddStaticField(labelValue.GetId());
						}

						inspectionList.AddFromXmlCreatedLabelValue(labelValue);
						childState = null;
					}

					if (localName.equals(FileAttachment.class.getSimpleName().toLowerCase())) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspectionList.AddFileAttachment(fileAttachment.GetId());
							inspectionList.AddFromXmlCreatedFileAttachment(fileAttachment);
						}

						childState = null;
					}

					if (localName.equals("fileattachments")) {
						depth--;
						childState = null;
					}
					break;
				case INSPECTIONSECTION:
					if (localName.equals("inspectionsections")) {
						parentState = ParentState.INSPECTIONLIST;
					}

					if (localName.equals(inspectionSection.getClass().getSimpleName().toLowerCase())) {
						depth--;
						inspectionSection.SetParent(inspectionList);
						inspectionList.AddInspectionSection(inspectionSection);
					}
					break;
				case INSPECTIONPOINT:
					if (localName.equals("inspectionpoints")) {
						parentState = ParentState.INSPECTIONSECTION;
					}

					if (localName.equals(inspectionPoint.getClass().getSimpleName().toLowerCase())) {
						depth--;
						inspectionPoint.SetParent(inspectionSection);
						inspectionSection.AddInspectionPoint(inspectionPoint);
					}

					if (localName.equals(FileAttachment.class.getSimpleName().toLowerCase())) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspectionPoint.AddFileAttachment(fileAttachment.GetId());
							inspectionPoint.AddFromXmlCreatedFileAttachment(fileAttachment);
						}

						childState = null;
					}

					if (localName.equals("fileattachments")) {
						depth--;
						childState = null;
					}

					if (localName.equals("fileattachment_sign")) {
						depth--;

						if (fileAttachment.IsValid()) {
							inspectionPoint.AddFromXmlCreatedFileAttachmentSign(fileAttachment);
						}

						childState = null;
					}
					break;
				case TIMELOG:

					// The timelogs end tag is matched twice in this case: here it clears
					// childState, and further down it moves parentState back to INSPECTION.
					if (localName.equals("timelogs")) {
						depth--;
						childState = null;
					}

					if (timeLog != null) {
						if (localName.equals(timeLog.getClass().getSimpleName().toLowerCase())) {
							depth--;
							timeLog.SetInspection(inspection);
							inspection.AddTimeLog(timeLog);
						}
					}

					if (localName.equals("timelogs")) {
						depth--;
						parentState = ParentState.INSPECTION;
					}

					break;
				default:
					getLogger().logMissingImplementation("endElement", "Set basic data values on current object! " + parentState);
					break;
			}
		}

		text.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		inspection = new Inspection();
		if (tourMode) {
			inspection.Set("db_version", 23);
		}

		text = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text.setLength(0);

		if (localName.equals("fileattachments")) {
			depth++;
			fileAttachmentIds = new ArrayList<>();
			childState = ChildState.FILEATTACHMENTS;

		} else if (localName.equals("extended_properties")) {
			depth++;
			extendedProperties = new HashMap<>();
			childState = ChildState.EXTENDED_VALUES;

		} else if (localName.equalsIgnoreCase(Inspection.class.getSimpleName().toLowerCase())) {
			depth++;
			inspection = new Inspection();
			if (tourMode) {
				inspection.Set("db_version", 23);
			}

			parentState = ParentState.INSPECTION;
		} else if (localName.equals(Contact.class.getSimpleName().toLowerCase())) {
			depth++;
			contact = new Contact();
			if (tourMode) {
				contact.Set("db_version", 23);
			}

			// Contact and time log objects link to whichever Inspection is current when their
			// start tag is read.
			contact.SetInspection(inspection);
			parentState = ParentState.CONTACT;
		} else if (localName.equals(TimeLog.class.getSimpleName().toLowerCase())) {
			depth++;
			timeLog = new TimeLog();
			if (tourMode) {
				timeLog.Set("db_version", 23);
			}

			timeLog.SetInspection(inspection);
			parentState = ParentState.TIMELOG;
		} else if (localName.equals(LabelValue.class.getSimpleName().toLowerCase())) {
			depth++;
			labelValue = new LabelValue();
			if (tourMode) {
				labelValue.Set("db_version", 23);
			}

			childState = ChildState.LABELVALUES;
		} else if (localName.equals(FileAttachment.class.getSimpleName().toLowerCase())) {
			depth++;
			fileAttachment = new FileAttachment();
			if (tourMode) {
				fileAttachment.Set("db_version", 23);
			}

			childState = ChildState.FILEATTACHMENT;
		} else if (localName.equals("fileattachment_sign")) {
			depth++;
			fileAttachment = new FileAttachment();
			if (tourMode) {
				fileAttachment.Set("db_version", 23);
			}

			childState = ChildState.FILEATTACHMENT;
		} else if (localName.equals("fileattachment_customer_sign")) {
			depth++;
			fileAttachment = new FileAttachment();
			if (tourMode) {
				fileAttachment.Set("db_version", 23);
			}

			childState = ChildState.FILEATTACHMENT;
		} else if (localName.toLowerCase().equals(InspectionItem.class.getSimpleName().toLowerCase())) {
			depth++;
			itemCount++;
			// Example: with baseTitle "Export" and this being the third item, the label is
			// "Export", a newline, the pruefobjekt string, a space and 3.
			progressLabel = baseTitle + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + itemCount;

			if (progressListener != null) {
				progressListener.setLabel(progressLabel);
			}
			parentState = ParentState.INSPECTIONITEM;
			// Each item is built with the current inspection and gets a random UUID right away,
			// before any of its leaf values are read.
			inspectionItem = new InspectionItem(inspection);
			if (tourMode) {
				inspectionItem.Set("db_version", 23);
			}

			inspectionItem.SetId(UUID.randomUUID());

		} else if (localName.toLowerCase().equals("inspectionitems".toLowerCase())) {
			depth++;
			parentState = ParentState.INSPECTIONITEM;
		} else if (localName.equals(InspectionList.class.getSimpleName().toLowerCase())) {
			depth++;
			listCount++;
			// Adds a third line, with the pruefliste string and listCount, under the item line,
			// which uses the itemCount of the last item started.
			progressLabel = baseTitle + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + itemCount + "\n"
					+ BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + listCount;

			if (progressListener != null) {
				progressListener.setLabel(progressLabel);
			}
			inspectionList = new InspectionList();
			inspectionList.SetPackage(packageName);
			if (tourMode) {
				inspectionList.Set("db_version", 23);
			}

			parentState = ParentState.INSPECTIONLIST;
		} else if (localName.equals(InspectionSection.class.getSimpleName().toLowerCase())) {
			depth++;
			// Sections take the list opened most recently, while points are given their section
			// only at their end tag.
			inspectionSection = new InspectionSection(inspectionList);
			if (tourMode) {
				inspectionSection.Set("db_version", 23);
			}

			parentState = ParentState.INSPECTIONSECTION;
		} else if (localName.equals(InspectionPoint.class.getSimpleName().toLowerCase())) {
			depth++;
			inspectionPoint = new InspectionPoint();
			if (tourMode) {
				inspectionPoint.Set("db_version", 23);
			}

			parentState = ParentState.INSPECTIONPOINT;
		}
	}
}
