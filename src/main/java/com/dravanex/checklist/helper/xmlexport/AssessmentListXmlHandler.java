/*
 * Parses an XML stream with SAX into a list of AssessmentList objects, each holding the Assessment
 * objects nested inside it. A start tag whose name is a lowercased class name (assessmentlist or
 * assessment) creates a fresh object and sets parentState or childState. endElement then passes
 * each non-blank leaf text to the open assessment's Set method, or to the list's Set method when
 * no assessment is open. Closing an assessment attaches it to the current list, and closing a list
 * appends it to the result. startDocument must run before any other callback because it creates
 * the text buffer.
 */
package com.dravanex.checklist.helper.xmlexport;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssessmentListXmlHandler extends DefaultHandler {

	private static Logger logger;
	private enum ParentState {
		INSPECTIONLIST,
		INSPECTIONSECTION,
		INSPECTIONPOINT,
		ASSESSMENTLIST
	};
	private enum ChildState {
		FILEATTACHMENT,
		LABELVALUES,
		ASSESSMENT
	};

	private ParentState parentState;
	private ChildState childState;

	private StringBuilder text;
	private AssessmentList assessmentList;
	private Assessment assessment;
	private ArrayList<AssessmentList> assessmentLists = new ArrayList<>();
	/**
	 * Decided once in the constructor from the current BaseActivity instance; when true, every
	 * object created here gets db_version set to 23 before any XML value is applied to it.
	 */
	private boolean tourMode = false;

	public AssessmentListXmlHandler(Configurable progressListener, int listCount, int assessmentCount) {

		if (BaseActivity.getInstance() instanceof TourActivity) {
			tourMode = true;
		}
	}

	public static Logger getLogger() {
		if (logger == null) {
			logger = new Logger(AssessmentListXmlHandler.class);
		}
		return logger;
	}

	/**
	 * Returns the handler's own list, filled in document order as each assessmentlist end tag is
	 * seen; it stays empty until the first list closes.
	 */
	public ArrayList<AssessmentList> getAssessmentLists() {
		return assessmentLists;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text over several calls, so text keeps growing until the
		// next start or end tag clears it.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (!StringUtils.isBlank(text.toString())) {

			String value = text.toString();
			// childState takes priority over parentState, so while an assessment is open its leaf
			// values go to the assessment, not to the enclosing list. Example: in
			// <assessmentlist><a>1</a><assessment><b>2</b></assessment></assessmentlist>, a is set
			// on the list and b on the assessment.
			if (childState != null) {
				switch (childState) {
					case ASSESSMENT:
						assessment.Set(localName, value);
						break;
					default:
						getLogger().logMissingImplementation("endElement", "SecondState - Set basic data values on current object! " + parentState);
						break;
				}
			} else {
				switch (parentState) {
					case ASSESSMENTLIST:
						assessmentList.Set(localName, value);
						break;
					default:
						getLogger().logMissingImplementation("endElement", "FirstState - Set basic data values on current object! " + parentState);
						break;
				}
			}
		}

		if (parentState != null) {
			switch (parentState) {
				case ASSESSMENTLIST:
					if (localName.equals(AssessmentList.class.getSimpleName().toLowerCase())) {
						assessmentLists.add(assessmentList);
					}

					// Clearing childState here sends leaf text that follows this assessment, such
					// as further list fields, back to the list.
					if (localName.equals(Assessment.class.getSimpleName().toLowerCase())) {
						assessmentList.AddAssessment(assessment);
						childState = null;
					}
					break;
				default:
					getLogger().logMissingImplementation("endElement", "Set basic data values on current object! " + parentState);
					break;
			}
		}

		// This runs after every end tag, and start tags clear it too, so each leaf element sees
		// only its own text.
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

		// A new assessment is linked to the list open at that point; if no list has started yet,
		// it is created without one.
		if (localName.equals(Assessment.class.getSimpleName().toLowerCase())) {
			assessment = new Assessment();
			if (tourMode) {
				assessment.Set("db_version", 23);
			}

			if (assessmentList != null) {
				assessment.SetAssessmentList(assessmentList);
			}

			childState = ChildState.ASSESSMENT;

		} else if (localName.equals(AssessmentList.class.getSimpleName().toLowerCase())) {
			assessmentList = new AssessmentList();
			if (tourMode) {
				assessmentList.Set("db_version", 23);
			}

			parentState = ParentState.ASSESSMENTLIST;
		}
	}
}
