/*
 * Picks the license under which a template is created and then runs CreateTemplateRunnable with
 * it. Licensed users choose among their licenses, minus one fixed bundle id, while unlicensed
 * users get a new License carrying the app's package name. The chosen license travels in a
 * one-element array shared with CreateTemplateRunnable, so it must be set before that runnable
 * runs.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

import com.dravanex.checklist.helper.License;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UserLicenses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TemplateSourcePicker implements Runnable
{
    private final TemplateOptions options;
    /** The same options, read by the runnables and tasks this picker starts. */
    final TemplateOptions owner;

    TemplateSourcePicker(TemplateOptions options)
    {
        this.options = options;
        this.owner = options;
    }

    @Override
    public void run()
    {
        final License[] lic = {null};
        final Runnable chooseAndCreate = new CreateTemplateRunnable(this, lic);
        if(options.activity.isLicensed())
        {
            final UserLicenses licenses = PreferenceUtils.getLicenseData(options.activity);
            // Missing license data ends the method here without creating anything or showing a
            // message, and an empty filtered list below does the same.
            if(licenses == null)
                return;

            List<License> licensedLicenses = licenses.getLicensedLicenses();
            final ArrayList<License> filtered = new ArrayList<License>();
            for(License el : licensedLicenses)
            {
                if(!StringUtils.areEqualNullSafe(el.getBundleId(), "com.solretec.cmuversion"))
                    filtered.add(el);

            }
            if(filtered.size() <= 0)
                return;

            // When only one license remains, it is used without asking the user.
            if(filtered.size() == 1)
            {
                lic[0] = filtered.get(0);
                chooseAndCreate.run();
                return;
            }

            // Sorting before the names are built keeps the dialog positions in line with the
            // filtered list, because the click index selects from that list.
            Collections.sort(filtered, new OrderByLowerNameComparator(this));

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(options.activity);
            alertBuilder.setTitle(StringResources.thema_waehlen);

            String names[] = new String[filtered.size()];
            for(int i = 0; i < filtered.size(); i++)
            {
                names[i] = filtered.get(i).getLocalizedBundleName(options.activity);
            }
            alertBuilder.setItems(names, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    lic[0] = filtered.get(which);
                    chooseAndCreate.run();
                }
            });
            alertBuilder.show();
        }
        else
        {
            // Unlicensed use still needs a License, so one is created with the app's own package
            // name as its bundle id.
            lic[0] = new License();
            lic[0].setBundleId(options.activity.getPackageName());
            chooseAndCreate.run();
        }
    }
}
