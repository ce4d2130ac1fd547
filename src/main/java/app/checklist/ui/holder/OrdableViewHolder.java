/*
 * Binds one orderable item, an inspection point or section, in a reorder list, with a title, up
 * and down arrows and a delete button. An arrow click finds the neighbor with the nearest smaller
 * or larger non-null order id and swaps the two ids. It writes both ids in one transaction, then
 * swaps the adapter rows and reloads the group. Delete asks for confirmation, then runs a
 * background task. The task deletes the item, refreshes the list's cached fields and the
 * inspection's deadlines, and commits. After the commit it deletes the item's files, removes the
 * row and dismisses the adapter's activity when the group becomes empty. The two arrow listeners
 * of one binding share a flag that blocks overlapping moves.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.checklist.items.TempItem;
import app.view.rows.ItemAdapter;
import app.dialogs.ItemGroup;
import app.dialogs.OrderableItem;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.view.ImageTint;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class OrdableViewHolder extends RecyclerView.ViewHolder {
    private Logger logger;
    /**
     * Set by bind; the listeners work with the final bind parameters they capture.
     */
    private BaseActivity activity;
    private OrderableItem ordable;
    private TextView title;
    private ImageView arrowDown, arrowUp, delete;

    public OrdableViewHolder(View view) {
        super(view);
        title = view.findViewById(ViewIds.title);
        arrowDown = view.findViewById(ViewIds.arrow_down);
        arrowUp = view.findViewById(ViewIds.arrow_up);
        delete = view.findViewById(ViewIds.delete);
    }

    public Logger getLogger() {
        if (this.logger == null) this.logger = new Logger(OrdableViewHolder.class.getName());
        return logger;
    }

    /**
     * Returns the item with the greatest order id strictly below the given one, skipping null ids,
     * or null when there is none; for ids 1, 3, 7 and an item with 7 it returns the one with 3.
     * The given item's order id must be non-null because it is unboxed in the comparison.
     */
    public OrderableItem findPreviousOrdable(final ItemGroup group, final OrderableItem ordable) {
        OrderableItem result = null;
        for (OrderableItem otherOrdable : group.GetOrdables()) {
            if (otherOrdable.GetOrderId() == null) continue;
            if (otherOrdable.GetOrderId() < ordable.GetOrderId()) {
                if (result == null || otherOrdable.GetOrderId() > result.GetOrderId())
                    result = otherOrdable;
            }
        }
        return result;
    }

    /**
     * The item is refreshed from the database first, so the title, temp index and order id are the
     * stored values; always returns true.
     */
    public boolean bind(final ItemGroup group, final OrderableItem ordable, final BaseActivity activity, final ItemAdapter adapter, final TempItem tempItem) {
        this.activity = activity;
        this.ordable = ordable;

        this.activity.getDatabase().refreshOrdableItem(ordable, true);

        // The item's id is stored on the delete view under the tag_delete key.
        delete.setTag(ViewIds.tag_delete, ordable.GetId());
        title.setText(ordable.GetTitle(activity));
        // The hint is cleared so a recycled row does not keep the previous item's hint.
        title.setHint("");
        if (StringUtils.isBlank(ordable.GetTitle(activity))) {
            // The temp index is computed once, from the item's 1-based position in the group, and
            // stored on the item. For example, the third item gets 3, and the number stays the
            // same after later reordering.
            Integer currentTemp = this.ordable.GetTempIndex();
            if (currentTemp == null) {
                currentTemp = group.GetOrdables().indexOf(this.ordable) + 1;
                this.ordable.SetTempIndex(currentTemp);
            }

            if (this.ordable instanceof InspectionPoint)
                title.setHint(this.activity.getResources().getString(StringResources.pruefpunkt) + " " + currentTemp);
            else if (this.ordable instanceof InspectionSection)
                title.setHint(this.activity.getResources().getString(StringResources.sektion) + " " + currentTemp);
        }

        ImageTint.applyTint(delete, ColorIds.red);
        ImageTint.applyTint(arrowDown, ColorIds.primary);
        ImageTint.applyTint(arrowUp, ColorIds.primary);

        // Blocks further arrow clicks while a move is still being processed
        final boolean[] movingFlag = new boolean[]{true};

        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(movingFlag[0])) {
                    getLogger().logDebug("Cannot be clicked now! Still moving!");
                    return;
                }
                // Cleared before the work starts and set back to true on every exit path below.
                movingFlag[0] = false;
                activity.getDatabase().refreshOrdableItem(ordable, true);
                getLogger().logDebug("Arrow up clicked for " + ordable);
                // The item moves only when its id is above the group's smallest. With ids 2, 5, 9
                // and the item at 5, the previous item is the one at 2, and after the swap the
                // item has 2 and the previous one has 5.
                if (ordable.GetOrderId() != null && ordable.GetOrderId() > findSmallestOrderId(group)) {
                    OrderableItem previous = findPreviousOrdable(group, ordable);
                    Integer previousOrderId = previous.GetOrderId();
                    // The swap is done in memory first, and the database then writes each object's
                    // current order_id.
                    previous.SetOrderId(ordable.GetOrderId());
                    ordable.SetOrderId(previousOrderId);
                    try {
                        // Both order_id writes and the change notification share one transaction,
                        // so neither id is stored alone.
                        activity.getDatabase().beginTransaction(false);
                        activity.getDatabase().updateField((ISettable) previous, "order_id");
                        activity.getDatabase().updateField((ISettable) ordable, "order_id");
                        CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) ordable, true);
                        activity.getDatabase().commitTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.getDatabase().rollbackTransaction();
                        // After rollback, the in-memory ids are restored: the item gets back its
                        // old id, which the previous item now holds, and the previous item gets
                        // previousOrderId.
                        ordable.SetOrderId(previous.GetOrderId());
                        previous.SetOrderId(previousOrderId);
                        movingFlag[0] = true;
                        return;
                    }
                    // The adapter rows are swapped only after the commit succeeds, followed by a
                    // reload of the group.
                    adapter.swapItems(ordable, previous);
                    activity.getDatabase().refreshOrdable(group, false);
                } else {
                    getLogger().logDebug("is already at first position! OrderId " + ordable.GetOrderId() + " / SmallestORderId: " + findSmallestOrderId(group));
                }
                movingFlag[0] = true;
            }
        });
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(movingFlag[0])) {
                    getLogger().logDebug("Cannot be clicked now! Still moving!");
                    return;
                }
                movingFlag[0] = false;
                activity.getDatabase().refreshOrdableItem(ordable, true);
                getLogger().logDebug("Arrow down clicked for " + ordable);
                // Mirrors the up arrow: the move happens only below the largest id, and the item
                // swaps ids with the nearest larger one.
                if (ordable.GetOrderId() != null && ordable.GetOrderId() < findLargestOrderId(group)) {
                    OrderableItem next = findNextOrdable(group, ordable);
                    Integer nextOrderId = next.GetOrderId();
                    next.SetOrderId(ordable.GetOrderId());
                    ordable.SetOrderId(nextOrderId);
                    try {
                        activity.getDatabase().beginTransaction(false);
                        activity.getDatabase().updateField((ISettable) next, "order_id");
                        activity.getDatabase().updateField((ISettable) ordable, "order_id");
                        CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) ordable, true);
                        activity.getDatabase().commitTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.getDatabase().rollbackTransaction();
                        // Restores the item's old id from next and gives next back its original id
                        // after the rollback.
                        ordable.SetOrderId(next.GetOrderId());
                        next.SetOrderId(nextOrderId);
                        movingFlag[0] = true;
                        return;
                    }
                    adapter.swapItems(ordable, next);
                    activity.getDatabase().refreshOrdable(group, false);
                } else {
                    getLogger().logDebug("is already at last position! OrderId " + ordable.GetOrderId() + " / LargestOrderId: " + findLargestOrderId(group));
                }
                movingFlag[0] = true;
            }
        });

        boolean isDeletable = true;
        // Only sections can be marked non-deletable; a null IsDeletable counts as deletable.
        if (ordable instanceof InspectionSection) {
            InspectionSection section = (InspectionSection) ordable;
            if (section.IsDeletable() != null) isDeletable = section.IsDeletable();
        }
        if (!isDeletable) {
            // A non-deletable item gets a gray, disabled button whose click listener shows a
            // toast.
            delete.setEnabled(false);
            ImageTint.applyTint(delete, ColorIds.gray3);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity, StringResources.element_not_deletable, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshed before the dialog so the item's type and data match the database.
                    activity.getDatabase().refreshOrdableItem(ordable, true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(StringResources.bottommenu_delete_dialog_title);
                    // The generic delete message is used unless the item is a point or a section.
                    int messageID = StringResources.dialog_message_delete_element;
                    if (ordable instanceof InspectionPoint)
                        messageID = StringResources.dialog_message_delete_checkpoint;
                    else if (ordable instanceof InspectionSection)
                        messageID = StringResources.dialog_message_delete_section;
                    builder.setMessage(messageID);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Deletion runs as a task; accept returns true only when the
                            // transaction committed.
                            activity.startTaskByIdSimple(StringResources.loeschen, new LoggerFilter() {
                                @Override
                                public boolean accept(Configurable progress) {
                                    try {
                                        activity.getDatabase().beginTransaction(false);
                                        InspectionList deadlineList = null;
                                        Inspection deadlineDate = null;
                                        // Ids of the points whose deadlines the inspection must
                                        // drop.
                                        ArrayList<UUID> deadlinesToRemove = new ArrayList<UUID>();
                                        if (ordable instanceof InspectionPoint) {
                                            InspectionPoint inspectioPoint = (InspectionPoint) ordable;
                                            deadlineList = activity.getDatabase().getInspectionList(inspectioPoint.GetInspectionSection().GetInspectionList().GetId());
                                            deadlineDate = inspectioPoint.TryGetCorrespondingInspection();
                                            // Points of type 403 are not added to the removed deadlines
                                            if (inspectioPoint.GetType() == null || !IntegerUtils.valuesEqual(inspectioPoint.GetType(), InspectionPoint.Type_Sign))
                                                deadlinesToRemove.add(inspectioPoint.GetId());
                                        } else if (ordable instanceof InspectionSection) {
                                            InspectionSection inspectionSection = (InspectionSection) ordable;
                                            // Every point of the section is collected except those
                                            // of the sign type.
                                            for (InspectionPoint inspectionPoint : inspectionSection.GetInspectionPoints()) {
                                                if (inspectionPoint.GetType() == null || !IntegerUtils.valuesEqual(inspectionPoint.GetType(), InspectionPoint.Type_Sign))
                                                    deadlinesToRemove.add(inspectionPoint.GetId());
                                            }
                                            deadlineList = activity.getDatabase().getInspectionList(inspectionSection.GetInspectionList().GetId());
                                            deadlineDate = inspectionSection.GetInspectionList().TryGetCorrespondingInspection();
                                        } else {
                                            // Other item types are not handled: the task returns
                                            // false.
                                            getLogger().logMissingImplementation("Delete Ordable onClick", ordable);
                                            return false;
                                        }


                                        // The database deletes the item and returns its files;
                                        // they are deleted from disk only after the commit below.
                                        final ArrayList<File> filesToTransfer = activity.getDatabase().deleteOrdableItem(ordable, false);

                                        // Progress moves in steps with a small random offset:
                                        // nextInt(5) adds 0 to 4, giving 10–14, 30–34, 60–64,
                                        // 90–94 and finally 100.
                                        progress.setLimit(10 + (new Random().nextInt(5)));

                                        if (deadlineList != null) {
                                            // The three cached columns are written only when
                                            // RefetchAllCachingFieldsTogether reports true.
                                            if (deadlineList.RefetchAllCachingFieldsTogether()) {
                                                activity.getDatabase().updateField(deadlineList, "earliest_deadline");
                                                activity.getDatabase().updateField(deadlineList, "count_dangerous_assessments");
                                                activity.getDatabase().updateField(deadlineList, "most_dangerous_assessment");
                                            }

                                            progress.setLimit(30 + (new Random().nextInt(5)));

                                            if (deadlineDate != null) {
                                                // The inspection drops the collected deadlines, then
                                                // its stored deadlines and change listeners are
                                                // updated inside the same transaction.
                                                deadlineDate.HandleRemovedDeadline(deadlinesToRemove);
                                                activity.getDatabase().updateField(deadlineDate, "inspectionpoints_deadlines");
                                                CheckListApp.getInstanceOrFail().onInspectionChanged(deadlineDate, true);
                                            }

                                            progress.setLimit(60 + (new Random().nextInt(5)));

                                            activity.getDatabase().commitTransaction();


                                            // Each file is deleted and its path kept at the same
                                            // index for the two notifications that follow.
                                            final String[] filepaths = new String[filesToTransfer.size()];
                                            int fileCounter = 0;
                                            for (File f : filesToTransfer) {
                                                f.delete();
                                                filepaths[fileCounter++] = f.getPath();
                                            }
                                            // Uses BaseActivity.getInstance() here, not the
                                            // captured activity.
                                            PhotoHelper.notifyFiles(BaseActivity.getInstance(), filepaths);
                                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), filepaths);

                                            adapter.removeItem(tempItem);

                                            progress.setLimit(90 + (new Random().nextInt(5)));
                                            activity.getDatabase().refreshOrdable(group, false);
                                            // When the group has no items left, the activity held
                                            // by the adapter is dismissed, if the adapter has one.
                                            if (group.GetOrdables().size() <= 0 && adapter.getActivity() != null) {
                                                adapter.getActivity().dismiss();
                                            }

                                            progress.setLimit(100);
                                            return true;
                                        } else {
                                            // Without an inspection list, nothing is committed, so
                                            // the deletion is rolled back and the task returns
                                            // false.
                                            activity.getDatabase().rollbackTransaction();
                                        }
                                    } catch (Exception e) {
                                        // Any failure is logged with a toast and rolled back, and
                                        // the task returns false.
                                        getLogger().logDbExceptionWithToast("Delete Ordable", e, ordable);
                                        activity.getDatabase().rollbackTransaction();
                                    }
                                    return false;
                                }
                            }, new TaskCallback() {
                                @Override
                                public void onResult(Object result) {
                                    // The group is reloaded whatever the task returned; cancelling
                                    // does nothing.
                                    activity.getDatabase().refreshOrdable(group, false);
                                }

                                @Override
                                public void onCancelled(Configurable progress) {
                                }
                            }, false, false);
                        }
                    });
                    // The negative button has no listener, so it only closes the dialog.
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.show();
                    getLogger().logDebug("Delete clicked for " + ordable);
                }
            });
        }

        return true;
    }

    /**
     * Returns Integer.MAX_VALUE when no item has an order id, so the up-arrow condition is false
     * for every item.
     */
    public int findSmallestOrderId(final ItemGroup group) {
        int result = Integer.MAX_VALUE;

        for (OrderableItem otherOrdable : group.GetOrdables()) {
            if (otherOrdable.GetOrderId() == null) continue;
            if (otherOrdable.GetOrderId() < result) {
                result = otherOrdable.GetOrderId();
            }
        }
        return result;
    }

    /**
     * Returns the item with the smallest order id strictly above the given one, skipping null ids,
     * or null when there is none; for ids 1, 3, 7 and an item with 3 it returns the one with 7.
     */
    public OrderableItem findNextOrdable(final ItemGroup group, final OrderableItem ordable) {
        OrderableItem result = null;
        for (OrderableItem otherOrdable : group.GetOrdables()) {
            if (otherOrdable.GetOrderId() == null) continue;
            if (otherOrdable.GetOrderId() > ordable.GetOrderId()) {
                if (result == null || otherOrdable.GetOrderId() < result.GetOrderId())
                    result = otherOrdable;
            }
        }
        return result;
    }

    /**
     * Starts at 0, so it returns 0 when no item has a positive order id; for ids 2, 5 and 9 it
     * returns 9.
     */
    public int findLargestOrderId(final ItemGroup group) {
        int result = 0;
        for (OrderableItem otherOrdable : group.GetOrdables()) {
            if (otherOrdable.GetOrderId() == null) continue;
            if (otherOrdable.GetOrderId() > result) {
                result = otherOrdable.GetOrderId();
            }
        }
        return result;
    }
}
