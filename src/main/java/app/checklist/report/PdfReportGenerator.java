/*
 * Builds an inspection report as one PDF from separately written parts: a cover sheet, a directory
 * with optional assessment calculation pages, and a measure plan that lists filtered inspection
 * points per item. generate drives the run. It writes the cover, then the plan, whose recorded
 * page numbers feed the directory, and then concatenates the parts in the order cover, directory,
 * plan while stamping page footers. One point filter (deadline, assessment, danger grade, all
 * points, or an id selection) is repeated in each pass that walks the points. A Configurable, when
 * given, receives progress limits and is checked for cancellation between steps.
 */
package app.checklist.report;

import android.util.Pair;

import app.resources.StringResources;
import app.core.CheckListApp;

import java.awt.Color;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.CancelHelper;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.RomanNumerals;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds the report options for one run: the constructor stores them and generate and its helpers
 * read them. Layout and logging helpers that are called unqualified here, such as createParagraph,
 * createHeading, logError, markException and closeQuietly, come from PdfCellHelper, as do colors
 * such as LABEL_COLOR, SECTION_COLOR and ROW_COLOR.
 */
public class PdfReportGenerator extends PdfCellHelper {

    /**
     * Target of the concatenated report. After concatenate, generate checks whether this file
     * exists to decide whether to delete the part files and set the inspection flag.
     */
    protected File outputFile;
    /**
     * Supplies string resources and the data service. The anonymous comparators and the cover
     * sheet's caption lines reach it through this field, not through the method parameter of the
     * same name.
     */
    protected BaseActivity activity;
    private Inspection inspection;
    private boolean showComments;
    /**
     * When any of requireDanger, requireAssessment or requireDeadline is set, a point qualifies
     * only if it passes every flag that is set, and allPoints and the selection no longer decide.
     * requireDanger needs an assessment whose danger grade is above zero.
     */
    private boolean requireDanger;
    /**
     * Passed on to addPhotoTable when the output is summary only.
     */
    private boolean assessmentDetails;
    private boolean requireAssessment;
    private boolean requireDeadline;
    /**
     * Used only when no require flag is set. It then makes every point of the included lists
     * qualify.
     */
    private boolean allPoints;
    /**
     * Gates the whole measure plan body. addItemsSection writes nothing and returns false unless
     * this is true, so the plan part is then left out of the report.
     */
    private boolean overview;
    private boolean showHeaderDetails;
    /**
     * Adds inspector and customer signature fields below each item's table in the measure plan.
     * The cover sheet builds its own signature table whatever this flag says.
     */
    private boolean signatureBlock;
    /**
     * Adds the assessment calculation pages after the directory table, and adds the matching entry
     * to the cover's enclosure list.
     */
    private boolean calculation;
    /**
     * May be null. Every setLimit call checks for null, and CancelHelper.isCancelled is called
     * with the field as it stands.
     */
    private Configurable progress;
    /**
     * Three states set by the constructor: false for summary only, true for detailed, and null
     * when neither was requested. Null and true add the attachment summary inside each point cell.
     * False adds the photo table as extra rows of the point table instead.
     */
    private Boolean detailLevel;
    /**
     * Null means no selection filter. When set, items and lists whose ids are not in it are
     * skipped. Without require flags, a non-null selection also makes every point of the remaining
     * lists qualify, just as allPoints does.
     */
    private ArrayList<UUID> selectedIds;
    /**
     * Puts each item's photo grid on a new page under a heading, starts the next item on a new
     * page, and allows the photo entry in the cover's enclosure list.
     */
    private boolean attachPhotos;

    /**
     * Only stores options. Nothing is read or written until generate runs. The fields first get
     * default values and are then overwritten with the arguments.
     */
    public PdfReportGenerator(
            Inspection inspection, File outputFile,
            BaseActivity activity, boolean requireDeadline,
            boolean requireDanger, boolean requireAssessment,
            boolean allPoints, boolean assessmentDetails, boolean summaryOnly,
            boolean detailed, boolean showComments, boolean overview,
            boolean fotoAttachments, boolean docuSign,
            boolean showHeaderDetails, boolean signatureBlock, boolean calculation,
            boolean attachPhotos, Configurable progress, ArrayList<UUID> selectedIds
    ) {
        reset();
        this.allPoints = false;
        this.overview = false;
        this.showHeaderDetails = false;
        this.calculation = false;
        getLogger().info("==== Start PDF Generation for: " + inspection + " to: " + outputFile);
        getLogger().info("TO: " + outputFile);
        this.outputFile = outputFile;
        this.progress = progress;
        this.activity = activity;
        this.selectedIds = selectedIds;

        this.inspection = inspection;
        this.overview = overview;

        this.showComments = showComments;
        this.showHeaderDetails = showHeaderDetails;
        this.requireAssessment = requireAssessment;
        this.requireDeadline = requireDeadline;
        this.requireDanger = requireDanger;
        this.allPoints = allPoints;
        this.calculation = calculation;

        this.assessmentDetails = assessmentDetails;

        // detailLevel is derived from two flags. If both summaryOnly and detailed are true, the
        // later assignment wins and detailLevel becomes true. If neither is set, it is null, which
        // isSummaryOnly treats as not summary only.
        if (summaryOnly) this.detailLevel = false;
        if (detailed) this.detailLevel = true;
        if (!summaryOnly && !detailed) this.detailLevel = null;

        this.signatureBlock = signatureBlock;
        this.attachPhotos = attachPhotos;
    }

    /**
     * Writes the cover sheet to "<inspection id>_deckblatt.pdf" in the temp PDF directory and
     * returns a ReportData for that path, also when writing stopped partway. From top to bottom it
     * adds: customer and contractor blocks side by side, code and name, dates, inspection fields,
     * a status line, salutation and body text, the signature table, an optional comment, the
     * reinspection line and the enclosure list. The date, field and status lines read the field
     * inspection, not the parameter.
     */
    public ReportData createCoverSheet(Inspection inspection, BaseActivity activity, boolean requireAssessment, Configurable progress) {
        // This file name must match the one deleted in generate's finally block when the run is
        // cancelled.
        File coverFile = new File(InspectionFiles.getTempPdfDir(), inspection.GetId() + "_deckblatt.pdf");
        // A4 with margins of 50 points left and right, 110 at the top and 70 at the bottom. The
        // directory and plan use a top margin of 60 instead.
        Document document = new Document(PageSize.A4, 50, 50, 110, 70);

        PdfWriter writer = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(coverFile);
            writer = PdfWriter.getInstance(document, fos);

            // The page event from buildInspectionView is attached before document.open, so it is
            // in place for the first page. It is told that this part is the DECKBLATT section.
            writer.setPageEvent(CheckListApp.getInstanceOrFail().buildInspectionView(inspection, ReportData.ReportSection.DECKBLATT, activity));

            document.open();

            // Two-column table with equal widths: the customer block goes in the left cell and the
            // contractor block in the right cell, followed by 40 points of space.
            PdfPTable contact_table = new PdfPTable(2);
            contact_table.setWidths(new int[] { 50, 50 });
            contact_table.setWidthPercentage(100f);
            contact_table.setSpacingAfter(40f);

            PdfPCell cell = new PdfPCell();
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell cell2 = new PdfPCell();
            cell2.setBorder(PdfPCell.NO_BORDER);
            cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);

            Contact contact = inspection.GetCustomer();

            // A contact counts as empty only if its regular fields are empty and none of its extra
            // field values is set. Example: all regular fields blank and two extra field ids, the
            // second with a value. The loop breaks on the second id, customerEmpty becomes false,
            // and the block is printed.
            boolean empty = contact.IsEmpty_WithoutExtraFields();
            if (empty) {
                if (contact.GetExtraFieldIds().size() > 0) {
                    boolean customerEmpty = true;
                    for (UUID labelId : contact.GetExtraFieldIds()) {
                        LabelValue lv = activity.getDataService().getLabelValue(labelId);
                        if (!StringUtils.isEmpty(lv.GetValue())) {
                            customerEmpty = false;
                            break;
                        }
                    }

                    if (!customerEmpty) empty = false;
                }
            }

            if (!empty) {
                // Address parts are joined before printing. With all parts set, zip, city and
                // country become "zip city, country" through the nested join calls.
                Paragraph p = createHeading(activity.getResources().getString(StringResources.kunde));
                p.setSpacingAfter(5f);
                cell.addElement(p);
                addLeftLine(cell, contact.GetCompany());
                addLeftLine(cell, StringUtils.join(", ", contact.GetBranchOffice(), contact.GetDepartment()));
                addLeftLine(cell, StringUtils.join(", ", contact.GetStreet(), contact.GetAddition()));
                addLeftLine(cell, StringUtils.join(", ", StringUtils.join(" ", contact.GetZipCode(), contact.GetCity()), contact.GetCountry()));

                // The labeled helpers take the value first and the label prefix second. The email
                // line passes an empty prefix, so only the address appears.
                addLeftLabeledLine(cell, contact.GetPhone(), activity.getResources().getString(StringResources.tel) + ": ");
                addLeftLabeledLine(cell, contact.GetFax(), activity.getResources().getString(StringResources.fax) + ": ");
                cell.addElement(createParagraph(" "));

                addLeftLine(cell, StringUtils.join(", ", contact.GetTitle(), contact.GetNameContactPerson()));
                addLeftLabeledLine(cell, contact.GetPhoneContactPerson(), activity.getResources().getString(StringResources.tel) + ": ");
                addLeftLabeledLine(cell, contact.GetFaxContactPerson(), activity.getResources().getString(StringResources.fax) + ": ");
                addLeftLabeledLine(cell, contact.GetEmailContactPerson(), "");

                // Extra fields are printed only when CheckListApp.accepts the label value. A label
                // text that is not empty becomes a "label: " prefix in front of the value.
                for (UUID labelId : contact.GetExtraFields()) {
                    final LabelValue lv = activity.getDataService().getLabelValue(labelId);
                    if (!CheckListApp.getInstanceOrFail().accepts(lv)) continue;
                    String preText = StringUtils.getLabelText(lv, activity);
                    if (!StringUtils.isEmpty(preText)) preText += ": ";
                    addLeftLabeledLine(cell, lv.GetValue(), preText);
                }
            }

            // The contractor block repeats the customer logic in the right-hand cell, with right
            // alignment for every line.
            Contact contractor = inspection.GetContractor();
            empty = contractor.IsEmpty_WithoutExtraFields();
            if (empty) {
                if (contractor.GetExtraFieldIds().size() > 0) {
                    boolean cEmpty = true;
                    for (UUID labelId : contractor.GetExtraFieldIds()) {
                        LabelValue lv = activity.getDataService().getLabelValue(labelId);
                        if (!StringUtils.isEmpty(lv.GetValue())) {
                            cEmpty = false;
                            break;
                        }
                    }

                    if (!cEmpty) empty = false;
                }
            }

            if (!empty) {
                Paragraph p = createHeading(activity.getResources().getString(StringResources.auftragnehmer));
                alignRight(p);
                p.setSpacingAfter(5f);
                cell2.addElement(p);
                addRightLine(cell2, contractor.GetCompany());
                addRightLine(cell2, StringUtils.join(", ", contractor.GetBranchOffice(), contractor.GetDepartment()));
                addRightLine(cell2, StringUtils.join(", ", contractor.GetStreet(), contractor.GetAddition()));
                addRightLine(cell2, StringUtils.join(", ", StringUtils.join(" ", contractor.GetZipCode(), contractor.GetCity()), contractor.GetCountry()));

                addRightLabeledLine(cell2, contractor.GetPhone(), activity.getResources().getString(StringResources.tel) + ": ");
                addRightLabeledLine(cell2, contractor.GetFax(), activity.getResources().getString(StringResources.fax) + ": ");
                cell2.addElement(createParagraph(" "));

                addRightLine(cell2, StringUtils.join(", ", contractor.GetTitle(), contractor.GetNameContactPerson()));
                addRightLabeledLine(cell2, contractor.GetPhoneContactPerson(), activity.getResources().getString(StringResources.tel) + ": ");
                addRightLabeledLine(cell2, contractor.GetFaxContactPerson(), activity.getResources().getString(StringResources.fax) + ": ");
                addRightLabeledLine(cell2, contractor.GetEmailContactPerson(), "");

                for (UUID labelId : contractor.GetExtraFields()) {
                    final LabelValue lv = activity.getDataService().getLabelValue(labelId);
                    if (!CheckListApp.getInstanceOrFail().accepts(lv)) continue;
                    String preText = StringUtils.getLabelText(lv, activity);
                    if (!StringUtils.isEmpty(preText)) preText += ": ";
                    addRightLabeledLine(cell2, lv.GetValue(), preText);
                }
            }

            // Both cells are always added, even when empty, so the two-column row is complete.
            contact_table.addCell(cell);
            contact_table.addCell(cell2);
            document.add(contact_table);
            // Caption line naming the two parts of the heading that follows. It is added even when
            // code and name are both empty.
            Paragraph type = createParagraph(this.activity.getResources().getString(StringResources.code_inspection) + " | " + this.activity.getResources().getString(StringResources.name_der_pruefung));
            document.add(type);

            // Code and name are joined with " | " and normalized. The heading is skipped when the
            // result is empty.
            String text = StringUtils.normalize(StringUtils.join(" | ", inspection.GetCode(), inspection.GetName()));

            if (!StringUtils.isEmpty(text)) {
                Paragraph code = createHeading(text);
                code.setSpacingAfter(10f);
                document.add(code);
            }

            text = "";
            // Dates on the cover use day.month.four-digit-year. The plan's deadlines go through
            // DateFormats instead.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

            // Start, last and next inspection dates are appended in that order as "label: date"
            // entries. A null date is left out, and the line is added only when some text results.
            if (this.inspection.GetInspectionDateStart() != null) {
                text = StringUtils.join(" | ", "", this.activity.getResources().getString(StringResources.pruefungsdatum) + ": " + dateFormat.format(this.inspection.GetInspectionDateStart()));
            }
            if (this.inspection.GetLastInspectionDate() != null) {
                text = StringUtils.join(" | ", text, this.activity.getResources().getString(StringResources.last_inspection_date) + ": " + dateFormat.format(this.inspection.GetLastInspectionDate()));
            }
            if (this.inspection.GetNextInspectionDate() != null) {
                text = StringUtils.join(" | ", text, this.activity.getResources().getString(StringResources.next_inspection_date) + ": " + dateFormat.format(this.inspection.GetNextInspectionDate()));
            }

            if (!StringUtils.isEmpty(text)) document.add(createParagraph(text));

            text = "";
            // Inspection fields with an empty label or value are skipped, and the rest become
            // "label: value" entries joined with " | ". A null id list or a null label value
            // produces no entry.
            if (this.inspection.GetStaticAndExtraFields() != null) {
                for (UUID labelId : this.inspection.GetStaticAndExtraFields()) {
                    final LabelValue lv = this.activity.getDataService().getLabelValue(labelId);
                    if (lv == null) continue;
                    if (StringUtils.isEmpty(lv.GetLabel()) || StringUtils.isEmpty(lv.GetValue()))
                        continue;
                    text = StringUtils.join(" | ", text, lv.GetLabel() + ": " + lv.GetValue());
                }
            }

            if (!StringUtils.isEmpty(text)) document.add(createParagraph(text));

            text = "";
            // Status line with the reinspection and completed flags. Each flag appears only when
            // it is set, so the line is absent when neither is set.
            if (this.inspection.IsReinspectionNecessary())
                text = StringUtils.join(" | ", "", this.activity.getResources().getString(StringResources.nachpruefung_erforderlich) + ": " + this.activity.getResources().getString(StringResources.boolean_ja));
            if (this.inspection.IsCompleted())
                text = StringUtils.join(" | ", text, this.activity.getResources().getString(StringResources.pruefung_als_abgeschlossen_markieren) + ": " + this.activity.getResources().getString(StringResources.boolean_ja));

            if (!StringUtils.isEmpty(text)) document.add(createParagraph(text));

            document.add(createSmallParagraph(" \n "));

            // Salutation and body text are resized to 11 points through the font object of the
            // phrase returned by createParagraph.
            Phrase salutationPhrase = createParagraph(inspection.GetReportSalutation());
            salutationPhrase.getFont().setSize(11f);

            document.add(salutationPhrase);

            document.add(createSmallParagraph(" "));

            Phrase contentPhrase = createParagraph(inspection.GetReportContent());
            contentPhrase.getFont().setSize(11f);

            document.add(contentPhrase);
            document.add(createParagraph(" "));

            // Signature table with equal halves: the inspector on the left and the customer on the
            // right. Both cells lose their borders further down.
            PdfPTable cTable = new PdfPTable(2);
            int widths[] = {50, 50};
            cTable.setWidthPercentage(100f);
            cTable.setWidths(widths);

            PdfPCell signCell = new PdfPCell();

            // The drawn signature file is used first. The signature photo is used only when that
            // file is null or does not exist.
            File signFile = InspectionFiles.getSignFile(inspection);
            if (signFile == null || !signFile.exists()) {
                signFile = InspectionFiles.getSignPhotoFile(inspection);
            }

            boolean added = false;
            if (signFile != null && signFile.exists()) {
                // An image that fails to load is logged and recorded but does not stop the cover
                // sheet. added stays false, so blank space is used instead. UnsatisfiedLinkError
                // is a subclass of Error, so its clause must come before the Error clause. It is
                // recorded with markException, while other Errors are recorded with markError.
                try {
                    Image sign = Image.getInstance(signFile.getPath());
                    sign.scaleToFit(120f, 75f);
                    sign.setAlignment(Element.ALIGN_LEFT);
                    sign.setSpacingAfter(10f);
                    signCell.addElement(sign);
                    added = true;
                } catch (UnsatisfiedLinkError ex) {
                    ex.printStackTrace();
                    logError("Failed writing cover sheet inspection sign file " + signFile, ex);
                    markException();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logError("Failed writing cover sheet inspection sign file " + signFile, ex);
                    markException();
                } catch (Error err) {
                    err.printStackTrace();
                    logError("Failed writing cover sheet inspection sign file " + signFile, err);
                    markError();
                }
            }

            // Six line breaks reserve vertical space above the signature line when no image was
            // placed.
            if (!added) {
                signCell.addElement(createParagraph("\n\n\n\n\n\n"));
            }

            // The signature line spans 30 percent of the cell width. It is left-aligned here and
            // right-aligned in the customer cell.
            LineSeparator separator = new LineSeparator();
            separator.setPercentage(30f);
            separator.setAlignment(Element.ALIGN_LEFT);
            signCell.addElement(separator);

            String pruefer = activity.getResources().getString(StringResources.pruefer);
            String inspector = inspection.GetInspector();
            if (!StringUtils.isEmpty(inspector)) {
                final Phrase inspectorPhrase = createParagraph(inspector);
                inspectorPhrase.getFont().setSize(11f);
                signCell.addElement(inspectorPhrase);
            }
            // The inspector caption is always printed, below the inspector's name when a name is
            // set, and is followed by 35 points of space.
            Paragraph sig = createCaption(pruefer);
            sig.setSpacingAfter(35f);
            setColor(sig, LABEL_COLOR);
            signCell.addElement(sig);

            // The customer cell uses the same file fallback and error handling as the inspector
            // cell.
            PdfPCell customerSignCell = new PdfPCell();

            File cSignFile = InspectionFiles.getCustomerSignFile(inspection);
            if (cSignFile == null || !cSignFile.exists()) {
                cSignFile = InspectionFiles.getCustomerSignPhotoFile(inspection);
            }

            added = false;
            if (cSignFile != null && cSignFile.exists()) {
                try {
                    Image sign = Image.getInstance(cSignFile.getPath());
                    sign.scaleToFit(120f, 75f);
                    sign.setAlignment(Element.ALIGN_RIGHT);
                    sign.setSpacingAfter(10f);
                    customerSignCell.addElement(sign);
                    added = true;
                } catch (UnsatisfiedLinkError ex) {
                    ex.printStackTrace();
                    logError("Failed writing cover sheet inspection sign file " + cSignFile, ex);
                    markException();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logError("Failed writing cover sheet inspection sign file " + cSignFile, ex);
                    markException();
                } catch (Error err) {
                    err.printStackTrace();
                    logError("Failed writing cover sheet inspection sign file " + cSignFile, err);
                    markError();
                }
            }

            // the customer signature block is only shown with a signature or a customer name
            if (added || !StringUtils.isEmpty(inspection.GetReportCustomer())) {
                if (!added) {
                    customerSignCell.addElement(createParagraph("\n\n\n\n\n\n"));
                }

                separator = new LineSeparator();
                separator.setPercentage(30F);
                separator.setAlignment(Element.ALIGN_RIGHT);
                customerSignCell.addElement(separator);

                String customer = activity.getResources().getString(StringResources.kunde);
                String customerName = inspection.GetReportCustomer();

                if (!StringUtils.isEmpty(customerName)) {
                    Paragraph p = createParagraph(customerName);
                    p.getFont().setSize(11f);
                    alignRight(p);
                    customerSignCell.addElement(p);
                }

                sig = createCaption(customer);
                sig.setSpacingAfter(35f);
                alignRight(sig);
                setColor(sig, LABEL_COLOR);
                customerSignCell.addElement(sig);
            }

            // Border width zero on both cells hides the frame of the signature table.
            signCell.setBorderWidth(0);
            customerSignCell.setBorderWidth(0);
            cTable.addCell(signCell);
            cTable.addCell(customerSignCell);
            document.add(cTable);


            // The comment paragraph appears only when showComments is set and the inspection
            // comment is not empty. The label is bold, and both label and text are 11 points.
            if (showComments && !StringUtils.isEmpty(inspection.GetCommment())) {
                Paragraph comment = createParagraph(null);
                comment.getFont().setSize(11f);

                Phrase cPhrase = createPhrase(activity.getResources().getString(StringResources.anmerkung) + ": ");
                makeBold(cPhrase);
                cPhrase.getFont().setSize(11f);
                comment.add(cPhrase);

                cPhrase = createPhrase(inspection.GetCommment());
                cPhrase.getFont().setSize(11f);
                comment.add(cPhrase);
                comment.setSpacingAfter(10f);

                document.add(comment);
            }

            // Unlike the status line above, this reinspection line is always written, with a yes
            // or no value.
            String reinspection = "";
            if (inspection.IsReinspectionNecessary()) {
                reinspection = activity.getResources().getString(StringResources.boolean_ja);
            } else {
                reinspection = activity.getResources().getString(StringResources.boolean_nein);
            }

            Paragraph reinspectionPhrase = createParagraph(null);

            Phrase cPhrase = createPhrase(activity.getResources().getString(StringResources.nachpruefung_erforderlich) + ": ");
            makeBold(cPhrase);
            cPhrase.getFont().setSize(11f);
            reinspectionPhrase.add(cPhrase);

            cPhrase = createPhrase(reinspection);
            cPhrase.getFont().setSize(11f);
            reinspectionPhrase.add(cPhrase);
            reinspectionPhrase.setSpacingAfter(20f);

            document.add(reinspectionPhrase);

            // Enclosures: the directory entry is added, and with their flags the calculation and
            // overview entries, only when hasQualifyingPoint finds a point. The photo entry needs
            // a detail level that is not summary only, attachPhotos, and a photo that is a known
            // attachment. When the list is empty, no enclosure line is written.
            ArrayList<String> enclosures = new ArrayList<>();
            if (hasQualifyingPoint()) {
                enclosures.add(this.activity.getResources().getString(StringResources.pruefobjektverzeichnis));
                if (getCalculation())
                    enclosures.add(this.activity.getResources().getString(StringResources.pdf_assessment_calculation));
                if (getOverview())
                    enclosures.add(this.activity.getResources().getString(StringResources.pdf_uebersicht_titel));
            }
            // hasPointImages is evaluated only when the first two conditions hold, because &&
            // stops early. This avoids a walk over all points in the other cases.
            if (!isSummaryOnly() && (attachPhotos && hasPointImages())) {
                enclosures.add(BaseActivity.getInstance().getResources().getString(StringResources.anhang_fotos));
            }

            if (enclosures.size() > 0) {
                Paragraph enclosurePhrase = createParagraph(null);
                cPhrase = createPhrase(activity.getResources().getString(StringResources.anlagen) + ": ");
                makeBold(cPhrase);
                cPhrase.getFont().setSize(11f);
                enclosurePhrase.add(cPhrase);

                cPhrase = createPhrase(StringUtils.joinList(", ", enclosures));
                cPhrase.getFont().setSize(11f);
                enclosurePhrase.add(cPhrase);

                document.add(enclosurePhrase);
            }

            // Progress is set to 3 once the cover content is laid out. generate raises it to 10
            // right after.
            if (progress != null) {
                progress.setLimit(3);
            }
        } catch (DocumentException e) {
            // DocumentException and IOException are logged here. Other runtime exceptions
            // propagate to generate after the finally block has closed the document and stream.
            getLogger().error("PDF Creation Error " + e.toString());
            e.printStackTrace();

            logError("Failed cover sheet", e);
        } catch (IOException e) {
            getLogger().error("PDF Creation Error " + e.toString());
            e.printStackTrace();

            logError("Failed writing cover shett", e);
        } finally {
            // Runs after success and after any failure, so document and stream are closed in
            // all cases.
            closeQuietly(document, fos, "cover sheet", true);
        }

        return new ReportData(coverFile, ReportData.ReportSection.DECKBLATT);
    }

    /**
     * Runs a full report. It writes the parts, concatenates them into outputFile, deletes the
     * parts and sets the inspection flag through setInspectionFlag. Cancellation is checked
     * between steps and returns early, and the finally block then deletes the three part files by
     * name. The data service's object cache is disabled for the run and enabled again in finally,
     * whatever the outcome. Exceptions are only logged.
     */
    public void generate() {
        try {
            activity.getDataService().disableObjectCacheAll();
            reset();
            getLogger().info("==== Start PDF Generation for: " + inspection + " to: " + outputFile);

            ArrayList<ReportData> reports = new ArrayList<>();
            // The cover is added first, so concatenate puts it first in the output. Its footer is
            // numbered together with the directory.
            reports.add(createCoverSheet(inspection, activity, assessmentDetails, progress));

            if (progress != null) {
                progress.setLimit(10);

                if (CancelHelper.isCancelled(progress)) return;
            }

            getLogger().info("Start Inhalt");
            // createMeasurePlan returns an empty list on cancellation or when no item was written.
            // There are then no directory items, createToc returns null, and the report consists
            // of the cover alone.
            ArrayList<ReportData> contentData = createMeasurePlan(inspection, activity, progress);
            getLogger().info("Done Inhalt");

            if (CancelHelper.isCancelled(progress)) return;

            ArrayList<OrderedItem> toc_items = new ArrayList<>();
            // Each content part maps item ids to OrderedItems whose sort order holds the plan page
            // where the item header was written. These items become the directory rows.
            for (ReportData reportData : contentData) {
                toc_items.addAll(reportData.getItems().values());
            }

            if (CancelHelper.isCancelled(progress)) return;

            // The directory goes between cover and plan, so reports ends up as cover, then
            // directory if any, then the plan parts.
            if (isTocEnabled()) {
                getLogger().info("CreateVerzeichnis");
                ReportData tocData = createToc(inspection, toc_items, activity, progress);

                if (CancelHelper.isCancelled(progress)) return;

                if (tocData != null) {
                    reports.add(tocData);
                }
            }

            reports.addAll(contentData);

            // Progress is 3 after the cover, 10 before the plan, moves from 15 up to at most 95
            // inside the plan, is set to 95 here, and reaches 100 after cleanup.
            if (progress != null) {
                progress.setLimit(95);
            }

            if (CancelHelper.isCancelled(progress)) return;

            getLogger().info("Concat");

            // The contractor photo is checked only to choose the footer position. Its file name
            // without extension must parse as a UUID of a known attachment, and the prepared file
            // must load as an image, which is not kept. Example: for "<uuid>.png", getName holds
            // no "/", so lastIndexOf("/") + 1 is 0 and the substring ends before the last dot.
            File contractorImg = PhotoHelper.getContactPhoto(inspection.GetContractor(), activity.getDataService());
            boolean logoAdded = false;
            if (contractorImg != null && contractorImg.exists()) {
                try {
                    final UUID fileId = UUID.fromString(contractorImg.getName().substring(contractorImg.getName().lastIndexOf("/") + 1, contractorImg.getName().lastIndexOf(".")));

                    final FileAttachment fa = activity.getDataService().getFileAttachment(fileId);
                    if (fa != null) {
                        File prepared = prepareFile(contractorImg.getPath(), fa.GetMimeType());
                        Image.getInstance(prepared.getPath());
                        logoAdded = true;
                    }
                } catch (UnsatisfiedLinkError ex) {
                    // A failed check leaves logoAdded false, so the footer keeps its position
                    // further to the right.
                    ex.printStackTrace();
                    logError("Invalid file format error for contractor logo", ex);
                    markException();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logError("Invalid file format exception for contractor logo", ex);
                    markException();
                } catch (Error err) {
                    err.printStackTrace();
                    logError("Invalid file format error for contractor logo", err);
                    markError();
                }
            }

            // concatenate writes outputFile and deletes it again if a step after opening the
            // readers throws.
            PdfReportGenerator.concatenate(reports, outputFile, logoAdded, activity);

            // Without an output file the parts are kept and the inspection is not marked.
            if (!outputFile.exists()) return;

            // The part files are deleted only after outputFile exists. On failure they stay in the
            // temp directory unless the run was cancelled.
            for (ReportData rd : reports) {
                rd.getFile().delete();
            }

            if (progress != null) {
                progress.setLimit(100);
            }

            // A cancellation that arrives after concatenation skips the inspection flag. The
            // output file is kept, and the finally block tries to delete the parts again.
            if (CancelHelper.isCancelled(progress)) return;

            CheckListApp.getInstanceOrFail().setInspectionFlag(inspection, true);

            getLogger().info("===== Done with PDF Generation " + outputFile);
        } catch (Exception e) {
            // Any exception from the cover, directory, plan or concatenation ends up here and is
            // only logged.
            logError("Unknown Error. Restart App!", e);
        } finally {
            // These names must match the ones used by createCoverSheet, createToc and
            // createMeasurePlan, or cancelled runs would leave part files behind.
            if (CancelHelper.isCancelled(progress)) {
                new File(InspectionFiles.getTempPdfDir(), inspection.GetId() + "_deckblatt.pdf").delete();
                new File(InspectionFiles.getTempPdfDir(), inspection.GetId() + "_verzeichnis.pdf").delete();
                new File(InspectionFiles.getTempPdfDir(), inspection.GetId() + "_massnahmenplan.pdf").delete();
            }
            // Runs on every exit path, including the early returns after cancellation, so the
            // cache is enabled again.
            activity.getDataService().enableObjectCacheAll();
        }
    }

    /**
     * True if at least one point is qualifying based on the applied filters.
     */
    public boolean hasQualifyingPoint() {
        // Walks items, lists, sections and points, skipping items and lists outside a non-null
        // selection, and returns true at the first point that qualifies. Without require flags,
        // the first point found qualifies if allPoints is set or a selection exists. Otherwise no
        // point qualifies and the result is false. An inspection without items also gives false.
        for (InspectionItem item : inspection.GetInspectionItems()) {
            if (selectedIds != null && !selectedIds.contains(item.GetId())) continue;

            // Items and lists are refreshed through the data service before their children are
            // read. Lists are refreshed only when they pass the selection.
            activity.getDataService().refreshInspectionItem(item, false);

            for (InspectionList list : item.GetInspectionLists()) {

                if (selectedIds != null && !selectedIds.contains(list.GetId())) continue;

                activity.getDataService().refreshInspectionList(list, false);

                for (InspectionSection sec : list.GetInspectionSections()) {
                    for (InspectionPoint point : sec.GetInspectionPoints()) {
                        // Example with requireDanger alone: a point without an assessment, or with
                        // a grade of 0, is skipped. A point graded 2 returns true at once.
                        if (requireDeadline || requireAssessment || requireDanger) {
                            if (requireDeadline && point.GetDeadline() == null)
                                continue;

                            if (requireAssessment && point.GetAssessmentId() == null)
                                continue;

                            // The danger check loads the point's assessment through the data
                            // service for each point it reaches.
                            if (requireDanger && (point.GetAssessmentId() == null || activity.getDataService().getAssessment(point.GetAssessmentId()).GetDangermentGrade() <= 0))
                                continue;

                            return true;
                        } else {
                            if (allPoints) return true;
                            else if (selectedIds != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * True if at least one qualifying point has a photo that is a known attachment.
     */
    public boolean hasPointImages() {
        // Uses the same walk and filter as hasQualifyingPoint, but a qualifying point counts only
        // when one of its photos is a known attachment. The name before the last dot must parse as
        // a UUID for which getFileAttachment returns an object.
        for (InspectionItem item : inspection.GetInspectionItems()) {
            if (selectedIds != null && !selectedIds.contains(item.GetId())) continue;

            activity.getDataService().refreshInspectionItem(item, false);

            for (InspectionList list : item.GetInspectionLists()) {

                if (selectedIds != null && !selectedIds.contains(list.GetId())) continue;

                activity.getDataService().refreshInspectionList(list, false);

                for (InspectionSection sec : list.GetInspectionSections()) {
                    for (InspectionPoint point : sec.GetInspectionPoints()) {
                        boolean add1 = false;
                        if (requireDeadline || requireAssessment || requireDanger) {
                            if (requireDeadline && point.GetDeadline() == null)
                                add1 = false;
                            else if (requireAssessment && point.GetAssessmentId() == null)
                                add1 = false;
                            else if (requireDanger && (point.GetAssessmentId() == null || activity.getDataService().getAssessment(point.GetAssessmentId()).GetDangermentGrade() <= 0))
                                add1 = false;
                            else add1 = true;
                        } else if (allPoints) {
                            add1 = true;
                        } else if (selectedIds != null) {
                            add1 = true;
                        }

                        // Photos come from PhotoHelper.getPhotos for each qualifying point. The
                        // first photo that is a known attachment ends the whole search with true.
                        if (add1) {
                            ArrayList<File> photos = PhotoHelper.getPhotos(point);
                            if (photos.size() > 0) {
                                // check if photos are attachments
                                try {
                                    // A name without a dot makes substring throw, and a stem that
                                    // is not a UUID makes fromString throw. The inner catch prints
                                    // the trace and the loop moves on to the next photo.
                                    for (File photo : photos) {
                                        try {
                                            final String name = photo.getName();
                                            String lv = name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf("."));

                                            final UUID fileId = UUID.fromString(lv);
                                            if (activity.getDataService().getFileAttachment(fileId) != null) {
                                                return true;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean getOverview() {
        return overview;
    }

    /**
     * True only when detailLevel is explicitly false. Null, meaning neither option was chosen,
     * counts as not summary only.
     */
    public boolean isSummaryOnly() {
        return detailLevel != null && !detailLevel;
    }

    public boolean getCalculation() {
        return calculation;
    }

    public boolean addItemsSection(BaseActivity activity, Document document, Inspection inspection, Configurable progress, FileOutputStream fos, int fromStep, int toStep, ReportData reportData, PdfWriter writer) throws DocumentException {
        boolean itemsAdded = false;

        // Maps each item to its first list, which the item comparator reads for code, title and
        // fields. Every item that reaches allItems has an entry, because an item only becomes
        // applicable inside its list loop, after the entry has been put.
        final HashMap<UUID, InspectionList> listByItemId = new HashMap<>();

        // Without overview nothing below runs, itemsAdded stays false, and createMeasurePlan
        // leaves the plan part out of the report.
        if (getOverview()) {
            // add overview
            ArrayList<InspectionItem> allItems = new ArrayList<>();
            // maxToc is the share of progress spent on the selection pass. Example with fromStep
            // 15 and 6 items: each item adds 2.5, so after the 3rd item progress is 15 + (int) 7.5
            // = 22.
            final float maxToc = 15f;

            int numItems = inspection.GetInspectionItems().size();
            if (numItems > 0) {
                float diffPerItem = maxToc / (float) numItems;

                int itemIndex = 0;
                // itemIndex is incremented before the selection check, so progress is measured
                // against all items, selected or not. The limit is only updated for applicable
                // items.
                for (final InspectionItem item : inspection.GetInspectionItems()) {
                    itemIndex++;
                    if (selectedIds != null && !selectedIds.contains(item.GetId())) continue;

                    activity.getDataService().refreshInspectionItem(item, false);
                    boolean IsApplicable = false;
                    for (InspectionList list : item.GetInspectionLists()) {
                        activity.getDataService().refreshInspectionList(list, false);

                        // Only the first list of each item is recorded, even when later lists are
                        // the ones that qualify.
                        if (!listByItemId.containsKey(item.GetId())) {
                            listByItemId.put(item.GetId(), list);
                        }

                        if (selectedIds != null && !selectedIds.contains(item.GetId()))
                            continue;

                        for (InspectionSection sec : list.GetInspectionSections()) {
                            for (InspectionPoint point : sec.GetInspectionPoints()) {
                                // Without require flags the loop breaks on the first point of a
                                // section. Applicability then depends on allPoints or a selection,
                                // and on the item having a section with at least one point.
                                if (requireDeadline || requireAssessment || requireDanger) {
                                    if (requireDeadline && point.GetDeadline() == null) continue;
                                    if (requireAssessment && point.GetAssessmentId() == null)
                                        continue;
                                    if (requireDanger && (point.GetAssessmentId() == null || activity.getDataService().getAssessment(point.GetAssessmentId()).GetDangermentGrade() <= 0))
                                        continue;
                                    IsApplicable = true;
                                    break;
                                } else {
                                    if (allPoints || selectedIds != null)
                                        IsApplicable = true;
                                    break;
                                }
                            }

                            if (IsApplicable)
                                break;
                        }

                        if (IsApplicable)
                            break;
                    }

                    // An applicable item is collected for the writing pass. Progress and
                    // cancellation are handled only when a progress object exists.
                    if (IsApplicable) {
                        allItems.add(item);

                        if (progress != null) {
                            if (CancelHelper.isCancelled(progress)) {
                                closeQuietly(document, fos, "overview", true);
                                return false;
                            }

                            // Progress value for this item: fromStep plus the truncated share of
                            // maxToc reached so far.
                            int current = itemIndex;
                            current = fromStep + (int) (current * diffPerItem);

                            progress.setLimit(current);
                        }
                    }
                }

                // Items are ordered by their first list's code, title and then field values, all
                // lowercased, with "ZZZZZZZ" used for any empty entry. Date fields with a parsable
                // date compare by their formatted string. Entries are compared in order, and the
                // first non-zero result decides.
                Collections.sort(allItems, new Comparator<InspectionItem>() {
                    @Override
                    public int compare(InspectionItem item1, InspectionItem item2) {

                        ArrayList<String> strings1 = new ArrayList<>();
                        ArrayList<String> strings2 = new ArrayList<>();

                        InspectionList list1 = listByItemId.get(item1.GetId());
                        InspectionList list2 = listByItemId.get(item2.GetId());

                        if (StringUtils.isEmpty(list1.GetCode())) strings1.add("ZZZZZZZ");
                        else strings1.add(list1.GetCode().toLowerCase());

                        if (StringUtils.isEmpty(list2.GetCode())) strings2.add("ZZZZZZZ");
                        else strings2.add(list2.GetCode().toLowerCase());

                        if (StringUtils.isEmpty(list1.GetTitle())) strings1.add("ZZZZZZZ");
                        else strings1.add(list1.GetTitle().toLowerCase());

                        if (StringUtils.isEmpty(list2.GetTitle())) strings2.add("ZZZZZZZ");
                        else strings2.add(list2.GetTitle().toLowerCase());

                        for (UUID labelId : list1.GetStaticAndExtraFields()) {
                            final LabelValue lv = PdfReportGenerator.this.activity.getDataService().getLabelValue(labelId);
                            if (!StringUtils.isEmpty(lv.GetValue())) {
                                if (!lv.IsDate() || lv.GetValue_AsDate() == null) {
                                    strings1.add(lv.GetValue().toLowerCase());
                                } else {
                                    strings1.add(lv.GetDateValue_AsString().toLowerCase());
                                }
                            } else {
                                strings1.add("ZZZZZZZ");
                            }
                        }

                        for (UUID labelId : list2.GetStaticAndExtraFields()) {
                            final LabelValue lv = PdfReportGenerator.this.activity.getDataService().getLabelValue(labelId);
                            if (!StringUtils.isEmpty(lv.GetValue())) {
                                if (!lv.IsDate() || lv.GetValue_AsDate() == null) {
                                    strings2.add(lv.GetValue().toLowerCase());
                                } else {
                                    strings2.add(lv.GetDateValue_AsString().toLowerCase());
                                }
                            } else {
                                strings2.add("ZZZZZZZ");
                            }
                        }

                        int compare = 0;
                        // The shorter key list is extended with the same filler, so lists with
                        // different field counts still compare entry by entry.
                        for (int i = 0; i < Math.max(strings1.size(), strings2.size()); i++) {
                            String str1 = "ZZZZZZZ";
                            if (strings1.size() > i) {
                                str1 = strings1.get(i);
                            }

                            String str2 = "ZZZZZZZ";
                            if (strings2.size() > i) {
                                str2 = strings2.get(i);
                            }

                            // Equal entries are skipped. Differing entries go through
                            // StringUtils.padNumbers with width 8 before compareTo, and a zero
                            // result after padding moves on to the next entry.
                            if (!str1.equals(str2)) {
                                str1 = StringUtils.padNumbers(str1, 8);
                                str2 = StringUtils.padNumbers(str2, 8);
                                compare = str1.compareTo(str2);
                                if (compare != 0) break;
                            }
                        }

                        return compare;
                    }
                });
            }

            // A cancellation here, after sorting and before writing, closes the document and
            // stream and returns false.
            if (progress != null) {
                if (CancelHelper.isCancelled(progress)) {
                    closeQuietly(document, fos, "overview", true);
                    return false;
                }

                // Progress is set to the fixed value 30 after sorting, whatever fromStep is.
                final int additional = 30;

                progress.setLimit(additional);
            }

            if (allItems.size() > 0) {
                // Example with fromStep 15, toStep 80 and 5 items: 65 / 5 gives 13 per item, so
                // progress is 30 + 26 = 56 after the second item and 95 after the last.
                float maxContent = toStep - maxToc;
                float diffPerItem = maxContent / (float) allItems.size();

                // add records whether the overview title has been written. It is written once, on
                // a new page, before the first item that has printable lists.
                boolean add = false;

                int totalCount = 0;
                int current = 0;
                for (InspectionItem item : allItems) {
                    if (progress != null) {
                        if (CancelHelper.isCancelled(progress)) {
                            closeQuietly(document, fos, "overview", true);
                            return false;
                        }
                    }

                    // Lists are filtered by selection and refreshed here. The license and point
                    // checks come after sorting.
                    ArrayList<InspectionList> applicableLists = new ArrayList<>();

                    activity.getDataService().refreshInspectionItem(item, false);

                    for (InspectionList list : item.GetInspectionLists()) {
                        if (selectedIds != null && !selectedIds.contains(list.GetId())) continue;

                        activity.getDataService().refreshInspectionList(list, false);
                        applicableLists.add(list);
                    }


                    if (applicableLists.size() > 0) {
                        // Lists of one item are sorted with the same key as the items: code,
                        // title, then field values.
                        Collections.sort(applicableLists, new Comparator<InspectionList>() {
                            @Override
                            public int compare(InspectionList list1, InspectionList list2) {
                                ArrayList<String> strings1 = new ArrayList<>();
                                ArrayList<String> strings2 = new ArrayList<>();

                                if (StringUtils.isEmpty(list1.GetCode())) strings1.add("ZZZZZZZ");
                                else strings1.add(list1.GetCode().toLowerCase());

                                if (StringUtils.isEmpty(list2.GetCode())) strings2.add("ZZZZZZZ");
                                else strings2.add(list2.GetCode().toLowerCase());

                                if (StringUtils.isEmpty(list1.GetTitle())) strings1.add("ZZZZZZZ");
                                else strings1.add(list1.GetTitle().toLowerCase());

                                if (StringUtils.isEmpty(list2.GetTitle())) strings2.add("ZZZZZZZ");
                                else strings2.add(list2.GetTitle().toLowerCase());

                                for (UUID labelId : list1.GetStaticAndExtraFields()) {
                                    final LabelValue lv = PdfReportGenerator.this.activity.getDataService().getLabelValue(labelId);
                                    if (!StringUtils.isEmpty(lv.GetValue())) {
                                        if (!lv.IsDate() || lv.GetValue_AsDate() == null) {
                                            strings1.add(lv.GetValue().toLowerCase());
                                        } else {
                                            strings1.add(lv.GetDateValue_AsString().toLowerCase());
                                        }
                                    } else {
                                        strings1.add("ZZZZZZZ");
                                    }
                                }

                                for (UUID labelId : list2.GetStaticAndExtraFields()) {
                                    final LabelValue lv = PdfReportGenerator.this.activity.getDataService().getLabelValue(labelId);
                                    if (!StringUtils.isEmpty(lv.GetValue())) {
                                        if (!lv.IsDate() || lv.GetValue_AsDate() == null) {
                                            strings2.add(lv.GetValue().toLowerCase());
                                        } else {
                                            strings2.add(lv.GetDateValue_AsString().toLowerCase());
                                        }
                                    } else {
                                        strings2.add("ZZZZZZZ");
                                    }
                                }

                                int compare = 0;
                                for (int i = 0; i < Math.max(strings1.size(), strings2.size()); i++) {
                                    String str1 = "ZZZZZZZ";
                                    if (strings1.size() > i) {
                                        str1 = strings1.get(i);
                                    }

                                    String str2 = "ZZZZZZZ";
                                    if (strings2.size() > i) {
                                        str2 = strings2.get(i);
                                    }

                                    if (!str1.equals(str2)) {
                                        str1 = StringUtils.padNumbers(str1, 8);
                                        str2 = StringUtils.padNumbers(str2, 8);
                                        compare = str1.compareTo(str2);
                                        if (compare != 0) break;
                                    }
                                }

                                return compare;
                            }
                        });

                        // finalLists keeps the sorted order of applicableLists, minus lists
                        // without a valid license or without a qualifying point.
                        ArrayList<InspectionList> finalLists = new ArrayList<>();

                        for (InspectionList list : applicableLists) {
                            // lists without a valid license are skipped
                            if (!list.UserHasValidLicense()) continue;

                            ArrayList<InspectionSection> applicableSections = new ArrayList<>();

                            for (InspectionSection section : list.GetInspectionSections()) {
                                for (InspectionPoint point : section.GetInspectionPoints()) {
                                    if (requireDeadline || requireAssessment || requireDanger) {
                                        if (requireDeadline && point.GetDeadline() == null)
                                            continue;
                                        if (requireAssessment && point.GetAssessmentId() == null)
                                            continue;
                                        if (requireDanger) {
                                            if (point.GetAssessmentId() == null) continue;
                                            else {
                                                Assessment ment = activity.getDataService().getAssessment(point.GetAssessmentId());
                                                if (ment.GetDangermentGrade() <= 0)
                                                    continue;
                                            }
                                        }

                                        // A list is printed only if at least one of its sections
                                        // has a qualifying point. With require flags the first
                                        // matching point is enough, with allPoints or a selection
                                        // the first point.
                                        applicableSections.add(section);
                                        break;
                                    } else {
                                        if (allPoints) {
                                            applicableSections.add(section);
                                            break;
                                        } else if (selectedIds != null) {
                                            applicableSections.add(section);
                                            break;
                                        }
                                    }
                                }
                            }

                            // One applicable section is enough, since each section loop adds its
                            // section at most once and then breaks.
                            if (applicableSections.size() > 0) {
                                finalLists.add(list);
                            }
                        }

                        // An item without printable lists writes nothing: no header, no table, no
                        // page break. It also gets no page number in reportData.
                        if (finalLists.size() > 0) {
                            if (progress != null) {
                                if (CancelHelper.isCancelled(progress)) {
                                    closeQuietly(document, fos, "overview", true);
                                    return false;
                                }
                            }

                            // The new page and overview title come before the first printed item
                            // only, so later items follow on the same page unless attachPhotos
                            // forces a break.
                            if (!add) {
                                document.newPage();

                                add = true;
                                itemsAdded = true;

                                document.add(createTitle(activity.getResources().getString(StringResources.pdf_uebersicht_titel)));
                            }

                            // Writes the object line, the list description and the field table as
                            // one block.
                            addItemHeader(document, item, activity, progress, showComments, showHeaderDetails);

                            // The page number is taken after the header has been written.
                            // writer.getPageNumber counts pages of this part only, which matches
                            // the plan's own footer numbering that the directory refers to.
                            if (!reportData.getItems().containsKey(item.GetId())) {
                                reportData.addItem(new OrderedItem(item));
                            }

                            // When an item is already present, only its sort order is overwritten
                            // with the current page.
                            reportData.getItems().get(item.GetId()).setSortOrder(writer.getPageNumber());

                            if (progress != null && CancelHelper.isCancelled(progress)) {
                                closeQuietly(document, fos, "overview", true);
                                return false;
                            }

                            // Four columns with relative widths 10, 73, 16 and 1: row number,
                            // point text, assessment, and a narrow strip filled with the
                            // assessment color.
                            PdfPTable table = new PdfPTable(4);
                            table.setSpacingBefore(20f);

                            table.setWidths(new int[]{10, 73, 16, 1});
                            table.setWidthPercentage(100f);

                            // The first row is a header and is repeated on every page the table
                            // spans.
                            table.setHeaderRows(1);

                            PdfPCell cell = new PdfPCell();
                            Paragraph tableheader = createParagraph("#");
                            alignCenter(tableheader);
                            makeBold(tableheader);
                            cell.addElement(tableheader);
                            cell.setPaddingBottom(10);
                            cell.setBorderWidthLeft(0);
                            cell.setBorderWidthTop(0);
                            cell.setBorderWidthBottom(1f);
                            cell.setBorderColor(BORDER_COLOR);
                            table.addCell(cell);

                            cell = new PdfPCell();
                            tableheader = createParagraph(activity.getResources().getString(StringResources.pruefpunkt));
                            alignCenter(tableheader);
                            makeBold(tableheader);
                            cell.addElement(tableheader);
                            cell.setPaddingBottom(10);
                            cell.setBorderWidthTop(0);
                            cell.setBorderWidthLeft(0);
                            cell.setBorderWidthRight(0);
                            cell.setBorderWidthBottom(1f);
                            cell.setBorderColor(BORDER_COLOR);
                            table.addCell(cell);

                            cell = new PdfPCell();
                            tableheader = createParagraph(activity.getResources().getString(StringResources.antwort));
                            alignCenter(tableheader);
                            makeBold(tableheader);
                            cell.addElement(tableheader);
                            cell.setPaddingBottom(10);
                            cell.setBorderWidthRight(0);
                            cell.setBorderWidthTop(0);
                            cell.setBorderWidthBottom(1f);
                            cell.setBorderColor(BORDER_COLOR);
                            table.addCell(cell);

                            cell = new PdfPCell();
                            cell.setPaddingBottom(10);
                            cell.setBorderWidthRight(0);
                            cell.setBorderWidthLeft(0);
                            cell.setBorderWidthTop(0);
                            cell.setBorderWidthBottom(1f);
                            cell.setBorderColor(BORDER_COLOR);
                            table.addCell(cell);

                            // rowIndex numbers the printed points from 1 across all lists and
                            // sections of one item. first removes the top border from the first
                            // point row only.
                            int rowIndex = 0;
                            boolean first = true;

                            // Collects attachments that addAttachmentSummary or addPhotoTable
                            // register for this item's points. They are laid out after the table.
                            ArrayList<AttachableFile> files = new ArrayList<>();

                            for (InspectionList list : finalLists) {
                                for (InspectionSection section1 : list.GetInspectionSections()) {
                                    if (progress != null) {
                                        if (CancelHelper.isCancelled(progress)) {
                                            closeQuietly(document, fos, "overview", true);
                                            return false;
                                        }
                                    }

                                    // valid only decides whether the section title row is printed.
                                    // Without require flags, allPoints and a selection it stays false.
                                    boolean valid = false;
                                    for (InspectionPoint point : section1.GetInspectionPoints()) {
                                        if (requireDeadline || requireAssessment || requireDanger) {
                                            if (requireDeadline && point.GetDeadline() == null)
                                                continue;
                                            if (requireAssessment && point.GetAssessmentId() == null)
                                                continue;
                                            if (requireDanger) {
                                                if (point.GetAssessmentId() == null) continue;
                                                else {
                                                    Assessment ment = activity.getDataService().getAssessment(point.GetAssessmentId());
                                                    if (ment.GetDangermentGrade() <= 0)
                                                        continue;
                                                }
                                            }

                                            valid = true;
                                            break;
                                        }
                                        if (allPoints || selectedIds != null) {
                                            valid = true;
                                            break;
                                        }
                                    }

                                    // section title
                                    if (valid) {
                                        // The section title row fills all four cells with
                                        // SECTION_COLOR. The title sits in the second cell, above
                                        // the point text.
                                        PdfPCell cell1 = new PdfPCell();
                                        cell1.setBorder(0);
                                        cell1.setBackgroundColor(SECTION_COLOR);
                                        cell1.setPaddingTop(-2);
                                        cell1.setPaddingBottom(5);
                                        table.addCell(cell1);

                                        cell1 = new PdfPCell();
                                        cell1.setBorder(0);
                                        cell1.setBackgroundColor(SECTION_COLOR);
                                        cell1.setPaddingTop(-2);
                                        cell1.setPaddingBottom(5);
                                        cell1.addElement(createPhrase(section1.GetTitle()));
                                        table.addCell(cell1);

                                        cell1 = new PdfPCell();
                                        cell1.setBorder(0);
                                        cell1.setBackgroundColor(SECTION_COLOR);
                                        cell1.setPaddingTop(-2);
                                        cell1.setPaddingBottom(5);
                                        table.addCell(cell1);

                                        cell1 = new PdfPCell();
                                        cell1.setBorder(0);
                                        cell1.setBackgroundColor(SECTION_COLOR);
                                        cell1.setPaddingTop(-2);
                                        cell1.setPaddingBottom(5);
                                        table.addCell(cell1);
                                    }

                                    // A point gets a row if it passes the require flags that are
                                    // set, or, when none are set, if allPoints is set or a
                                    // selection exists.
                                    for (InspectionPoint point1 : section1.GetInspectionPoints()) {
                                        boolean add1 = false;
                                        if (requireDeadline || requireAssessment || requireDanger) {
                                            if (requireDeadline && point1.GetDeadline() == null)
                                                add1 = false;
                                            else if (requireAssessment && point1.GetAssessmentId() == null)
                                                add1 = false;
                                            else if (requireDanger && (point1.GetAssessmentId() == null || activity.getDataService().getAssessment(point1.GetAssessmentId()).GetDangermentGrade() <= 0))
                                                add1 = false;
                                            else add1 = true;
                                        } else if (allPoints || selectedIds != null) {
                                            add1 = true;
                                        }

                                        if (!add1) {
                                            continue;
                                        }

                                        rowIndex++;

                                        cell = new PdfPCell();
                                        tableheader = createParagraph(rowIndex + "");
                                        alignCenter(tableheader);
                                        makeBold(tableheader);
                                        cell.addElement(tableheader);
                                        cell.setBorderWidthLeft(0);

                                        if (first) {
                                            cell.setBorderWidthTop(0);
                                        } else {
                                            cell.setBorderWidthTop(0.5f);
                                        }

                                        cell.setBorderWidthBottom(0);

                                        cell.setBorderColor(BORDER_COLOR);

                                        cell.setPaddingTop(-2);
                                        cell.setPaddingBottom(5);

                                        table.addCell(cell);

                                        cell = new PdfPCell();
                                        // Title, comment, measure, responsible person and deadline
                                        // are stacked in one cell. Each labeled part appears only
                                        // when its value is present, with the label in
                                        // LABEL_COLOR.
                                        Paragraph p = null;
                                        if (!StringUtils.isEmpty(point1.GetTitle())) {
                                            p = createParagraph(point1.GetTitle());
                                            cell.addElement(p);
                                        }

                                        Phrase cPhrase = null;

                                        if (!StringUtils.isEmpty(point1.GetComment())) {
                                            cPhrase = createPhrase(activity.getResources().getString(StringResources.bemerkung) + ": ");
                                            setColor(cPhrase, LABEL_COLOR);

                                            p = createParagraph(null);
                                            p.setLeading(0F, 1.1f);

                                            p.add(cPhrase);
                                            p.setSpacingBefore(LINE_SPACING);
                                            p.add(createPhrase(point1.GetComment()));

                                            cell.addElement(p);
                                        }

                                        if (!StringUtils.isEmpty(point1.GetMeasure())) {
                                            cPhrase = createPhrase(activity.getResources().getString(StringResources.massnahme) + ": ");
                                            setColor(cPhrase, LABEL_COLOR);

                                            p = createParagraph(null);
                                            p.setLeading(0F, 1.1f);

                                            p.add(cPhrase);
                                            p.setSpacingBefore(LINE_SPACING);
                                            p.add(createPhrase(point1.GetMeasure()));

                                            cell.addElement(p);
                                        }

                                        if (!StringUtils.isEmpty(point1.GetResponsible())) {
                                            cPhrase = createPhrase(activity.getResources().getString(StringResources.verantwortlich) + ": ");
                                            setColor(cPhrase, LABEL_COLOR);

                                            p = createParagraph(null);
                                            p.setLeading(0F, 1.1f);

                                            p.add(cPhrase);
                                            p.setSpacingBefore(LINE_SPACING);
                                            p.add(createPhrase(point1.GetResponsible()));

                                            cell.addElement(p);
                                        }

                                        if (point1.GetDeadline() != null) {
                                            cPhrase = createPhrase(activity.getResources().getString(StringResources.frist) + ": ");
                                            setColor(cPhrase, LABEL_COLOR);

                                            p = createParagraph(null);
                                            p.setLeading(0F, 1.1f);

                                            p.add(cPhrase);
                                            p.setSpacingBefore(LINE_SPACING);
                                            // The deadline is printed twice, once through
                                            // DateFormats.formatDate and once through
                                            // formatLongDate, separated by " - ".
                                            p.add(createPhrase(DateFormats.formatDate(point1.GetDeadline()) + " - " + DateFormats.formatLongDate(point1.GetDeadline())));

                                            cell.addElement(p);
                                        }

                                        // With detailLevel null or true, the attachment summary
                                        // goes into this cell. totalCount is the number of photos
                                        // placed by earlier items.
                                        if (detailLevel == null || detailLevel) {
                                            addAttachmentSummary(point1, cell, files, activity, totalCount);
                                        }

                                        cell.setBorderColor(BORDER_COLOR);

                                        if (first) {
                                            cell.setBorderWidthTop(0);
                                        } else {
                                            cell.setBorderWidthTop(0.5f);
                                        }

                                        cell.setBorderWidthBottom(0);

                                        cell.setBorderWidthLeft(0);
                                        cell.setBorderWidthRight(0);

                                        cell.setPaddingLeft(5);
                                        cell.setPaddingTop(-2);
                                        cell.setPaddingBottom(5);
                                        table.addCell(cell);

                                        cell = new PdfPCell();

                                        Assessment assessment = null;
                                        if (point1.GetAssessmentId() != null) {
                                            assessment = activity.getDataService().getAssessment(point1.GetAssessmentId());

                                            // For matrix assessment lists the cell shows the
                                            // assessment's X and Y position as "x / y". For other
                                            // lists it shows the localized title.
                                            final AssessmentList assessmentList = activity.getDataService().getAssessmentList(point1.GetAssessmentListId());
                                            if (assessmentList.IsMatrix()) {
                                                p = createParagraph(assessment.GetXPos() + " / " + assessment.GetYPos());
                                                alignCenter(p);
                                                cell.addElement(p);
                                            } else {
                                                p = createParagraph(StringUtils.localize(assessment.GetTitle(), activity));
                                                alignCenter(p);
                                                cell.addElement(p);
                                            }
                                        }

                                        cell.setBorderColor(BORDER_COLOR);

                                        if (first) {
                                            cell.setBorderWidthTop(0);
                                        } else {
                                            cell.setBorderWidthTop(0.5f);
                                        }

                                        cell.setBorderWidthRight(0);

                                        cell.setBorderWidthBottom(0);
                                        cell.setPaddingTop(-2);
                                        cell.setPaddingBottom(5);
                                        table.addCell(cell);

                                        cell = new PdfPCell();

                                        // Colors are accepted with or without a leading "#".
                                        // Color.decode is given the "#" form, for example "12AB34"
                                        // becomes "#12AB34". Points without an assessment leave
                                        // the strip uncolored.
                                        if (assessment != null) {
                                            String color = assessment.GetColor();
                                            if (!color.startsWith("#"))
                                                color = "#" + color;

                                            cell.setBackgroundColor(Color.decode(color));
                                        }

                                        cell.setBorderColor(BORDER_COLOR);

                                        cell.setPaddingTop(-2);
                                        cell.setPaddingBottom(5);

                                        cell.setBorderWidthRight(0);
                                        cell.setBorderWidthLeft(0);

                                        if (first) {
                                            cell.setBorderWidthTop(0);
                                        } else {
                                            cell.setBorderWidthTop(0.5f);
                                        }

                                        cell.setBorderWidthBottom(0);
                                        cell.setBorderWidthRight(0);
                                        table.addCell(cell);

                                        // Summary-only output adds the point's photo table as rows
                                        // of this table instead of the attachment summary.
                                        if (detailLevel != null && !detailLevel) {
                                            addPhotoTable(point1, table, detailLevel, assessmentDetails, files, activity);
                                        }

                                        // first is cleared after any printed row, so every later
                                        // row of this item gets a thin top border.
                                        first = false;
                                    }
                                }
                            }

                                // table, signatures and photos are added once after all lists of the item
                                document.add(table);

                                // The per-item signature block repeats the cover sheet's layout,
                                // file fallbacks and error handling.
                                if (signatureBlock) {
                                    PdfPTable cTable = new PdfPTable(2);
                                    cTable.setSpacingBefore(10f);
                                    cTable.setWidthPercentage(100f);
                                    int widths[] = {50, 50};
                                    cTable.setWidths(widths);

                                    PdfPCell signCell = new PdfPCell();

                                    // The drawn signature file is tried first, then the signature
                                    // photo.
                                    File signFile = InspectionFiles.getSignFile(inspection);

                                    if (signFile == null || !signFile.exists()) {
                                        signFile = InspectionFiles.getSignPhotoFile(inspection);
                                    }

                                    boolean added = false;
                                    if (signFile != null && signFile.exists()) {
                                        try {
                                            Image sign = Image.getInstance(signFile.getPath());
                                            sign.scaleToFit(120f, 75f);
                                            sign.setAlignment(Element.ALIGN_LEFT);
                                            sign.setSpacingAfter(10f);
                                            signCell.addElement(sign);
                                            added = true;
                                        } catch (UnsatisfiedLinkError ex) {
                                            ex.printStackTrace();
                                            logError("Failed writing cover sheet inspection sign file " + signFile, ex);
                                            markException();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            logError("Failed writing cover sheet inspection sign file " + signFile, ex);
                                            markException();
                                        } catch (Error err) {
                                            err.printStackTrace();
                                            logError("Failed writing cover sheet inspection sign file " + signFile, err);
                                            markError();
                                        }
                                    }

                                    if (!added) {
                                        signCell.addElement(createParagraph("\n\n\n\n\n\n"));
                                    }

                                    LineSeparator separator = new LineSeparator();
                                    separator.setPercentage(30f);
                                    separator.setAlignment(Element.ALIGN_LEFT);
                                    signCell.addElement(separator);

                                    String pruefer = activity.getResources().getString(StringResources.pruefer);
                                    String inspector = inspection.GetInspector();
                                    if (!StringUtils.isEmpty(inspector)) {
                                        final Phrase inspectorPhrase = createParagraph(inspector);
                                        inspectorPhrase.getFont().setSize(11f);
                                        signCell.addElement(inspectorPhrase);
                                    }

                                    Paragraph sig = createCaption(pruefer);
                                    sig.setSpacingAfter(35f);
                                    setColor(sig, LABEL_COLOR);
                                    signCell.addElement(sig);

                                    PdfPCell customerSignCell = new PdfPCell();

                                    // The customer side follows the same fallback, and its block
                                    // is added only under the condition stated below.
                                    File cSignFile = InspectionFiles.getCustomerSignFile(inspection);
                                    if (cSignFile == null || !cSignFile.exists()) {
                                        cSignFile = InspectionFiles.getCustomerSignPhotoFile(inspection);
                                    }

                                    added = false;
                                    if (cSignFile != null && cSignFile.exists()) {
                                        try {
                                            Image sign = Image.getInstance(cSignFile.getPath());
                                            sign.scaleToFit(120f, 75f);
                                            sign.setAlignment(Element.ALIGN_RIGHT);
                                            sign.setSpacingAfter(10f);
                                            customerSignCell.addElement(sign);
                                            added = true;
                                        } catch (UnsatisfiedLinkError ex) {
                                            ex.printStackTrace();
                                            logError("Failed writing cover sheet inspection sign file " + cSignFile, ex);
                                            markException();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            logError("Failed writing cover sheet inspection sign file " + cSignFile, ex);
                                            markException();
                                        } catch (Error err) {
                                            err.printStackTrace();
                                            logError("Failed writing cover sheet inspection sign file " + cSignFile, err);
                                            markError();
                                        }
                                    }

                                    // the customer signature block is only shown with a signature or a customer name
                                    if (added || !StringUtils.isEmpty(inspection.GetReportCustomer())) {
                                        if (!added) {
                                            customerSignCell.addElement(createParagraph("\n\n\n\n\n\n"));
                                        }

                                        separator = new LineSeparator();
                                        separator.setPercentage(30F);
                                        separator.setAlignment(Element.ALIGN_RIGHT);
                                        customerSignCell.addElement(separator);

                                        String customer = activity.getResources().getString(StringResources.kunde);
                                        String customerName = inspection.GetReportCustomer();
                                        if (!StringUtils.isEmpty(customerName)) {
                                            Paragraph p = createParagraph(customerName);
                                            p.getFont().setSize(11f);
                                            alignRight(p);
                                            customerSignCell.addElement(p);
                                        }

                                        sig = createCaption(customer);
                                        sig.setSpacingAfter(35f);
                                        alignRight(sig);
                                        setColor(sig, LABEL_COLOR);
                                        customerSignCell.addElement(sig);
                                    }

                                    signCell.setBorderWidth(0);
                                    customerSignCell.setBorderWidth(0);
                                    cTable.addCell(signCell);
                                    cTable.addCell(customerSignCell);
                                    document.add(cTable);
                                }

                                // With attachPhotos, photos start on a new page under a heading,
                                // and the next item also starts on a new page. Without it they
                                // follow the table directly.
                                if (files.size() > 0) {
                                    if (attachPhotos) {
                                        document.newPage();
                                        document.add(createHeading(activity.getResources().getString(StringResources.anhang_fotos)));
                                    }

                                    document.add(createParagraph(" "));

                                    // addPhotoGrid receives the photo count from before this item.
                                    // The count is increased by this item's files only afterwards.
                                    addPhotoGrid(files, document, activity, totalCount);

                                    totalCount += files.size();
                                }

                                // With attachPhotos, every printed item ends with a page break, so
                                // the next item header starts on a fresh page.
                                if (attachPhotos) {
                                    document.newPage();
                                }
                        }
                    }

                    // current counts every item in allItems, printed or not, so progress reaches
                    // its end value even when items are skipped.
                    current++;
                    if (progress != null) {
                        progress.setLimit(fromStep + 15 + (int) (current * diffPerItem));
                    }
                }
            }
        }
        return itemsAdded;
    }

    /**
     * Erstellt ein Verzeichnis in einer PDF Datei zu den angegebenen items.
     */
    public ReportData createToc(Inspection inspection, ArrayList<OrderedItem> allItems, BaseActivity activity, Configurable progress) {
        // With no items, no file is created and null is returned, and generate then leaves the
        // directory out. On success the file is "<id>_verzeichnis.pdf", matching the name deleted
        // after a cancellation.
        if (allItems == null || allItems.size() <= 0) return null;

        File f = new File(InspectionFiles.getTempPdfDir(), inspection.GetId() + "_verzeichnis.pdf");

        Document document = new Document(PageSize.A4, 50f, 50f, 60f, 70f);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            writer.setPageEvent(CheckListApp.getInstanceOrFail().buildInspectionView(inspection, ReportData.ReportSection.VERZEICHNIS, activity));

            document.open();

            Paragraph tocHeader = createTitle(activity.getResources().getString(StringResources.pruefobjektverzeichnis));
            tocHeader.setSpacingAfter(20);
            document.add(tocHeader);

            // Three columns with widths 55, 38 and 7: item label, color bars with assessment
            // counts, and the plan page number.
            PdfPTable table = new PdfPTable(3);

            table.setWidths(new int[]{55, 38, 7});
            table.setWidthPercentage(100f);

            table.setHeaderRows(1);

            PdfPCell cell = new PdfPCell();
            cell.setBorderWidth(0);
            cell.setPaddingBottom(10);
            cell.setPaddingLeft(0);
            cell.setBorderWidthBottom(1);

            Paragraph tableheader = createSmallParagraph(activity.getResources().getString(StringResources.pruefung));
            makeBold(tableheader);
            cell.addElement(tableheader);
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorderWidth(0);
            cell.setPaddingBottom(10);
            cell.setBorderWidthBottom(1);

            tableheader = createSmallParagraph(activity.getResources().getString(StringResources.pdf_verzeichnis_anzahl_bewertungen));

            alignRight(tableheader);
            makeBold(tableheader);
            cell.addElement(tableheader);
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorderWidth(0);
            cell.setPaddingBottom(10);
            cell.setBorderWidthBottom(1);

            tableheader = createSmallParagraph(activity.getResources().getString(StringResources.seite));

            alignCenter(tableheader);
            makeBold(tableheader);
            cell.addElement(tableheader);
            table.addCell(cell);

            // Row background alternates between ROW_COLOR and white, starting with ROW_COLOR.
            Color color = ROW_COLOR;
            // Directory rows sort by the item's code, then the item's field values, then the
            // item's title. The plan sorts by the first list's code and title before the fields.
            Collections.sort(allItems, new Comparator<OrderedItem>() {
                @Override
                public int compare(OrderedItem t1, OrderedItem t2) {
                    ArrayList<String> strings1 = new ArrayList<>();
                    ArrayList<String> strings2 = new ArrayList<>();
                    if (StringUtils.isEmpty(t1.getItem().GetCode())) strings1.add("ZZZZZZZ");
                    else strings1.add(t1.getItem().GetCode().toLowerCase());

                    if (StringUtils.isEmpty(t2.getItem().GetCode())) strings2.add("ZZZZZZZ");
                    else strings2.add(t2.getItem().GetCode().toLowerCase());

                    for (UUID labelId : t1.getItem().GetStaticAndExtraFields()) {
                        final LabelValue lv = PdfReportGenerator.this.activity.getDataService().getLabelValue(labelId);
                        if (!StringUtils.isEmpty(lv.GetValue())) {
                            if (!lv.IsDate() || lv.GetValue_AsDate() == null) {
                                strings1.add(lv.GetValue().toLowerCase());
                            } else {
                                strings1.add(lv.GetDateValue_AsString().toLowerCase());
                            }
                        } else {
                            strings1.add("ZZZZZZZ");
                        }
                    }

                    for (UUID labelId : t2.getItem().GetStaticAndExtraFields()) {
                        final LabelValue lv = PdfReportGenerator.this.activity.getDataService().getLabelValue(labelId);
                        if (!StringUtils.isEmpty(lv.GetValue())) {
                            if (!lv.IsDate() || lv.GetValue_AsDate() == null) {
                                strings2.add(lv.GetValue().toLowerCase());
                            } else {
                                strings2.add(lv.GetDateValue_AsString().toLowerCase());
                            }
                        } else {
                            strings2.add("ZZZZZZZ");
                        }
                    }

                    if (StringUtils.isEmpty(t1.getItem().GetTitle())) strings1.add("ZZZZZZZ");
                    else strings1.add(t1.getItem().GetTitle().toLowerCase());

                    if (StringUtils.isEmpty(t2.getItem().GetTitle())) strings2.add("ZZZZZZZ");
                    else strings2.add(t2.getItem().GetTitle().toLowerCase());

                    int compare = 0;
                    for (int i = 0; i < Math.max(strings1.size(), strings2.size()); i++) {
                        String str1 = "ZZZZZZZ";
                        if (strings1.size() > i) {
                            str1 = strings1.get(i);
                        }

                        String str2 = "ZZZZZZZ";
                        if (strings2.size() > i) {
                            str2 = strings2.get(i);
                        }

                        if (!str1.equals(str2)) {
                            str1 = StringUtils.padNumbers(str1, 8);
                            str2 = StringUtils.padNumbers(str2, 8);
                            compare = str1.compareTo(str2);
                            if (compare != 0) break;
                        }
                    }

                    return compare;
                }
            });

            // assessment colors counted over all items, with their danger grades
            HashMap<String, Integer> colorTotals = new HashMap<>();
            final HashMap<String, Integer> colorGrades = new HashMap<>();

            // First pass over all items. colorTotals counts qualifying assessed points per color,
            // and colorGrades keeps the danger grade of the first assessment seen with each color.
            // Keys have every "#" removed, so "#12AB34" and "12AB34" count as one color.
            for (OrderedItem t : allItems) {
                for (InspectionList list : t.getItem().GetInspectionLists()) {
                    if (selectedIds != null && !selectedIds.contains(list.GetId())) continue;

                    for (InspectionSection section : list.GetInspectionSections()) {
                        for (InspectionPoint point : section.GetInspectionPoints()) {
                            boolean add1 = false;
                            if (requireDeadline || requireAssessment || requireDanger) {
                                if (requireDeadline && point.GetDeadline() == null)
                                    add1 = false;
                                else if (requireAssessment && point.GetAssessmentId() == null)
                                    add1 = false;
                                else if (requireDanger && (point.GetAssessmentId() == null || activity.getDataService().getAssessment(point.GetAssessmentId()).GetDangermentGrade() <= 0))
                                    add1 = false;
                                else add1 = true;
                            } else if (allPoints) {
                                add1 = true;
                            } else if (selectedIds != null) {
                                add1 = true;
                            }

                            if (add1 && point.GetAssessmentId() != null) {
                                Assessment assessment = activity.getDataService().getAssessment(point.GetAssessmentId());

                                String annotationColor = assessment.GetColor();
                                if (annotationColor.startsWith("#"))
                                    annotationColor = annotationColor.replace("#", "");

                                // When two assessments share a color but differ in grade, only the
                                // first grade seen is used for sorting.
                                if (!colorGrades.containsKey(annotationColor)) {
                                    colorGrades.put(annotationColor, assessment.GetDangermentGrade());
                                }

                                if (!colorTotals.containsKey(annotationColor)) {
                                    colorTotals.put(annotationColor, 1);
                                } else {
                                    colorTotals.put(annotationColor, colorTotals.get(annotationColor) + 1);
                                }
                            }
                        }
                    }
                }
            }

            // Maps section title to point title to assessment id to count. Because the keys are
            // titles, equally titled sections or points of different items add up in one row of
            // the calculation tables.
            HashMap<String, HashMap<String, HashMap<UUID, Integer>>> allAssessments = new HashMap<>();
            HashMap<UUID, AssessmentList> findCountTableHeaders = new HashMap<>();

            // sectionTitles holds every section title of the included lists in first-seen order,
            // even for sections without a qualifying point. pointTitles holds only titles of
            // assessed qualifying points. Together they set the row order of the calculation
            // tables.
            ArrayList<String> sectionTitles = new ArrayList<>();
            ArrayList<String> pointTitles = new ArrayList<>();

            for (OrderedItem t : allItems) {
                cell = new PdfPCell();
                cell.setBorderWidth(0);
                cell.setBackgroundColor(color);
                cell.setPaddingTop(-1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingLeft(10);

                // the first list of the item provides code, title and first field value
                InspectionList def = null;
                if (t.getItem().GetInspectionLists().size() > 0)
                    def = t.getItem().GetInspectionLists().get(0);

                // add column with item title
                String cellText = "";
                if (def != null) {
                    // Only the first field value of the first list is shown. Example: code "A1",
                    // title "Hall" and a first value "R2" give "A1 - Hall - R2".
                    Iterator<UUID> iter = def.GetStaticAndExtraFields().iterator();
                    String room = "";
                    if (iter.hasNext()) {
                        UUID id = iter.next();
                        LabelValue lv = activity.getDataService().getLabelValue(id);
                        if (lv != null)
                            room = lv.GetValue();
                    }

                    cellText = StringUtils.join(" - ", def.GetCode(), def.GetTitle(), room);
                }

                cell.addElement(createParagraph(cellText));
                table.addCell(cell);

                // Per-item versions of colorTotals and colorGrades, filled by the same filter for
                // this row only.
                HashMap<String, Integer> colorCounts = new HashMap<>();
                final HashMap<String, Integer> colorSort = new HashMap<>();

                for (InspectionList list : t.getItem().GetInspectionLists()) {
                    if (selectedIds != null && !selectedIds.contains(list.GetId())) continue;

                    for (InspectionSection section : list.GetInspectionSections()) {
                        // Section titles are collected before the point filter, so sections with
                        // no qualifying point still enter the list.
                        if (!sectionTitles.contains(section.GetTitle())) {
                            sectionTitles.add(section.GetTitle());
                        }

                        for (InspectionPoint point : section.GetInspectionPoints()) {
                            boolean add1 = false;
                            if (requireDeadline || requireAssessment || requireDanger) {
                                if (requireDeadline && point.GetDeadline() == null)
                                    add1 = false;
                                else if (requireAssessment && point.GetAssessmentId() == null)
                                    add1 = false;
                                else if (requireDanger && (point.GetAssessmentId() == null || activity.getDataService().getAssessment(point.GetAssessmentId()).GetDangermentGrade() <= 0))
                                    add1 = false;
                                else add1 = true;
                            } else if (allPoints) {
                                add1 = true;
                            } else if (selectedIds != null) {
                                add1 = true;
                            }

                            // Only qualifying points with an assessment count toward the
                            // calculation and the row bars. Unassessed points are left out.
                            if (add1 && point.GetAssessmentId() != null) {
                                // collect assessments
                                if (!allAssessments.containsKey(section.GetTitle())) {
                                    allAssessments.put(section.GetTitle(), new HashMap<String, HashMap<UUID, Integer>>());
                                }

                                HashMap<String, HashMap<UUID, Integer>> annotationCounts = allAssessments.get(section.GetTitle());

                                if (!pointTitles.contains(point.GetTitle())) {
                                    pointTitles.add(point.GetTitle());
                                }

                                if (!annotationCounts.containsKey(point.GetTitle())) {
                                    annotationCounts.put(point.GetTitle(), new HashMap<UUID, Integer>());
                                }

                                HashMap<UUID, Integer> pointAssessments = annotationCounts.get(point.GetTitle());
                                if (!pointAssessments.containsKey(point.GetAssessmentId())) {
                                    pointAssessments.put(point.GetAssessmentId(), 0);
                                }

                                int pointCount = pointAssessments.get(point.GetAssessmentId());
                                pointAssessments.put(point.GetAssessmentId(), pointCount + 1);

                                annotationCounts.put(point.GetTitle(), pointAssessments);

                                allAssessments.put(section.GetTitle(), annotationCounts);

                                if (!findCountTableHeaders.containsKey(point.GetAssessmentListId())) {
                                    findCountTableHeaders.put(point.GetAssessmentListId(), activity.getDataService().getAssessmentList(point.GetAssessmentListId()));
                                }

                                Assessment assessment = activity.getDataService().getAssessment(point.GetAssessmentId());

                                String annotationColor = assessment.GetColor();
                                if (annotationColor.startsWith("#"))
                                    annotationColor = annotationColor.replace("#", "");

                                if (!colorSort.containsKey(annotationColor)) {
                                    colorSort.put(annotationColor, assessment.GetDangermentGrade());
                                }

                                if (!colorCounts.containsKey(annotationColor)) {
                                    colorCounts.put(annotationColor, 1);
                                } else {
                                    colorCounts.put(annotationColor, colorCounts.get(annotationColor) + 1);
                                }
                            }
                        }
                    }
                }

                // add column with annotation summary
                ArrayList<String> sortedColors = new ArrayList<>();
                // sortedColors holds the colors present in this item. Below it is used only as a
                // membership test.
                for (String str : colorCounts.keySet()) {
                    sortedColors.add(str);
                }

                // Colors sort by danger grade, ascending. The key AEAEAE, with or without "#", is
                // given 1000, so it sorts after every grade below 1000.
                Collections.sort(sortedColors, new Comparator<String>() {
                    @Override
                    public int compare(String str, String str2) {
                        Integer i1 = colorSort.get(str);
                        Integer i2 = colorSort.get(str2);

                        if (StringUtils.isEqual(str, "#AEAEAE") || StringUtils.isEqual(str, "AEAEAE"))
                            i1 = 1000;
                        if (StringUtils.isEqual(str2, "#AEAEAE") || StringUtils.isEqual(str2, "AEAEAE"))
                            i2 = 1000;

                        return i1.compareTo(i2);
                    }
                });

                cell = new PdfPCell();
                cell.setBorderWidth(0);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBackgroundColor(color);

                // Each row lays out every color of the whole directory in the same grade order, so
                // a color keeps its column across rows. A color absent from the item leaves its
                // pair of cells blank.
                if (sortedColors.size() > 0) {
                    // create bars, one column pair for every color of all items
                    ArrayList<String> allColors = new ArrayList<>();
                    for (String str : colorTotals.keySet()) {
                        allColors.add(str);
                    }

                    PdfPTable inner = new PdfPTable(allColors.size() * 2);
                    inner.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    // Bar table width is 50 percent for up to 3 colors, 80 for 4 or 5, and 100 for
                    // more.
                    int p = 50;
                    if (allColors.size() > 3) p = 100;
                    if (allColors.size() > 3 && allColors.size() <= 5) p = 80;

                    inner.setWidthPercentage(p);
                    int[] innerWidthsA = new int[allColors.size() * 2];
                    // Each color gets a colored strip 2 units wide followed by a count cell.
                    // Example with 3 colors: equal is 33, so the widths are 2, 31, 2, 31, 2, 31.
                    int equal = 100 / allColors.size();
                    int count = 0;

                    final int halfSpace = 2;

                    for (String s : allColors) {
                        innerWidthsA[count] = halfSpace;
                        count++;
                        innerWidthsA[count] = (equal - halfSpace);
                        count++;
                    }

                    // The widths are set before allColors is sorted. Every pair has the same
                    // widths, so the sort does not change them.
                    inner.setWidths(innerWidthsA);

                    Collections.sort(allColors, new Comparator<String>() {
                        @Override
                        public int compare(String str, String str2) {
                            Integer i1 = colorGrades.get(str);
                            Integer i2 = colorGrades.get(str2);

                            if (StringUtils.isEqual(str, "#AEAEAE") || StringUtils.isEqual(str, "AEAEAE"))
                                i1 = 1000;
                            if (StringUtils.isEqual(str2, "#AEAEAE") || StringUtils.isEqual(str2, "AEAEAE"))
                                i2 = 1000;

                            return i1.compareTo(i2);
                        }
                    });

                    // The strip is colored and the count is printed only for colors this item has.
                    for (String colorKey : allColors) {
                        PdfPCell innerCell = new PdfPCell();

                        innerCell.setPaddingTop(-1);

                        innerCell.setBorderWidth(0);
                        if (sortedColors.contains(colorKey)) {
                            if (colorKey.startsWith("#")) {
                                innerCell.setBackgroundColor(Color.decode(colorKey));
                            } else {
                                innerCell.setBackgroundColor(Color.decode("#" + colorKey));
                            }
                        }

                        inner.addCell(innerCell);

                        PdfPCell innerCell2 = new PdfPCell();

                        innerCell2.setPaddingTop(-1);

                        innerCell2.setBorderWidth(0);
                        if (sortedColors.contains(colorKey)) {
                            Color stringColor = Color.black;
                            innerCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            innerCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            Paragraph p2 = createParagraph(colorCounts.get(colorKey) + "");
                            setColor(p2, stringColor);
                            p2.setAlignment(Element.ALIGN_CENTER);
                            innerCell2.addElement(p2);
                        }

                        inner.addCell(innerCell2);
                    }

                    cell.addElement(inner);
                }

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorderWidth(0);
                cell.setBackgroundColor(color);
                cell.setPaddingTop(-1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // Items whose page was never recorded have a null sort order and get a blank page
                // cell.
                if (t.getSortOrder() != null) {
                    tableheader = createParagraph(t.getSortOrder() + "");
                    alignCenter(tableheader);
                    cell.addElement(tableheader);
                } else {
                    tableheader = createParagraph(" ");
                    alignCenter(tableheader);
                    cell.addElement(tableheader);
                }
                table.addCell(cell);

                if (color.equals(ROW_COLOR)) {
                    color = Color.white;
                } else {
                    color = ROW_COLOR;
                }
            }

            // total row
            if (colorTotals.keySet().size() > 0) {
                cell = new PdfPCell();
                cell.setBorderWidth(0);
                cell.setBorderWidthTop(1);
                cell.setPaddingTop(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingLeft(10);
                // The total label counts directory items, not points. The bars next to it show
                // point counts per color over all items.
                Paragraph totalParagraph = createParagraph(activity.getResources().getString(StringResources.gesamt) + ": " + allItems.size());
                makeBold(totalParagraph);
                cell.addElement(totalParagraph);
                table.addCell(cell);

                // The total bars use the same grade order and width rules as the item rows, and
                // every color is present here.
                ArrayList<String> totalColors = new ArrayList<>();
                for (String str : colorTotals.keySet()) {
                    totalColors.add(str);
                }

                Collections.sort(totalColors, new Comparator<String>() {
                    @Override
                    public int compare(String str, String str2) {
                        Integer i1 = colorGrades.get(str);
                        Integer i2 = colorGrades.get(str2);

                        if (StringUtils.isEqual(str, "#AEAEAE") || StringUtils.isEqual(str, "AEAEAE"))
                            i1 = 1000;
                        if (StringUtils.isEqual(str2, "#AEAEAE") || StringUtils.isEqual(str2, "AEAEAE"))
                            i2 = 1000;

                        return i1.compareTo(i2);
                    }
                });

                cell = new PdfPCell();
                cell.setBorderWidth(0);
                cell.setBorderWidthTop(1);
                cell.setPaddingTop(5);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

                if (totalColors.size() > 0) {
                    PdfPTable inner = new PdfPTable(totalColors.size() * 2);
                    inner.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    int p = 50;
                    if (totalColors.size() > 3) p = 100;
                    if (totalColors.size() > 3 && totalColors.size() <= 5) p = 80;

                    inner.setWidthPercentage(p);
                    int[] innerWidthsA = new int[totalColors.size() * 2];
                    int equal = 100 / totalColors.size();
                    int count = 0;

                    final int halfSpace = 2;

                    for (String s : totalColors) {
                        innerWidthsA[count] = halfSpace;
                        count++;
                        innerWidthsA[count] = (equal - halfSpace);
                        count++;
                    }

                    inner.setWidths(innerWidthsA);

                    for (String colorKey : totalColors) {
                        PdfPCell innerCell = new PdfPCell();
                        innerCell.setPaddingTop(5);
                        innerCell.setBorderWidth(0);
                        if (colorKey.startsWith("#")) {
                            innerCell.setBackgroundColor(Color.decode(colorKey));
                        } else {
                            innerCell.setBackgroundColor(Color.decode("#" + colorKey));
                        }
                        inner.addCell(innerCell);

                        PdfPCell innerCell2 = new PdfPCell();
                        innerCell2.setPaddingTop(-1);
                        innerCell2.setBorderWidth(0);
                        Color stringColor = Color.black;
                        innerCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        innerCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        Paragraph p2 = createParagraph(colorTotals.get(colorKey) + "");
                        setColor(p2, stringColor);
                        makeBold(p2);
                        p2.setAlignment(Element.ALIGN_CENTER);
                        innerCell2.addElement(p2);
                        inner.addCell(innerCell2);
                    }

                    cell.addElement(inner);
                }

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorderWidth(0);
                cell.setBorderWidthTop(1);
                cell.setPaddingTop(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tableheader = createParagraph(" ");
                alignCenter(tableheader);
                cell.addElement(tableheader);
                table.addCell(cell);
            }

            document.add(table);

            // The calculation pages start on a new page of the same directory file, with one table
            // per assessment list, sorted by list title.
            if (calculation) {
                document.newPage();
                final Paragraph assessmentParagraph = createTitle(activity.getResources().getString(StringResources.pdf_assessment_calculation));
                assessmentParagraph.setSpacingAfter(20f);

                document.add(assessmentParagraph);

                ArrayList<AssessmentList> templateLists = new ArrayList<>();

                // findCountTableHeaders holds only the assessment lists used by qualifying
                // assessed points, so lists that no point used get no table.
                for (UUID id : findCountTableHeaders.keySet()) {
                    AssessmentList list = findCountTableHeaders.get(id);
                    templateLists.add(list);
                }

                Collections.sort(templateLists, new Comparator<AssessmentList>() {
                    @Override
                    public int compare(AssessmentList o1, AssessmentList o2) {
                        return o1.GetTitle(PdfReportGenerator.this.activity).compareTo(o2.GetTitle(PdfReportGenerator.this.activity));
                    }
                });

                for (AssessmentList list : templateLists) {
                    HashMap<UUID, Integer> totalCounts = new HashMap<>();

                    // Titlebar with Assessment Headers
                    Paragraph t = createHeading(this.activity.getResources().getString(StringResources.antwort) + ": " + list.GetTitle(this.activity));
                    t.setSpacingBefore(10);
                    t.setSpacingAfter(0);
                    document.add(t);

                    // One column for point titles plus one per assessment. The first column gets
                    // 45 and the remaining 55 are split evenly, so 5 assessments get 11 each.
                    PdfPTable assessmentTable = new PdfPTable(list.GetAssessments().size() + 1);
                    float maxOpt = 55f;
                    float[] widths = new float[list.GetAssessments().size() + 1];
                    float dif = maxOpt / (float) list.GetAssessments().size();

                    widths[0] = 45f;
                    int widthCount = 1;
                    for (Assessment assessment : list.GetAssessmentsSorted()) {
                        widths[widthCount] = dif;
                        widthCount++;
                    }

                    assessmentTable.setWidths(widths);
                    assessmentTable.setWidthPercentage(100);

                    assessmentTable.setHeaderRows(1);

                    PdfPCell assessmentCell = new PdfPCell();
                    assessmentCell.setBorderWidth(0);
                    assessmentCell.setPaddingBottom(10);
                    assessmentCell.setPaddingLeft(0);
                    assessmentCell.setBorderWidthBottom(1);

                    tableheader = createSmallParagraph(activity.getResources().getString(StringResources.pruefpunkt));
                    makeBold(tableheader);
                    assessmentCell.addElement(tableheader);
                    assessmentTable.addCell(assessmentCell);

                    // annotationIds holds this list's assessments, and only counts for them are
                    // shown in this table.
                    ArrayList<UUID> annotationIds = new ArrayList<>();
                    ArrayList<Assessment> sortedAssessments = list.GetAssessmentsSorted();
                    for (Assessment assessment : sortedAssessments) {
                        annotationIds.add(assessment.GetId());
                        assessmentCell = new PdfPCell();
                        assessmentCell.setBorderWidth(0);
                        assessmentCell.setPaddingBottom(5);
                        assessmentCell.setBorderWidthBottom(1);

                        String assessmentColor = assessment.GetColor();
                        if (!assessmentColor.startsWith("#"))
                            assessmentColor = "#" + assessmentColor;

                        Paragraph assessmentParagraph2 = new Paragraph();
                        // Each assessment header is a colored "I " chunk used as a color mark,
                        // followed by the localized title in 9-point type.
                        Chunk bar = new Chunk("I ", createColoredFont(Color.decode(assessmentColor)));
                        Chunk number = new Chunk(StringUtils.localize(assessment.GetTitle(), this.activity), createSizedFont(9));
                        assessmentParagraph2.add(bar);
                        assessmentParagraph2.add(number);

                        assessmentCell.addElement(assessmentParagraph2);
                        assessmentTable.addCell(assessmentCell);
                    }

                    // Rows come in first-seen section order, with point titles in first-seen order
                    // within each section. The shaded section row is written once, before the
                    // first point row that has a count for this list.
                    for (String sectionKeys : sectionTitles) {
                        if (allAssessments.containsKey(sectionKeys)) {
                            HashMap<String, HashMap<UUID, Integer>> sections = allAssessments.get(sectionKeys);
                            if (sections == null || sections.keySet().size() <= 0) {
                                continue;
                            }

                            boolean titleAdded = false;

                            for (String pointTitle : pointTitles) {
                                if (sections.containsKey(pointTitle)) {
                                    HashMap<UUID, Integer> oA = sections.get(pointTitle);
                                    if (oA.keySet().size() <= 0) continue;

                                    ArrayList<Assessment> anots = new ArrayList<>();
                                    for (UUID uuid : oA.keySet()) {
                                        if (annotationIds.contains(uuid)) {
                                            anots.add(this.activity.getDataService().getAssessment(uuid));
                                        }
                                    }

                                    // A point title is skipped when none of its counted
                                    // assessments belong to this list, so each table shows only
                                    // points judged with that list.
                                    if (anots.size() <= 0) {
                                        continue;
                                    }

                                    // add line with section title
                                    if (!titleAdded) {
                                        assessmentCell = new PdfPCell();
                                        assessmentCell.setBorderWidthTop(0);
                                        assessmentCell.setBorderWidthLeft(0);
                                        assessmentCell.setBorderWidthRight(0);
                                        assessmentCell.setBorderWidthBottom(0.5f);
                                        assessmentCell.setPaddingTop(0);
                                        assessmentCell.setPaddingBottom(7);
                                        assessmentCell.addElement(createParagraph(sectionKeys));
                                        assessmentCell.setBackgroundColor(SECTION_COLOR);
                                        assessmentTable.addCell(assessmentCell);

                                        for (Assessment assessment : sortedAssessments) {
                                            assessmentCell = new PdfPCell();
                                            assessmentCell.setBorderWidthTop(0);
                                            assessmentCell.setBorderWidthLeft(0);
                                            assessmentCell.setBorderWidthRight(0);
                                            assessmentCell.setBorderWidthBottom(0.5f);
                                            assessmentCell.setPaddingTop(0);
                                            assessmentCell.setPaddingBottom(7);
                                            assessmentCell.setBackgroundColor(SECTION_COLOR);
                                            assessmentTable.addCell(assessmentCell);
                                        }

                                        titleAdded = true;
                                    }


                                    assessmentCell = new PdfPCell();
                                    assessmentCell.setBorderWidthTop(0);
                                    assessmentCell.setBorderWidthLeft(0);
                                    assessmentCell.setBorderWidthRight(0);
                                    assessmentCell.setBorderWidthBottom(0.5f);
                                    assessmentCell.setPaddingTop(0);
                                    assessmentCell.setPaddingBottom(7);
                                    assessmentCell.addElement(createParagraph(pointTitle));
                                    assessmentTable.addCell(assessmentCell);

                                    // Assessments without a count leave an empty cell. The others
                                    // show the color mark and the count, which is also added to
                                    // totalCounts.
                                    for (Assessment assessment : sortedAssessments) {
                                        if (!oA.containsKey(assessment.GetId())) {
                                            PdfPCell assessmentCell2 = new PdfPCell();
                                            assessmentCell2.setBorderWidthTop(0);
                                            assessmentCell2.setBorderWidthLeft(0);
                                            assessmentCell2.setBorderWidthRight(0);
                                            assessmentCell2.setBorderWidthBottom(0.5f);
                                            assessmentCell2.setPaddingTop(0);
                                            assessmentCell2.setPaddingBottom(7);
                                            assessmentTable.addCell(assessmentCell2);
                                            continue;
                                        }

                                        String assessmentColor = assessment.GetColor();
                                        PdfPCell assessmentCell2 = new PdfPCell();
                                        assessmentCell2.setPaddingTop(0);
                                        assessmentCell2.setPaddingBottom(7);

                                        assessmentCell2.setBorderWidthTop(0);
                                        assessmentCell2.setBorderWidthLeft(0);
                                        assessmentCell2.setBorderWidthRight(0);
                                        assessmentCell2.setBorderWidthBottom(0.5f);

                                        if (!assessmentColor.startsWith("#"))
                                            assessmentColor = "#" + assessmentColor;

                                        Paragraph assessmentParagraph2 = new Paragraph();

                                        // Example: a point title counted 2 for an assessment in
                                        // one section and 3 in another adds 5 to that assessment's
                                        // total.
                                        if (!totalCounts.containsKey(assessment.GetId())) {
                                            totalCounts.put(assessment.GetId(), 0);
                                        }

                                        int value = totalCounts.get(assessment.GetId()) + oA.get(assessment.GetId());
                                        totalCounts.put(assessment.GetId(), value);

                                        Chunk bar = new Chunk("I ", createColoredFont(Color.decode(assessmentColor)));
                                        Chunk number = new Chunk(oA.get(assessment.GetId()) + "", createSizedFont(10));
                                        assessmentParagraph2.add(bar);
                                        assessmentParagraph2.add(number);

                                        assessmentCell2.addElement(assessmentParagraph2);

                                        assessmentTable.addCell(assessmentCell2);
                                    }
                                }
                            }
                        }
                    }

                    // The total row shows, per assessment, the summed counts of all rows in this
                    // table. Assessments never counted leave their cell empty.
                    PdfPCell totalCell = new PdfPCell();
                    t = createParagraph(this.activity.getResources().getString(StringResources.gesamt));
                    makeBold(t);
                    totalCell.addElement(t);
                    totalCell.setBorderWidthTop(1);
                    totalCell.setBorderWidthBottom(0);
                    totalCell.setBorderWidthLeft(0);
                    totalCell.setBorderWidthRight(0);
                    assessmentTable.addCell(totalCell);

                    for (Assessment assessment : sortedAssessments) {
                        PdfPCell assessmentCell2 = new PdfPCell();
                        assessmentCell2.setBorderWidthTop(1);
                        assessmentCell2.setBorderWidthBottom(0);
                        assessmentCell2.setBorderWidthLeft(0);
                        assessmentCell2.setBorderWidthRight(0);
                        if (totalCounts.containsKey(assessment.GetId())) {
                            String assessmentColor = assessment.GetColor();
                            if (!assessmentColor.startsWith("#"))
                                assessmentColor = "#" + assessmentColor;

                            Paragraph para = new Paragraph();
                            Chunk bar = new Chunk("I ", createColoredFont(Color.decode(assessmentColor)));
                            Chunk number = new Chunk(totalCounts.get(assessment.GetId()) + "", createSizedFont(10));
                            para.add(bar);
                            para.add(number);

                            assessmentCell2.addElement(para);
                        }
                        assessmentTable.addCell(assessmentCell2);
                    }

                    document.add(assessmentTable);
                }
            }
        } catch (Exception e) {
            // On failure the stream is closed here, closeQuietly still runs below, and a
            // ReportData for the possibly partial file is returned.
            e.printStackTrace();
            logError("Failed writing toc", e);

            try {
                fos.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        closeQuietly(document, fos, "toc", true);

        return new ReportData(f, ReportData.ReportSection.VERZEICHNIS);
    }

    public static void addItemHeader(Document document, final InspectionItem item, BaseActivity activity, Configurable progressListener, boolean showComments, boolean showHeaderDetails) throws DocumentException {
        // Builds a one-column block: a heading "label: code - title" from the item's first list,
        // the template list's description or title, and a two-column table of the first list's
        // fields. The heading, the template lookup and the fields are all read from the first
        // list.
        InspectionList template = null;
        InspectionList firstList = null;
        if (item.GetInspectionLists().size() > 0) firstList = item.GetInspectionLists().get(0);

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        // Keep-together asks iText to move the whole header block to the next page rather than
        // split it.
        table.setKeepTogether(true);
        Paragraph paragraph = createParagraph(null);
        paragraph.setIndentationLeft(0);
        paragraph.setSpacingBefore(20f);
        paragraph.setSpacingAfter(5f);

        paragraph.setLeading(0F, 1.8f);
        int resId = 0;
        // The heading label defaults to the "objekt" string. A string resource named after the
        // list package with dots turned into underscores plus "_singular" replaces it. Example:
        // package "a.b" looks up "a_b_singular".
        String link = activity.getResources().getString(StringResources.objekt);
        String singularPackage = firstList.GetPackage();

        while (singularPackage.contains(".")) {
            singularPackage = singularPackage.replace(".", "_");
        }
        String propName = singularPackage + "_singular";

        // getIdentifier returns 0 when no resource with that name exists, and the default label
        // then stays.
        resId = activity.getResources().getIdentifier(propName, "string", activity.getPackageName());

        if (resId != 0) {
            link = activity.getResources().getString(resId);
        }

        Phrase clasPhrase = createHeaderPhrase(link + ": ");
        setColor(clasPhrase, Color.BLACK);

        paragraph.add(clasPhrase);

        String text = "";
        if (firstList != null)
            text = StringUtils.join(" - ", firstList.GetCode(), firstList.GetTitle());
        if (!StringUtils.isEmpty(text)) {
            Phrase cPhrase = createHeaderPhrase(text);
            setColor(cPhrase, Color.BLACK);

            paragraph.add(cPhrase);
        }

        PdfPCell cell = new PdfPCell();
        cell.setBorder(0);
        cell.addElement(paragraph);

        // list description
        if (firstList != null) template = activity.getDataService().getInspectionList(firstList.GetTemplateId());
        if (template != null) {
            String addition = "";

            // The template's description is preferred, and its title is used when the description
            // is empty. Nothing is added when both are empty.
            if (!StringUtils.isEmpty(template.GetDescription())) addition = template.GetDescription();
            else addition = template.GetTitle();

            if (!StringUtils.isEmpty(addition)) {
                Paragraph detailsPhrase = createSmallParagraph(addition);
                setColor(detailsPhrase, Color.BLACK);

                cell.addElement(detailsPhrase);
            }
        }
        table.addCell(cell);

        // Two equal columns: the left holds the first half of the field pairs, the right holds the
        // rest with right alignment.
        PdfPTable description_table = new PdfPTable(2);
        int widths[] = {50, 50};
        description_table.setWidths(widths);
        description_table.setWidthPercentage(100f);
        description_table.setSpacingAfter(4f);

        PdfPCell descCell = new PdfPCell();
        descCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        descCell.setBorderWidth(0f);

        PdfPCell descCell2 = new PdfPCell();
        descCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        descCell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        descCell2.setBorderWidth(0f);

        final ArrayList<Pair> textCell1 = new ArrayList<>();
        final ArrayList<Pair> textCell2 = new ArrayList<>();

        // Date fields with a parsable date go to textCell2, and all other non-empty fields go to
        // textCell1, so dates follow the text values in display order. Fields with an empty value
        // are skipped.
        if (firstList != null) {
            // regular fields
            for (UUID labelId : firstList.GetStaticAndExtraFields()) {
                final LabelValue lv = activity.getDataService().getLabelValue(labelId);
                if (StringUtils.isEmpty(lv.GetValue())) continue;

                String preText = StringUtils.getLabelText(lv, activity);
                if (!StringUtils.isEmpty(preText)) preText += ": ";

                if (lv.IsDate() && lv.GetValue_AsDate() != null) {
                    textCell2.add(new Pair(preText, DateFormats.formatDate(lv.GetValue_AsDate())));
                } else {
                    textCell1.add(new Pair(preText, StringUtils.normalize(lv.GetValue())));
                }
            }
        }

        // separate to two blocks
        ArrayList<Pair> displayList = new ArrayList<>();
        displayList.addAll(textCell1);
        displayList.addAll(textCell2);

        boolean right = false;
        // The first half, rounded up, goes left and the rest goes right. Example: 5 pairs give
        // startOfRight 5 - 2 = 3, so rows 1 to 3 go left and rows 4 and 5 go right.
        int startOfRight = displayList.size() - (displayList.size() / 2);

        int row = 1;
        for (Pair pair : displayList) {
            if (row > startOfRight) {
                right = true;
            } else {
                right = false;
            }

            if (right) {
                addLabeledValue(descCell2, (String) pair.second, (String) pair.first, false, 0, right);
            } else {
                addLabeledValue(descCell, (String) pair.second, (String) pair.first, false, 0, right);
            }

            row++;
        }

        description_table.addCell(descCell);
        description_table.addCell(descCell2);

        cell = new PdfPCell();
        cell.setBorder(0);
        cell.addElement(description_table);

        table.addCell(cell);

        document.add(table);
    }

    /**
     * Erstellt den Maßnahmenplan in einer PDF Datei zu den Punkten des angegebenen
     * inspection Objektes.
     */
    public ArrayList<ReportData> createMeasurePlan(Inspection p, BaseActivity activity, Configurable progress) {
        // Writes the plan to "<id>_massnahmenplan.pdf" and returns a one-element list only when
        // addItemsSection wrote an item. Otherwise it returns an empty list. The file is created
        // and closed either way.
        ArrayList<ReportData> data = new ArrayList<>();

        File f = new File(InspectionFiles.getTempPdfDir(), p.GetId() + "_massnahmenplan.pdf");
        ReportData contentData = new ReportData(f, ReportData.ReportSection.MASSNAHMENPLAN);
        Document document = new Document(PageSize.A4, 50, 50, 60, 70);

        PdfWriter writer;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            writer = PdfWriter.getInstance(document, fos);
            writer.setPageEvent(CheckListApp.getInstanceOrFail().buildInspectionView(p, ReportData.ReportSection.MASSNAHMENPLAN, activity));

            document.open();

            // Progress starts the plan at 15, the same value passed as fromStep below.
            if (progress != null) {
                int current = 0;
                current += 15;

                progress.setLimit(current);

                if (CancelHelper.isCancelled(progress)) {
                    closeQuietly(document, fos, "content", true);
                    return new ArrayList<>();
                }
            }

            // fromStep 15 and toStep 80 let addItemsSection move progress up to 95. When it
            // returns false on cancellation, the document is already closed.
            if (addItemsSection(activity, document, p, progress, fos, 15, 80, contentData, writer)) {
                data.add(contentData);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            logError("Failed writing table", e);
        } catch (Exception e) {
            e.printStackTrace();
            logError("Failed writing table", e);
        }

        // Runs after the try, also after a caught exception, so document and stream are closed on
        // every path except the early cancellation return, which closes them itself.
        closeQuietly(document, fos, "content", false);

        return data;
    }

    /**
     * Fügt die übergebenen pdf dateien zu einer größeren zusammen.
     */
    public static void concatenate(List<ReportData> files, File aFile, boolean addImage, BaseActivity baseActivity) {
        // Joins the parts into aFile in list order, importing each page unchanged and stamping a
        // gray 8-point footer "page n of m", built from the seite and von strings, at y 30. Parts
        // that cannot be opened are logged and left out of the output.
        Document document = new Document();
        FileOutputStream outputStream = null;
        try {
            // LinkedHashMap keeps insertion order, so the output pages follow the order of files.
            HashMap<ReportData, PdfReader> readersMap = new LinkedHashMap<>();
            for (ReportData f : files) {
                try {
                    PdfReader pdfReader = new PdfReader(f.getFile().getPath());
                    // Each ReportData gets its page count as its reader is opened.
                    f.setPageCount(pdfReader.getNumberOfPages());
                    readersMap.put(f, pdfReader);
                } catch (Exception e) {
                    e.printStackTrace();
                    logError("Failed concat pdf " + f.getFile(), e);
                }
            }

            outputStream = new FileOutputStream(aFile);
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);
            document.open();
            PdfContentByte cb = writer.getDirectContent();

            PdfImportedPage page;
            int currentPageNumber = 0;
            int pageOfCurrentReaderPDF = 0;

            // Helvetica with CP1252 encoding, not embedded, is used only for the footer text.
            BaseFont bfRoman = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);

            int coverSheetPageCount = 0;
            int indexPageCount = 0;

            // Cover and directory page counts are summed to give the total for roman numbering.
            // Example: 1 cover page and 2 directory pages give a total of 3. Each count is taken
            // from the last part of that section, if several exist.
            for (ReportData cl : readersMap.keySet()) {
                final PdfReader data = readersMap.get(cl);
                if (cl.getSection() == ReportData.ReportSection.DECKBLATT) {
                    coverSheetPageCount = data.getNumberOfPages();
                }

                if (cl.getSection() == ReportData.ReportSection.VERZEICHNIS) {
                    indexPageCount = data.getNumberOfPages();
                }
            }

            // Pages are imported one reader at a time. pageOfCurrentReaderPDF is reset after each
            // reader.
            for (ReportData cl : readersMap.keySet()) {
                final PdfReader data = readersMap.get(cl);
                // The counter is incremented before import because reader page numbers start at 1.
                while (pageOfCurrentReaderPDF < data.getNumberOfPages()) {
                    currentPageNumber++;
                    document.newPage();
                    pageOfCurrentReaderPDF++;


                    // The page is placed at the origin of a new output page. The output Document
                    // uses its default size, which in iText is A4, the same size the parts use.
                    page = writer.getImportedPage(data, pageOfCurrentReaderPDF);
                    cb.addTemplate(page, 0, 0);

                    // The footer's right edge is at x 543.5, or 493.5 when a contractor logo was
                    // found, and is then shifted left by 0.125 per character of both numbers.
                    // Example: page "12" of "34" moves it by 4 × 0.125 = 0.5.
                    float right = 543.5f;

                    // the measure plan counts its own pages, all other parts use roman numbers
                    if (cl.getSection() == ReportData.ReportSection.MASSNAHMENPLAN) {
                        cb.beginText();
                        cb.setFontAndSize(bfRoman, 8);
                        cb.setColorFill(Color.gray);

                        // Plan pages are numbered from 1 within the plan part, with the plan's own
                        // page count as the total. These are the numbers the directory shows.
                        int currentPage = pageOfCurrentReaderPDF;
                        int totalPages = data.getNumberOfPages();

                        String current = currentPage + "";
                        String total = totalPages + "";

                        if (addImage) right = 493.5f;

                        right = right - current.length() * 0.125f - total.length() * 0.125f;

                        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, baseActivity.getResources().getString(StringResources.seite) + " " + current + " " + baseActivity.getResources().getString(StringResources.von) + " " + total, right, 30, 0);
                        cb.endText();
                    } else {
                        cb.beginText();
                        cb.setFontAndSize(bfRoman, 8);
                        cb.setColorFill(Color.gray);

                        // currentPageNumber runs over all imported pages, so directory pages
                        // continue after the cover. Both numbers are passed through
                        // RomanNumerals.toRoman.
                        int currentPage = currentPageNumber;
                        int totalPages = coverSheetPageCount + indexPageCount;

                        String total = RomanNumerals.toRoman(totalPages);
                        String current = RomanNumerals.toRoman(currentPage);

                        if (addImage) right = 493.5f;

                        right = right - total.length() * 0.125f - current.length() * 0.125f;

                        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, baseActivity.getResources().getString(StringResources.seite) + " " + current + " " + baseActivity.getResources().getString(StringResources.von) + " " + total, right, 30, 0);
                        cb.endText();
                    }
                }

                // The reader is closed once all its pages are imported.
                pageOfCurrentReaderPDF = 0;
                data.close();
            }

            // A failure while closing the writer is ignored, so flushing and closing the stream
            // still happen.
            try {
                writer.close();
            } catch (Exception ex) {
                // ignored
            }

            outputStream.flush();
            document.close();
            outputStream.close();

        } catch (Exception e) {
            getLogger().error("Cant Concat Files " + e.toString());
            e.printStackTrace();
            logError("Failed concat pdf files", e);
            // A failed concatenation deletes aFile, so generate finds no output and keeps the part
            // files.
            aFile.delete();
        } finally {
            // Closes the document if an exception left it open. The stream is handled by
            // closeQuietly below.
            if (document.isOpen())
                document.close();
        }

        closeQuietly(document, outputStream, "concatenated", true);
    }

    /**
     * Always true, so generate builds the directory whenever the plan listed items.
     */
    public boolean isTocEnabled() {
        return true;
    }

}
