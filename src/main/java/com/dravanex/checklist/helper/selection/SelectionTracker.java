/*
 * Tracks which items, keyed by UUID, are selected while a list is in selection mode, and notifies
 * optional callbacks when that changes. setSelected runs the selection listener after each change.
 * setSelectionMode clears the map when the mode is turned off, then refreshes the options menu,
 * the adapter and the mode listener, in that order. The activity, adapter and both listeners may
 * each be null and are then skipped.
 */
package com.dravanex.checklist.helper.selection;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class SelectionTracker {

    /**
     * Holds each touched id with its last flag. Ids set to false stay in the map as entries, so
     * the count and the id list filter on the value rather than on the key set.
     */
    private HashMap<UUID, Boolean> selectedItems;
    private boolean selectionMode;
    private Runnable selectionListener = null;
    private RecyclerView.Adapter adapter;
    private Activity activity;
    private Runnable modeListener;

    public void setSelected(UUID uuid, boolean selected) {

        // The listener runs after every call, even when the flag did not change.
        selectedItems.put(uuid, selected);
        if (selectionListener != null)
            selectionListener.run();
    }

    public int countSelected() {
        int count = 0;
        for (UUID selectedItem : selectedItems.keySet()) {
            if (selectedItems.get(selectedItem))
                count++;
        }
        return count;
    }

    public List<UUID> getSelectedIds() {
        List<UUID> ids = new ArrayList<>();
        // Iterates over a copy of the key set, so the result follows HashMap order rather than the
        // order of selection. For example, a=true and b=false give [a].
        for (UUID selectedItem : new HashSet<>(selectedItems.keySet())) {
            if (selectedItems.get(selectedItem))
                ids.add(selectedItem);
        }
        return ids;
    }

    public Boolean removeSelected(UUID uuid) {
        // Returns the removed flag, or null when the id was absent; the selection listener does
        // not run here.
        return selectedItems.remove(uuid);
    }

    public boolean isSelected(UUID uuid) {
        // The containsKey check stops get from returning null for an unknown id, which would fail
        // when unboxed.
        return selectedItems.containsKey(uuid) && selectedItems.get(uuid);
    }

    public void setSelectionMode(boolean selectionMode) {

        this.selectionMode = selectionMode;

        // Leaving selection mode drops every selection by replacing the map, and no selection
        // listener runs for it.
        if (!selectionMode)
            selectedItems = new HashMap<>();

        if (activity != null)
            activity.invalidateOptionsMenu();

        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (modeListener != null)
            modeListener.run();
    }

    public boolean getSelectionMode() {
        return selectionMode;
    }

    public SelectionTracker() {
        selectedItems = new HashMap<>();
        selectionMode = false;
    }

    public SelectionTracker(Runnable selectionListener) {
        selectedItems = new HashMap<>();
        selectionMode = false;
        this.selectionListener = selectionListener;
    }

    public SelectionTracker(Runnable selectionListener, RecyclerView.Adapter adapter) {
        selectedItems = new HashMap<>();
        selectionMode = false;
        this.selectionListener = selectionListener;
        this.adapter = adapter;
    }

    public SelectionTracker(Runnable selectionListener, RecyclerView.Adapter adapter, Activity activity, Runnable modeListener) {
        selectedItems = new HashMap<>();
        selectionMode = false;
        this.selectionListener = selectionListener;
        this.adapter = adapter;
        this.activity = activity;
        this.modeListener = modeListener;
    }
}
