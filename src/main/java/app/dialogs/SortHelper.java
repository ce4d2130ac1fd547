/*
 * Keeps a shared static list of sort entries and picks the next one by level. nextEntry first
 * drops every entry at or above the last item's level. It then returns the highest-level remaining
 * entry, dropping it along with every entry at its level or higher. With no last item, or nothing
 * left, it returns the given default.
 */
package app.dialogs;

import app.dialogs.SortDialog.Entry;

import java.util.ArrayList;

public class SortHelper
{
    /**
     * Shared mutable state for all callers; nextEntry removes from it, so each call consumes
     * entries.
     */
    public static ArrayList<Entry> entries = new ArrayList<Entry>();
    
    public static Entry nextEntry(Entry lastItem, Entry standard) 
    {
        if (entries.size() > 0)
        {
            if (lastItem != null)
            {
                ArrayList<Entry> members = new ArrayList<Entry>();
                for(Entry item : entries) 
                {
                    if (item.getLevel() >= lastItem.getLevel())
                    {
                        members.add(item);
                    }
                }
                entries.removeAll(members);
            }
        }

        // Example: with levels 1, 2 and 3 and a last item at level 2, entries 2 and 3 are removed
        // first, then level 1 is returned and removed, leaving the list empty.
        if (entries.size() > 0)
        {                       
            if (lastItem != null)
            {
                Entry nextItem = null;
                for(Entry item : entries) 
                {
                    // The strict greater-than keeps the first entry met among entries tied at the
                    // top level.
                    if (nextItem == null || item.getLevel() > nextItem.getLevel()) 
                    {
                        nextItem = item;
                    }
                }

                if (nextItem != null)
                {
                    ArrayList<Entry> members = new ArrayList<Entry>();
                    for(Entry item : entries) 
                    {
                        if (item.getLevel() >= nextItem.getLevel())
                        {
                            members.add(item);
                        }
                    }
                    entries.removeAll(members);
                    return nextItem;
                }
            }
        }

        return standard;        
    }
}
