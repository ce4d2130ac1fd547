/*
 * Shows a dialog offering two ways to share a set of lists, PDF or XML, each a tappable area
 * inside the inflated share layout. A tap passes the same UUID set to the matching ShareListener
 * method and then dismisses the dialog. The negative button cancels without calling the listener.
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.ViewHelper.TouchFeedback;

import java.util.Set;
import java.util.UUID;

public class ShareDialog 
{
    /**
     * Show share dialog with options to create pdf or xml
     */
    public static void showShareDialog(final ShareListener listener, final BaseActivity activity, final Set<UUID> uuids)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(StringResources.share_title);
        alertDialog.setMessage(StringResources.share_message);

        // The inflated layout is wrapped in a LinearLayout padded 10 pixels left and right, which
        // insets it from the dialog edges.
        LinearLayout dummy = new LinearLayout(activity);
        dummy.setPadding(10, 0, 10, 0);
        View layout = View.inflate(activity, LayoutIds.dialog_share, null);
        dummy.addView(layout);

        alertDialog.setView(dummy);

        alertDialog.setNegativeButton(android.R.string.cancel, null);

        // Click handlers are attached after show() because they need the returned dialog in order
        // to dismiss it.
        final AlertDialog dialog = alertDialog.show();

        TouchFeedback.addDefaultFadeFeedback(layout.findViewById(ViewIds.pdf_layout));

        // The listener is called before dismiss, so it runs while the dialog is still on screen.
        layout.findViewById(ViewIds.pdf_layout).setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                listener.onPdfShare(uuids);
                dialog.dismiss();
            }
        });
        TouchFeedback.addDefaultFadeFeedback(layout.findViewById(ViewIds.xml_layout));

        layout.findViewById(ViewIds.xml_layout).setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                listener.onXmlShare(uuids);
                dialog.dismiss();
            }
        });
    }
}
