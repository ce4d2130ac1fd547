/*
 * Parses one inspection-list XML document with SAX into an InspectionList tree of sections and
 * points, plus the list's label values and attachment ids. startElement creates an object when a
 * tag matches a lowercased class name or fileattachments, and records it as the open parent
 * (parentState) or open child (childState). endElement feeds each non-blank leaf text into the
 * open child if there is one, otherwise into the open parent, and then handles closing tags.
 * Closing a point adds it to the current section and closing a section adds it to the list. The
 * wrapper tags inspectionpoints and inspectionsections each step parentState back up one level.
 */
package com.dravanex.checklist.helper.xmlexport;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InspectionListXmlHandler extends DefaultHandler {

	private static Logger logger;

	private enum ParentState {
		INSPECTIONLIST,
		INSPECTIONSECTION,
		INSPECTIONPOINT
	}

	private enum ChildState {
		FILEATTACHMENTS,
		LABELVALUES
	}

	private ParentState parentState;
	private ChildState childState;

	private StringBuilder text;
	private LabelValue labelValue;
	private InspectionList inspectionList;
	private InspectionSection inspectionSection;
	private InspectionPoint inspectionPoint;
	private ArrayList<UUID> fileAttachmentIds;
	private boolean tourMode = false;
	private int depth = 0;
	/**
	 * Stamped on every InspectionList created here through SetPackage.
	 */
	private final String packageName;

	public InspectionListXmlHandler(Configurable progressListener, int listCount, int assessmentCount, String packageName) {
		this.packageName = packageName;

		if (BaseActivity.getInstance() instanceof TourActivity) {
			tourMode = true;
		}
	}

	public static Logger getLogger() {
		if (logger == null) {
			logger = new Logger(InspectionListXmlHandler.class);
		}
		return logger;
	}

	/**
	 * Returns the list built so far; if the document holds more than one inspectionlist element,
	 * only the last one started is kept, because each start tag replaces this field.
	 */
	public InspectionList getInspectionList() {
		return inspectionList;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (!StringUtils.isBlank(text.toString())) {

			String value = text.toString();
			if (childState != null) {
				switch (childState) {
					case FILEATTACHMENTS:
						// Only the id of each attachment inside fileattachments is kept.
						if (localName.equals("id")) {
							fileAttachmentIds.add(UuidUtils.parseUuid(value));
						}
						break;
					case LABELVALUES:
						labelValue.Set(localName, value);
						break;
					default:
						getLogger().logMissingImplementation("endElement", "SecondState - Set basic data values on current object! " + parentState);
						break;
				}
			} else {
				// With no open child, the value goes to the innermost open level. Example:
				// <inspectionlist><a>1</a><inspectionsections><inspectionsection><b>2</b> sends a
				// to the list and b to the section, because the section start tag moved
				// parentState to INSPECTIONSECTION.
				switch (parentState) {
					case INSPECTIONLIST:
						inspectionList.Set(localName, value);
						break;
					case INSPECTIONSECTION:
						inspectionSection.Set(localName, value);
						break;
					case INSPECTIONPOINT:
						inspectionPoint.Set(localName, value);
						break;
					default:
						getLogger().logMissingImplementation("endElement", "FirstState - Set basic data values on current object! " + parentState);
						break;
				}
			}
		}

		if (parentState != null) {
			switch (parentState) {
				case INSPECTIONLIST:
					if (localName.equals(inspectionList.getClass().getSimpleName().toLowerCase())) {
						depth--;
					}

					// On close, the ids gathered since the matching start tag go to the list as
					// one batch and the field is cleared; points get the same treatment below.
					if (localName.equals("fileattachments")) {
						depth--;
						inspectionList.AddFileAttachment(fileAttachmentIds);
						fileAttachmentIds = null;
						childState = null;
					}

					// A deletable label value is registered by id as an extra field, any other as
					// a static field, and in both cases the object itself is also handed to the
					// list. A label value end tag is handled only while parentState is
					// INSPECTIONLIST.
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
					break;
				case INSPECTIONSECTION:
					// inspectionsections wraps all sections, so its end tag returns leaf values to
					// the list; the single section end tag below only attaches the section.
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
					// Points close before their wrapper: each inspectionpoint end tag attaches the
					// point to the section open at that moment, and the later inspectionpoints end
					// tag makes that section the target again for its remaining leaf values.
					if (localName.equals("inspectionpoints")) {
						parentState = ParentState.INSPECTIONSECTION;
					}

					if (localName.equals(inspectionPoint.getClass().getSimpleName().toLowerCase())) {
						depth--;
						inspectionPoint.SetParent(inspectionSection);
						inspectionSection.AddInspectionPoint(inspectionPoint);
					}

					if (localName.equals("fileattachments")) {
						depth--;
						inspectionPoint.AddFileAttachment(fileAttachmentIds);
						fileAttachmentIds = null;
						childState = null;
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

		} else if (localName.equals(LabelValue.class.getSimpleName().toLowerCase())) {
			depth++;
			labelValue = new LabelValue();
			if (tourMode) {
				labelValue.Set("db_version", 23);
			}

			childState = ChildState.LABELVALUES;
		} else if (localName.equals(InspectionList.class.getSimpleName().toLowerCase())) {
			depth++;
			inspectionList = new InspectionList();
			inspectionList.SetPackage(packageName);
			if (tourMode) {
				inspectionList.Set("db_version", 23);
			}

			parentState = ParentState.INSPECTIONLIST;
		} else if (localName.equals(InspectionSection.class.getSimpleName().toLowerCase())) {
			depth++;
			// A section is constructed with the list opened most recently, so it belongs to the
			// inspectionlist element that encloses it.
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
