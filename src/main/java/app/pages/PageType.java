package app.pages;

import android.os.Bundle;

/**
 * The three tabs of the inspection and inspection item screens, in screen order.
 */
public enum PageType
{
    INFO("info"),
    ELEMENTS("elements"),
    ABSCHLUSS("abschluss");

    /**
     * Bundle key under which a tab page finds its type.
     */
    public static final String BUNDLE_KEY = "page_type";

    private final String key;

    PageType(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Stores this type in the arguments of a tab page.
     */
    public void addArguments(Bundle args)
    {
        args.putString(BUNDLE_KEY, key);
    }

    public void putInto(Bundle args)
    {
        addArguments(args);
    }

    /**
     * The type stored by addArguments, or INFO when the bundle holds none.
     */
    public static PageType fromArguments(Bundle args)
    {
        String stored = args == null ? null : args.getString(BUNDLE_KEY);
        for (PageType type : values())
        {
            if (type.key.equals(stored))
                return type;
        }
        return INFO;
    }
}
