/*
 * Callback that receives one chosen Item.
 */
package app.dialogs;

public interface ItemCallback{
    void onItem(Item item);
}
