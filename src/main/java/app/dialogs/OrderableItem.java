/*
 * A UUID-identified item with a context-resolved title, a settable order id and a separate
 * settable temporary index.
 */
package app.dialogs;

import android.content.Context;

import java.util.UUID;

public interface OrderableItem 
{
    public abstract String GetTitle(Context context);
    public abstract UUID GetId();
    public abstract Integer GetOrderId();
    public abstract void SetOrderId(Integer newOrderId);
    public abstract Integer GetTempIndex();
    public abstract void SetTempIndex(Integer newIndex);
}
