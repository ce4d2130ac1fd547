package app.dialogs;

/**
 * Holds the screen entries that the inspection screens record in {@link SortHelper#entries} on
 * the way down, so that up navigation can return to the screen the user came from.
 */
public class SortDialog
{
    /**
     * One screen of the inspection hierarchy. A deeper screen has a higher level.
     */
    public enum Entry
    {
        INSPECTION(1),
        INSPECTIONITEM(2),
        INSPECTIONLIST(3);

        private final int level;

        Entry(int level)
        {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }
    }
}
