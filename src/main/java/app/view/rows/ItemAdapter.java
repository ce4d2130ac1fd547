/*
 * Backs a RecyclerView with its own list of Row objects. Each row's view type picks a layout and a
 * view-holder class when a holder is created, and at bind time the same view type picks which Row
 * subtype and holder subtype to cast to. Rows are inserted, removed, swapped or replaced by
 * methods that edit the list and then send the matching RecyclerView change notice. insertItemAt
 * and the scroll helpers post their work through a Handler, so it runs later on the calling
 * thread's looper. Rows are found by id through per-type rules in indexOfId and findItemById.
 * Removing a TreeItem also drops its id from a separate list that rememberId, forgetId and
 * containsId keep.
 */
package app.view.rows;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.dialogs.OrderableItem;
import app.checklist.items.ActionItem;
import app.checklist.items.ActionRow;
import app.checklist.items.AttachmentItem;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.ContactItem;
import app.checklist.items.CountRow;
import app.checklist.items.ExpandableItem;
import app.checklist.items.InspectionFlagRow;
import app.checklist.items.InspectionHeaderRow;
import app.checklist.items.InspectionItem2;
import app.checklist.items.InspectionPointRow;
import app.checklist.items.InspectionRow;
import app.checklist.items.InspectionSectionRow;
import app.checklist.items.LabelItem;
import app.checklist.items.LabelValueRow;
import app.checklist.items.NamedRow;
import app.checklist.items.NamedSettableRow;
import app.checklist.items.PositionRow;
import app.checklist.items.PositionedRow;
import app.checklist.items.Row;
import app.checklist.items.SettableTextRow;
import app.checklist.items.SizedValueRow;
import app.checklist.items.TempItem;
import app.checklist.items.TextRow;
import app.checklist.items.TitledSettableRow;
import app.checklist.items.ToggleRow;
import app.checklist.items.ValueRow;
import app.checklist.items.group.InspectionGroupItem;
import app.checklist.items.group.TemplateGroupItem;
import app.checklist.items.group.TreeItem;
import app.checklist.ui.holder.AssessmentViewHolder;
import app.checklist.ui.holder.BooleanViewHolder;
import app.checklist.ui.holder.ButtonBarHolder;
import app.checklist.ui.holder.ButtonRowViewHolder;
import app.checklist.ui.holder.ButtonViewHolder;
import app.checklist.ui.holder.ContactViewHolder;
import app.checklist.ui.holder.DateTimeViewHolder;
import app.checklist.ui.holder.DividerHolder;
import app.checklist.ui.holder.EditableSelectionHolder;
import app.checklist.ui.holder.EditableValueHolder;
import app.checklist.ui.holder.EditableValueViewHolder;
import app.checklist.ui.holder.FileAttachmentViewHolder;
import app.checklist.ui.holder.IconViewHolder;
import app.checklist.ui.holder.InspectionPointViewHolder;
import app.checklist.ui.holder.InspectionPointViewHolder2;
import app.checklist.ui.holder.InspectionViewHolder;
import app.checklist.ui.holder.InspectionViewHolder2;
import app.checklist.ui.holder.EditableLabelValueViewHolder;
import app.checklist.ui.holder.LabelViewHolder;
import app.checklist.ui.holder.LabelViewHolder2;
import app.checklist.ui.holder.LocaleViewHolder;
import app.checklist.ui.holder.OrdableViewHolder;
import app.checklist.ui.holder.PhotoViewHolder;
import app.checklist.ui.holder.SectionViewHolder;
import app.checklist.ui.holder.SignViewHolder;
import app.checklist.ui.holder.TemplateViewHolder;
import app.checklist.ui.holder.TimeLogViewHolder;
import app.checklist.ui.holder.TreeItemViewHolder;
import app.checklist.ui.holder.TreeNodeViewHolder;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.StringListSeparator;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Each view-type constant a Row can report needs a branch in both onCreateViewHolder and
 * onBindViewHolder. The holder class created for a type must be the exact class the bind branch
 * casts to, or binding throws ClassCastException.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Created on first use by getLogger, so it stays null until something is logged.
     */
    private TagLogger logger;
    /**
     * May be null. Every scroll helper checks it before scrolling, and list edits still happen
     * without it.
     */
    private final RecyclerView recyclerView;
    /**
     * View-type ids for tree notes, buttons, signatures and other row kinds. They are public and
     * not final, so code elsewhere could reassign them and change how both dispatch methods route
     * rows. Dispatch compares them with ==, so each must differ from every other constant it is
     * tested against.
     */
    public static int ViewTypeNoteLabelValue = 21;
    public static int ViewTypeNoteFlat = 22;
    public static int ViewTypeNoteOther = 23;
    public static int ViewTypeNoteTreeItem = 24;
    public static int ViewTypeNoteTreeHolder = 25;
    public static int ViewTypeIcon = 26;
    public static int ViewTypeTemplateTreeItem = 27;
    public static int ViewTypeThreeButtons = 28;
    public static int ViewTypeLanguage = 29;
    public static int ViewTypeOrdable = 30;
    public static int ViewTypeInspectionTreeItem = 31;
    public static int ViewTypeSwitchingContact = 32;
    public static int ViewTypeTimeLogging = 33;
    public static int ViewTypeCheckNoAnswer = 34;
    public static int ViewTypeInspectionSign = 35;
    public static int ViewTypeEditableHeadline = 36;
    public static int ViewTypeCustomerSign = 37;
    /**
     * Adapter-owned list that the constructor fills by copying. getItems exposes it directly, so
     * edits made through that reference send no change notice.
     */
    private List<Row> items;
    private BaseActivity host;
    /**
     * Ids marked by rememberId. Because it is a list, the same id can be stored more than once,
     * and forgetId removes only one copy per call.
     */
    private ArrayList<UUID> selectedIds = new ArrayList<>();
    /**
     * Lower-numbered view types: 1 to 8, then 10 to 20. No constant here uses 9.
     * onCreateViewHolder also tests GenericListAdapter.ViewTypeListSeparator, after ViewTypeText.
     * If that value equalled one of these constants, whichever branch is tested first would win.
     */
    public static int ViewTypeLabelValue = 1;
    public static int ViewTypeKunde = 2;
    public static int ViewTypeButtonFlat = 3;
    public static int ViewTypeValue = 4;
    public static int ViewTypeBoolean = 5;
    public static int ViewTypeDateTime = 6;
    public static int ViewTypeSign = 7;
    public static int ViewTypeTwoButtons = 8;
    public static int ViewTypeSeparator = 10;
    public static int ViewTypeButton = 11;
    public static int ViewTypeValueAlt = 12;
    public static int ViewTypePhotos = 13;
    public static int ViewTypeSection = 14;
    public static int ViewTypeCheckpoint = 15;
    public static int ViewTypeAnswerGrid = 16;
    public static int ViewTypePhoto = 17;
    public static int ViewTypeValueThird = 18;
    public static int ViewTypeText = 19;
    public static int ViewTypeSeparatorAlt = 20;
    /**
     * Only stored and returned by setActivity and getActivity. Nothing else in this adapter reads
     * it.
     */
    private AlertDialog activity;

    /**
     * Copies the caller's rows into a fresh ArrayList, so later adds to or removes from the
     * caller's list do not reach the adapter. The Row objects themselves are shared, not copied.
     */
    public ItemAdapter(BaseActivity target, List<Row> items, RecyclerView mRecyclerView) {
        host = target;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        recyclerView = mRecyclerView;
    }

    /**
     * Creates the logger lazily on first call and reuses it after that.
     */
    private TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(ItemAdapter.class);
        }
        return logger;
    }

    /**
     * Removes every TreeItem, TemplateGroupItem or InspectionGroupItem whose child or parent
     * equals the given row. The row itself stays in the list.
     */
    public void removeLinkedItems(Row row) {
        // Matches are collected first and removed after the loop. Calling removeItem inside the
        // for-each would change items mid-iteration and throw ConcurrentModificationException.
        ArrayList<Row> borrowList = new ArrayList<>();
        for (Row item : items) {
            if (item instanceof TreeItem) {
                TreeItem ti = (TreeItem) item;
                // A row whose child and parent both equal the target is added twice. The second
                // removeItem call then finds no index and sends no notice.
                if(ti.getChildItem() != null)
                    if (ti.getChildItem().equals(row))
                        borrowList.add(item);
                if(ti.getParentItem() != null)
                    if (ti.getParentItem().equals(row))
                        borrowList.add(item);
            }
            if (item instanceof TemplateGroupItem) {
                TemplateGroupItem ti = (TemplateGroupItem) item;
                if(ti.getChildItem() != null)
                    if (ti.getChildItem().equals(row))
                        borrowList.add(item);
                if(ti.getParentItem() != null)
                    if (ti.getParentItem().equals(row))
                        borrowList.add(item);
            }
            if (item instanceof InspectionGroupItem) {
                InspectionGroupItem ti = (InspectionGroupItem) item;
                if(ti.getChildItem() != null)
                    if (ti.getChildItem().equals(row))
                        borrowList.add(item);
                if(ti.getParentItem() != null)
                    if (ti.getParentItem().equals(row))
                        borrowList.add(item);
            }
        }
        // Each removal sends its own notifyItemRemoved, using the position the row has at that
        // moment.
        for (Row removeItem : borrowList) {
            removeItem(removeItem);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal id. An id that is absent leaves the list
     * unchanged.
     */
    public void forgetId(UUID id) {
        selectedIds.remove(id);
    }

    /**
     * Removes only the first row whose settable object's id matches.
     */
    public void removeItemById(UUID id) {
        for (Row item : items) {
            if (item.GetSettableObject() != null) {
                if (UuidUtils.uuidEquals(item.GetSettableObject().GetId(), id)) {
                    removeItem(item);
                    // The break leaves the for-each right after removeItem has shrunk the list.
                    // Continuing would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Whatever number the row returns here is later passed to onCreateViewHolder. So every value a
     * Row can return needs a branch there.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).GetViewType();
    }

    /**
     * Uses the row's view type to choose a holder/row cast pair and call that holder's bind with
     * values read from the row. Any branch whose bind returns false, and any view type with no
     * branch, is reported through the final warning.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Logs only positions 0, 4, 8 and so on, which keeps debug output to one line per four
        // binds.
        if(position % 4 == 0) {
            getLogger().logDebug("onBindViewHolder " + position);
        }
        Row row = items.get(position);
        boolean bound = false;

        // Several holders, this one included, receive the adapter itself so they can call back
        // into it, for example to insert or remove rows.
        if (row.GetViewType() == ViewTypeLabelValue) {
            EditableLabelValueViewHolder lvHolder = (EditableLabelValueViewHolder) holder;
            LabelValueRow lvRow = (LabelValueRow) row;
            bound = lvHolder.bind(lvRow.getHolder(), lvRow.getLabelValue(), host, this, lvRow.getAction());
        } else if (row.GetViewType() == ViewTypeKunde) {
            ContactViewHolder kHolder = (ContactViewHolder) holder;
            InspectionFlagRow irow = (InspectionFlagRow) row;
            bound = kHolder.bind(irow.GetSettableObject(), irow.isVisible(), host);

        } else  if (row.GetViewType() == ViewTypeSwitchingContact) {
            InspectionViewHolder kHolder = (InspectionViewHolder) holder;
            InspectionItem2 irow = (InspectionItem2) row;
            bound = kHolder.bind(irow.GetSettableObject(), host, this);

        } else  if (row.GetViewType() == ViewTypeTimeLogging) {
            TimeLogViewHolder tHolder = (TimeLogViewHolder) holder;
            InspectionRow irow = (InspectionRow) row;
            bound = tHolder.bind(irow.GetSettableObject(), host, this);

        }  else if (row.GetViewType() == ViewTypeButtonFlat || row.GetViewType() == ViewTypeButton) {
            ButtonViewHolder bHolder = (ButtonViewHolder) holder;
            ToggleRow aRow = (ToggleRow) row;
            bound = bHolder.bind(aRow.getAction(), aRow.getItems(), aRow.getIndex(), aRow.getCount());
        } else if (row.GetViewType() == ViewTypeValue) {
            EditableValueHolder tvHolder = (EditableValueHolder) holder;
            ComparableItemRow tRow = (ComparableItemRow) row;
            bound = tvHolder.bind(tRow.GetSettableObject(), tRow.getPosition(), tRow.getDisplayLabel(), tRow.getValue(), tRow.isFlagA(), host, tRow.getAction(), tRow.isFlagB());
        } else if (row.GetViewType() == ViewTypeBoolean) {
            BooleanViewHolder boolHolder = (BooleanViewHolder) holder;
            TitledSettableRow tsRow = (TitledSettableRow) row;
            bound = boolHolder.bind(tsRow.GetSettableObject(), tsRow.getLevel(), tsRow.getTitle(), host);
        } else if (row.GetViewType() == ViewTypeDateTime) {
            DateTimeViewHolder ldHolder = (DateTimeViewHolder) holder;
            TextRow dtRow = (TextRow) row;
            bound = ldHolder.bind(dtRow.GetSettableObject(), dtRow.getPosition(), dtRow.getHint(), dtRow.getText(), dtRow.getAction(), host);
        } else if (row.GetViewType() == ViewTypeLanguage) {
            LocaleViewHolder sphHolder = (LocaleViewHolder) holder;
            PositionedRow psRow = (PositionedRow) row;
            bound = sphHolder.bindSetting(psRow.GetSettableObject(), psRow.getPosition(), psRow.getLabel(), host);

        } else if (row.GetViewType() == ViewTypeSign) {
            SignViewHolder sgHolder = (SignViewHolder) holder;
            ExpandableItem sgRow = (ExpandableItem) row;
            bound = sgHolder.bind(sgRow.GetSettableObject(), false, host);

        }  else if (row.GetViewType() == ViewTypeCustomerSign) {
            SignViewHolder sgtHolder = (SignViewHolder) holder;
            ExpandableItem sgtRow = (ExpandableItem) row;
            bound = sgtHolder.bind(sgtRow.GetSettableObject(), true, host);

        } else if (row.GetViewType() == ViewTypeTwoButtons) {
            ButtonBarHolder b2Holder = (ButtonBarHolder) holder;
            ActionRow a2Row = (ActionRow) row;
            bound = b2Holder.bind(a2Row.getAction(), a2Row.getSecondaryAction(), a2Row.getFirst(), a2Row.getSecond(), a2Row.getStartIndex(), a2Row.getEndIndex());
        } else if (row.GetViewType() == ViewTypeSeparator) {
            DividerHolder sepHolder = (DividerHolder) holder;
            SizedValueRow vRow = (SizedValueRow) row;
            bound = sepHolder.bind(vRow.getValue(), vRow.getLabel(),vRow.getSize(), vRow.isFlag(), vRow.getSort());
        }  else if (row.GetViewType() == ViewTypeText) {
            LabelViewHolder2 lblHolder = (LabelViewHolder2) holder;
            LabelItem lRow = (LabelItem) row;
            bound = lblHolder.bind(lRow.getNumber(), lRow.getText());
        } else if (row.GetViewType() == GenericListAdapter.ViewTypeListSeparator) {
            LabelViewHolder lblHolder = (LabelViewHolder) holder;
            StringListSeparator lRow = (StringListSeparator) row;
            lblHolder.bind(lRow.GetSearchString(),null);
            bound = true;
        } else if (row.GetViewType() == ViewTypeSeparatorAlt) {
            DividerHolder sepHolder = (DividerHolder) holder;
            CountRow vRow = (CountRow) row;
            bound = sepHolder.bind(vRow.getValue(), vRow.getLabel(),vRow.getSize(), vRow.isEnabled(), vRow.getSort());
        } else if (row.GetViewType() == ViewTypeValueAlt) {
            EditableSelectionHolder esHolder = (EditableSelectionHolder) holder;
            ValueRow tRow = (ValueRow) row;
            bound = esHolder.bind(tRow.GetSettableObject(), tRow.getPosition(), tRow.getLabel(), tRow.getValue(), tRow.isFlag(), host);
        } else if (row.GetViewType() == ViewTypePhotos) {
            PhotoViewHolder phHolder = (PhotoViewHolder) holder;
            AttachmentItem vRow = (AttachmentItem) row;
            bound = phHolder.bind(vRow.getPosition(), vRow.getAttachment(), host);
        } else if (row.GetViewType() == ViewTypeSection) {
            SectionViewHolder sktHolder = (SectionViewHolder) holder;
            InspectionSectionRow tRow = (InspectionSectionRow) row;
            bound = sktHolder.bind(tRow.getSection(), tRow.getLabel(), host, this, tRow.getAction());
        } else if (row.GetViewType() == ViewTypeEditableHeadline) {
            EditableValueViewHolder evHolder = (EditableValueViewHolder) holder;
            NamedSettableRow tRow = (NamedSettableRow) row;
            bound = evHolder.bind(tRow.GetSettableObject(), tRow.getName(), host);
        } else if (row.GetViewType() == ViewTypeCheckpoint) {
            InspectionPointViewHolder2 pktHolder = (InspectionPointViewHolder2) holder;
            InspectionPointRow tRow = (InspectionPointRow) row;
            bound = pktHolder.bind(tRow.GetSettableObject(), host);
        } else if (row.GetViewType() == ViewTypeCheckNoAnswer) {
            InspectionPointViewHolder pktHolder = (InspectionPointViewHolder) holder;
            InspectionPointRow tRow = (InspectionPointRow) row;
            bound = pktHolder.bind(tRow.GetSettableObject(), host);
        } else if (row.GetViewType() == ViewTypeAnswerGrid) {
            AssessmentViewHolder aaHolder = (AssessmentViewHolder) holder;
            SettableTextRow tRow = (SettableTextRow) row;
            bound = aaHolder.bindAssessment(tRow.GetSettableObject(), host);
        }  else if (row.GetViewType() == ViewTypePhoto) {
            FileAttachmentViewHolder fpHolder = (FileAttachmentViewHolder) holder;
            ContactItem tRow = (ContactItem) row;
            bound = fpHolder.bind(tRow.getContact(), host);
        } else if (row.GetViewType() == ViewTypeValueThird) {
            EditableValueHolder tvHolder = (EditableValueHolder) holder;
            PositionRow tRow = (PositionRow) row;
            bound = tvHolder.bindReadOnly(tRow.getPosition(), tRow.getLabel());
        } else if (row.GetViewType() == ViewTypeNoteLabelValue) {
            InspectionViewHolder2 nRowHolder = (InspectionViewHolder2) holder;
            InspectionHeaderRow pRow = (InspectionHeaderRow) row;
            bound = nRowHolder.bind(pRow.getInspection(), host);
        } else if (row.GetViewType() == ViewTypeNoteFlat || row.GetViewType() == ViewTypeNoteOther || row.GetViewType() == ViewTypeNoteTreeItem || row.GetViewType() == ViewTypeNoteTreeHolder) {
            TreeItemViewHolder tnHolder = (TreeItemViewHolder) holder;
            TreeItem nRow = (TreeItem) row;
            bound = tnHolder.bind(nRow.getValue(), (ChecklistSource) host, this, nRow);
        } else if (row.GetViewType() == ViewTypeIcon) {
            IconViewHolder icnHolder = (IconViewHolder) holder;
            NamedRow nRow = (NamedRow) row;
            bound = icnHolder.bind(nRow.GetSettableObject(), nRow.getLabel(), host);
        } else if (row.GetViewType() == ViewTypeTemplateTreeItem) {
            TemplateViewHolder nodeHolder = (TemplateViewHolder) holder;
            TemplateGroupItem nodeRow = (TemplateGroupItem) row;
            bound = nodeHolder.bind(this, nodeRow, host, nodeRow.getDetails());
        } else if (row.GetViewType() == ViewTypeInspectionTreeItem) {
            TreeNodeViewHolder nHolder = (TreeNodeViewHolder) holder;
            InspectionGroupItem nRow = (InspectionGroupItem) row;
            bound = nHolder.bind(this, nRow, host, nRow.getDetails());
        } else if (row.GetViewType() == ViewTypeThreeButtons) {
            ButtonRowViewHolder b3Holder = (ButtonRowViewHolder) holder;
            ActionItem a3Row = (ActionItem) row;
            bound = b3Holder.bind(a3Row.getPrimaryAction(), a3Row.getSecondaryAction(), a3Row.getTertiaryAction(), a3Row.getRightButton(), a3Row.getCenterButton(), a3Row.getLeftButton(), a3Row.getStartIndex(), a3Row.getEndIndex(), a3Row.getIndent());
        } else if (row.GetViewType() == ViewTypeOrdable) {
            OrdableViewHolder ordHolder = (OrdableViewHolder) holder;
            TempItem oRow = (TempItem) row;
            bound = ordHolder.bind(oRow.getSection(), oRow.getItem(), host, this, oRow);
        } else if (row.GetViewType() == ViewTypeInspectionSign) {
            SignViewHolder ispHolder = (SignViewHolder) holder;
            InspectionPointRow iRow = (InspectionPointRow) row;
            bound = ispHolder.bind(iRow.GetSettableObject(), false, host);
        }

        // bound stays false when no branch matched or when the holder's bind returned false. The
        // row is then only logged, and its holder keeps its previous contents.
        if (!bound) {
            getLogger().logWarn("Cannot bind: " + row);
        }
    }

    /**
     * Inflates the layout for the view type into a new view, using the parent's context, and wraps
     * it in the matching holder. attachToRoot is false because RecyclerView attaches item views
     * itself; the parent is still given so the view's layout params are built for it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Among the constants, only view types divisible by 4 are logged: 4, 8, 12, 16, 20, 24,
        // 28, 32 and 36.
        if(viewType % 4 == 0) {
            getLogger().logDebug("onCreateViewHolder " + viewType);
        }
        if (viewType == ViewTypeLabelValue) {
            int layoutId = LayoutIds.viewable_labelvalue;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new EditableLabelValueViewHolder(view);
        } else if (viewType == ViewTypeKunde) {
            int layoutId = LayoutIds.viewable_kunde;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new ContactViewHolder(view);
        } else if (viewType == ViewTypeSwitchingContact) {
                int layoutId = LayoutIds.viewable_switching_kontakt;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(layoutId, parent, false);
                return new InspectionViewHolder(view);
        } else if (viewType == ViewTypeTimeLogging) {
            int layoutId = LayoutIds.viewable_timelogging;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new TimeLogViewHolder(view);
        } else if (viewType == ViewTypeButtonFlat || viewType == ViewTypeButton) {
            int layoutId = LayoutIds.viewable_button;
            if (viewType == ViewTypeButtonFlat) {
                layoutId = LayoutIds.viewable_button_flat;
            }
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new ButtonViewHolder(view);

        } else if (viewType == ViewTypeValue) {
            int layoutId = LayoutIds.viewable_value;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new EditableValueHolder(view);
        } else  if (viewType == ViewTypeBoolean) {
            int layoutId = LayoutIds.viewable_boolean;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new BooleanViewHolder(view);
        } else  if (viewType == ViewTypeDateTime) {
            int layoutId = LayoutIds.viewable_datetime;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new DateTimeViewHolder(view);

        } else if (viewType == ViewTypeSign) {
            int layoutId = LayoutIds.viewable_sign;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new SignViewHolder(view);
        } else if (viewType == ViewTypeCustomerSign) {
         int layoutId = LayoutIds.viewable_customer_sign;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new SignViewHolder(view);

        } else if (viewType == ViewTypeTwoButtons) {
            int layoutId = LayoutIds.viewable_two_buttons;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new ButtonBarHolder(view);
        } else if (viewType == ViewTypeSeparator) {
            int layoutId = LayoutIds.viewable_uiseparator;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new DividerHolder(view);
        } else if (viewType == ViewTypeText) {
            int layoutId = LayoutIds.viewable_text;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new LabelViewHolder2(view);
        } else if (viewType == GenericListAdapter.ViewTypeListSeparator) {
            int layoutId = LayoutIds.listitem_separator;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new LabelViewHolder(view);
        } else if (viewType == ViewTypeSeparatorAlt) {
            int layoutId = LayoutIds.viewable_uiseparator;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new DividerHolder(view);
        } else if (viewType == ViewTypeValueAlt) {
            int layoutId = LayoutIds.viewable_value;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new EditableSelectionHolder(view);
        } else if (viewType == ViewTypePhotos) {
            int layoutId = LayoutIds.viewable_photos;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new PhotoViewHolder(view);
        } else if (viewType == ViewTypeSection) {
            int layoutId = LayoutIds.viewable_sektion;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == ViewTypeEditableHeadline) {
            int layoutId = LayoutIds.viewable_editable_headline;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new EditableValueViewHolder(view);
        } else if (viewType == ViewTypeCheckpoint) {
            int layoutId = LayoutIds.viewable_pruefpunkt;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new InspectionPointViewHolder2(view);
        } else if (viewType == ViewTypeCheckNoAnswer) {
            int layoutId = LayoutIds.viewable_pruefpunkt_editablenoanswerlargeicons;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new InspectionPointViewHolder(view);
        } else if (viewType == ViewTypeAnswerGrid) {
            int layoutId = LayoutIds.viewable_antwortmoeglichkeiten_grid;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new AssessmentViewHolder(view);
        } else if (viewType == ViewTypePhoto) {
            int layoutId = LayoutIds.viewable_photo;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new FileAttachmentViewHolder(view);
        } else if (viewType == ViewTypeValueThird) {
            int layoutId = LayoutIds.viewable_value;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new EditableValueHolder(view);
        } else if (viewType == ViewTypeNoteLabelValue) {
            int layoutId = LayoutIds.listitem_pruefung;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new InspectionViewHolder2(view);
        } else if (viewType == ViewTypeNoteFlat || viewType == ViewTypeNoteTreeItem || viewType == ViewTypeNoteOther || viewType == ViewTypeNoteTreeHolder) {
            int layoutId = LayoutIds.tree_item;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new TreeItemViewHolder(view);
        } else if (viewType == ViewTypeTemplateTreeItem) {
            int layoutId = LayoutIds.tree_item;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new TemplateViewHolder(view);
        } else if (viewType == ViewTypeInspectionTreeItem) {
            int layoutId = LayoutIds.tree_item;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new TreeNodeViewHolder(view);
        } else if (viewType == ViewTypeIcon) {
            int layoutId = LayoutIds.viewable_icon;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new IconViewHolder(view);
        } else if (viewType == ViewTypeThreeButtons) {
            int layoutId = LayoutIds.viewable_three_buttons;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new ButtonRowViewHolder(view);

        } else if (viewType == ViewTypeLanguage) {
            int layoutId = LayoutIds.viewable_sprache;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new LocaleViewHolder(view);
        } else if (viewType == ViewTypeOrdable) {
            int layoutId = LayoutIds.viewable_ordable;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new OrdableViewHolder(view);
        } else if (viewType == ViewTypeInspectionSign) {
            int layoutId = LayoutIds.viewable_inspectionpoint_sign;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new SignViewHolder(view);
        }
        else {
            // Any view type without a branch ends here.
            getLogger().logError("You forgot to create a ViewHolder for this ViewType! " + viewType);
        }
        // Reached only after the error log above. Every branch that matches returns its holder
        // first.
        return null;
    }

    /**
     * Inserts the rows in order starting at startPosition, which must lie between 0 and the
     * current size. Inside this method, items.size() means the parameter list. Example: with 5
     * rows, inserting 2 at position 3 places them at 3 and 4 and sends notifyItemRangeInserted(3,
     * 2).
     */
    public void insertItems(List<Row> items, int startPosition) {
        this.items.addAll(startPosition, items);
        notifyItemRangeInserted(startPosition, items.size());
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper and throws if that thread has
     * none. The scroll runs only once the current message finishes, so earlier list changes are in
     * place first.
     */
    public void smoothScrollTo(final int pos) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(pos);
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Row> getItems() {
        return items;
    }

    /**
     * Sends notifyItemChanged for every row that matches, not just the first. A row matches when
     * its runtime class is aClass or a supertype of it. Example: if aClass extends TreeItem, rows
     * whose class is exactly TreeItem match, but rows of a different TreeItem subclass do not.
     */
    public void notifyItemChangedByClass(Class aClass) {
        int pos = 0;
        for (Row item : items) {
            if (item.getClass().isAssignableFrom(aClass)) {
                getLogger().logDebug("UpdateItem_ByClass " + aClass);
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Appends without checking for duplicates.
     */
    public void rememberId(UUID id) {
        selectedIds.add(id);
    }

    /**
     * The list is not touched until the posted message runs, so getItems or getItemCount called
     * right after this returns does not yet show the row. position is then used against the list
     * as it is at that moment, and scrolling is started before the row is added.
     */
    public void insertItemAt(final Row item, final int position, final boolean mayScroll) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mayScroll) {
                    if(recyclerView != null)
                        recyclerView.smoothScrollToPosition(position);
                }
                items.add(position, item);
                notifyItemInserted(position);
            }
        });
    }

    /**
     * Jumps to the position without animation. Like smoothScrollTo, it runs later through the
     * thread's looper.
     */
    public void scrollTo(final int position) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null)
                    recyclerView.scrollToPosition(position);
            }
        });
    }

    /**
     * Clears the list before copying. Passing the list returned by getItems therefore empties it
     * before addAll runs, and the adapter ends up empty. notifyDataSetChanged makes RecyclerView
     * rebind every visible row.
     */
    public void replaceItems(List<Row> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The index is read before removal so the notice names the row's old position. remove(Object)
     * drops the first row equal to the argument. A row not in the list sends no notice, although a
     * TreeItem's id is still removed from the remembered ids.
     */
    public void removeItem(Row row) {
        int position = items.indexOf(row);
        if (row instanceof TreeItem) {
            forgetId(((TreeItem) row).getValue().GetId());
        }
        items.remove(row);
        if (position >= 0) {
            notifyItemRemoved(position);
        }
    }

    /**
     * Exchanges the rows found by id in the list, then reports the change to RecyclerView as a
     * move from idx1 to idx2, plus a move of the other row back to idx1 when they are not adjacent.
     */
    public void swapItems(OrderableItem item1, OrderableItem item2) {
        // indexOfId returns 0 for an id that matches no row, so an unknown id is treated as
        // position 0.
        int idx1 = indexOfId(item1.GetId());
        int idx2 = indexOfId(item2.GetId());
        Collections.swap(items, idx1, idx2);
        // RecyclerView applies the first move by shifting the rows in between. Example: idx1 = 2,
        // idx2 = 5; moving 2 to 5 shifts the row that was at 5 down to 4, so the second notice
        // moves 4 back to 2. With idx1 = 5 and idx2 = 2, that row lands at 3 and is moved to 5.
        notifyItemMoved(idx1, idx2);
        // Adjacent rows need only one move notice, because moving one past the other already
        // exchanges them.
        if (Math.abs(idx1 - idx2) > 1) {
            notifyItemMoved(idx1 < idx2 ? idx2 - 1 : idx2 + 1, idx1);
        }

    }

    /**
     * Compares settable objects with equals, while removeItemById and removeItemBySettable compare
     * ids. Only the first match is removed, and the break avoids iterating a list that has just
     * changed.
     */
    public void removeItemForObject(Object my_object) {
        for (Row item : items) {
            if (item.GetSettableObject() != null) {
                if (item.GetSettableObject().equals(my_object)) {
                    removeItem(item);
                    break;
                }
            }
        }
    }

    /**
     * Reads each row's id according to its type: a section's id, a TempItem's item id, a
     * TreeItem's value id, a TemplateGroupItem's getUuid, or otherwise the settable object's id.
     * The instanceof checks run in this order, so a row matching an earlier type is never tested
     * by a later branch. Returns 0 when nothing matches.
     */
    public int indexOfId(UUID id) {
        int i = 0;
        int size = items.size();
        while(i < size) {
            Row item = items.get(i);
            if (item instanceof InspectionSectionRow) {
                if (UuidUtils.uuidEquals(((InspectionSectionRow) item).getSection().GetId(), id)) {
                    return i;
                }
            } else if (item instanceof TempItem) {
                if (UuidUtils.uuidEquals(((TempItem) item).getItem().GetId(), id)) {
                    return i;
                }
            } else if (item instanceof TreeItem) {
                if (UuidUtils.uuidEquals(((TreeItem) item).getValue().GetId(), id)) {
                    return i;
                }
            } else if (item instanceof TemplateGroupItem) {
                if (UuidUtils.uuidEquals(((TemplateGroupItem) item).getUuid(), id)) {
                    return i;
                }
            } else {
                if (item.GetSettableObject() != null) {
                    if (UuidUtils.uuidEquals(item.GetSettableObject().GetId(), id)) {
                        return i;
                    }
                }
            }
            i++;
        }
        return 0;
    }

    /**
     * mySettable must be non-null because its GetId is called for every row that has a settable
     * object.
     */
    public void removeItemBySettable(ISettable mySettable) {
        for (Row item : items) {
            if (item.GetSettableObject() != null) {
                if (UuidUtils.uuidEquals(item.GetSettableObject().GetId(), mySettable.GetId())) {
                    removeItem(item);
                    break;
                }
            }
        }
    }

    /**
     * removeAll drops every row equal to any entry in borrowList. The notice then covers
     * indexes.size() consecutive positions starting at indexes.get(0), so the removed rows must
     * have been one contiguous run, and indexes must not be empty. Example: rows at 4, 5, 6 need
     * indexes [4, 5, 6], giving notifyItemRangeRemoved(4, 3).
     */
    public void removeItems(ArrayList<Integer> indexes, ArrayList<Row> borrowList) {
        items.removeAll(borrowList);
        notifyItemRangeRemoved(indexes.get(0), indexes.size());
    }

    /**
     * Scans the list twice, once in contains and once in indexOf. Returns 0 when the row is
     * absent.
     */
    public int indexOfItem(Row row) {
        if (items.contains(row)) {
            return items.indexOf(row);
        }
        return 0;
    }

    // Returns the item count when no item matches.
    public int indexOfClass(Class aClass) {
        int pos = 0;
        for (Row item : items) {
            if (item.getClass().isAssignableFrom(aClass)) {
                return pos;
            }
            pos ++;
        }
        return pos;
    }

    // Returns the item count when no item matches.
    public int indexOfFirstNamedRow() {
        // Uses instanceof, so subclasses of NamedRow count as well, unlike the class test in
        // indexOfClass.
        int pos = 0;
        for (Row item : items) {
            if (item instanceof NamedRow) {
                return pos;
            }
            pos ++;
        }
        return pos;
    }

    /**
     * Follows the same per-type id rules as indexOfId, except that TemplateGroupItem rows have no
     * branch of their own and are matched through their settable object. Returns null when nothing
     * matches.
     */
    public Row findItemById(UUID id) {
        int i = 0;
        int size = items.size();
        while(i < size) {
            Row item = items.get(i);
            if (item instanceof InspectionSectionRow) {
                if (UuidUtils.uuidEquals(((InspectionSectionRow) item).getSection().GetId(), id)) {
                    return item;
                }
            } else if (item instanceof TempItem) {
                if (UuidUtils.uuidEquals(((TempItem) item).getItem().GetId(), id)) {
                    return item;
                }
            } else if (item instanceof TreeItem) {
                if (UuidUtils.uuidEquals(((TreeItem) item).getValue().GetId(), id)) {
                    return item;
                }
            } else
            if (item.GetSettableObject() != null) {
                if (UuidUtils.uuidEquals(item.GetSettableObject().GetId(), id)) {
                    return item;
                }
            }
            i++;
        }
        return null;
    }

    /**
     * Linear search of the remembered ids.
     */
    public boolean containsId(UUID id) {
        return selectedIds.contains(id);
    }

    /**
     * Returns the live list, so changes made through it affect containsId directly.
     */
    public ArrayList<UUID> getIds() {
        return selectedIds;
    }

    /**
     * Stores the dialog for getActivity. Nothing else in this adapter uses it.
     */
    public void setActivity(AlertDialog theActivity) {
        activity = theActivity;
    }

    public AlertDialog getActivity() {
        return activity;
    }
}
