/*
 * Runs the FTP upload in the background. accept calls FtpHelper.uploadFile with the server from
 * FtpUploadRunnable and two preference strings, stores the returned error text in the shared
 * array, and returns true only when that text is null. The value passed to accept is forwarded to
 * uploadFile unchanged.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FtpHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.PreferenceUtils;

import java.io.File;

class FtpUploadTask implements LoggerFilter
{
    private final FtpUploadRunnable runnable;
    private final String[] errorHolder;
    private final String fileName;
    private final File file;

    FtpUploadTask(FtpUploadRunnable runnable, String[] errorHolder, String fileName, File file)
    {
        this.runnable = runnable;
        this.errorHolder = errorHolder;
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public boolean accept(Configurable truthyOrNull)
    {
        // PREF2 and PREF3 are read with null as the default, so if either is missing it reaches
        // uploadFile as null.
        errorHolder[0] = FtpHelper.uploadFile(runnable.server, PreferenceUtils.getPrefString(runnable.result.selection.share.handler.host.getActivity(), "PREF2", (String) null), PreferenceUtils.getPrefString(runnable.result.selection.share.handler.host.getActivity(), "PREF3", (String) null), null, fileName, file, truthyOrNull, null, 0.0f, 100.0f, true);
        return errorHolder[0] == null;
    }
}
