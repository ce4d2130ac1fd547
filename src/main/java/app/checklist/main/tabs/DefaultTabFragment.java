package app.checklist.main.tabs;

/**
 * The page the inspection screen creates for each of its tabs.
 */
public class DefaultTabFragment extends TabFragment
{
}
