/*
 * Represents one inspection list stored by ORMLite, either a template or an instance created from
 * one. It holds its sections, ordered sets of label value IDs split into static and extra fields,
 * and a list of file attachment IDs. The duplicate methods copy a list in one of two ways:
 * straight into the assessment database, or into an ObjectListSet of unsaved objects that the
 * caller persists later. They report progress through a Configurable and return null once it is
 * cancelled. Get and Set read and write fields by their column names, which Equals_WithReason and
 * property import rely on. Three cached summaries of the sections' points (earliest deadline, most
 * dangerous assessment, dangerous count) are updated one value at a time by the HandleNew methods
 * or rebuilt by the Refetch methods, while the sort, separator and filter methods derive display
 * keys from title, code, language, group and label values.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.dialogs.Item;
import app.dialogs.ItemGroup;
import app.dialogs.OrderableItem;
import app.storage.dao.InspectionListDaoImpl;
import app.view.rows.GenericListAdapter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ILabelValueHolder;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.DateUtils;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.sorting.InspectionListCreationDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListLastInspectionDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListNextInspectionDateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * ORMLite maps this class to the inspectionlists table through InspectionListDaoImpl; the COL_
 * constants serve both as column names and as the field names understood by Get and Set.
 */
@DatabaseTable(daoClass = InspectionListDaoImpl.class, tableName = "inspectionlists")
public class InspectionList extends DbObject implements ISettable, Item, IGenericListItem, IBundleEncoder, IFileAttachmentable, ISerializable, ILabelValueHolder, ItemGroup
{
	//***********   COLUMN DEFINITIONS  ******************//
	public final static String COL_TITLE = "title";
	public final static String COL_DESCRIPTION = "description";
	public final static String COL_LANGUAGE = "language";
	public final static String COL_MOST_DANGEROUS_ASSESSMENT = "most_dangerous_assessment";
	public final static String COL_COUNT_DANGEROUS_ASSESSMENTS = "count_dangerous_assessments";
	public final static String COL_EARLIEST_DEADLINE = "earliest_deadline";
	public final static String COL_IS_TEMPLATE = "is_template";
	public final static String COL_IS_USER_TEMPLATE = "is_user_template";
	public final static String COL_INSTANCES_NOT_EDITABLE = "instances_not_editable";
	public final static String COL_CODE = "code";
	/**
	 * Names the foreign collection column of the sections; it is not among the XML properties, so
	 * name-based copying and comparison never touch sections through it.
	 */
	public final static String COL_INSPECTIONSECTIONS = "inspectionsections";
	public final static String COL_CREATIONDATE = "creationdate";
	//***********   COLUMN DEFINITIONS  END   ******************//
	//***********   STATIC VALUES  ******************//
	public final static String BUNDLE_KEY_ID = "inspectionlist_id";
	/**
	 * Created lazily by Log() and shared by all instances.
	 */
	private static TagLogger _logger;
	public final static String COL_GROUP = "group";
	public final static String COL_TEMPLATE_ID = "id_template";
	public final static String COL_PACKAGE = "package";
	/**
	 * Column of the foreign key to the parent InspectionItem; Get returns the parent object for
	 * it, while Set accepts either a UUID string or an InspectionItem.
	 */
	public final static String COL_INSPECTIONITEM_ID = "inspectionitem";
	public final static String COL_TITLE_LABELVALUES = "title_labelvalues";
	public final static String COL_HIDE_CODE_TITLE = "hide_code_title";

	/**
	 * Builds the logger on first use, so class loading creates no TagLogger until something
	 * actually logs.
	 */
	protected static TagLogger Log() 
	{
		if (_logger==null)
			_logger = new TagLogger(InspectionList.class);
		return _logger;
	}
	/**
	 * Returns a fresh list on every call, so callers may modify it freely; the order matters to
	 * Set-driven import because is_template comes before id_template, and a later non-null
	 * template id turns the list back into an instance.
	 */
	public static ArrayList<String> GetStaticXmlProperties()
	{
		ArrayList<String> properties = new ArrayList<String>();
		// "id" and "db_version" have no branch in this class's Get or Set, so their values come
		// only from the superclass.
		properties.add("id");
		properties.add(COL_TITLE);
		properties.add("db_version");
		properties.add(COL_DESCRIPTION);
		properties.add(COL_LANGUAGE);
		properties.add(COL_GROUP);
		properties.add(COL_TITLE_LABELVALUES);
		properties.add(COL_PACKAGE);
		properties.add(COL_CREATIONDATE);
		properties.add(COL_EARLIEST_DEADLINE);
		properties.add(COL_MOST_DANGEROUS_ASSESSMENT);
		properties.add(COL_COUNT_DANGEROUS_ASSESSMENTS);
		properties.add(COL_IS_TEMPLATE);
		properties.add("icon_res_name");
		properties.add(COL_TEMPLATE_ID);
		properties.add(COL_IS_USER_TEMPLATE);
		properties.add(COL_INSTANCES_NOT_EDITABLE);
		properties.add(COL_CODE);
		properties.add(COL_HIDE_CODE_TITLE);
		
		return properties;
	}

	/**
	 * Private because the count is normally derived from the points; null is allowed and
	 * GetCountDangerousAssessments reports it as 0.
	 */
	private void SetCountDangerousAssessments(Integer countDangerousAssessments)
	{
		_countDangerousAssessments = countDangerousAssessments;
	}

	/**
	 * Private setter used by the copy methods and by Set; outside code changes the cached deadline
	 * through HandleNewDeadline or the refetch.
	 */
	private void SetEarliestDeadline(Date earliestDeadline)
	{
		_earliestDeadline = earliestDeadline;
	}

	//***********   ATTRIBUTES  ******************//
	@DatabaseField(columnName=COL_TITLE)
	private String _title;
	/**
	 * GetDescription replaces null with "" and stores it, so after the first read the field is
	 * never null.
	 */
	@DatabaseField(columnName=COL_DESCRIPTION)
	private String _description;
	@DatabaseField(columnName=COL_LANGUAGE)
	private String _language;
	/**
	 * Cached earliest deadline over all points of all sections, ignoring points whose type equals
	 * 403; kept current by HandleNewDeadline and RefetchAllCachingFieldsTogether.
	 */
	@DatabaseField(columnName=COL_EARLIEST_DEADLINE)
	private Date _earliestDeadline;
	/**
	 * Cached ID of the assessment with the highest danger grade among the points; on equal grades
	 * the one not colored AEAEAE wins.
	 */
	@DatabaseField(canBeNull=true, columnName=COL_MOST_DANGEROUS_ASSESSMENT)
	private UUID _mostDangerousAssessment;
	/**
	 * Cached number of points whose assessment grade is above 0; each point counts, so three
	 * points sharing one dangerous assessment add 3.
	 */
	@DatabaseField(canBeNull=true, columnName=COL_COUNT_DANGEROUS_ASSESSMENTS)
	private Integer _countDangerousAssessments;
	/**
	 * Loaded eagerly one level deep and ordered by the order_id column; GetInspectionSections
	 * hands out a copy, so structural changes must go through AddInspectionSection,
	 * RemoveInspectionSection or ClearInspectionSections.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel=1, columnName=COL_INSPECTIONSECTIONS, orderColumnName="order_id")
	private Collection<InspectionSection> _inspectionSections;
	/**
	 * Stored as one serialized value; LinkedHashSet keeps insertion order and ignores a repeated
	 * ID, and GetStaticFields returns a copy, so AddStaticField and DeleteStaticField are the only
	 * ways to change it.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "staticfields")
	private LinkedHashSet<UUID> _staticFieldIds;
	/**
	 * Same storage and copy rules as the static field set, changed only through AddExtraField and
	 * DeleteExtraField.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "extrafields")
	private LinkedHashSet<UUID> _extraFieldIds;
	/**
	 * Unlike the two field sets, this list allows repeats and index insertion, and
	 * GetFileAttachmentIds returns the live list.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "fileattachments")
	private ArrayList<UUID> _fileAttachmentIds;
	/**
	 * Kept exclusive with _templateId: SetIsTemplate(true) clears the template ID, and
	 * SetTemplateId with a non-null value clears this flag.
	 */
	@DatabaseField(columnName=COL_IS_TEMPLATE)
	private boolean _isTemplate = false;	
	/**
	 * Parent item; SetParent ignores null, so once set it cannot be cleared through the setter.
	 */
	@DatabaseField(canBeNull=true, columnName=COL_INSPECTIONITEM_ID, foreign=true)
	private InspectionItem _inspectionItem;
	@DatabaseField(columnName=COL_CODE)
	private String _code;
	/**
	 * Defaults to true; the instance constructor sets it to false, and the template copies set it
	 * to true explicitly.
	 */
	@DatabaseField(columnName=COL_IS_USER_TEMPLATE)
	private boolean _isUserTemplate = true;
	@DatabaseField(columnName=COL_INSTANCES_NOT_EDITABLE)
	private boolean _instancesNotEditable = false;
	@DatabaseField(columnName="icon_res_name")
	private String _iconResName;
	/**
	 * For an instance, the template it was made from; for a copy of an instance, the same template
	 * as the source.
	 */
	@DatabaseField(canBeNull = true, columnName = COL_TEMPLATE_ID)
	private UUID _templateId;
	@DatabaseField(columnName = COL_CREATIONDATE)
	private Date _creationDate;
	@DatabaseField(columnName = COL_GROUP)
	private String _group;
	@DatabaseField(columnName = COL_PACKAGE)
	private String _package;
	/**
	 * Stored and copied as an opaque string; GetTitleLabelValues turns null into "".
	 */
	@DatabaseField(columnName = COL_TITLE_LABELVALUES)
	private String _titleLabelValues;
	@DatabaseField(columnName= COL_HIDE_CODE_TITLE)
	private boolean _hideCodeTitle;
	//***********   ATTRIBUTES END  ******************//
	
	
	private boolean _isHighlighted = false;

	//***********   CONSTRUCTOR  ******************//
	public InspectionList()
	{
		// ORMLite builds loaded rows through this constructor and then assigns the stored columns,
		// so this "now" date only survives for new lists.
		_creationDate = new Date();
	}

	/**
	 * Builds an instance under parent; a null parent leaves the parent unset because SetParent
	 * ignores null.
	 */
	public InspectionList(InspectionItem parent, UUID copySourceId)
	{
		super();
		// A non-null copySourceId also clears _isTemplate through SetTemplateId.
		SetTemplateId(copySourceId);
		// Marks the copy as an instance rather than a user template, overriding the field's
		// default of true.
		_isUserTemplate = false;
		SetParent(parent);
		_creationDate = new Date();
	}
	//***********   CONSTRUCTOR END ******************//
	
	
	//***********   PUBLIC METHODS  ******************//
	public InspectionList Duplicate(String title, InspectionItem target, boolean doExtraLabelValues, Configurable progress, int startAt, int completeLimit) throws Exception
	{
		// Creates a copy under target, or under this list's own parent when target is null, and
		// saves it. The list row is saved before the sections so they can reference it, and extra
		// fields and attachments are added afterwards. Returns the saved copy, or null on
		// cancellation or on a logged database error. doExtraLabelValues has no effect in this
		// method.
		Log().logDebug("==== START Duplicate " + this);
		
		// Remembers the auto-commit mode: with auto-commit on, an error is logged with a toast and
		// null is returned; otherwise it is rethrown so the enclosing transaction sees the
		// failure.
		boolean before = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
		try {
			UUID templateId;

			// A copy of a template points at the template itself, while a copy of an instance
			// inherits the instance's template ID.
			if (this.IsTemplate())
				templateId = this.GetId();
			else
				templateId = this.GetTemplateId();

			// Falls back to this list's own parent so a duplicate without a target lands beside
			// the original.
			InspectionItem newItem = GetParent();
			if (target != null)
				newItem = target;
			
			InspectionList result = new InspectionList(newItem, templateId);
			// A null title keeps the source title; a non-null one, even "", replaces it.
			if (title != null)
				result.SetTitle(title);
			else
				result.SetTitle(this.GetTitle());
			result.SetDescription(GetDescription());
			result.SetDbVersion(GetDbVersion());
			result.SetCode(GetCode());
			result.SetInstancesNotEditable(this._instancesNotEditable);
			result.SetLanguage(this.GetLanguage());
			result.SetGroup(this.GetGroup());
			result.SetTitleLabelValues(GetTitleLabelValues());
			result.SetPackage(GetPackage());
			result.SetHideCodeTitle(ShouldHideCodeTitle());
			// The cached summaries are copied as they are, not recomputed, because the sections
			// copied below carry the same points.
			result.SetCountDangerousAssessments(GetCountDangerousAssessments());
			result.SetEarliestDeadline(GetEarliestDeadline());
			result.SetMostDangerousAssessment(GetMostDangerousAssessment());
				
			result.SetIcon(GetIcon());
			
			// Progress only moves when progress is set and both startAt and completeLimit are
			// above 0; with startAt 100 and completeLimit 40 the limits go 110, 113 and 120, then
			// end at 140, using integer division.
			if (progress != null && startAt > 0 && completeLimit > 0)
				progress.setLimit((int)((completeLimit / 4) + startAt));
			if (FileTransactionHelper.isCancelled(progress))
				return null;
			// Duplicate static LabelValues
			for (UUID l : GetStaticFields())
			{
				// Each static label value is loaded, duplicated and saved, and the copy's ID is
				// registered as a static field of the result.
				LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(l);
				LabelValue extraField = label.Duplicate();
				BaseActivity.getInstance().getAssessmentDb().saveLabelValue(extraField);
				result.AddStaticField(extraField.GetId());
			}
			if (progress != null && startAt > 0 && completeLimit > 0)
				progress.setLimit((int)((completeLimit / 3) + startAt));
			if (FileTransactionHelper.isCancelled(progress))
				return null;
			
			// save the list already for the references of the InspectionSections
			BaseActivity.getInstance().getAssessmentDb().saveInspectionList(result, false);
			
			// Each section copies itself under result and receives the same progress; cancellation
			// is checked after every section so a long copy stops between sections.
			for (InspectionSection s : this.GetInspectionSections())
			{
				//-- We really want to use result here.
				s.Duplicate(result, true, false, progress);
				
				if (FileTransactionHelper.isCancelled(progress))
					return null;
			}
			
			if (progress != null && startAt > 0 && completeLimit > 0)
				progress.setLimit((int)((completeLimit / 2) + startAt));
			// Duplicate extra LabelValues
			for (UUID l : GetExtraFields())
			{
				// Extra fields are copied after the sections in the same way as the static ones,
				// keeping the source order.
				LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(l);
				LabelValue extraField = label.Duplicate();
				BaseActivity.getInstance().getAssessmentDb().saveLabelValue(extraField);
				result.AddExtraField(extraField.GetId());
			}
			// Called after the extra-field loop so the newly added extra field IDs are part of
			// what is saved for result.
			BaseActivity.getInstance().getAssessmentDb().saveLabelValueHolder(result);
			
			
			// Attachment copying runs only when the source has attachment IDs; duplicatePhotos
			// fills result's list of created attachments, which the loop below saves.
			if (GetFileAttachmentIds().size() > 0)
			{
				// If there are fileattachments, we also need to duplicate them
				PhotoHelper.duplicatePhotos(this, result, progress, false, true);
				
				// Save new DbObjects
				for (FileAttachment f : result.GetFromXmlCreatedFileAttachments())
				{
					// Each attachment object created for result must be saved before result is
					// saved again with the IDs that refer to them.
					BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(f);
				}

				// Ensure that FileAttachmentIds will be saved
				BaseActivity.getInstance().getAssessmentDb().saveSettable(result, true);
			}
			
			// Marks the whole span as done at startAt + completeLimit.
			if (progress != null && startAt > 0 && completeLimit > 0)
				progress.setLimit(startAt + completeLimit);
			
			return result;
		}
		catch (Exception e)
		{
			// When the caller runs inside a transaction (auto-commit off), rethrowing lets the
			// caller roll back instead of keeping a half-made copy.
			if (before)
			{
				Log().logDbExceptionWithToast("Duplicate InspectionList", e, this);
				return null;
			}
			else
				throw e;
		}
	}
		
	/**
	 * Builds an unsaved template from this list and returns it, with all created label values and
	 * section objects, in an ObjectListSet. Static and extra fields both become deletable extra
	 * fields with fresh random IDs and cleared values. Each new label value is also kept in
	 * resultList's created-label-value list. Progress moves whenever progress is set, using float
	 * arithmetic on startAt and completeLimit, and any cancellation check returns null.
	 */
	public ObjectListSet DuplicateAsVorlageRaw(String title, Configurable progress, float startAt, float completeLimit) throws Exception
	{
		ObjectListSet result = new ObjectListSet();
				
		// The no-arg constructor stamps the current creation date; the ID is assigned by hand
		// because nothing here is saved to the database.
		InspectionList resultList = new InspectionList();
		resultList.SetId(UUID.randomUUID());
		resultList.SetIsTemplate(true);
		resultList.SetTitle(title);
		resultList.SetDescription(GetDescription());
		
		resultList.SetIsUserTemplate(true);
		
		resultList.SetLanguage(this.GetLanguage());
		resultList.SetGroup(this.GetGroup());
		
		resultList.SetIcon(GetIcon());
		
		resultList.SetInstancesNotEditable(this._instancesNotEditable);
		resultList.SetDbVersion(GetDbVersion());
		resultList.SetTitleLabelValues(this.GetTitleLabelValues());
		resultList.SetPackage(GetPackage());
		resultList.SetHideCodeTitle(ShouldHideCodeTitle());

		//--------------STATIC--------------//
		for (UUID s : GetStaticFields())
		{
			LabelValue l = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(s);
			LabelValue extraLabel = l.Duplicate();
			// The template carries the field definitions but none of the source's entered values.
			extraLabel.SetValue(null);
			extraLabel.SetId(UUID.randomUUID());
			// Turn into a deletable field
			extraLabel.SetIsDeletable(true);
			// Turn into an extra field
			resultList.AddExtraField(extraLabel.GetId());
			resultList.AddFromXmlCreatedLabelValue(extraLabel);
			// Add to result for later transport
			result.LabelValues.add(extraLabel);
		}		
		// With startAt 0 and completeLimit 50, the limits set below are 5, 10, 15 and finally 50.
		if (progress != null)
		{
			progress.setLimit((int)(startAt + ((10 * completeLimit)/100)));
			if (FileTransactionHelper.isCancelled(progress))
				return null;
		}

		//--------------EXTRA--------------//
		for (UUID l : GetExtraFields())
		{
			LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(l);
			LabelValue extraField = label.Duplicate();
			extraField.SetValue(null);
			extraField.SetId(UUID.randomUUID());
			// Turn into a deletable field
			extraField.SetIsDeletable(true);
			// Turn into an extra field
			resultList.AddExtraField(extraField.GetId());
			resultList.AddFromXmlCreatedLabelValue(extraField);
			// Add to result for later transport
			result.LabelValues.add(extraField);
		}		
		if (progress != null)
		{
			progress.setLimit((int)(startAt + ((20 * completeLimit)/100)));
			if (FileTransactionHelper.isCancelled(progress))
				return null;
		}
		
		// Follows the 20% update with nothing in between, so the limit moves from 20% to 30% in
		// one go.
		if (progress != null)
		{
			progress.setLimit((int)(startAt + ((30 * completeLimit)/100)));
			if (FileTransactionHelper.isCancelled(progress))
				return null;
		}
		
		// Sections are copied raw under resultList with zero progress span, so they do not move
		// the progress limit themselves; their objects are merged into result.
		for (InspectionSection s : this.GetInspectionSections())
		{	
			ObjectListSet l = s.DuplicateRaw(resultList, false, false, progress,0,0);
			if (FileTransactionHelper.isCancelled(progress))
			{
				return null;
			}
			result.AddAll(l);
		}
		
		if (progress != null)
		{
			progress.setLimit((int)(startAt + completeLimit));
			if (FileTransactionHelper.isCancelled(progress))
				return null;
		}

		// The list itself is added last, after the section objects already gathered.
		result.InspectionLists.add(resultList);

		return result;
	}
	
	/**
	 * Saved counterpart of DuplicateAsVorlageRaw: builds a user template, saves each converted
	 * label value and the list, then copies the sections into the database. Returns null on
	 * cancellation or, under auto-commit, on a logged error. Progress uses integer arithmetic:
	 * with startAt 0 and completeLimit 25, the limits are 2, 5, 6 and 7, then 25.
	 */
	public InspectionList DuplicateAsVorlage(String title, Configurable progress, int startAt, int completeLimit) throws Exception
	{
		// Same error policy as Duplicate: log and return null under auto-commit, rethrow inside a
		// transaction.
		boolean before = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
		try {
			InspectionList result = new InspectionList();
			result.SetIsTemplate(true);
			
			result.SetDescription(GetDescription());
			
			result.SetTitle(title);
			result.SetIsUserTemplate(true);
			
			result.SetLanguage(this.GetLanguage());
			result.SetGroup(this.GetGroup());
			
			result.SetIcon(this.GetIcon());
			
			result.SetInstancesNotEditable(this._instancesNotEditable);
			result.SetDbVersion(GetDbVersion());
			result.SetTitleLabelValues(this.GetTitleLabelValues());
			result.SetPackage(GetPackage());
			
			//--------------STATIC--------------//
			for (UUID s : GetStaticFields())
			{
				LabelValue l = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(s);
				
				// Like the raw variant, every static field of the source becomes a deletable,
				// empty extra field of the template.
				LabelValue extraLabel = l.Duplicate();
				// Turn into a deletable field
				extraLabel.SetIsDeletable(true);
				extraLabel.SetValue(null);
				BaseActivity.getInstance().getAssessmentDb().saveLabelValue(extraLabel);

				result.AddExtraField(extraLabel.GetId());
			}
			
			if (progress != null)
			{
				progress.setLimit((int)(startAt + ((10 * completeLimit)/100)));
				if (FileTransactionHelper.isCancelled(progress))
					return null;
			}

			//--------------EXTRA--------------//
			for (UUID x : GetExtraFields())
			{
				LabelValue l = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(x);
				
				LabelValue extraLabel = l.Duplicate();
				// Turn into a deletable field
				extraLabel.SetIsDeletable(true);
				extraLabel.SetValue(null);
				
				// Add to DB
				BaseActivity.getInstance().getAssessmentDb().saveLabelValue(extraLabel);

				result.AddExtraField(extraLabel.GetId());
			}
			
			if (progress != null)
			{
				progress.setLimit((int)(startAt + ((20 * completeLimit)/100)));
				if (FileTransactionHelper.isCancelled(progress))
					return null;
			}

			// save the list already for the references of the InspectionSections
			BaseActivity.getInstance().getAssessmentDb().saveInspectionList(result, true);
			
			if (progress != null)
			{
				progress.setLimit((int)(startAt + ((25 * completeLimit)/100)));
				if (FileTransactionHelper.isCancelled(progress))
					return null;
			}
			BaseActivity.getInstance().getAssessmentDb().saveInspectionList(result, false);
			
			if (progress != null)
			{
				progress.setLimit((int)(startAt + ((30 * completeLimit)/100)));
				if (FileTransactionHelper.isCancelled(progress))
					return null;
			}
			
			// Cancellation is checked before each section, since the section copies below get no
			// progress object.
			for (InspectionSection s : this.GetInspectionSections())
			{
				if (FileTransactionHelper.isCancelled(progress))
					return null;
				// Each copied section is refreshed from the database right after it is created.
				InspectionSection section = s.Duplicate(result, false, false, null);
				BaseActivity.getInstance().getAssessmentDb().refreshInspectionSection(section);
			}
			
			if (progress != null)
			{
				progress.setLimit((int)(startAt + completeLimit));
				if (FileTransactionHelper.isCancelled(progress))
					return null;
			}
			return result;
		}
		catch (Exception e)
		{
			if (before)
			{
				Log().logDbExceptionWithToast("DuplicateAsVorlage InspectionList", e, this);
				return null;
			}
			else
				throw e;
		}
	}
	
	/**
	 * Builds an unsaved instance copy for target and returns it, with every new label value,
	 * section object and prepared attachment, in an ObjectListSet. Title and code come from the
	 * arguments, not from this list. doExtraLabelValues is only passed on to the sections; the
	 * list's own extra fields are cloned regardless. If this list has attachments, it must have a
	 * parent, because its inspection is read from _inspectionItem.
	 */
	public ObjectListSet DuplicateRaw(String title, String code, boolean doExtraLabelValues, InspectionItem target, boolean useInspectionId, Configurable progress, float startAt, float completeLimit) throws Exception
	{	
		ObjectListSet result = new ObjectListSet();
		
		UUID templateId;

		if (this.IsTemplate())
			templateId = this.GetId();
		else
			templateId = this.GetTemplateId();
		
		// A null target leaves the copy without a parent; the template ID rule matches Duplicate.
		InspectionList resultList = new InspectionList(target, templateId);
		resultList.SetTitle(title);
		resultList.SetDescription(GetDescription());
		resultList.SetCode(code);
		resultList.SetLanguage(this.GetLanguage());
		resultList.SetId(UUID.randomUUID());
		resultList.SetGroup(this.GetGroup());
		resultList.SetInstancesNotEditable(this._instancesNotEditable);
		resultList.SetDbVersion(GetDbVersion());
		resultList.SetTitleLabelValues(this.GetTitleLabelValues());
		resultList.SetPackage(GetPackage());
		resultList.SetHideCodeTitle(ShouldHideCodeTitle());
		resultList.SetCountDangerousAssessments(GetCountDangerousAssessments());
		resultList.SetEarliestDeadline(GetEarliestDeadline());
		resultList.SetMostDangerousAssessment(GetMostDangerousAssessment());
			
		resultList.SetIcon(GetIcon());
		
		if (FileTransactionHelper.isCancelled(progress))
			return null;
		// Duplicate static LabelValues
		for (UUID l : GetStaticFields())
		{
			LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(l);
			LabelValue cloneLabel = label.Duplicate();
			
			cloneLabel.SetId(UUID.randomUUID());
			
			// Templates turn their static fields into deletable extra fields
			if (IsTemplate())
			{
				// Copying from a template turns each static field into a deletable extra field,
				// while copying from an instance keeps it static.
				cloneLabel.SetIsDeletable(true);
				resultList.AddExtraField(cloneLabel.GetId());
			}
			else
				resultList.AddStaticField(cloneLabel.GetId());
			// Only the cloned static fields go into the created-label-value list; the cloned extra
			// fields below are added to result.LabelValues only.
			resultList.AddFromXmlCreatedLabelValue(cloneLabel);
			
			result.LabelValues.add(cloneLabel);
		}
		if (FileTransactionHelper.isCancelled(progress))
			return null;
		
		// This copy is used only to count the sections for splitting the progress span.
		ArrayList<InspectionSection> sections = new ArrayList<InspectionSection>(GetInspectionSections());

		if (sections.size() > 0) {
			// Each section gets an equal share: with startAt 10, completeLimit 60 and 3 sections,
			// stepValue is 20 and the sections start at 10, 30 and 50.
			float stepValue = completeLimit / sections.size();
			int step = 0;
			for(InspectionSection s : this.GetInspectionSections()) {
				// The start offset is truncated to an int before it is added, so fractional shares
				// lose their remainder.
				ObjectListSet l = s.DuplicateRaw(resultList, doExtraLabelValues, false, progress, startAt + (int)(step * stepValue), stepValue);
				if (FileTransactionHelper.isCancelled(progress))
					return null;
				
				result.AddAll(l);
				step++;
			}
		}
		
		// Duplicate extra LabelValues
		for (UUID l : GetExtraFields())
		{
			// Extra fields are cloned after the sections with fresh random IDs; they become
			// deletable only when the source is a template.
			LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(l);
			LabelValue cloneLabel = label.Duplicate();
			
			cloneLabel.SetId(UUID.randomUUID());
			if (this.IsTemplate())
				cloneLabel.SetIsDeletable(true);
			resultList.AddExtraField(cloneLabel.GetId());
			
			result.LabelValues.add(cloneLabel);
		}
		
		
		// Attachment copies are prepared, not saved, and their objects join result for the caller
		// to persist.
		if (GetFileAttachmentIds().size() > 0)
		{
			// If there are fileattachments, we also need to duplicate them
			result.AddAll(PhotoHelper.prepareDuplicates(this, resultList, progress, _inspectionItem.GetInspection()));
		}
		
		if (progress != null && startAt > 0 && completeLimit > 0)
			progress.setLimit((int)(startAt + completeLimit));
		
		// Registers the copy with the target item in memory, so the item already lists it before
		// anything is saved.
		if (target != null)
			target.AddInspectionList(resultList);
		
		result.InspectionLists.add(resultList);

		return result;
	}
	
	/**
	 * Stores only the ID under BUNDLE_KEY_ID; DecodeFrom reloads the list from the database by
	 * that ID.
	 */
	@Override
	public void EncodeInto(Bundle outState)
	{
		outState.putParcelable(GetIdBundleKey(), new ParcelUuid(this.GetId()));			
	}
	
	/**
	 * Returns null when the lists match and otherwise a message naming the first difference found.
	 * Checks run in order: type and parent, XML properties, extra field count and IDs, then
	 * sections. Static fields and file attachments are not compared. ignoreId skips "id" and the
	 * extra-field ID check, and fieldValuesAllEqualIfNotSet skips the listed descriptive
	 * properties.
	 */
	public String Equals_WithReason(Object otherObj, boolean ignoreId, boolean fieldValuesAllEqualIfNotSet)
	{
		if (otherObj == null)
			return "OtherObj is NULL";
		if (!(otherObj instanceof InspectionList))
			return "OtherObj is not a InspectionList";
		InspectionList otherList = (InspectionList)otherObj;
		if (!UuidUtils.uuidEquals(this.GetParentId(), otherList.GetParentId()))
			return "ParentId differs";
		
		// Goes over the same names GetStaticXmlProperties returns, so a property left out of that
		// list is never compared here.
		for (String p : GetXmlProperties()) 
		{
			// Both values are read before the skip checks, so Get runs even for properties that
			// are then skipped.
			Object objA = Get(p);
			Object objB = otherList.Get(p);
			if (ignoreId && p.equals("id"))
				continue;
			// These properties are treated as equal without looking at them when
			// fieldValuesAllEqualIfNotSet is set.
			if (fieldValuesAllEqualIfNotSet && (p.equals("db_version")
					|| p.equals(InspectionList.COL_CODE)
					|| p.equals(InspectionList.COL_IS_TEMPLATE) 
					|| p.equals(InspectionList.COL_DESCRIPTION) 
					|| p.equals(InspectionList.COL_CREATIONDATE) 
					|| p.equals(InspectionList.COL_IS_USER_TEMPLATE) 
					|| p.equals(InspectionList.COL_INSTANCES_NOT_EDITABLE) 
					|| p.equals(InspectionList.COL_TEMPLATE_ID)
					|| p.equals("icon_res_name") 
					|| p.equals(InspectionList.COL_LANGUAGE) 
					|| p.equals(InspectionList.COL_GROUP)
					))
				continue;
			
			if (!ObjectUtils.deepEquals(objA, objB))
			{
				return "Equals false for " + p + " - " + objA + " - " + objB;
			}
		}
		// Compares only the number of extra fields; whether the IDs match is checked below only
		// when IDs are not ignored.
		if (GetExtraFields().size() != otherList.GetExtraFields().size())
			return "LabelValueFields.size() doesnt equal!";

		// if we don't ignore the IDs, the extra fields have to carry the same IDs
		if (!ignoreId)
		{
			// Each own extra ID must appear somewhere in the other list; together with the equal
			// sizes, this means the two sets hold the same IDs.
			for (UUID id : GetExtraFields())
			{
				boolean found = false;
				for (UUID otherId : otherList.GetExtraFields())
					if (UuidUtils.uuidEquals(id, otherId))
						found = true;
				if (!found)
					return "Didnt found LabelValue in other obj " + id;
			}
		}
		// Sections are matched without regard to order: each section needs any equal counterpart,
		// and one counterpart may satisfy several sections.
		if (GetInspectionSections().size() != otherList.GetInspectionSections().size())
			return "GetInspectionSections.size() doesnt equal!";
		
		// Sections are compared with the same ignoreId flag, but fieldValuesAllEqualIfNotSet is
		// not passed down to them.
		for (InspectionSection section : GetInspectionSections())
		{
			boolean found = false;
			for (InspectionSection otherSection : otherList.GetInspectionSections())
			{
				if (section.Equals_WithReason(otherSection,  ignoreId) == null)
				{
					found = true;
					break;
				}
			}
			if (!found)
				return "Didnt found InspectionSection in other obj " + section;
		}
		return null;
	}
	
	/**
	 * Name-based read used by comparison and export: a non-null superclass value always wins, then
	 * the names below are tried, and unknown names give null.
	 */
	@Override
	public Object Get(String fieldName)
	{
		// A name the superclass answers with a non-null value never reaches the branches below.
		Object obj = super.Get(fieldName);
		if (obj != null)
			return obj;
		
		// else try all others
		if (fieldName == null)
		{
			// The extrafields and staticfields branches further down return the live sets,
			// possibly null, not the copies made by GetExtraFields and GetStaticFields.
			return null;
		}
		else if (fieldName.equals(InspectionList.COL_IS_TEMPLATE))
			return this.IsTemplate();
		else if (fieldName.equals(InspectionList.COL_TITLE))
			return this.GetTitle();
		else if (fieldName.equals(InspectionList.COL_INSPECTIONITEM_ID))
			return this.GetParent();
		else if (fieldName.equals(InspectionList.COL_CODE))
			return this.GetCode();
		else if (fieldName.equals(InspectionList.COL_EARLIEST_DEADLINE))
			return this.GetEarliestDeadline();
		else if (fieldName.equals("icon_res_name"))
			return this.GetIcon();
		else if (fieldName.equals(InspectionList.COL_TEMPLATE_ID))
			return GetTemplateId();
		else if (fieldName.equals(InspectionList.COL_CREATIONDATE))
			return this.GetCreationDate();
		else if (fieldName.equals(InspectionList.COL_DESCRIPTION))
			return this.GetDescription();
		else if (fieldName.equals(InspectionList.COL_COUNT_DANGEROUS_ASSESSMENTS))
			return this.GetCountDangerousAssessments();
		else if (fieldName.equals(InspectionList.COL_IS_USER_TEMPLATE))
			return this.IsUserTemplate();
		else if (fieldName.equals(InspectionList.COL_INSTANCES_NOT_EDITABLE))
			return this._instancesNotEditable;
		else if (fieldName.equals(InspectionList.COL_LANGUAGE))
			return GetLanguage();
		
		else if (fieldName.equals(InspectionList.COL_GROUP))
			return this.GetGroup();
		else if (fieldName.equals(InspectionList.COL_TITLE_LABELVALUES))
			return this.GetTitleLabelValues();
		else if (fieldName.equals(InspectionList.COL_PACKAGE))
			return this.GetPackage();
		
		else if (fieldName.equals(InspectionList.COL_MOST_DANGEROUS_ASSESSMENT))
			return this.GetMostDangerousAssessment();
		
		else if (fieldName.equals("fileattachments"))
			return this.GetFileAttachmentIds();
		else if (fieldName.equals("extrafields"))
			return this._extraFieldIds;
		else if (fieldName.equals("staticfields"))
			return this._staticFieldIds;

		else if (fieldName.equals(InspectionList.COL_HIDE_CODE_TITLE))
			return ShouldHideCodeTitle();

		else
			return null;
	}

	/**
	 * Normalizes null to "" and stores it, so sort and join code can call methods on the result
	 * without a null check.
	 */
	public String GetCode()
	{
		return (_code = _code == null ? "" : _code);
	}

	/**
	 * Returns a comparison key for the given sort mode id, or null when no case applies. Known ids
	 * use title, template, creation date, user-template flag, code, language or group. Any other
	 * id looks for a label value whose field identifier equals that id, and id 11 falls back to
	 * the joined field values.
	 */
	@Override
	public Comparable GetCompareObj_BySortType(SortMode sortType, DatabaseHelper helper)
	{
		switch (sortType.getId())
		{
			// Only the lower-cased first character of the title is used.
			case 5:
				return StringUtils.firstChar(this.GetTitle()).toLowerCase();
			case 15:
			{
				InspectionList template = helper.getInspectionListById(GetTemplateId());
				if (template != null)
					return template.GetTitle();
				if (GetTemplateId() != null)
					return GetTemplateId().toString();
				return "";
			}
			case 16:
				// A missing creation date is replaced by a fixed constant date so that every list
				// still gets a formatted key.
				if (GetCreationDate() == null)
					return DateFormats.formatDate(new Date(99999999999L)); 
				else
					return DateFormats.formatDate(GetCreationDate());
			case 17:
				return IsUserTemplate();
			case 57:
			case 58:
				// Blank codes become "zzzzzzzzz"; because lower-case letters come after digits and
				// upper-case letters, they compare after every upper-cased code.
				if (StringUtils.isBlank(GetCode()))
					return "zzzzzzzzz";
				else
					return GetCode().toUpperCase();
			case 26:
				return GetLanguage().toLowerCase();
			case 29:
				return StringUtils.joinStrings(" - ", GetLanguage().toLowerCase(), GetGroup()).toLowerCase();
			case 30:
				// With the SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS setting on, the key is the group
				// alone; otherwise a non-blank language is prefixed, not lower-cased, to the
				// group.
				if (BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS).GetValue_AsBoolean())
				{
					return GetGroup().toLowerCase();
				}
				else
				{
					if (!StringUtils.isBlank(GetLanguage()))
						return GetLanguage() + GetGroup().toLowerCase();
					else
						return GetGroup().toLowerCase();
				} 
			// Custom ids are resolved through the label values: the first one whose field
			// identifier matches decides the key.
			default:
				// Investigate if the order has been stored as custom property
				for (UUID id : GetStaticAndExtraFields())
				{
					// A blank value gives "zzzzzzzzz", a parsable date gives its epoch
					// milliseconds, and any other value gives its lower-cased text.
					LabelValue lv = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(id);
					if (lv != null && IntegerUtils.valuesEqual(lv.GetFieldIdentifier(), sortType.getId()))
					{
						if (lv != null)
						{
							if (StringUtils.isBlank(lv.GetValue()))
								return "zzzzzzzzz";
							if (lv.IsDate() && lv.GetValue_AsDate() != null)
								return lv.GetValue_AsDate().getTime();							
							return lv.GetValue().toLowerCase();
						}
						break;
					}
				}
				// Reached only when no label value matched; an empty joined value becomes
				// "zzzzzzzzz".
				if (sortType.getId() == 11)
				{
					if (this.GetStaticAndExtraFieldValues().equals(""))
						return "zzzzzzzzz";
					else
						return GetStaticAndExtraFieldValues().toLowerCase();
				}
		}
		return null;
	}

	/**
	 * A null count (never set, or cleared through Set) reads as 0.
	 */
	public int GetCountDangerousAssessments()
	{
		if (this._countDangerousAssessments == null)
			return 0;
		else
			return _countDangerousAssessments;
	}

	public int GetCountExtraFields()
	{
		return GetExtraFields().size();
	}

	public int GetCountStaticFields()
	{
		return GetStaticFields().size();
	}

	public Date GetCreationDate()
	{
		return this._creationDate;
	}

	public String GetDescription()
	{
		return (_description = _description == null ? "" : _description);
	}

	public Date GetEarliestDeadline()
	{
		return this._earliestDeadline;
	}

	/**
	 * Returns a new set each time, so changes to it are not stored; the field itself is created
	 * empty if still null.
	 */
	@Override
	public Set<UUID> GetExtraFields()
	{
		LinkedHashSet<UUID> extraFields = new LinkedHashSet<UUID>();
		if (_extraFieldIds == null)
			_extraFieldIds = new LinkedHashSet<UUID>();
		extraFields.addAll(_extraFieldIds);
		return extraFields;
	}

	/**
	 * Returns the stored list itself, so additions and removals on the result change this list's
	 * attachments.
	 */
	@Override
	public ArrayList<UUID> GetFileAttachmentIds()
	{
		if (_fileAttachmentIds == null)
			_fileAttachmentIds = new ArrayList<UUID>();
		return _fileAttachmentIds;
	}

	/**
	 * Not a database field: holds attachments created for this list during duplication or import
	 * until a caller saves them, as Duplicate does after duplicatePhotos.
	 */
	private ArrayList<FileAttachment> _tempFromXmlCreatedFileAttachments;

	@Override
	public ArrayList<FileAttachment> GetFromXmlCreatedFileAttachments()
	{
		if (_tempFromXmlCreatedFileAttachments == null)
			_tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
		return _tempFromXmlCreatedFileAttachments;
	}

	/**
	 * Unsaved label values created by the raw duplicate methods, held in memory for the caller to
	 * persist.
	 */
	private ArrayList<LabelValue> _tempFromXmlCreatedLabelValues;

	public ArrayList<LabelValue> GetFromXmlCreatedLabelValues()
	{
		if (_tempFromXmlCreatedLabelValues == null)
			_tempFromXmlCreatedLabelValues = new ArrayList<LabelValue>();
		return _tempFromXmlCreatedLabelValues;
	}

	public String GetGroup()
	{
		if (this._group == null)
			this._group = "";
		return this._group;
	}

	public String GetIcon()
	{
		return (_iconResName = _iconResName == null ? "" : _iconResName);
	}

	/**
	 * Returns a copy in the collection's iteration order, which is order_id order for loaded
	 * lists; callers may sort or change the copy freely.
	 */
	public List<InspectionSection> GetInspectionSections()
	{
		ArrayList<InspectionSection> sortedList = new ArrayList<InspectionSection>();
		if (_inspectionSections==null)
			_inspectionSections = new ArrayList<InspectionSection>();
		sortedList.addAll(_inspectionSections);
		return sortedList;
	}

	public String GetLanguage()
	{
		if (_language == null)
			_language = "";
		return _language;
	}

	// OrderableItem
	public int GetLargestOrderId()
	{
		// Highest non-null order id among the sections, or 0 when there are none; order ids 1, 3
		// and null give 3.
		int orderId = 0;
		
		for (OrderableItem child : this.GetOrdables())
		{
			if (child.GetOrderId() != null && child.GetOrderId() > orderId)
				orderId = child.GetOrderId();
		}
		
		return orderId;
	}

	public UUID GetMostDangerousAssessment()
	{
		return this._mostDangerousAssessment;
	}

	// OrderableItem
	@Override
	public List<OrderableItem> GetOrdables()
	{
		// Only the sections are orderable children of a list.
		ArrayList<OrderableItem> alltogether = new ArrayList<OrderableItem>();
		alltogether.addAll(this.GetInspectionSections());
		return alltogether;
	}

	public String GetPackage()
	{
		if (this._package == null)
			this._package = "";
		return this._package;
	}

	public InspectionItem GetParent()
	{
		return _inspectionItem;
	}

	/**
	 * Null when there is no parent.
	 */
	@Override
	public UUID GetParentId()
	{
		if (GetParent() != null)
			return this.GetParent().GetId();
		else
			return null;
	}

	/**
	 * Matches on the title plus the label value IDs, not their values; a title "Roof" with two
	 * fields gives "Roof id1 id2 " with a trailing space.
	 */
	@Override
	public String GetSearchString()
	{
		String sectionUuids = "";
		for (UUID uuid : GetStaticAndExtraFields())
		{
			sectionUuids += uuid + " ";
		}
		return this.GetTitle() + " " + sectionUuids;
	}

	/**
	 * Header text for the group a list falls into under the sort mode; the cases follow
	 * GetCompareObj_BySortType, but with upper-cased or display text, and null when no case
	 * applies.
	 */
	@Override
	public String GetSeparatorText(SortMode sortType, DatabaseHelper helper)
	{
		switch (sortType.getId())
		{
			case 5:
				return StringUtils.firstChar(this.GetTitle()).toUpperCase();
			case 15:
			{
				InspectionList template = helper.getInspectionListById(GetTemplateId());
				if (template != null)
					return template.GetTitle();
				if (GetTemplateId() != null)
					return GetTemplateId().toString();
				return "";
			}
			case 16:
				if (GetCreationDate() == null)
					return "";
				else
					return DateFormats.formatDate(GetCreationDate()); 
			// Returns one of two fixed resource-name strings, chosen by IsUserTemplate.
			case 17:
				if (IsUserTemplate())
					return "androidres_benutzer_vorlagen";
				else
					return "androidres_system_vorlagen";
				
			case 57:
			case 58:
				return GetCode().toUpperCase();
				
			// Shows the language's display name in the app's language setting, upper-cased; a list
			// language "de" under setting "en" gives "GERMAN".
			case 26:
				if (StringUtils.isBlank(this.GetLanguage()))
					return "";
				try 
				{
					// Any failure while building the locales is logged and gives an empty header
					// instead of breaking the list.
					Locale l = new Locale(BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
					Locale otherLanguage = new Locale(this.GetLanguage());
					return otherLanguage.getDisplayLanguage(l).toUpperCase();
					
				}
				catch (Exception e)
				{
					Log().logShouldNeverHappen("GetSeparatorText for locale: ", this.GetLanguage());
					return "";
				}
			case 29:
				return StringUtils.joinStrings(" - ", GetLanguage().toUpperCase(), GetGroup()).toUpperCase();
			case 30:
				return GetGroup().toUpperCase();
			// For custom ids, the first label value whose field identifier matches gives its
			// formatted date or its raw value; otherwise id 11 uses the joined values.
			default:
				// Investigate if the order has been stored as custom property
				for (UUID id : GetStaticAndExtraFields())
				{
					LabelValue lv = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(id);
					if (IntegerUtils.valuesEqual(lv.GetFieldIdentifier(), sortType.getId()))
					{
						if (lv != null)
						{
							if (lv.IsDate() && lv.GetValue_AsDate() != null)
								return lv.GetDateValue_AsString();
							return lv.GetValue();
						}
						break;
					}
				}
				if (sortType.getId() == 11)
				{
					return GetStaticAndExtraFieldValues();
				}
		}
		return null;
	}

	/**
	 * Full sort key for the sort mode; most cases add code and title after the main value, joined
	 * with " ZZ ", so ties are broken in a fixed way.
	 */
	@Override
	public Comparable GetSortObj_BySortType(SortMode sortType, DatabaseHelper helper)
	{
		switch (sortType.getId())
		{
			// Without title and code, the key falls back to all label values joined with ", ",
			// with "NULL, " for each null value.
			case 5:
				if (this.GetTitle().equals("") && this.GetCode().equals(""))
				{
					String joinedLabelValues = "";
					for (UUID labelValueId : GetStaticAndExtraFields())
					{
						LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
						if (label.GetValue() != null)
							joinedLabelValues += label.GetValue() + ", ";
						else
							joinedLabelValues += "NULL, ";
					}
					return StringUtils.joinStrings(" - ", "", joinedLabelValues);
				}
				// Title comes first and code second, the code passed through padNumericPrefix with
				// 8.
				return StringUtils.joinStrings(" ZZ ", "", this.GetTitle().toLowerCase(), StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8));
			case 15:
			{
				InspectionList template = helper.getInspectionListById(GetTemplateId());
				if (template != null)
					return StringUtils.joinStrings(" - ", "", template.GetTitle());
				if (GetTemplateId() != null)
					return GetTemplateId().toString();
				return "";
			}
			// Returns a Date, not a string, with the same fixed constant standing in for a missing
			// creation date.
			case 16:
				if (GetCreationDate() == null)
					return new Date(99999999999L); 
				else
					return GetCreationDate();
			case 17:
				return IsUserTemplate();
			// Blank codes sort under "zzzzzzzzz", after codes that start with a digit or a letter
			// before z; present codes go through padNumericPrefix.
			case 57:
				if (StringUtils.isBlank(GetCode()))
					return StringUtils.joinStrings(" ZZ ", "zzzzzzzzz", GetTitle().toLowerCase());
				else
					return StringUtils.joinStrings(" ZZ ", StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8), GetTitle().toLowerCase());
			// Same as the previous case, except the lower-cased code is used as it is, without
			// padNumericPrefix.
			case 58:
				if (StringUtils.isBlank(GetCode()))
					return StringUtils.joinStrings(" ZZ ", "zzzzzzzzz", GetTitle().toLowerCase());
				else
					return StringUtils.joinStrings(" ZZ ", GetCode().toLowerCase(), GetTitle().toLowerCase());
			case 26:
				return StringUtils.joinStrings(" - ", "", GetLanguage().toLowerCase());
			case 29:
				return StringUtils.joinStrings(" - ", "", GetLanguage().toLowerCase(), GetGroup()).toLowerCase();
			// A blank language is replaced by "zzzzz" so that such lists come after lists whose
			// language starts with a letter before z.
			case 30:
				if (!StringUtils.isBlank(GetLanguage()))
					return StringUtils.joinStrings(" - ", "", GetLanguage(), GetGroup().toLowerCase());
				else
					return StringUtils.joinStrings(" - ", "", "zzzzz", GetGroup().toLowerCase());
			// Joins every static and extra value, using epoch milliseconds for dates and "NULL"
			// for blanks, and appends the result after the matched value, so lists tie only if all
			// their fields agree.
			default:
				// Investigate if the order has been stored as custom property
				String joinedLabelValues = "";
				LabelValue sortModeLabelValue = null;
				// There is no break here, so when several label values match the sort id, the last
				// one becomes sortModeLabelValue.
				for (UUID labelValueId : GetStaticAndExtraFields())
				{
					LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
					if (IntegerUtils.valuesEqual(label.GetFieldIdentifier(), sortType.getId()))
						sortModeLabelValue = label;
					if (!StringUtils.isBlank(label.GetValue()))
					{
						if (label.IsDate() && label.GetValue_AsDate() != null)
							joinedLabelValues += label.GetValue_AsDate().getTime() + ", ";
						else
							joinedLabelValues += label.GetValue() + ", ";
					}
					else
						joinedLabelValues += "NULL, ";
				}
				
				// A blank matched value sorts under "zzzzzzzzz"; a date sorts by its milliseconds
				// followed by the joined values.
				if (sortModeLabelValue != null)
				{
					if (StringUtils.isBlank(sortModeLabelValue.GetValue()))
						return StringUtils.joinStrings(" ZZ ", "zzzzzzzzz", StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8), GetTitle());
					if (sortModeLabelValue.IsDate() && sortModeLabelValue.GetValue_AsDate() != null)
						return StringUtils.joinStrings(" ZZ ", sortModeLabelValue.GetValue_AsDate().getTime() + joinedLabelValues, StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8), GetTitle());
					return StringUtils.joinStrings(" ZZ ", sortModeLabelValue.GetValue().toLowerCase() + joinedLabelValues, StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8), GetTitle());
				}
				if (sortType.getId() == 11)
				{
					if (this.GetStaticAndExtraFieldValues().equals(""))
						return StringUtils.joinStrings(" ZZ ", "zzzzzzzzz", StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8), GetTitle());
					else
						return StringUtils.joinStrings(" ZZ ", GetStaticAndExtraFieldValues().toLowerCase(), StringUtils.padNumericPrefix(GetCode().toLowerCase(), 8), GetTitle());
				}
		}
		return null;
	}

	/**
	 * Non-blank values of all static and extra fields, with dates formatted, joined with " / ";
	 * values "A", blank and "B" give "A / B", and no values give "".
	 */
	public String GetStaticAndExtraFieldValues()
	{
		String joinedLabelValues = "";
		for (UUID labelValueId : GetStaticAndExtraFields())
		{
			LabelValue label = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
			if (!StringUtils.isBlank(label.GetValue()))
			{
				if (label.IsDate() && label.GetValue_AsDate()!=null)
					joinedLabelValues += label.GetDateValue_AsString() + " / ";
				else
					joinedLabelValues += label.GetValue() + " / ";
			}
		}
		// Removes the final 3-character separator left by the loop.
		if (joinedLabelValues.endsWith(" / "))
			joinedLabelValues = joinedLabelValues.substring(0, joinedLabelValues.length() - 3);
		return joinedLabelValues;
	}

	/**
	 * Static IDs come first, then extra IDs; an ID found in both appears once, in its static
	 * position.
	 */
	public Set<UUID> GetStaticAndExtraFields()
	{
		Set<UUID> result = new LinkedHashSet<UUID>();
		result.addAll(GetStaticFields());
		result.addAll(GetExtraFields());
		return result;
	}

	@Override
	public Set<UUID> GetStaticFields()
	{
		LinkedHashSet<UUID> staticFields = new LinkedHashSet<UUID>();
		if (_staticFieldIds == null)
			_staticFieldIds = new LinkedHashSet<UUID>();
		staticFields.addAll(_staticFieldIds);
		return staticFields;
	}

	@Override
	public String GetSubtitle(Context context)
	{
		return GetStaticAndExtraFieldValues();
	}

	public UUID GetTemplateId()
	{
		return this._templateId;
	}

	/**
	 * Unlike GetCode, the "" for a null title is not written back to the field.
	 */
	public String GetTitle()
	{
		return _title == null ? "" : _title;
	}

	public String GetTitleLabelValues()
	{
		if (_titleLabelValues == null)
			_titleLabelValues = "";
		return _titleLabelValues;
	}

	@Override
	public int GetViewType()
	{
		return GenericListAdapter.VIEWTYPE_INSPECTIONLIST;
	}

	@Override
	public ArrayList<String> GetXmlProperties()
	{
		return GetStaticXmlProperties();
	}

	/**
	 * Updates the cached most dangerous assessment and returns true when it changed or was
	 * recomputed; the dangerous count is not touched. With an empty cache a non-null item is
	 * simply taken. A null item with a filled cache triggers a full recompute. Otherwise the item
	 * replaces the cache on a higher grade, or on an equal grade when the cached one is colored
	 * AEAEAE and the item is not.
	 */
	public boolean HandleNewAssessment(Assessment existingItem)
	{
		// Empty cache and null item: nothing to do, so the method returns false.
		if (_mostDangerousAssessment == null)
		{
			if (existingItem != null)
			{
				_mostDangerousAssessment = existingItem.GetId();
				return true;
			}
		}
		else
		{
			// A null argument with a cached value means recompute. The cache is cleared and
			// rebuilt from every assessed point.
			if (existingItem == null)
			{
				// No new Assessment: recalculate from the InspectionPoints
				_mostDangerousAssessment = null;
				// The first assessed point seeds the cache; each later point is compared by grade,
				// and each comparison loads both assessments from the database.
				for (InspectionSection s : GetInspectionSections())
				{
					for (InspectionPoint p : s.GetInspectionPoints())
					{
						if (p.GetAssessmentId() != null)
						{
							if (_mostDangerousAssessment == null)
							{
								_mostDangerousAssessment = p.GetAssessmentId();
								continue;
							}
							Assessment otherItem = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(p.GetAssessmentId());
							Assessment currentMost = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(_mostDangerousAssessment);
							
							if (otherItem.GetDangermentGrade() > currentMost.GetDangermentGrade())
							{
								_mostDangerousAssessment = otherItem.GetId();
								continue;
							}
							// If equal, prefer the one not colored AEAEAE
							if (otherItem.GetDangermentGrade() == currentMost.GetDangermentGrade() && (currentMost.GetColor().equals("AEAEAE") || currentMost.GetColor().equals("#AEAEAE")) && (!otherItem.GetColor().equals("AEAEAE") && !otherItem.GetColor().equals("#AEAEAE")))
							{
								_mostDangerousAssessment = otherItem.GetId();
								continue;
							}
						}
					}
				}
				return true;
			}
			else
			{
				// With cached grade 2, an item of grade 3 replaces it; an item of grade 2 replaces
				// it only if the cached color is "AEAEAE" or "#AEAEAE" and the item's is neither.
				Assessment currentMost = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(_mostDangerousAssessment);
				
				if (existingItem.GetDangermentGrade() > currentMost.GetDangermentGrade())
				{
					_mostDangerousAssessment = existingItem.GetId();
					return true;
				}
				// If equal, prefer the one not colored AEAEAE
				if (existingItem.GetDangermentGrade() == currentMost.GetDangermentGrade() && (currentMost.GetColor().equals("AEAEAE") || currentMost.GetColor().equals("#AEAEAE")) && (!existingItem.GetColor().equals("AEAEAE") && !existingItem.GetColor().equals("#AEAEAE")))
				{
					_mostDangerousAssessment = existingItem.GetId();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Updates the cached earliest deadline and returns true when it changed or was recomputed.
	 * With cached time 2000, a new 1500 replaces it and returns true, while a new 2000 or later
	 * returns false. A null argument with a filled cache rebuilds the value from the points and
	 * always returns true.
	 */
	public boolean HandleNewDeadline(Date otherDeadline)
	{
		if (_earliestDeadline == null)
		{
			if (otherDeadline != null)
			{
				_earliestDeadline = otherDeadline;
				return true;
			}
		}
		else
		{
			// The recompute skips points of type 403 and keeps the smallest remaining deadline, or
			// null if none is left.
			if (otherDeadline == null)
			{
				// No new deadline: recalculate from the InspectionPoints
				_earliestDeadline = null;
				for (InspectionSection s : GetInspectionSections())
				{
					for (InspectionPoint p : s.GetInspectionPoints())
					{
						boolean taken = true;
						// Same type test as in RefetchAllCachingFieldsTogether, so both ways of
						// computing the deadline agree.
						if (p.GetType() != null && IntegerUtils.valuesEqual(p.GetType(), 403))
							taken = false;
						// InspectionPoints of type 403 are skipped
						if (p.GetDeadline() != null && taken && (_earliestDeadline == null || p.GetDeadline().getTime() < _earliestDeadline.getTime()))
							_earliestDeadline = p.GetDeadline();
					}
				}
				return true;
			}
			else if (otherDeadline.getTime() < _earliestDeadline.getTime()) 
			{
				_earliestDeadline = otherDeadline;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Templates are never locked: asking a template logs a should-never-happen entry and answers
	 * false.
	 */
	public boolean InstancesAreLocked()
	{
		//-- Code to check that we never have templates checking this value. If so, we got the wrong config for it 
		if (this.IsTemplate())
		{
			Log().logShouldNeverHappen("Asked Template if an Instance value can be edited!", this);
			return false;
		}
		else
			return this._instancesNotEditable;
	}

	/**
	 * Decides whether the list passes one filter field; filter types not handled below always give
	 * false.
	 */
	@Override
	public boolean IsFilterOk(ListField listField)
	{
		switch (listField.getType())
		{
			case INSPECTIONLISTTEMPLATE_LANGUAGE:					
				// Language and group are compared without regard to case, after GetLanguage and
				// GetGroup turn null into "".
				return StringUtils.areEqualNullSafe(this.GetLanguage().toLowerCase(), listField.getTitle().toLowerCase());
			case INSPECTIONLISTTEMPLATE_GROUP:
				return StringUtils.areEqualNullSafe(this.GetGroup().toLowerCase(), listField.getTitle().toLowerCase());
			// The range is inclusive: with from 1000 and until 2000, a creation time of 2000
			// passes; a missing creation date never passes.
			case INSPECTIONLIST_CREATIONDATE:
				InspectionListCreationDateFilter filter = (InspectionListCreationDateFilter)listField;
				if (this.GetCreationDate() == null)
					return false;
				if (filter.getFrom() != null && this.GetCreationDate().getTime() < filter.getFrom().getTime())
					return false;
				if (filter.getUntil() != null && this.GetCreationDate().getTime() > filter.getUntil().getTime())
					return false;
				return true;
			// Uses the first date label value whose field identifier equals the filter's sort
			// order; no such field, or an empty date, fails the filter, and the range check is
			// inclusive as for creation dates.
			case INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE:
				InspectionListLastInspectionDateFilter lastInspectionFilter = (InspectionListLastInspectionDateFilter) listField;
				LabelValue lastInspectionLabelValue = null;
				BaseActivity activity = BaseActivity.getInstance();
				for (UUID id : this.GetStaticAndExtraFields())
				{
					LabelValue lv = activity.getAssessmentDb().getLabelValueById(id);
					if (IntegerUtils.valuesEqual(lv.GetFieldIdentifier(), lastInspectionFilter.getSortOrder()) && lv.IsDate())
					{
						lastInspectionLabelValue = lv;
						break;
					}
				}
				if (lastInspectionLabelValue == null)
					return false;
				
				Date lastInspectionDate = lastInspectionLabelValue.GetValue_AsDate();
				
				if (lastInspectionDate == null)
					return false;
				if (lastInspectionFilter.getFrom() != null && lastInspectionDate.getTime() < lastInspectionFilter.getFrom().getTime())
					return false;
				if (lastInspectionFilter.getUntil() != null && lastInspectionDate.getTime() > lastInspectionFilter.getUntil().getTime())
					return false;
				return true;
			case INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE:
				InspectionListNextInspectionDateFilter nextFilter = (InspectionListNextInspectionDateFilter) listField;
				LabelValue nextInspectionLabelValue = null;
				BaseActivity nextActivity = BaseActivity.getInstance();
				for (UUID id : this.GetStaticAndExtraFields())
				{
					LabelValue lv = nextActivity.getAssessmentDb().getLabelValueById(id);
					if (IntegerUtils.valuesEqual(lv.GetFieldIdentifier(), nextFilter.getSortOrder()) && lv.IsDate())
					{
						nextInspectionLabelValue = lv;
						break;
					}
				}
				if (nextInspectionLabelValue == null)
					return false;
				Date nextInspectionDate = nextInspectionLabelValue.GetValue_AsDate();
				
				if (nextInspectionDate == null)
					return false;
				if (nextFilter.getFrom() != null && nextInspectionDate.getTime() < nextFilter.getFrom().getTime())
					return false;
				if (nextFilter.getUntil() != null && nextInspectionDate.getTime() > nextFilter.getUntil().getTime())
					return false;
				return true;
		}
		return false;
	}

	@Override
	public boolean IsHighlighted()
	{
		return _isHighlighted;
	}

	public boolean IsTemplate()
	{
		return this._isTemplate;
	}

	public boolean IsUserTemplate()
	{
		return _isUserTemplate;
	}

	/**
	 * Rebuilds all cached summaries without a progress object, so it cannot be cancelled.
	 */
	public boolean RefetchAllCachingFieldsTogether()
	{
		return RefetchAllCachingFieldsTogether(null);
	}

	/**
	 * Rebuilds the most dangerous assessment and the dangerous count, but not the deadline, and
	 * returns true if either changed.
	 */
	public boolean RefetchMostDangerousAssessment()
	{
		int before = _countDangerousAssessments != null ? _countDangerousAssessments : 0;
		UUID mostDangerousBefore = this._mostDangerousAssessment;

		_mostDangerousAssessment = null;
		_countDangerousAssessments = 0;
		// Caches loaded assessments by ID for this pass, so points sharing an assessment cost one
		// database lookup.
		HashMap<UUID, Assessment> collectedAssessments = new HashMap<UUID, Assessment>();
		// Get most dangerous by going through all again
		for (InspectionSection s : GetInspectionSections())
		{
			for (InspectionPoint p : s.GetInspectionPoints())
			{
				if (p.GetAssessmentId() != null)
				{	
					if (!collectedAssessments.containsKey(p.GetAssessmentId()))
					{
						Assessment a = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(p.GetAssessmentId());
						collectedAssessments.put(p.GetAssessmentId(), a);
					}
					Assessment newAssessment = collectedAssessments.get(p.GetAssessmentId());
					// Counts per point, not per distinct assessment.
					if (newAssessment.GetDangermentGrade() > 0)
							_countDangerousAssessments += 1;
						
					if (_mostDangerousAssessment == null)
					{
						_mostDangerousAssessment = p.GetAssessmentId();
						continue;
					}
					// The current most dangerous assessment is looked up through the same map, so
					// it is loaded at most once.
					if (!collectedAssessments.containsKey(_mostDangerousAssessment))
					{
						Assessment a = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(_mostDangerousAssessment);
						collectedAssessments.put(_mostDangerousAssessment, a);
					}
					Assessment currentMost = collectedAssessments.get(_mostDangerousAssessment);
					if (newAssessment.GetDangermentGrade() > currentMost.GetDangermentGrade())
					{
						_mostDangerousAssessment = newAssessment.GetId();
						continue;
					}
					// If equal, prefer the one not colored AEAEAE
					if (newAssessment.GetDangermentGrade() == currentMost.GetDangermentGrade() && (currentMost.GetColor().equals("AEAEAE") || currentMost.GetColor().equals("#AEAEAE")) && (!newAssessment.GetColor().equals("AEAEAE") && !newAssessment.GetColor().equals("#AEAEAE")))
					{
						_mostDangerousAssessment = newAssessment.GetId();
					}
				}
			}
		}
		// The count is compared after unboxing, so a change from 2 to 3 returns true even when the
		// most dangerous ID stays the same.
		if (!UuidUtils.uuidEquals(mostDangerousBefore, _mostDangerousAssessment))
			return true;
		else if (_countDangerousAssessments == null && before > 0) 
			return true;
		else if (_countDangerousAssessments != null && _countDangerousAssessments != before)
			return true;
		else
			return false;
	}

	/**
	 * ArrayList.remove(Object) removes only the first occurrence of a repeated ID.
	 */
	@Override
	public void RemoveFileAttachment(UUID fileAttachmentId)
	{
		this.GetFileAttachmentIds().remove(fileAttachmentId);
	}

	/**
	 * Removes from the backing collection, not from the copy GetInspectionSections returns;
	 * nothing happens when it is null or empty.
	 */
	public void RemoveInspectionSection(InspectionSection section)
	{
		if (this._inspectionSections!=null && this._inspectionSections.size() > 0)
			this._inspectionSections.remove(section);		
	}

	/**
	 * Name-based write used for import. Unlike Get, the superclass setter always runs first and
	 * the matching branch below still applies. Unknown names change nothing here.
	 */
	@Override
	public void Set(String fieldName, Object value)
	{
		// A null name returns right after the superclass has had its turn.
		super.Set(fieldName, value);
		if (fieldName == null)
		{
			return;
		}
		if (fieldName.equals(InspectionList.COL_IS_TEMPLATE))
		{

			// Boolean fields accept a String, parsed with Boolean.parseBoolean and ignored when
			// blank, so the current value stays; any other value is cast to Boolean.
			if (value instanceof String)
			{
				String valueString = (String) value;
				if (!StringUtils.isBlank(valueString))
					SetIsTemplate(Boolean.parseBoolean(valueString));
			}
			else
				SetIsTemplate((Boolean) value);
		}
		else if (fieldName.equals(InspectionList.COL_IS_USER_TEMPLATE))
		{
			if (value instanceof String)
			{
				String valueString = (String) value;
				if (!StringUtils.isBlank(valueString))
					SetIsUserTemplate(Boolean.parseBoolean(valueString));
			}
			else
				SetIsUserTemplate((Boolean) value);
		}
		else if (fieldName.equals(InspectionList.COL_INSTANCES_NOT_EDITABLE))
		{
			if (value instanceof String)
			{
				String valueString = (String) value;
				if (!StringUtils.isBlank(valueString))
					SetInstancesNotEditable(Boolean.parseBoolean(valueString));
			}
			else
				SetInstancesNotEditable((Boolean) value);
		}
		else if (fieldName.equals(InspectionList.COL_TITLE))
			SetTitle((String) value);
		else if (fieldName.equals(InspectionList.COL_CODE))
			SetCode((String) value);
		else if (fieldName.equals("icon_res_name"))
			SetIcon((String) value);
		else if (fieldName.equals(InspectionList.COL_DESCRIPTION))
			SetDescription((String) value);
		else if (fieldName.equals(InspectionList.COL_LANGUAGE))
		{
			if (value == null)
				SetLanguage(null);
			else
				SetLanguage((String) value);
		}
		else if (fieldName.equals(InspectionList.COL_GROUP))
			SetGroup((String) value);
		else if (fieldName.equals(InspectionList.COL_TITLE_LABELVALUES))
			SetTitleLabelValues((String) value);
		else if (fieldName.equals(InspectionList.COL_TEMPLATE_ID))
		{
			// A blank string leaves the template ID unchanged; a parsed non-null ID also clears
			// the template flag through SetTemplateId.
			if (value instanceof String)
			{
				String valueString = (String) value;
				if (!StringUtils.isBlank(valueString))
					SetTemplateId(UuidUtils.parseUuid(valueString));
			}
			else
				SetTemplateId((UUID) value);
		}
		else if (fieldName.equals(InspectionList.COL_MOST_DANGEROUS_ASSESSMENT))
		{
			if (value instanceof String)
			{
				String valueString = (String) value;
				if (!StringUtils.isBlank(valueString))
					SetMostDangerousAssessment(UuidUtils.parseUuid(valueString));
			}
			else
				SetMostDangerousAssessment((UUID) value);
		}
		else if (fieldName.equals(InspectionList.COL_CREATIONDATE))
		{
			// Null clears the creation date, a blank string leaves it unchanged, and other strings
			// are parsed with DateUtils.parseDate.
			if (value != null)
			{
				if (value instanceof String)
				{
					String valueString = (String) value;
					if (!StringUtils.isBlank(valueString))
						SetCreationDate(DateUtils.parseDate(valueString));
				}
				else
					SetCreationDate((Date) value);
			}
			else
				SetCreationDate(null);
		}
		else if (fieldName.equals(InspectionList.COL_EARLIEST_DEADLINE))
		{
			if (value != null)
			{
				if (value instanceof String)
				{
					String valueString = (String) value;
					if (!StringUtils.isBlank(valueString))
						SetEarliestDeadline(DateUtils.parseDate(valueString));
				}
				else
					SetEarliestDeadline((Date) value);
			}
			else
				SetEarliestDeadline(null);
		}
		else if (fieldName.equals(InspectionList.COL_COUNT_DANGEROUS_ASSESSMENTS))
		{
			if (value == null)
				SetCountDangerousAssessments(null);
			else
			{
				// Unlike the date fields, a blank string here clears the count to null.
				if (value instanceof String)
				{
					String valueString = (String) value;
					if (!StringUtils.isBlank(valueString))
						SetCountDangerousAssessments(IntegerUtils.parseCleanedInt(valueString));
					else
						SetCountDangerousAssessments(null);
				}
				else
					SetCountDangerousAssessments((Integer) value);
			}
		}
		else if (fieldName.equals(InspectionList.COL_INSPECTIONITEM_ID))
		{
			// A string is read as the parent's UUID and looked up; parse or lookup failures are
			// printed and ignored, and a null result leaves the parent unchanged because SetParent
			// ignores null.
			if (value instanceof String)
			{
				try
				{
					UUID inspectionItemId = UuidUtils.parseUuid((String) value);
					SetParent(BaseActivity.getInstance().getAssessmentDb().getInspectionItemById(inspectionItemId));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (value instanceof InspectionItem)
				SetParent((InspectionItem) value);
		}
		else if (fieldName.equals(InspectionList.COL_PACKAGE))
		{
			if (value == null)
				SetPackage(null);
			else
				SetPackage((String) value);
		}
		else if (fieldName.equals(InspectionList.COL_HIDE_CODE_TITLE))
		{
			// A null value leaves the flag unchanged.
			if (value != null)
			{
				if (value instanceof String)
				{
					String valueString = (String) value;
					if (!StringUtils.isBlank(valueString))
						SetHideCodeTitle(Boolean.parseBoolean(valueString));
				}
				else
					SetHideCodeTitle((Boolean) value);
			}
				
		}
	}

	public void SetCode(String code)
	{
		_code = code;
	}

	public void SetCreationDate(Date creationDate)
	{
		this._creationDate = creationDate;
	}

	public void SetDescription(String description)
	{
		this._description = description;
	}

	public void SetGroup(String group)
	{
		this._group = group;
	}

	public void SetHideCodeTitle(boolean value)
	{
		_hideCodeTitle = value;
	}
	
	@Override
	public void SetHighlighted(boolean highlighted)
	{
		_isHighlighted = highlighted;
	}
	public void SetIcon(String iconResName)
	{
		_iconResName = iconResName;
	}

	public void SetInstancesNotEditable(boolean instancesNotEditable)
	{
		this._instancesNotEditable = instancesNotEditable;		
	}

	/**
	 * Turning a list into a template drops its template ID, keeping the two fields exclusive.
	 */
	public void SetIsTemplate(boolean value)
	{
		this._isTemplate = value;
		if (this._isTemplate)
			this._templateId = null;
	}

	public void SetIsUserTemplate(boolean isUserTemplate)
	{
		_isUserTemplate = isUserTemplate;
	}

	public void SetLanguage(String language)
	{
		this._language = language;
	}

	public void SetMostDangerousAssessment(UUID mostDangerousAssessmentId)
	{
		this._mostDangerousAssessment = mostDangerousAssessmentId;
	}

	public void SetPackage(String packaage)
	{
		this._package = packaage;
	}

	/**
	 * Null is ignored rather than clearing the parent.
	 */
	public void SetParent(InspectionItem item)
	{
		if (item != null)
			this._inspectionItem = item;
	}

	/**
	 * Only a non-null ID forces the list to be an instance; null just clears the ID and leaves the
	 * flag as it is.
	 */
	public void SetTemplateId(UUID templateId)
	{
		this._templateId = templateId;
		if (this._templateId != null)
			this.SetIsTemplate(false);
	}

	

	public void SetTitle(String title)
	{
		this._title = title;
	}

	public void SetTitleLabelValues(String titleLabelValues)
	{
		this._titleLabelValues = titleLabelValues;
	}

	public boolean ShouldHideCodeTitle()
	{
		return _hideCodeTitle;
	}

	/**
	 * Returns null for templates; otherwise it asks the parent. When the parent is not loaded, the
	 * list is re-read from the database by its ID to reach the stored parent, so the list must
	 * already be saved.
	 */
	@Override
	public Inspection TryGetCorrespondingInspection()
	{
		if (this.IsTemplate())
			return null;
		else
			if (this.GetParent() == null)
			{
				// The dereference of fetchedList on the next line assumes the lookup found the
				// row.
				InspectionList fetchedList = BaseActivity.getInstance().getAssessmentDb().getInspectionListById(this.GetId());
				InspectionItem item = fetchedList.GetParent();
				if (item != null)
					return item.TryGetCorrespondingInspection();
				else
					return null;

			}
			else
				return this.GetParent().TryGetCorrespondingInspection();
	}
	
	/**
	 * With license checking off, every list is usable; otherwise the raw _package value, which may
	 * be null, is checked through LicenseHelper, and CanBeSelected relies on this result.
	 */
	public boolean UserHasValidLicense()
	{
		if (!BaseActivity.getInstance().isLicenseCheckEnabled())
			return true;
		else
		{
			return LicenseHelper.hasPackage(BaseActivity.getInstance(), _package);
		}
	}
	//***********   PUBLIC METHODS  (OVERIDES) ******************//
	@Override
	public boolean equals(Object obj)
	{
		// Full comparison with IDs and all properties checked; equal means Equals_WithReason found
		// no difference.
		return this.Equals_WithReason(obj, false, false) == null;
	}
	
	/**
	 * Rebuilds the earliest deadline, the dangerous count and the most dangerous assessment in one
	 * pass over every point, and returns true if any of the three changed. Cancellation returns
	 * false with the fields only partly rebuilt, because they are reset before the loop.
	 */
	public boolean RefetchAllCachingFieldsTogether(Configurable progress)
	{
		// The earlier values are kept as primitives, with 0 standing for a missing deadline and a
		// missing count, for the change checks at the end.
		long earliestDeadlineBefore = _earliestDeadline != null ? _earliestDeadline.getTime() : 0;
		int countDangerousAssessmentsBefore = _countDangerousAssessments != null ? _countDangerousAssessments : 0;
		UUID mostDangerousAssessmentBefore = _mostDangerousAssessment;

		_earliestDeadline = null;
		_countDangerousAssessments = 0;
		_mostDangerousAssessment = null;
		
		// Get most dangerous assessment and instances with assessment count again
		// Run over entire object set
		for (InspectionSection s : GetInspectionSections())
		{
			for (InspectionPoint p : s.GetInspectionPoints())
			{
				// Cancellation is checked before every point and again before each assessment
				// lookup.
				if (FileTransactionHelper.isCancelled(progress))
				{
					return false;
				}
				boolean taken = true;
				if (p.GetType() != null && IntegerUtils.valuesEqual(p.GetType(), 403))
					taken = false;
				// InspectionPoints of type 403 are skipped
				if (p.GetDeadline() != null && taken && (_earliestDeadline == null || p.GetDeadline().getTime() < _earliestDeadline.getTime()))
					_earliestDeadline = p.GetDeadline();
				
				if (p.GetAssessmentId() != null)
				{	
					if (FileTransactionHelper.isCancelled(progress))
					{
						return false;
					}
					Assessment newAssessment = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(p.GetAssessmentId());
					if (newAssessment.GetDangermentGrade() > 0)
							_countDangerousAssessments += 1;
						
					if (_mostDangerousAssessment == null)
					{
						_mostDangerousAssessment = p.GetAssessmentId();
						continue;
					}
					Assessment currentMost = BaseActivity.getInstance().getAssessmentDb().getAssessmentById(_mostDangerousAssessment);
					if (newAssessment.GetDangermentGrade() > currentMost.GetDangermentGrade())
					{
						_mostDangerousAssessment = newAssessment.GetId();
						continue;
					}
					// If equal, prefer the one not colored AEAEAE
					if (newAssessment.GetDangermentGrade() == currentMost.GetDangermentGrade() && (currentMost.GetColor().equals("AEAEAE") || currentMost.GetColor().equals("#AEAEAE")) && (!newAssessment.GetColor().equals("AEAEAE") && !newAssessment.GetColor().equals("#AEAEAE")))
					{
						_mostDangerousAssessment = newAssessment.GetId();
					}
				}
			}
		}
		
		// Check for changes
		if (!UuidUtils.uuidEquals(mostDangerousAssessmentBefore, _mostDangerousAssessment))
			return true;
		else if (_countDangerousAssessments == null && countDangerousAssessmentsBefore > 0) 
			return true;
		else if (_countDangerousAssessments != null && _countDangerousAssessments != countDangerousAssessmentsBefore)
			return true;
		else if (_earliestDeadline != null && _earliestDeadline.getTime() != earliestDeadlineBefore)
			return true;
		else if (_earliestDeadline == null && earliestDeadlineBefore != 0)
			return true;
		else
			return false;
	}

	/**
	 * Appends even when the ID is already present.
	 */
	@Override
	public void AddFileAttachment(UUID fileAttachmentId)
	{
		GetFileAttachmentIds().add(fileAttachmentId);		
	}

	@Override
	public void AddFileAttachment(ArrayList<UUID> fileAttachmentIds)
	{
		GetFileAttachmentIds().addAll(fileAttachmentIds);
	}

	/**
	 * Set semantics: adding an existing ID does nothing and keeps its first position.
	 */
	@Override
	public void AddExtraField(UUID labelValueId)
	{
		if (_extraFieldIds == null)
			_extraFieldIds = new LinkedHashSet<UUID>();
		_extraFieldIds.add(labelValueId);
	}

	@Override
	public void AddStaticField(UUID labelValueId)
	{
		if (_staticFieldIds == null)
			_staticFieldIds = new LinkedHashSet<UUID>();	
		_staticFieldIds.add(labelValueId);		
	}

	// Make sure the ordering is kept
	@Override
	public void AddFileAttachment(int index, UUID attachmentId)
	{
		// ArrayList.add(int, E) shifts later entries right and throws when index is greater than
		// the current size.
		GetFileAttachmentIds().add(index, attachmentId);		
	}

	/**
	 * Collects a label value created in memory for this list; the list keeps it only until a
	 * caller saves it.
	 */
	public void AddFromXmlCreatedLabelValue(LabelValue newLabelValue)
	{
		if (_tempFromXmlCreatedLabelValues == null)
			_tempFromXmlCreatedLabelValues = new ArrayList<LabelValue>();
		_tempFromXmlCreatedLabelValues.add(newLabelValue);
		
	}

	@Override
	public void AddFromXmlCreatedFileAttachment(FileAttachment newAttachment)
	{
		if (_tempFromXmlCreatedFileAttachments == null)
			_tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
		_tempFromXmlCreatedFileAttachments.add(newAttachment);
		
	}
	/**
	 * Appends to the backing collection; the section's order id is not changed here.
	 */
	public void AddInspectionSection(InspectionSection section)
	{
		if (_inspectionSections == null)
			_inspectionSections = new ArrayList<InspectionSection>();
		_inspectionSections.add(section);
	}

	/**
	 * Returns true only if the ID was present and removed.
	 */
	@Override
	public boolean DeleteExtraField(UUID labelValueId)
	{
		if (_extraFieldIds != null)
		{
			return _extraFieldIds.remove(labelValueId);
		}
		return false;
	}

	@Override
	public boolean DeleteStaticField(UUID labelValueId)
	{
		if (_staticFieldIds != null)
		{
			return _staticFieldIds.remove(labelValueId);
		}
		return false;
	}

	@Override
	public void ClearFileAttachments()
	{
		this.GetFileAttachmentIds().clear();
	}

	/**
	 * Replaces the collection with a new empty ArrayList instead of clearing the loaded one.
	 */
	public void ClearInspectionSections()
	{
		this._inspectionSections = new ArrayList<InspectionSection>();		
	}

	/**
	 * Selection depends only on the license check.
	 */
	@Override
	public boolean CanBeSelected()
	{
		return UserHasValidLicense();
	}

	@Override
	public Object GetObject()
	{
		return this;
	}

	@Override
	public boolean IsSelectable()
	{
		return true;
	}

	/**
	 * Code and title joined with " - ".
	 */
	@Override
	public String GetTitle(Context context)
	{
		return StringUtils.joinStrings(" - ", GetCode(), this.GetTitle());
	}
	
	/**
	 * One-line summary for log messages, including field counts, parent ID, the cached summaries
	 * and the number of sections.
	 */
	@Override
	public String toString()
	{
		return "InspectionList - " + this.GetId() + " - " + this.GetCode() + " - " + this.GetTitle() + " - Group: " + this.GetGroup() + " - DbVersion: " + GetDbVersion() + " -  - IsTemplate? " + this.IsTemplate() + " - " + this.GetTitle() + " - StaticFields " + this.GetStaticFields().size() + " - ExtraFields: " + this.GetExtraFields().size() + " - InspectionItemId: " + this.GetParentId() + " - CountDangerousAssessments: " + this.GetCountDangerousAssessments() + " - MostDangerousAssessment: " + this.GetMostDangerousAssessment() + " - EarliestDeadline: " + this.GetEarliestDeadline() + " - InspectionSections: " + this.GetInspectionSections().size();
	}

	@Override
	public String GetIdBundleKey()
	{
		return InspectionList.BUNDLE_KEY_ID;
	}

	/**
	 * Uses the same key as GetIdBundleKey, so two lists encoded into one Bundle would overwrite
	 * each other.
	 */
	@Override
	public String GetIdBundleKey_Unique()
	{
		return InspectionList.BUNDLE_KEY_ID;
	}

	/**
	 * Returns null when the Bundle has no list ID; otherwise the list is reloaded through helper,
	 * which may also give null if the row no longer exists.
	 */
	public static InspectionList DecodeFrom(Bundle inState, DatabaseHelper helper)
	{
		if (inState.containsKey(BUNDLE_KEY_ID))
		{
			return helper.getInspectionListById(((ParcelUuid) inState.getParcelable(BUNDLE_KEY_ID)).getUuid());		
		}
		else
			return null;
	}

	//***********   PUBLIC METHODS  END ******************//

}
