/*
 * Callback that receives one String message.
 */
package app.dialogs;

public interface MessageCallback{
    void onMessage(String s);
}
