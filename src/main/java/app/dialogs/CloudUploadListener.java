/*
 * Performs the upload step of an export as a task filter. When the task framework calls accept, it
 * uploads the file through FtpHelper using the preference value held by the owning UploadRunnable
 * and two stored preference strings. It writes any error message into a shared one-element array
 * that the caller reads afterwards.
 */
package app.dialogs;

import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FtpHelper;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.LoggerFilter;

import java.io.File;

class CloudUploadListener implements LoggerFilter
{
    final UploadRunnable uploadRunnable;
    final String[] errorHolder;
    final String fileName;
    final File file;
    
    CloudUploadListener(UploadRunnable runnable, String[] errorHolder2, String fileName2, File file2)
    {
        uploadRunnable = runnable;
        errorHolder = errorHolder2;
        fileName = fileName2;
        file = file2;
    }

    @Override
    public boolean accept(Configurable config) 
    {
        errorHolder[0] = FtpHelper.uploadFile(uploadRunnable.pref, LicenseHelper.getPrefString(uploadRunnable.activity, "PREF2", null), LicenseHelper.getPrefString(uploadRunnable.activity, "PREF3", null), null, fileName, file, config, null, 0, 100, true);
        // A null error message means success, and the boolean return reports that outcome to the
        // task.
        return errorHolder[0] == null;
    }
}
