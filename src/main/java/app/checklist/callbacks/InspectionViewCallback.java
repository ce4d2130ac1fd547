/*
 * Declares what an inspection view must supply. It lays out content into a scroll view with two
 * column layouts, and it writes a PDF for an Inspection to a file. It also runs work for a list of
 * inspections in the background, and accepts decides whether it handles a given LabelValue.
 */
package app.checklist.callbacks;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.Configurable;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public interface InspectionViewCallback {
    public void renderLayout(ScrollView scroll, LinearLayout lCol1, LinearLayout lCol2, BaseActivity context);

    /**
     * Each boolean flag reaches the implementation together with config and the selected UUIDs.
     * Failures propagate to the caller as checked exceptions.
     */
    public void generatePdf(Inspection insp, File pdfFile, BaseActivity base, boolean cbCover, boolean cbSignatureName, boolean cbSignatureDate,
                            boolean cbContactParagraph, boolean cbLegend, boolean cbReasons, boolean cbTodoResponsible,
                            boolean cbTodoDate, boolean cbTodoLegend, boolean cbListLegend, boolean cbItemResult,
                            boolean cbCarPrice, boolean cbPriorPrice, boolean cbCurrentPrice, boolean cbItemInfos,
                            Configurable config, ArrayList<UUID> selectedList) throws Exception;

    public void runInBackground(Runnable sender, ArrayList<Inspection> selectedList, BaseActivity context);

    public boolean accepts(LabelValue inspectionText);
}
