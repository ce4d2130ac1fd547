/*
 * Defines sort modes as shared static instances, each pairing a numeric id with either a string
 * resource id or a literal label and a direction flag, and builds the mode lists that screens
 * offer. Lists come from the app-wide CheckListApp instance or are assembled here, with
 * language-related modes added only when the SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS setting is false.
 * Three builders move the app's default mode to the front when it is present. Modes are compared
 * by identity, since equals is not overridden, so a mode is found in a list only if it is that
 * same shared instance.
 */
package com.dravanex.checklist.helper.sorting;

import android.content.Context;

import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;
import app.resources.StringResources;
import app.core.CheckListApp;

import java.util.ArrayList;

public class SortMode 
{
	/**
	 * These three are built before the static block runs, because Java runs static field
	 * initializers and static blocks in the order they appear.
	 */
	public static SortMode byCustomer				= new SortMode ( 1, StringResources.kunde, true ); 
	public static SortMode byInspectionDate			= new SortMode ( 2, StringResources.pruefungsdatum, true ); 
	public static SortMode byDueDate				= new SortMode ( 3, StringResources.fristendatum, true ); 
	/**
	 * Assigned in the static block below; these fields stay null until that block has run.
	 */
	public static SortMode byName;
	public static SortMode byCreationDate;
	public static SortMode byLocation;
	public static SortMode byTemplate;
	public static SortMode byReportDate2;
	public static SortMode byLastInspection;
	public static SortMode byNextInspection;
	public static SortMode byGroup1;
	public static SortMode byLocation2;
	public static SortMode byManufacturer;
	public static SortMode byType;
	public static SortMode byBuildYear;
	public static SortMode byRegalArtInspObject;
	public static SortMode byRegalBedienung;
	public static SortMode byLanguage2;
	public static SortMode byLanguage3;
	public static SortMode byName2;
	public static SortMode byCombined2;
	public static SortMode byGroup2;
	public static SortMode byCode;
	
	//-------------------------------------------------------------------------
	// MEMBER
	//-------------------------------------------------------------------------
	
	private boolean 		inverted = false;
	/**
	 * Several instances share an id, for example 1301 for byLocation and byLocation2, so the id
	 * alone does not tell instances apart.
	 */
	private int 			mode;
	/**
	 * Stays 0 when the String constructor is used, which makes getDisplayName fall back to label.
	 */
	private int 			labelResId;
	private boolean 		ascending;
	private String 			label;
	
	// some modes are constructed without being kept in a field
	static
	{
		new SortMode ( 4, StringResources.auftragnehmer, true );
		byName					= new SortMode ( 5, StringResources.bezeichnung_name, true ); 
		new SortMode ( 8, StringResources.datum_pdf, true );
		byCreationDate			= new SortMode ( 9, StringResources.erstellungsdatum, true ); 
		new SortMode ( 11, StringResources.kombiniert, true );
		new SortMode ( 10, StringResources.pruefliste_attrib3, true );
		new SortMode ( 12, StringResources.pruefliste_attrib4, true );
		new SortMode ( 13, StringResources.pruefliste_attrib2, true );
		byLocation 				= new SortMode ( 1301, StringResources.standort_regal , true );
		new SortMode ( 14, StringResources.pruefliste_attrib1, true );
		byTemplate				= new SortMode ( 15, StringResources.pruefliste_vorlage, true); 
		new SortMode ( 16, StringResources.erstellungsdatum, true );
		new SortMode ( 17, StringResources.pruefliste_vorlagentyp, true );
		byReportDate2			= new SortMode ( 18, StringResources.datum_pdf, true ); 
		byLastInspection    	= new SortMode ( 32, StringResources.last_inspection_date, true);
		byNextInspection    	= new SortMode ( 31, StringResources.next_inspection_date, true);
		byGroup1				= new SortMode ( 19, StringResources.gruppe, true ); 
		byLocation2				= new SortMode ( 1301, StringResources.pruefobjekt_attrib1_standort , true);
		byManufacturer          = new SortMode ( 21, StringResources.pruefobjekt_attrib2_hersteller , true);
		byType                  = new SortMode ( 22, StringResources.pruefobjekt_attrib3_typbezeichnung	, true);
		byBuildYear             = new SortMode ( 23, StringResources.pruefobjekt_attrib4_baujahr, true);
		byRegalArtInspObject    = new SortMode ( 24, StringResources.pruefobjekt_attrib5_regalart, true);
		byRegalBedienung       	= new SortMode ( 25, StringResources.pruefobjekt_attrib6_regalbedienung , true);
		byLanguage2         	= new SortMode ( 26, StringResources.sprache , true);
		byLanguage3         	= new SortMode ( 27, StringResources.sprache , true);
		byName2            		= new SortMode ( 28, StringResources.tv_kombiniert, true);
		byCombined2            	= new SortMode ( 29, StringResources.tv_kombiniert, true);
		byGroup2    	 		= new SortMode ( 30, StringResources.gruppe, true);
		byCode 					= new SortMode ( 57, StringResources.code, true);
		new SortMode ( 58, StringResources.code_as_string, true );
	}
	
	// the names a product configuration picks its modes by; declared after the block above, which
	// fills the modes they stand for
	public static SortMode TITLE					= byName;
	public static SortMode NUMBER					= byCode;
	public static SortMode CUSTOMER					= byCustomer;
	public static SortMode NEXT_DATE				= byNextInspection;
	public static SortMode LAST_DATE				= byLastInspection;
	public static SortMode STATUS					= byInspectionDate;
	/**
	 * This is a separate object from the id 16 mode built in the static block, so a list holding
	 * one of them does not contain the other.
	 */
	public static SortMode DATE_CREATED				= new SortMode ( 16, StringResources.erstellungsdatum, true );
	public static SortMode DATE_MODIFIED			= new SortMode ( 8, StringResources.datum_pdf, true );
	
	// item fields: the id is the field identifier of the item's label value
	public static SortMode FIELD_LOCATION			= byLocation2;
	public static SortMode FIELD_MANUFACTURER		= byManufacturer;
	public static SortMode FIELD_MODEL				= byType;
	/**
	 * Shares id 23 with byBuildYear but is a distinct object with a different label resource.
	 */
	public static SortMode FIELD_SERIAL_NUMBER		= new SortMode ( 23, StringResources.pruefobjekt_attrib4, true );
	public static SortMode FIELD_EXPIRY_DATE		= new SortMode ( 24, StringResources.pruefobjekt_attrib5, true );
	public static SortMode FIELD_REMARKS			= new SortMode ( 25, StringResources.pruefobjekt_attrib6, true );
	
	//-------------------------------------------------------------------------
	// FUNCTIONS
	//-------------------------------------------------------------------------
	
	public SortMode ( int mode, int labelResId, boolean ascending )
	{
		// The direction passed in also fixes inverted: passing false makes inverted true for the
		// life of the object.
		this.mode 			= mode;
		this.labelResId 	= labelResId;
		this.ascending 		= ascending;
		
		if ( this.ascending == false )
		{
			inverted = true;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	
	public SortMode ( int mode, String label, boolean ascending  )
	{
		// labelResId is left at 0 here, so getDisplayName returns this label as given.
		this.mode 			= mode;
		this.label 			= label;
		this.ascending 		= ascending;
		
		if ( this.ascending == false )
		{
			inverted = true;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	
	public static ArrayList<SortMode> getAllSortModes ( Context context )
	{
		ArrayList<SortMode>		list 	= new ArrayList<SortMode>();
		
		// The app's modes are copied into a new list, so callers can reorder it without changing
		// the app's collection; the mode objects themselves are still shared.
		list.addAll ( CheckListApp.getInstanceOrFail ().getAllSortModes() );
	
		return list;
	}

	//-----------------------------------------------------------------------------------------------------------------
	
	public static  ArrayList<SortMode> getSortModesWithLanguage ( Context context )
	{
		ArrayList<SortMode> 		list 	= new ArrayList<SortMode>();

		list.add ( byName 	);
		list.add ( byGroup2 );
		
		// byName and byGroup2 always come first. Language and combined modes are appended only
		// when the setting is false, so the list has either two or four entries.
		if ( BaseActivity.getInstance ().getInspectionDb ().getSetting ( Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS ).GetValue_AsBoolean () == false )
		{
			list.add ( byLanguage2		);
			list.add ( byCombined2 );
		}
		
		return list;
	}

	//-----------------------------------------------------------------------------------------------------------------
	
	public static ArrayList<SortMode> getInspectionSortModes ( Context context )
	{
		ArrayList<SortMode> 		list 	= new ArrayList<SortMode>();
		
		list.addAll ( CheckListApp.getInstanceOrFail ().getInspectionSortModes() );
		
		// get default sort mode
		
		SortMode defaultMode = CheckListApp.getInstanceOrFail ().getDefaultSortMode();
		
		// The default mode is moved, not added. If the app reports null, or a mode that is not in
		// this list, the app's order is kept. For example, [A, B, C] with default C becomes [C, A,
		// B].
		if ( defaultMode != null )
		{
			if ( list.contains ( defaultMode ))
			{
				list.remove ( defaultMode );
				list.add ( 0, defaultMode );
			}
		}
	
		return list;
	}
	
	//-----------------------------------------------------------------------------------------------------------------

	public static ArrayList<SortMode> getListSortModes ( Context context )
	{
		ArrayList<SortMode> list = new ArrayList<SortMode> ();
		
		// Uses the same default-first reordering as getInspectionSortModes, applied to the app's
		// list sort modes.
		list.addAll ( CheckListApp.getInstanceOrFail ().getListSortModes() );
		
		// get default sort mode
		
		SortMode defaultMode = CheckListApp.getInstanceOrFail ().getDefaultSortMode();
		
		if ( defaultMode != null )
		{
			if ( list.contains ( defaultMode ))
			{
				list.remove ( defaultMode );
				list.add ( 0, defaultMode );
			}
		}
	
		return list;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	
	public static ArrayList<SortMode> getGroupSortModes ( Context context )
	{
		ArrayList<SortMode>			 		list 	= new ArrayList<SortMode>();
	
		list.add ( byGroup1 );		

		// byLanguage3 and byName2 sit between byGroup1 and byName only when the setting is false,
		// giving three or five entries before the default is moved forward.
		if ( BaseActivity.getInstance ().getInspectionDb ().getSetting ( Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS ).GetValue_AsBoolean () == false )
		{
			list.add ( byLanguage3 );		
			list.add ( byName2 );		
		}
		
		list.add ( byName 		);
		list.add ( byCreationDate );		

		SortMode defaultMode = CheckListApp.getInstanceOrFail ().getDefaultSortMode();
		
		if ( defaultMode != null )
		{
			if ( list.contains ( defaultMode ))
			{
				list.remove ( defaultMode );
				list.add ( 0, defaultMode );
			}
		}
		
		return list;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	
	public int getId ()
	{
		return mode;
	}

	//-----------------------------------------------------------------------------------------------------------------
	
	@Override
	public String toString ()
	{
		// Both labelResId and label are printed, so one of them shows 0 or null depending on which
		// constructor built the mode.
		return "SortMode: " + mode + " - " + labelResId + " - " + label + " - " + ascending + " - " + inverted ;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	
	public String getDisplayName ( android.content.Context context )
	{
		// A positive resource id takes precedence over the literal label.
		if ( labelResId > 0 )
		{
			// Id 57 (byCode) is labeled with code_inspection instead when the current BaseActivity
			// is an Inspections_ListActivity, so the same mode reads differently on that screen.
			if ( mode == 57 )
			{
				if ( BaseActivity.getInstance () instanceof Inspections_ListActivity )
				{				
					return context.getResources ().getString ( StringResources.code_inspection );
				}
			}
			
			return context.getResources ().getString ( labelResId );
		}
			return label;
	}
	
	//-----------------------------------------------------------------------------------------------------------------

	public int getLabelResId () 
	{
		return labelResId;
	}
	
	//-----------------------------------------------------------------------------------------------------------------

	public boolean isAscending () 
	{
		// For example, a mode built with true has inverted false, so this returns true until
		// toggleDirection runs once and false after that.
		if ( inverted )
		{
			return ! ascending;
		}
		else
		{
		return ascending;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------

	public void toggleDirection ()
	{
		// The instances are shared statics reused across lists, so toggling a mode changes its
		// direction everywhere that mode is offered.
		ascending 	= ! ascending;
	}

	public boolean isInverted ()
	{
		return inverted;
	}
}
