package app.checklist.ui;

import com.dravanex.checklist.R;

/** Plural (quantity string) resource ids, as aapt assigns them in the generated R. */
public final class PluralIds {

    private PluralIds() {
    }

    public static final int bottommenu_items = R.plurals.bottommenu_items;
    public static final int fotos = R.plurals.fotos;
}
