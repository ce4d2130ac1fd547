/*
 * Contract for a listed entry: a title and subtitle resolved through a Context, plus a UUID.
 */
package app.dialogs;

import android.content.Context;

import java.util.UUID;

public interface Item{
    String GetTitle(Context context);
    String GetSubtitle(Context context);
    UUID GetId();
}
