/*
 * Draws a header and a footer onto each PDF page through iText's page-end hook, reading an
 * Inspection and the activity's assessment database. For the cover-sheet section kind, a
 * three-cell header holds the customer logo, the report title on page one and the contractor logo.
 * Every section kind gets a footer with a fixed caption, the report date, the contractor company
 * and inspection name, and the contractor logo when one loads. A logo is found through PhotoHelper
 * and must match a FileAttachment whose id is the file name. It is then passed through
 * PdfCellHelper.prepareFile before iText loads it. Both tables are written straight onto the
 * page's direct content, outside the flowing document text.
 */
package app.checklist.report;

import app.resources.StringResources;
import app.checklist.report.ReportData.ReportSection;
import java.awt.Color;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class InspectionPageEvents extends PdfPageEventHelper {

    protected Inspection inspection;
    private TagLogger logger;
    /**
     * Compared with ReportSection.DECKBLATT at every page end to decide whether the header table
     * is drawn at all.
     */
    protected ReportSection pageKind;
    protected BaseActivity activity;

    /**
     * The activity supplies the database, resources and strings that every page end reads; nothing
     * is loaded until the first page ends.
     */
    public InspectionPageEvents(Inspection inspection, ReportSection pageKind, BaseActivity activity) {
        this.inspection = inspection;
        this.pageKind = pageKind;
        this.activity = activity;
    }

    /**
     * Creates the TagLogger on first use and reuses it afterwards.
     */
    protected TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(InspectionPageEvents.class);
        }
        return logger;
    }

    @Override
    public void onStartPage(PdfWriter writer, Document document) {

    }

    /**
     * iText calls this after each page's content. Both tables are rebuilt on every call, so
     * database lookups and image loads repeat for each page.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        try {
            // The report date prints as two-digit day, two-digit month and four-digit year,
            // separated by dots.
            SimpleDateFormat sdfDatum = new SimpleDateFormat("dd.MM.yyyy");

            //Getting current page size
            Rectangle pageSize = document.getPageSize();

            //Header table
            int[] tableRow = {25, 50, 25};

            //Customer Logo(left), Title(center), Contractor Logo(right)
            if (pageKind == ReportSection.DECKBLATT) {
                PdfPTable table = new PdfPTable(3);
                // Widths are relative: across 500 points of content width the columns come out at
                // 125, 250 and 125.
                table.setWidths(tableRow);
                // Placeholder for a missing or failed logo: a newline and a space at 5-point size
                // give the cell content while keeping it low.
                Phrase dummy = new Phrase("\n ");
                dummy.getFont().setSize(5f);
                PdfPCell ccDummy = new PdfPCell(dummy);
                ccDummy.setBorder(Rectangle.NO_BORDER);
                //Adding Customer Logo
                File customerLogoFile = PhotoHelper.getContactPhoto(inspection.GetCustomer(), activity.getAssessmentDb());
                // Every branch below adds exactly one cell, so the first column is filled whether
                // the logo loads, lacks an attachment record or fails.
                if (customerLogoFile != null && customerLogoFile.exists()) {
                    try {
                        // The file name, minus everything from its last dot, must parse as a UUID.
                        // getName holds no separators, so lastIndexOf("/") yields -1 and the start
                        // index is 0. A name without a dot gives an end index of -1 and throws, as
                        // does a name that is not a UUID; both reach the Exception handler.
                        UUID attachmentId = UUID.fromString(customerLogoFile.getName().substring(customerLogoFile.getName().lastIndexOf("/") + 1, customerLogoFile.getName().lastIndexOf(".")));
                        FileAttachment customerExt = activity.getAssessmentDb().getFileAttachmentById(attachmentId);
                        // Without a matching attachment record no MIME type is known, so the
                        // placeholder is used instead of the image.
                        if (customerExt == null) {
                            table.addCell(ccDummy);
                        } else {
                            // iText loads the path returned by prepareFile, not the original one.
                            // scaleToFit keeps the aspect ratio within 120 by 75 points.
                            Image customerLogo = Image.getInstance(PdfCellHelper.prepareFile(customerLogoFile.getPath(), customerExt.GetMimeType()).getPath());
                            customerLogo.scaleToFit(120f, 75f);
                            PdfPCell ccCustomerLogo = new PdfPCell(customerLogo);
                            ccCustomerLogo.setPaddingLeft(5f);
                            ccCustomerLogo.setPaddingTop(5f);
                            ccCustomerLogo.setBorder(Rectangle.NO_BORDER);
                            ccCustomerLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            ccCustomerLogo.setHorizontalAlignment(Element.ALIGN_LEFT);
                            table.addCell(ccCustomerLogo);
                        }
                    } catch (UnsatisfiedLinkError ex) {
                        ex.printStackTrace();
                        table.addCell(ccDummy);
                        PdfCellHelper.logError("Invalid file format error for customer logo", ex);
                        PdfCellHelper.markException();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        table.addCell(ccDummy);
                        PdfCellHelper.logError("Invalid file format exception for customer logo", ex);
                        PdfCellHelper.markException();
                    } catch (Error er) {
                        er.printStackTrace();
                        table.addCell(ccDummy);
                        PdfCellHelper.logError("Invalid file format error for customer logo", er);
                        PdfCellHelper.markError();
                    }
                } else {
                    table.addCell(ccDummy);
                }

                //Adding Title
                PdfPCell ccTitle;
                // The title appears only on the first page; later cover pages get an empty middle
                // cell so the three-column grid stays intact.
                if (writer.getPageNumber() == 1) {
                    Paragraph pTitle = PdfCellHelper.createTitle(activity.getResources().getString(StringResources.pruefprotokoll));
                    PdfCellHelper.alignCenter(pTitle);
                    ccTitle = new PdfPCell(pTitle);
                } else {
                    ccTitle = new PdfPCell();
                }
                ccTitle.setBorder(Rectangle.NO_BORDER);
                ccTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                ccTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(ccTitle);

                //Adding Contractor Logo
                File logoFile = PhotoHelper.getContactPhoto(inspection.GetContractor(), activity.getAssessmentDb());
                // Same lookup as for the customer logo, but for the contractor; it also runs on
                // later pages, where the image is then not placed.
                if (logoFile != null && logoFile.exists()) {
                    try {
                        UUID attachmentId = UUID.fromString(logoFile.getName().substring(logoFile.getName().lastIndexOf("/") + 1, logoFile.getName().lastIndexOf(".")));
                        FileAttachment ext = activity.getAssessmentDb().getFileAttachmentById(attachmentId);
                        if (ext == null) {
                            table.addCell(ccDummy);
                        } else {
                            Image imgLogo = Image.getInstance(PdfCellHelper.prepareFile(logoFile.getPath(), ext.GetMimeType()).getPath());
                            imgLogo.scaleToFit(120f, 75f);
                            PdfPCell ccLogo;
                            // After page one the image is still loaded, but an empty cell takes
                            // its place, so only the first page shows the contractor logo in the
                            // header.
                            if (writer.getPageNumber() == 1) {
                                ccLogo = new PdfPCell(imgLogo);
                            } else {
                                ccLogo = new PdfPCell();
                            }
                            ccLogo.setBorder(Rectangle.NO_BORDER);
                            ccLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            ccLogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table.addCell(ccLogo);
                        }

                    } catch (UnsatisfiedLinkError ex) {
                        ex.printStackTrace();
                        table.addCell(ccDummy);
                        PdfCellHelper.logError("Invalid file format error for contractor logo", ex);
                        PdfCellHelper.markException();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        table.addCell(ccDummy);
                        PdfCellHelper.logError("Invalid file format exception for contractor logo", ex);
                        PdfCellHelper.markException();
                    } catch (Error er) {
                        er.printStackTrace();
                        table.addCell(ccDummy);
                        PdfCellHelper.logError("Invalid file format error for contractor logo", er);
                        PdfCellHelper.markError();
                    }
                } else {
                    table.addCell(ccDummy);
                }
                // setTotalWidth must come first, because the table's height is computed from its
                // width and the next line reads getTotalHeight.
                table.setTotalWidth(pageSize.getWidth() - document.leftMargin() - document.rightMargin());
                // writeSelectedRows takes y as the table's top edge, so adding the height puts the
                // table's bottom on the top-margin line, inside the margin. For example, page
                // height 842, top margin 100 and table height 80 give a top at 822 and a bottom at
                // 742.
                table.writeSelectedRows(0, -1, document.leftMargin(), pageSize.getHeight() - document.topMargin() + table.getTotalHeight(), writer.getDirectContent());
                for (PdfPRow row : (ArrayList<PdfPRow>) table.getRows()) {
                    for (PdfPCell cell : row.getCells()) {
                        cell.setBorder(Rectangle.NO_BORDER);
                    }
                }
            }

            //Footer table
            int column = 3;
            // The default footer has three columns in 40:20:40 proportion. A loaded contractor
            // logo switches it to four columns at 40:20:30:10, which is 200, 100, 150 and 50
            // points across 500.
            int[] tableWidth = {40, 20, 40};
            //Contractor Logo, if set
            Image image = null;
            // The footer repeats the contractor-logo lookup on every page, for any section kind,
            // with a smaller 40 by 40 fit.
            File logoFile = PhotoHelper.getContactPhoto(inspection.GetContractor(), activity.getAssessmentDb());
            if (logoFile != null && logoFile.exists()) {
                try {
                    UUID attachmentId = UUID.fromString(logoFile.getName().substring(logoFile.getName().lastIndexOf("/") + 1, logoFile.getName().lastIndexOf(".")));
                    FileAttachment ext = activity.getAssessmentDb().getFileAttachmentById(attachmentId);
                    if (ext == null) {
                        //no attachment: keep the three-column layout without logo
                    } else {
                        // column and widths change only after getInstance succeeds. Any failure
                        // therefore leaves image null and the table at three columns, and the
                        // fourth cell is added exactly when the table has four columns.
                        image = Image.getInstance(PdfCellHelper.prepareFile(logoFile.getPath(), ext.GetMimeType()).getPath());
                        image.scaleToFit(40f, 40f);
                        column = 4;
                        tableWidth = new int[]{40, 20, 30, 10};
                    }
                } catch (UnsatisfiedLinkError ex) {
                    ex.printStackTrace();
                    PdfCellHelper.logError("Invalid file format error for contractor logo", ex);
                    PdfCellHelper.markException();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PdfCellHelper.logError("Invalid file format exception for contractor logo", ex);
                    PdfCellHelper.markException();
                } catch (Error er) {
                    er.printStackTrace();
                    PdfCellHelper.logError("Invalid file format error for contractor logo", er);
                    PdfCellHelper.markError();
                }
            }
            PdfPTable table = new PdfPTable(column);
            table.setWidths(tableWidth);

            PdfPCell ccConfidential = new PdfPCell();
            ccConfidential.setBorder(Rectangle.NO_BORDER);
            ccConfidential.setHorizontalAlignment(Element.ALIGN_LEFT);
            ccConfidential.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell ccDate = new PdfPCell();
            ccDate.setBorder(Rectangle.NO_BORDER);
            ccDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            ccDate.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell ccInfo = new PdfPCell();
            ccInfo.setBorder(Rectangle.NO_BORDER);
            ccInfo.setHorizontalAlignment(Element.ALIGN_RIGHT);
            ccInfo.setVerticalAlignment(Element.ALIGN_MIDDLE);

            // Left cell: the fixed caption from string resources, in gray.
            Paragraph para = PdfCellHelper.createSmallParagraph(activity.getResources().getString(StringResources.pdf_erstellt_mit));
            PdfCellHelper.setParagraphColor(para, Color.gray);
            ccConfidential.addElement(para);
            Date nowDate = inspection.GetReportDate();
            // Without a report date the centre cell stays empty but is still added, keeping the
            // column count.
            if (nowDate != null) {
                String date = sdfDatum.format(nowDate);
                para = PdfCellHelper.createSmallParagraph(date);
                PdfCellHelper.alignCenter(para);
                PdfCellHelper.setParagraphColor(para, Color.gray);
                ccDate.addElement(para);
            }
            ArrayList<String> chapters = new ArrayList<String>();

            // If GetContractor returns null this throws into the outer catch, and no footer is
            // written for that page.
            String company = StringUtils.removeNewlines(inspection.GetContractor().GetCompany());
            String inspection2 = StringUtils.removeNewlines(inspection.GetName());

            //Company and inspection name, split or shortened to lines of 35 characters
            if (!StringUtils.isBlank(company) && company.length() > 35) {
                // A company over 70 characters keeps its first 35, then characters 35 to 68 plus
                // "...". For example, 90 characters become lines of 35 and 37. Lengths of 36 to 70
                // split into the first 35 and the rest.
                if (company.length() > 70) {
                    chapters.add(company.substring(0, 35));
                    chapters.add(company.substring(35, 69) + "...");
                } else {
                    chapters.add(company.substring(0, 35));
                    chapters.add(company.substring(35));
                }
                // With the company on two lines, the name is limited to one line: over 35
                // characters it becomes its first 34 plus "...". The info cell therefore never
                // exceeds three lines.
                if (!StringUtils.isBlank(inspection2) && inspection2.length() > 35) {
                    chapters.add(inspection2.substring(0, 34) + "...");
                } else if (!StringUtils.isBlank(inspection2)) {
                    chapters.add(inspection2);
                }
            } else if (!StringUtils.isBlank(company)) {
                // A company of at most 35 characters takes one line, leaving room for the name to
                // use two under the same 35/70 rule.
                chapters.add(company);
                if (!StringUtils.isBlank(inspection2) && inspection2.length() > 35) {
                    if (inspection2.length() > 70) {
                        chapters.add(inspection2.substring(0, 35));
                        chapters.add(inspection2.substring(35, 69) + "...");
                    } else {
                        chapters.add(inspection2.substring(0, 35));
                        chapters.add(inspection2.substring(35));
                    }
                } else if (!StringUtils.isBlank(inspection2)) {
                    chapters.add(inspection2);
                }
            } else if (!StringUtils.isBlank(inspection2) && inspection2.length() > 35) {
                // With no company, the name alone may take two lines, split by the same rule.
                if (inspection2.length() > 70) {
                    chapters.add(inspection2.substring(0, 35));
                    chapters.add(inspection2.substring(35, 69) + "...");
                } else {
                    chapters.add(inspection2.substring(0, 35));
                    chapters.add(inspection2.substring(35));
                }
            } else if (!StringUtils.isBlank(inspection2)) {
                chapters.add(inspection2);
            }

            // Entries rejected by StringUtils.isBlank are skipped; each remaining line becomes its
            // own right-aligned gray paragraph.
            for (String txt : chapters) {
                if (StringUtils.isBlank(txt)) {
                    continue;
                }
                para = PdfCellHelper.createSmallParagraph(StringUtils.removeNewlines(txt));
                PdfCellHelper.alignRight(para);
                PdfCellHelper.setParagraphColor(para, Color.gray);
                para.setKeepTogether(true);
                // Leading is 1.1 times the font size with no fixed part, keeping up to three lines
                // tight within the footer.
                para.setLeading(0.0f, (float) 1.1);
                ccInfo.addElement(para);
            }
            // Cells must be added in column order: caption, date, company and name, then the logo
            // when present.
            table.addCell(ccConfidential);
            table.addCell(ccDate);
            table.addCell(ccInfo);
            PdfPCell ccGraphic = null;
            getLogger().logDebug("Image: " + image);
            if (image != null) {
                ccGraphic = new PdfPCell(image);
                ccGraphic.setPaddingLeft(5f);
                ccGraphic.setPaddingTop(5f);
                ccGraphic.setBorder(Rectangle.NO_BORDER);
                ccGraphic.setHorizontalAlignment(Element.ALIGN_LEFT);
                ccGraphic.setVerticalAlignment(Element.ALIGN_TOP);
                table.addCell(ccGraphic);
            }

            table.setTotalWidth(pageSize.getWidth() - document.leftMargin() - document.rightMargin());
            // The footer's top edge is placed at the bottom-margin height, so the table is drawn
            // downward into the bottom margin.
            table.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
        } catch (Exception ex) {
            getLogger().logError("PDF Creation Error " + ex.toString());
            ex.printStackTrace();
            PdfCellHelper.logError("Failed writing header footer", ex);
        }
    }
}
