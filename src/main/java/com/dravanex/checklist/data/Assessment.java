/*
 * Holds one assessment row stored by ORMLite in the assessments table: title, colour, grade, x/y
 * position and a link to its owning AssessmentList. The generic Get and Set map the COL_ keys onto
 * the typed accessors after first deferring to the DbObject base. GetXmlProperties names the keys
 * that are serialized this way and leaves the list link to be handled separately. Set accepts
 * typed values or strings, parsing numbers and resolving a list id through the app's assessment
 * database.
 */
package com.dravanex.checklist.data;

import android.content.Context;

import app.dialogs.Item;
import app.storage.dao.AssessmentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.UUID;

@DatabaseTable(tableName = "assessments", daoClass = AssessmentDaoImpl.class)

public class Assessment extends DbObject implements Item, ISerializable, ISettable {

	/**
	 * These column names also serve as the keys accepted by Get and Set and returned by
	 * GetXmlProperties.
	 */
	public static final String COL_TITLE = "title";
	public static final String COL_COLOR = "color";
	public static final String COL_DANGERMENT_GRADE = "dangerment_grade";
	public static final String COL_X_POS = "x_pos";
	public static final String COL_Y_POS = "y_pos";
	public static final String COL_ASSESSMENTLIST = "assessmentlist_id";

	@DatabaseField(columnName = COL_TITLE)
	private String _title;
	@DatabaseField(columnName = COL_COLOR)
	private String _color;
	@DatabaseField(canBeNull = false, columnName = COL_DANGERMENT_GRADE)
	private Integer _dangermentGrade;
	@DatabaseField(canBeNull = false, columnName = COL_X_POS)
	private Integer _xPos;
	@DatabaseField(canBeNull = false, columnName = COL_Y_POS)
	private Integer _yPos;

	/**
	 * Stored as the list's id; foreignAutoRefresh makes ORMLite load the referenced list whenever
	 * this row is read.
	 */
	@DatabaseField(columnName = COL_ASSESSMENTLIST, foreign = true, foreignAutoRefresh = true)
	private AssessmentList _assessmentList;

	/**
	 * Copies the scalar fields and db version under a new random id; the assessment list is not
	 * copied, so the copy has no parent until SetAssessmentList is called.
	 */
	public Assessment Duplicate() {
		Assessment a = new Assessment();
		a.SetId(UUID.randomUUID());

		a.SetTitle(GetTitle());
		a.SetXPos(GetXPos());
		a.SetYPos(GetYPos());
		a.SetColor(GetColor());
		a.SetDangermentGrade(GetDangermentGrade());
		a.SetDbVersion(GetDbVersion());
		return a;
	}

	/**
	 * Keys that the base resolves to a non-null value are answered there and never reach the
	 * checks below; a null or unknown key yields null.
	 */
	@Override
	public Object Get(String pKey) {
		Object result;
		result = super.Get(pKey);
		if (result != null) {
			return result;
		}

		if (pKey == null) {
			return null;
		}

		if (pKey.equals(COL_TITLE)) {
			return this.GetTitle();
		} else if (pKey.equals(COL_COLOR)) {
			return this.GetColor();
		} else if (pKey.equals(COL_X_POS)) {
			return this.GetXPos();
		} else if (pKey.equals(COL_Y_POS)) {
			return this.GetYPos();
		} else if (pKey.equals(COL_DANGERMENT_GRADE)) {
			return this.GetDangermentGrade();
		} else if (pKey.equals(COL_ASSESSMENTLIST)) {
			// Returns the list object itself, not its id; GetParentId gives the id.
			return _assessmentList;
		}
		return null;
	}

	public String GetColor() {
		// A null colour is reported as an empty string, which lets equals compare colours without
		// a null check.
		return (_color == null ? "" : _color);
	}

	public int GetDangermentGrade() {
		return _dangermentGrade;
	}

	@Override
	public UUID GetParentId() {
		// Stays null when no list is attached.
		UUID al = null;
		if (_assessmentList != null) {
			al = _assessmentList.GetId();
		}
		return al;
	}

	public String GetTitle() {
		// As with colour, a null title becomes an empty string for equals and toString.
		return (_title == null ? "" : _title);
	}

	@Override
	public String GetTitle(Context c) {
		return null;
	}

	public Integer GetXPos() {
		return _xPos;
	}

	@Override
	public ArrayList<String> GetXmlProperties() {
		ArrayList<String> l = new ArrayList<String>();
		// Includes id and db_version, which this class's Get and Set leave to the base class.
		l.add("id");
		l.add("db_version");
		l.add(COL_TITLE);
		l.add(COL_COLOR);
		l.add(COL_X_POS);
		l.add(COL_Y_POS);
		l.add(COL_DANGERMENT_GRADE);

		// Special cases haved to be handled individually:
		// COL_ASSESSMENTLIST

		return l;
	}

	public Integer GetYPos() {
		return _yPos;
	}

	@Override
	public void Set(String pKey, Object pValue) {
		// Every key is first passed to the base Set, then matched here; keys not listed below are
		// ignored at this level.
		super.Set(pKey, pValue);

		if (pKey == null) {
			return;
		}

		if (pKey.equals(COL_COLOR)) {
			this.SetColor((String) pValue);
		} else if (pKey.equals(COL_TITLE)) {
			this.SetTitle((String) pValue);
		} else if (pKey.equals(COL_DANGERMENT_GRADE)) {
			// Each numeric field takes either a string, parsed with IntegerUtils.parseCleanedInt,
			// or an Integer; any other type fails the cast with a ClassCastException.
			if (pValue instanceof String) {
				this.SetDangermentGrade(IntegerUtils.parseCleanedInt((String) pValue));
			}
			else {
				this.SetDangermentGrade((Integer) pValue);
			}
		} else if (pKey.equals(COL_X_POS)) {
			if (pValue instanceof String) {
				this.SetXPos(IntegerUtils.parseCleanedInt((String) pValue));
			}
			else {
				this.SetXPos((Integer) pValue);
			}
		} else if (pKey.equals(COL_Y_POS)) {
			if (pValue instanceof String) {
				this.SetYPos(IntegerUtils.parseCleanedInt((String) pValue));
			}
			else {
				this.SetYPos((Integer) pValue);
			}
		} else if (pKey.equals(COL_ASSESSMENTLIST)) {
			// A string is parsed as a UUID and looked up in the activity's assessment database;
			// any exception is printed and leaves the current list unchanged.
			if (pValue instanceof String) {
				try {
					UUID assessmentListId = UuidUtils.parseUuid((String) pValue);
					AssessmentList al = BaseActivity.getInstance()
							.getAssessmentDb().getAssessmentList(assessmentListId);
					this.SetAssessmentList(al);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else if(pValue instanceof AssessmentList) {
				// Values of any other type leave the list untouched.
				this.SetAssessmentList((AssessmentList)pValue);
			}
		}
	}

	public void SetAssessmentList(AssessmentList pAssessmentList) {
		_assessmentList = pAssessmentList;
	}

	public void SetColor(String pColor) {
		_color = pColor;
	}

	protected void SetDangermentGrade(int pDangermentGrade) {
		_dangermentGrade = pDangermentGrade;
	}

	public void SetTitle(String pTitle) {
		_title = pTitle;
	}

	public void SetXPos(Integer pX) {
		_xPos = pX;
	}

	public void SetYPos(Integer pY) {
		_yPos = pY;
	}

	@Override
	public boolean equals(Object pAssessment) {
		if (pAssessment == null) {
			return false;
		}

		if (!(pAssessment instanceof Assessment)) {
			return false;
		}

		Assessment a = (Assessment) pAssessment;

		// Equality covers the id, colour, title and both positions; grade, db version and the
		// parent list are not compared. Because Duplicate assigns a new id, a copy never equals
		// its source.
		if (!UuidUtils.uuidEquals(this.GetId(), a.GetId())) {
			return false;
		}

		if (!this.GetColor().equals(a.GetColor())) {
			return false;
		}

		if (!this.GetTitle().equals(a.GetTitle())) {
			return false;
		}

		if (!this.GetXPos().equals(a.GetXPos())) {
			return false;
		}

		if (!this.GetYPos().equals(a.GetYPos())) {
			return false;
		}

		return true;
	}

	@Override
	public String GetIdBundleKey_Unique() {
		return null;
	}

	@Override
	public String GetSubtitle(Context pContext) {
		return null;
	}

	@Override
	public String toString() {
		// The labels are German: Titel means title, Farbe colour, Gefaehrdungsgrad the grade.
		String result = "Assessment: " + this.GetId() + " - X "
				+ this.GetXPos() + " - Y " + this.GetYPos() + " - Titel "
				+ this.GetTitle() + " - Farbe " + this.GetColor()
				+ " - DbVersion: " + this.GetDbVersion() + " - "
				+ " - Gefaehrdungsgrad: " + this.GetDangermentGrade()
				+ " - Parent: " + this.GetParentId();
		return result;
	}
}
