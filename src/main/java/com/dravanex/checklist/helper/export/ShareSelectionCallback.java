package com.dravanex.checklist.helper.export;

import app.dialogs.ShareListener;

/**
 * The answer to the share dialog of a list screen (PDF or XML). It keeps the share button's
 * listener, through which the export steps reach the list handler, its screen and activity.
 */
abstract class ShareSelectionCallback implements ShareListener
{
    final ShareClickListener share;

    ShareSelectionCallback(ShareClickListener share)
    {
        this.share = share;
    }
}
