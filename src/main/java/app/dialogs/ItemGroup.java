/*
 * A titled group of orderable items, whose title is resolved through a Context.
 */
package app.dialogs;

import android.content.Context;

import java.util.List;

public interface ItemGroup 
{
    String GetTitle(Context context);
    List<OrderableItem> GetOrdables();
}
