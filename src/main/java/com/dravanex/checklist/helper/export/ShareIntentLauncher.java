/*
 * Opens the system chooser for a share intent that was built in advance, titled with the senden_an
 * string. ShareResultCallback keeps it to run later, either directly or from a dialog button.
 */
package com.dravanex.checklist.helper.export;

import android.content.Intent;

import app.resources.StringResources;

class ShareIntentLauncher implements Runnable
{
    private final ShareResultCallback result;
    private final Intent shareIntent;

    ShareIntentLauncher(ShareResultCallback result, Intent shareIntent)
    {
        this.result = result;
        this.shareIntent = shareIntent;
    }

    @Override
    public void run()
    {
        result.selection.share.handler.host.getActivity().startActivity(Intent.createChooser(shareIntent, result.selection.share.handler.host.getActivity().getResources().getString(StringResources.senden_an)));
    }
}
