/*
 * Fills a panel with YouTube manual buttons grouped under section headers. Titles and URLs come
 * from string resources, nested in insertion-ordered maps from section title to manual title to
 * URL. The panel is cleared, then each section adds an inflated separator with its title, followed
 * by one button per manual. Tapping a button opens its URL through an ACTION_VIEW intent started
 * by the given activity.
 */
package com.dravanex.checklist.helper;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanex.checklist.activities.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Set;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class YoutubeManuals {

    public static void addYoutubeManuals(LinearLayout contentPanel, final BaseActivity activity) {

        // LinkedHashMap keeps insertion order, so sections appear as quick, long, then channel,
        // and buttons appear in the order they are put.
        LinkedHashMap<String, LinkedHashMap<String, String>> manualSections = new LinkedHashMap<>();

        LinkedHashMap<String, String> quickManuals = new LinkedHashMap<>();
        // Keys are the shown titles and values the URLs. If two titles in one section resolve to
        // the same text, the later put replaces the URL and only one button appears, at the first
        // position.
        quickManuals.put(activity.getResources().getString(StringResources.manual_yt_quick_manual), activity.getResources().getString(StringResources.manual_yt_android_quick_manual_link));

        LinkedHashMap<String, String> longManuals = new LinkedHashMap<>();
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_create_inspection), activity.getResources().getString(StringResources.manual_yt_android_create_inspection_link));
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_generate_report), activity.getResources().getString(StringResources.manual_yt_android_generate_report_link));
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_copy_delete), activity.getResources().getString(StringResources.manual_yt_android_copy_delete_link));
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_sort), activity.getResources().getString(StringResources.manual_yt_android_sort_link));
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_inspectionlist_templates), activity.getResources().getString(StringResources.manual_yt_android_inspectionlist_templates_link));
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_text_templates), activity.getResources().getString(StringResources.manual_yt_android_text_templates_link));
        longManuals.put(activity.getResources().getString(StringResources.manual_yt_import_export), activity.getResources().getString(StringResources.manual_yt_android_import_export_link));

        LinkedHashMap<String, String> youtubeChannel = new LinkedHashMap<>();
        // This entry uses a fixed URL rather than a string resource.
        youtubeChannel.put(activity.getResources().getString(StringResources.manual_yt_more_manuals), "https://www.manuals-portal.example/youtube-playlists");

        manualSections.put(activity.getResources().getString(StringResources.youtube_manuals_quick_manuals), quickManuals);
        manualSections.put(activity.getResources().getString(StringResources.youtube_manuals_long_manuals), longManuals);
        manualSections.put(activity.getResources().getString(StringResources.youtube_manuals_channel), youtubeChannel);


        // Clearing first means a repeated call rebuilds the panel instead of appending a second
        // set of views.
        contentPanel.removeAllViews();

        for (String sectionName : (Set<String>) manualSections.keySet()) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with a null parent, so the layout root's layout_ attributes are not applied
            // against contentPanel.
            final View partView = inflater.inflate(LayoutIds.viewable_uiseparator_nopadding, null);
            TextView label = (TextView) partView.findViewById(ViewIds.label);
            label.setText(sectionName);
            contentPanel.addView(partView);

            // Final so the anonymous click listeners below can capture it.
            final LinkedHashMap<String, String> manuals = manualSections.get(sectionName);

            for (final String label_str : (Set<String>) manuals.keySet()) {
                final View manualView = inflater.inflate(LayoutIds.manual_button, null);
                Button button = (Button) manualView.findViewById(ViewIds.button);
                button.setText(label_str);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is looked up at click time from the captured map and title.
                        String manualUrl = manuals.get(label_str);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(manualUrl));
                        activity.startActivity(i);
                    }
                });
                contentPanel.addView(manualView);
            }
        }
    }
}
