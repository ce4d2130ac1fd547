/*
 * Describes the fields that lists can be arranged by: FieldType names each field, maps it to a
 * string resource for its label and builds the field sets for attributes, text templates, list
 * templates and groups. Some sets come from the app-wide CheckListApp instance and others are
 * assembled here. The language fields are included only when the
 * SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS setting is false. ListField itself wraps one FieldType and
 * leaves the title to subclasses.
 */
package com.dravanex.checklist.helper.sorting;

import android.content.Context;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;
import app.resources.StringResources;
import app.core.CheckListApp;

import java.util.ArrayList;

/**
 * Binds a single FieldType to a title that a subclass supplies; the type is fixed at construction
 * because there is no setter.
 */
public abstract class ListField
{
	public static enum FieldType
	{
		INSPECTION_CUSTOMER				,
		INSPECTION_CONTRACTOR			,
		INSPECTION_DATE_START			,
		INSPECTION_DATE_REPORT			,
		INSPECTION_COMPLETION			,
		INSPECTION_REINSPECTION			,
		INSPECTIONITEM_REINSPECTION		,
		INSPECTIONITEM_COMPLETE			,
		INSPECTIONITEM_REPORT_DATE		,
		TEXTTEMPLATE_GROUP				,
		INSPECTIONLISTTEMPLATE_GROUP	,
		INSPECTIONLISTTEMPLATE			,
		TEXTTEMPLATE_LANGUAGE			,
		INSPECTIONLISTTEMPLATE_LANGUAGE	,
		INSPECTIONLIST_CREATIONDATE		,
		INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE ,
		INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE ,
		INSPECTION_LAST_DATE			, 
		INSPECTION_NEXT_DATE			;

		/**
		 * Several constants share a label, such as both reinspection fields and both report-date
		 * fields. Each constant declared above has its own case, so the error resource is reached
		 * only by a constant added later without one.
		 */
		public int getResourceId ()
		{
			switch ( this )
			{
			case INSPECTION_CUSTOMER				:	return StringResources.kunde;
			case INSPECTION_CONTRACTOR				:	return StringResources.auftragnehmer;
			case INSPECTION_DATE_START				:	return StringResources.pruefungsdatum;
			case INSPECTION_COMPLETION				:	return StringResources.abgeschlossen;
			case INSPECTIONITEM_COMPLETE			:	return StringResources.abgeschlossen;
			case INSPECTIONITEM_REINSPECTION		:
			case INSPECTION_REINSPECTION			:	return StringResources.ist_nachpruefung_erforderlich;
			case INSPECTIONITEM_REPORT_DATE			:
			case INSPECTION_DATE_REPORT				:	return StringResources.datum_pdf;
			case TEXTTEMPLATE_GROUP					:	
			case INSPECTIONLISTTEMPLATE_GROUP		:	return StringResources.gruppe;
			case TEXTTEMPLATE_LANGUAGE				:	
			case INSPECTIONLISTTEMPLATE_LANGUAGE	:	return StringResources.sprache;
			case INSPECTIONLIST_CREATIONDATE		:	return StringResources.erstellungsdatum;
			case INSPECTION_LAST_DATE				:	return StringResources.last_inspection_date;
			case INSPECTION_NEXT_DATE				:	return StringResources.next_inspection_date;
			case INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE :	return StringResources.last_inspection_date;
			case INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE :	return StringResources.next_inspection_date;
			case INSPECTIONLISTTEMPLATE				:	return StringResources.pruefliste_vorlage;
			default									: 	return StringResources.error;
			}
		}
		
		//-----------------------------------------------------------------

		public static ArrayList<FieldType> attributeFields ( Context context )	
		{
			ArrayList<FieldType> list	= new ArrayList<FieldType> ();

			// The app's items come first and the two attribute date fields are always appended
			// after them, so these two end every list this method returns.
			list.addAll ( CheckListApp.getInstanceOrFail ().getListItems() );
		
			// special date fields
			
			list.add ( FieldType.INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE );
			list.add ( FieldType.INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE );
		
			return list;
		}
		
		//-----------------------------------------------------------------
	
		public static ArrayList<FieldType> textTemplateFields ( Context context )	
		{
			ArrayList<FieldType> list	= new ArrayList<FieldType> ();
	
			list.add ( TEXTTEMPLATE_GROUP );
	
			// The setting is read on each call through the current BaseActivity's database, so the
			// result follows the setting at call time. The language field is offered only while
			// the view is not limited to the current language.
			if ( BaseActivity.getInstance ().getInspectionDb ().getSetting ( Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS ).GetValue_AsBoolean () == false )
			{
				list.add ( TEXTTEMPLATE_LANGUAGE );
			}
	
			return list;
		}
		
		//-----------------------------------------------------------------
		
		public static ArrayList<FieldType> listTemplateFields ( Context context )	
		{
			ArrayList<FieldType> list	= new ArrayList<FieldType> ();
		
			list.add ( INSPECTIONLISTTEMPLATE );
	
			return list;
		}
		
		//-----------------------------------------------------------------

		public static ArrayList<FieldType> textTemplateGroupFields ( Context context )
		{
			ArrayList<FieldType> list	= new ArrayList<FieldType> ();

			// Unlike the other builders, this one takes its whole set from the app instead of
			// assembling it here.
			list.addAll ( CheckListApp.getInstanceOrFail ().getAllItems() );
			
			return list;
		}

		public static ArrayList<FieldType> listGroupFields ( Context context)	
		{
			ArrayList<FieldType> list	= new ArrayList<FieldType> ();
		
			// Mirrors textTemplateFields for list template groups: the group field is always
			// present and the language field only when the setting is false, giving one or two
			// entries.
			list.add ( INSPECTIONLISTTEMPLATE_GROUP );
	
			if ( BaseActivity.getInstance ().getInspectionDb ().getSetting ( Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS ).GetValue_AsBoolean () == false )
			{
				list.add ( INSPECTIONLISTTEMPLATE_LANGUAGE );
			}
			
			return list;
		}
	}
	
	
	//-------------------------------------------------------------------------
	// MEMBER
	//-------------------------------------------------------------------------
	
	private FieldType type ;
	
	//-------------------------------------------------------------------------
	// FUNCTIONS
	//-------------------------------------------------------------------------

	public ListField ( FieldType type )
	{
		this.type	= type;
	}
	
	//-------------------------------------------------------------------------
	
	public FieldType getType()
	{
		return this.type;
	}
	
	//-------------------------------------------------------------------------
	
	public abstract String getTitle () ;
}
