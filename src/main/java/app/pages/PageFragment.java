package app.pages;

/**
 * The page the inspection item screen creates for each of its tabs.
 */
public class PageFragment extends PageView
{
}
