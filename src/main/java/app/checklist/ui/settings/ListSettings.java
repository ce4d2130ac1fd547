package app.checklist.ui.settings;

import app.core.CheckListApp;

import com.dravanex.checklist.helper.sorting.SortMode;

/**
 * The list settings that hold for the whole app rather than for one screen.
 */
public class ListSettings
{
    private static ListSettings instance;

    private ListSettings()
    {
    }

    public static synchronized ListSettings getInstance()
    {
        if (instance == null)
            instance = new ListSettings();
        return instance;
    }

    /**
     * The order of checklists in lists that mix the checklists of several inspections: the
     * product's checklist order, the same one an inspection item screen starts with.
     */
    public SortMode getSortMode()
    {
        return CheckListApp.getInstanceOrFail().getDetails();
    }
}
