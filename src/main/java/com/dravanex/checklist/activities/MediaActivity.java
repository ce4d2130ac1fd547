/*
 * Shows the storage location and space figures for the app's root directory within the left
 * navigation frame. On creation it refreshes the action bar titles, writes the root path into one
 * text view, and writes the free and total space of that path into another. Both sizes come from
 * one File and are formatted by the platform file-size formatter.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.helper.FileHelper;

import java.io.File;

public class MediaActivity extends BaseLeftNavActivity {

    public void onStorageInfoUpdated() {

    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_media;
    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_verwaltung_medien);
    }


    /**
     * Each call re-reads the directory's space figures, so calling it again refreshes the
     * displayed values.
     */
    public void showStorageInfo() {


        this.refreshActionbarTitles();
        TextView location = (TextView) findViewById(ViewIds.intern_speicherort);
        TextView freeSpace = (TextView) findViewById(ViewIds.intern_freier_speicher);

        location.setText(FileHelper.getRootDir());
        File f = new File(FileHelper.getRootDir());

        // Both figures describe the volume that holds the root directory. If the path does not
        // exist, java.io.File reports 0 bytes for each. The text becomes the label, a space, then
        // free/total, for example '1.2 GB/32 GB'.
        String sFree = Formatter.formatFileSize(MediaActivity.this, f.getFreeSpace());
        String sTotal = Formatter.formatFileSize(MediaActivity.this, f.getTotalSpace());
        freeSpace.setText(getResources().getString(StringResources.freier_speicher) + " " + sFree + "/" + sTotal);

        onStorageInfoUpdated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStorageInfo();

    }


}
