package com.dravanex.checklist.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.checklist.LocalServers;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;

import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The inspections helper's shared steps: the app started and signed in; inspections made; rows read. */
final class InspectionsScreens {

    private InspectionsScreens() {
    }

    /** First run (assets imported), then signed in. */
    static void start() throws Exception {
        LocalServers.start();
        Robolectric.buildActivity(TourActivity.class).setup();
        Screens.settle();
        Session.signIn(RuntimeEnvironment.getApplication());
    }

    /** Lets the app run until the condition holds (its background tasks may run longer than a settle), 30 s at most. */
    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        do {
            Screens.settle();
        } while (!done.call() && System.currentTimeMillis() < end);
    }

    /** The screen, opened as its launcher would, settled. */
    static <T extends Activity> T show(Class<T> screen, android.content.Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.settle();
        return activity;
    }

    /** An inspection saved the way the add button saves one, with the given name, code, customer and state. */
    static Inspection inspection(String name, String code, String customer, boolean completed, Date start) throws Exception {
        Inspection inspection = new Inspection();
        inspection.SetDbVersion(23);
        inspection.InitializeDefaultContent(BaseActivity.getInstance());
        inspection.SetName(name);
        inspection.SetCode(code);
        inspection.SetCompleted(completed);
        inspection.SetInspectionDateStart(start);
        DatabaseHelper db = BaseActivity.getInstance().getAssessmentDb();
        db.saveInspection(inspection);
        inspection.GetCustomer().SetCompany(customer);
        db.saveContact(inspection.GetCustomer());
        return inspection;
    }

    /** Gives the inspection a signature: its attachment row and its file in the inspection's folder. */
    static File sign(Inspection inspection) throws Exception {
        DatabaseHelper db = BaseActivity.getInstance().getAssessmentDb();
        FileAttachment attachment = new FileAttachment(UUID.randomUUID(), "png", "image/png");
        db.saveFileAttachment(attachment);
        inspection.SetSign(attachment.GetId());
        db.saveInspection(inspection);
        File file = InspectionFiles.getSignFile(inspection);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    /** The codes among the given ones that the list shows, in the list's order. */
    static List<String> mine(Activity list, String prefix) {
        List<String> codes = new ArrayList<>();
        for (String code : codes(list)) {
            if (code.startsWith(prefix)) {
                codes.add(code);
            }
        }
        return codes;
    }

    /** The texts of the given view id in the list's rows, top to bottom. */
    static List<String> rows(Activity activity, int textId) {
        RecyclerView list = activity.findViewById(com.dravanex.checklist.R.id.my_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The list row whose sub-label starts with the code. */
    static View row(Activity activity, String code) {
        RecyclerView list = activity.findViewById(com.dravanex.checklist.R.id.my_recycler_view);
        rows(activity, com.dravanex.checklist.R.id.pruefung_sublabel);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(com.dravanex.checklist.R.id.pruefung_sublabel);
            if (text != null && text.getText().toString().startsWith(code)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + code);
    }

    /** The drawer entry (or any row) under root whose text view reads the text. */
    static View entry(View root, String text) {
        TextView found = text(root, text);
        return found == null ? null : (View) found.getParent();
    }

    /** The text view under root that reads the text. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The codes the list's rows show (in the title or sub-title, by sort mode), top to bottom. */
    static List<String> codes(Activity list) {
        List<String> codes = new ArrayList<>();
        RecyclerView view = list.findViewById(com.dravanex.checklist.R.id.my_recycler_view);
        rows(list, com.dravanex.checklist.R.id.pruefung_label);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView label = view.getChildAt(i).findViewById(com.dravanex.checklist.R.id.pruefung_label);
            TextView sublabel = view.getChildAt(i).findViewById(com.dravanex.checklist.R.id.pruefung_sublabel);
            if (label != null) {
                java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\b([A-Z]+-[0-9]+)\\b").matcher(label.getText() + " | " + sublabel.getText() + " - ");
                codes.add(code.find() ? code.group(1) : label.getText().toString());
            }
        }
        return codes;
    }

    /** The text of the PDF's first page, read from the page and from the forms it draws (the report puts its body in one). */
    static String pdfText(File pdf) throws Exception {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder(new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1));
        com.lowagie.text.pdf.PdfDictionary forms = reader.getPageN(1).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES).getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT);
        for (Object name : forms == null ? java.util.Collections.emptySet() : forms.getKeys()) {
            com.lowagie.text.pdf.PRStream form = (com.lowagie.text.pdf.PRStream) com.lowagie.text.pdf.PdfReader.getPdfObject(forms.get((com.lowagie.text.pdf.PdfName) name));
            if (!com.lowagie.text.pdf.PdfName.FORM.equals(form.get(com.lowagie.text.pdf.PdfName.SUBTYPE))) {
                continue; // an image
            }
            com.lowagie.text.pdf.parser.SimpleTextExtractingPdfContentStreamProcessor content = new com.lowagie.text.pdf.parser.SimpleTextExtractingPdfContentStreamProcessor();
            content.processContent(com.lowagie.text.pdf.PdfReader.getStreamBytes(form), form.getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES));
            text.append('\n').append(content.getResultantText());
        }
        return text.toString();
    }
}
