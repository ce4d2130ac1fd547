/*
 * Builds the pieces of a PDF checklist report with the iText (com.lowagie) API: fonts, sized
 * paragraphs and phrases, labeled lines placed in table cells, and image sections for the files
 * attached to an inspection object. The attachment methods match each file to a FileAttachment
 * record through the UUID in its file name. Images and videos become bitmaps that prepareFile and
 * saveScaledImage store as downscaled copies in a temporary PDF directory; other file types are
 * shown as a stock file icon. Rendering failures are not rethrown but appended to a static error
 * log and flagged, so reset should run before a report and getErrorLog, isErrorOccurred and
 * isExceptionOccurred after it. addPhotoTable and addAttachmentSummary can fill a shared
 * attachables list whose size drives the numbering, and addPhotoGrid later lays such a list out
 * with an offset.
 */
package app.checklist.report;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.awt.Color;
import app.resources.DrawableIds;
import app.resources.StringResources;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.helper.CrashReporter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Holds only static members; being abstract it cannot be instantiated, while subclasses can still
 * reach the protected logger and spacing values.
 */
public abstract class PdfCellHelper {
    /**
     * Base vertical spacing. The line helpers use a third of it (3 / 3 = 1 point) as spacing after
     * each line.
     */
    protected static float paragraphSpacing = 3f;

	/**
	 * Created on first use by getLogger.
	 */
	private static TagLogger logger;
    /**
     * Grows by one entry per logError call and is emptied only by reset.
     */
    private static String errorLog = "";
    /**
     * Set by markException, which the image methods call for caught Exceptions and for
     * UnsatisfiedLinkError.
     */
    private static boolean exceptionOccurred = false;
    /**
     * Set by markError, which the image methods call for any other caught Error.
     */
    private static boolean errorOccurred = false;

    /**
     * All state is static, so one reset clears the log and flags for every caller in the process;
     * without it, failures from an earlier report would still be reported.
     */
    public static void reset(){
        errorLog = "";
        exceptionOccurred = false;
        errorOccurred = false;
    }

    /**
     * Blank text adds nothing to the cell. Otherwise adds an 11 pt body paragraph with 1 point of
     * spacing after it.
     */
    public static void addLeftLine(PdfPCell cell, String text) {
        if (StringUtils.isBlank(text))
            return;

        Paragraph elem = PdfCellHelper.createBodyParagraph(text);
        elem.setSpacingAfter(paragraphSpacing / 3f);
        // Overrides the 10 pt size that createBodyParagraph set.
        elem.getFont().setSize(11);
        cell.addElement(elem);

    }
    public static Paragraph alignRight(Paragraph paragraph) {
        paragraph.setAlignment(Element.ALIGN_RIGHT);
        return paragraph;
    }

    public static String getErrorLog() {
        return errorLog;
    }

    public static boolean isErrorOccurred() {
        return errorOccurred;
    }

    public static boolean isExceptionOccurred() {
        return exceptionOccurred;
    }

    protected static TagLogger getLogger() {
		// The logger is tagged with PdfReportGenerator rather than this class, so these messages
		// appear under the report generator's tag.
		if (logger == null)
			logger = new TagLogger(PdfReportGenerator.class);
		return logger;
	}

    /**
     * Used by the catch blocks for Exceptions and link errors, so callers can tell them apart from
     * other Errors.
     */
    public static void markException(){
        exceptionOccurred = true;
    }
    public static void markError(){
        errorOccurred = true;
    }

    /**
     * Every call loads the base font again and wraps it in a new Font. Callers can therefore
     * change size, style or colour of one result without touching the fonts of other paragraphs.
     */
    public static Font createFont() {
        BaseFont font = loadBaseFont();
        Font result = new Font(font);
        return result;
    }

    /**
     * 12 pt plain text; addPhotoGrid uses it for the captions under its images.
     */
    public static Paragraph createSubheading(String title) {
        Paragraph result = new Paragraph(title, createFont());
        result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        result.getFont().setSize(12);
        return result;
    }

    /**
     * 8 pt plain text.
     */
    public static Paragraph createSmallParagraph(String text) {
        Paragraph result = new Paragraph(text, createFont());
        result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        result.getFont().setSize(8);
        return result;
    }

    /**
     * Same 16 pt size as createHeading, but as a Phrase so it can be combined inline with other
     * phrases.
     */
    public static Phrase createHeaderPhrase(String headerText) {
        Phrase result = new Phrase(headerText, createFont());
        result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        result.getFont().setSize(16);
        return result;
    }

    // Returns a (possibly scaled) copy of the attachment in the temporary PDF directory,
    // or null when no bitmap could be created for it.
    public static File prepareFile(String path,String mimeType) {
        // When the source is missing, the debug message is logged and the same File object is
        // returned, which points to a path that does not exist.
        File source = new File(path);
        File tempSource = new File(InspectionFiles.getTempPdfDir(), new File(path).getName());
        if (!source.exists()){
            getLogger().logDebug("SourceFile doesnt exist! " + source);
            return source;
        }
        else if (tempSource.exists() && tempSource.length() > 0){
            return tempSource;
        }

        Bitmap thumbnail = null;
        // mimeType must not be null, because startsWith is called on it directly.
        if (mimeType.startsWith("image"))
        {
            try {
                // decodeFile returns null for content it cannot decode, and a thrown exception is
                // also turned into null, so both cases end at the null check below.
                thumbnail = BitmapFactory.decodeFile(path);
            } catch (Exception ex)
            {
                thumbnail = null;
            }
        } else if (mimeType.startsWith("video"))
        {
            try {
                // MINI_KIND asks for a reduced frame of the video rather than a full-size one.
                thumbnail = ThumbnailUtils.createVideoThumbnail(new File(path).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (Exception ex)
            {
                thumbnail = null;
            }
        }
        // Also reached for mime types that are neither image nor video, since no bitmap is created
        // for them.
        if (thumbnail == null)
        {
            return null;
        }

        return saveScaledImage(path, thumbnail,mimeType);
    }


    /**
     * 10 pt body text whose leading is 1.2 times the font size, giving multi-line text in cells a
     * little extra room.
     */
    public static Paragraph createBodyParagraph(String description) {
    Paragraph result = new Paragraph(description, PdfCellHelper.createFont());
    result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
    result.getFont().setSize(10);
    result.setLeading(0, 1.2f);
    return result;
    }

    /**
     * Phrase counterpart of createBodyParagraph with no leading set, used to mix label and value
     * runs inside one paragraph.
     */
    public static Phrase createBodyPhrase(String description) {
        Phrase result = new Phrase(description, PdfCellHelper.createFont());
        result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        result.getFont().setSize(10);
        return result;
    }

    /**
     * Only the text is checked for blankness, so a blank value hides the line even when a prefix
     * is given.
     */
    public static void addLeftLabeledLine(PdfPCell cell, String text, String prefix) {
        if (StringUtils.isBlank(text))
            return;

        Paragraph elem = PdfCellHelper.createBodyParagraph(prefix + text);
        elem.setSpacingAfter(paragraphSpacing / 3f);
        elem.getFont().setSize(11);
        cell.addElement(elem);

    }

    /**
     * 16 pt plain heading paragraph.
     */
    public static Paragraph createHeading(String headerText) {
        Paragraph result = new Paragraph(headerText, createFont());
        result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        result.getFont().setSize(16);
        return result;
    }

    /**
     * Writes the image to the same temp path that prepareFile checks. Example: a 4032 x 3024 photo
     * exceeds 4000 on its width but not 5000, so the factor is 8 and the written bitmap is 504 x
     * 378. A 1200 x 900 image gets factor 2 and becomes 600 x 450.
     */
    public static File saveScaledImage(String path,Bitmap thumbnail,String mimeType) {
        File temp = new File(InspectionFiles.getTempPdfDir(), new File(path).getName());
        int resizeFactor = 1;
        // The larger the image, the larger the factor; images over 1000 px on either side are at least halved.
        // Images that stay at factor 1 are copied unchanged, unless they come from a video.
        if (thumbnail.getWidth() > 5000 || thumbnail.getHeight() > 5000) {
            resizeFactor = 10;
        } else if (thumbnail.getWidth() > 4000 || thumbnail.getHeight() > 4000) {
            resizeFactor = 8;
        } else if (thumbnail.getWidth() > 3000 || thumbnail.getHeight() > 3000) {
            resizeFactor = 6;
        } else if (thumbnail.getWidth() > 1500 || thumbnail.getHeight() > 1500) {
            resizeFactor = 3;
        } else if (thumbnail.getWidth() > 1000 || thumbnail.getHeight() > 1000) {
           resizeFactor = 2;
        }
        else{
            resizeFactor = 1;
        }
        // Video thumbnails exist only in memory, so they are always encoded to a file even at
        // factor 1, where the integer division leaves the size unchanged.
        if (resizeFactor > 1 || mimeType.startsWith("video"))
        {

            // Integer division truncates, and passing false turns off filtering during scaling.
            Bitmap scaledThumbnail = Bitmap.createScaledBitmap(thumbnail,
                    thumbnail.getWidth() / resizeFactor, thumbnail.getHeight() / resizeFactor, false);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(temp);
                // The output format follows the extension of the source path. Any other extension,
                // such as that of a video file, falls through to JPEG, while the temp file keeps
                // the source name.
                if (path.toLowerCase().endsWith("png"))
                {
                    scaledThumbnail.compress(Bitmap.CompressFormat.PNG, 85, out);
                } else if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg"))
                {
                    scaledThumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
                }
                else{
                    scaledThumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
                }
                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                // On a write failure the stream is closed and the partial temp file deleted.
                // Otherwise prepareFile could later find a non-empty but broken copy and reuse it.
                if (out != null )
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                e.printStackTrace();
                temp.delete();
                return null;
            } catch (IOException e) {
                if (out != null )
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                e.printStackTrace();
                temp.delete();
                return null;
            }

        }
        else{
            // Images at factor 1 are copied byte for byte, so the original encoding and metadata
            // stay as they are.
            File sourcefile = new File(path);
            InspectionFiles.copyFile(sourcefile , temp);
        }
        return temp;
    }


    public static Paragraph alignCenter(Paragraph paragraph) {
        paragraph.setAlignment(Element.ALIGN_CENTER);
        return paragraph;
    }

    /**
     * Loads the TrueType file from the assets path with IDENTITY_H, which addresses glyphs by
     * Unicode, and embeds the font in the PDF. If loading fails, the stack trace is printed and
     * null is returned; the font is loaded again on every call.
     */
    public static BaseFont loadBaseFont() {
        BaseFont bf = null;
        try {
            bf = BaseFont.createFont("assets/fonts/Arial.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bf;
    }


    /**
     * The blank check applies only when hideIfEmpty is true; otherwise a blank value still prints
     * the label. Label and value share no separator, so the caller puts any colon into the label.
     */
    public static void addLabeledValue(PdfPCell cell, String text, String label, boolean hideIfEmpty, int indent, boolean rightaligned) {
        if (hideIfEmpty)
        if (StringUtils.isBlank(text))
            return;

        // The empty paragraph only supplies alignment, indentation and spacing; the gray label
        // phrase and the value phrase are appended to it as separate runs.
        Paragraph elem = PdfCellHelper.createBodyParagraph("");
        if (rightaligned)
            elem.setAlignment(Element.ALIGN_RIGHT);
        Phrase labelPhrase = PdfCellHelper.createBodyPhrase(label);
        PdfCellHelper.setPhraseColor(labelPhrase, GRAY_TEXT);
        elem.add(labelPhrase);
        elem.add(PdfCellHelper.createBodyPhrase(text));
        // indent is a left indentation in points, applied to the whole paragraph.
        elem.setIndentationLeft(indent);
        elem.setSpacingAfter(0);
        // A failure while adding to the cell is printed and ignored, so the cell simply lacks this
        // line.
        try {
            cell.addElement(elem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Right-aligned counterpart of addLeftLine: 11 pt text with 1 point of spacing after.
     */
    public static void addRightLine(PdfPCell cell,String text) {
        if (StringUtils.isBlank(text))
            return;

        Paragraph elem = PdfCellHelper.createBodyParagraph(text);
        PdfCellHelper.alignRight(elem);
        elem.getFont().setSize(11);
        elem.setSpacingAfter(paragraphSpacing / 3f);
        cell.addElement(elem);

    }

    /**
     * Right-aligned counterpart of addLeftLabeledLine; the prefix is kept only when the text is
     * not blank.
     */
    public static void addRightLabeledLine(PdfPCell cell,String text,String prefix) {
        if (StringUtils.isBlank(text))
            return;

        Paragraph elem = PdfCellHelper.createBodyParagraph(prefix + text);
        PdfCellHelper.alignRight(elem);
        elem.getFont().setSize(11);
        elem.setSpacingAfter(paragraphSpacing / 3f);
        cell.addElement(elem);

    }


    /**
     * The document is closed only while it is open, and the stream is flushed and closed in its
     * own try. A failure closing the document therefore does not stop the stream from closing.
     * Failures go to the error log only when hideExceptions is true; otherwise they are dropped.
     */
    public static void closeQuietly(Document doc,FileOutputStream fileOutputStream,String what,boolean hideExceptions){
        try {

            if (doc != null && doc.isOpen())
                doc.close();
        } catch (Exception ex) {
            if (hideExceptions) {
                ex.printStackTrace();
                logError("Failed closing " + what + " document",ex);
            }
        }
        if (fileOutputStream != null)
            try
            {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception ex) {
                if (hideExceptions) {
                    ex.printStackTrace();
                    logError("Failed closing " + what + " fileoutputstream",ex);
                }
            }


    }

    /**
     * Each entry reads "<msg> - <exception.toString()> - <stack trace>" and ends with a newline,
     * for example "Failed writing image /path/a.jpg - java.io.IOException: ... - <trace>".
     */
    public static void logError(String msg,Throwable ex) {
        errorLog += msg + " - " + ex.toString() + " - " + CrashReporter.stackTraceToString(ex) + "\n";
    }

    /**
     * Each attachment adds four cells in order: a left spacer, the image cell, a right spacer and
     * a side cell coloured by assessment. A four-column table therefore shows one row per
     * attachment. The outer try wraps the whole loop, so an exception outside the inner try ends
     * processing of the remaining files.
     */
    public static void addPhotoTable(IFileAttachmentable obj, PdfPTable imageTable, Boolean tableMode, boolean withFileName, ArrayList<AttachableFile> attachables, BaseActivity activity) {
        ArrayList<File> files = PhotoHelper.getPhotos(obj);
        if (files.size() > 0) {
            try {
                for (File file : files) {
                    // getName holds no slash, so lastIndexOf("/") + 1 is 0 and the id is the name
                    // without its extension; for example "<uuid>.jpg" yields "<uuid>". A name
                    // without a dot, or one that is not a UUID, throws here.
                    String photoId = file.getName().substring(file.getName().lastIndexOf("/") + 1, file.getName().lastIndexOf("."));
                    UUID photo = UUID.fromString(photoId);

                    // Files without a database record are skipped entirely and add no cells.
                    FileAttachment fa = activity.getAssessmentDb().getFileAttachment(photo);
                    if (fa == null) {
                        continue;
                    }
                    // Left spacer: top, left and bottom widths are zeroed, so only its right
                    // border is drawn.
                    PdfPCell imgCell = new PdfPCell();
                    imgCell.setPaddingBottom(10);
                    imgCell.setBorderWidthLeft(0);
                    imgCell.setBorderWidthBottom(0);
                    imgCell.setBorderWidthTop(0);
                    imgCell.setBorderColor(BORDER_COLOR);

                    imageTable.addCell(imgCell);
                    // Image cell: the later padding calls replace the bottom padding of 10 with 5,
                    // and setBorder removes all borders.
                    imgCell = new PdfPCell();
                    imgCell.setPaddingBottom(10);
                    imgCell.setBorderWidthTop(0);
                    imgCell.setBorderColor(BORDER_COLOR);

                    imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    imgCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    imgCell.setPaddingTop(10);
                    imgCell.setPaddingBottom(5);
                    imgCell.setPaddingLeft(10);
                    imgCell.setPaddingRight(10);
                    imgCell.setBorder(Rectangle.NO_BORDER);
                    imgCell.setBorderWidth(0);
                    try {
                        PdfCellHelper.getLogger().logDebug("MimeType: " + fa.GetMimeType());

                        Image image = null;
                        int width = 100;
                        int height = 100;
                        // tableMode null or true keeps 100 x 100; only an explicit false enlarges
                        // the box to 200 x 170.
                        if (tableMode != null && !tableMode)
                        {
                            width = 200;
                            height = 170;

                        } else {
                            width = 100;
                            height = 100;
                        }
                        if (fa.GetMimeType().startsWith("video") || fa.GetMimeType().startsWith("image"))
                        {
                            // Images and videos are rendered from the prepared temp copy, while
                            // the orientation is still read from the original file path.
                            File image2 = PdfCellHelper.prepareFile(file.getPath(),fa.GetMimeType());
                            if (image2 == null)
                            {
                                getLogger().logDebug("GetTempCopyFile is NULL!");
                                getLogger().logDebug("Source " + file.getPath());
                                getLogger().logDebug("FileAttachment " + fa.toString());
                            }
                            image = Image.getInstance(image2.getPath());
                            image.setRotationDegrees( -BitmapLoader.getCameraPhotoOrientation(activity, file.getPath()));
                        } else {
                            // Non-media files show the file icon drawable, encoded to PNG bytes so
                            // iText can load it, and always at 100 x 100.
                            BitmapDrawable bitmapDrawable = ((BitmapDrawable) activity.getResources().getDrawable(DrawableIds.fa_file_text_o));
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            image = Image.getInstance(stream.toByteArray());
                            width = 100;
                            height = 100;
                        }

                        // scaleToFit keeps the aspect ratio inside the width by height box.
                        image.scaleToFit(width, height);
                        image.setAlignment(Element.ALIGN_CENTER);
                        imgCell.addElement(image);
                        // The file is appended before its caption is built, so the caption number
                        // is the new list size. The first attachment gets 1, and numbering
                        // continues across calls that share the list.
                        if (withFileName)
                            attachables.add(new AttachableFile(file.getPath()).setAttachable(obj));
                        if (withFileName) {
                            if (fa.GetMimeType().startsWith("video"))
                                imgCell.addElement(alignCenter(createBodyParagraph(activity.getResources().getString(StringResources.video) + " " + attachables.size() + " / " + fa.GetExtension())));
                            else if (fa.GetMimeType().startsWith("image"))
                                imgCell.addElement(alignCenter(createBodyParagraph(activity.getResources().getString(StringResources.foto) + " " + attachables.size() + " / " + fa.GetExtension())));
                            else
                                imgCell.addElement(alignCenter(createBodyParagraph(activity.getResources().getString(StringResources.datei) + " " + attachables.size() + " / " + fa.GetExtension())));
                        }
                    } catch (java.lang.UnsatisfiedLinkError linkEx) {
                        linkEx.printStackTrace();
                        logError("Failed writing image " + file, linkEx);
                        markException();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        logError("Failed writing image " + file, ex);
                        markException();
                    } catch (Error ex) {
                        ex.printStackTrace();
                        logError("Failed writing image " + file, ex);
                        markError();
                    }
                    imageTable.addCell(imgCell);
                    // Right spacer: top, right and bottom widths are zeroed, so only its left
                    // border is drawn.
                    imgCell = new PdfPCell();
                    imgCell.setPaddingBottom(10);
                    imgCell.setBorderWidthRight(0);
                    imgCell.setBorderWidthTop(0);
                    imgCell.setBorderWidthBottom(0);
                    imgCell.setBorderColor(BORDER_COLOR);
                    imageTable.addCell(imgCell);


                    // obj must be an InspectionPoint here; any other type throws and is caught by
                    // the outer handler, which stops the loop.
                    InspectionPoint ip = (InspectionPoint) obj;
                    imgCell = new PdfPCell();
                    imgCell.setPaddingBottom(10);
                    imgCell.setBorderWidthRight(0);
                    imgCell.setBorderWidthLeft(0);
                    imgCell.setBorderWidthTop(0);
                    imgCell.setBorderWidthBottom(0);
                    imgCell.setBorderColor(BORDER_COLOR);

                    // Colour the side cell with the colour of the point's assessment
                    if (ip.GetAssessmentId() != null) {
                        Assessment assessment = activity.getAssessmentDb().getAssessment(ip.GetAssessmentId());
                        if (assessment != null) {
                            String color = assessment.GetColor();
                            // Stored colours may lack the leading '#', which Color.decode needs to
                            // read them as hex; for example "FF8800" becomes "#FF8800".
                            if (!color.startsWith("#"))
                                color = "#" + color;

                            imgCell.setBackgroundColor(Color.decode(color));
                        }
                    }
                    imageTable.addCell(imgCell);


                }
            } catch (Exception ex) {
                ex.printStackTrace();
                logError("Failed writing photos " + obj, ex);
                markException();

            }
        }
    }

    /**
     * Writes only a text list of numbered attachment labels into the cell, with numbers offset +
     * list size. Each file is still loaded as an Image and given a temp copy. A file that fails to
     * load is logged and left out of both attachables and the summary.
     */
    public static void addAttachmentSummary(IFileAttachmentable obj,PdfPCell cell, ArrayList<AttachableFile> attachables, BaseActivity activity,int offset) {
        ArrayList<File> files = PhotoHelper.getPhotos(obj);
        String summary = "";
        if (files.size() > 0) {
            try {
                for (File file : files) {
                    Image image = null;
                    try {

                        String photoId = file.getName().substring(file.getName().lastIndexOf("/") + 1, file.getName().lastIndexOf("."));
                        UUID photo = UUID.fromString(photoId);
                        FileAttachment fa = activity.getAssessmentDb().getFileAttachment(photo);
                        if (fa == null) {
                            continue;
                        }


                        // Any non-null result of prepareFile is dereferenced directly, so failures
                        // surface in the catch blocks below.
                        if (fa.GetMimeType().startsWith("video") || fa.GetMimeType().startsWith("image")) {
                            image = Image.getInstance(PdfCellHelper.prepareFile(file.getPath(), fa.GetMimeType()).getPath());
                            image.setRotationDegrees( -BitmapLoader.getCameraPhotoOrientation(activity, file.getPath()));

                        } else {
                            BitmapDrawable bitmapDrawable = ((BitmapDrawable) activity.getResources().getDrawable(DrawableIds.fa_file_text_o));
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            image = Image.getInstance(stream.toByteArray());

                        }
                        image.scaleToFit(100, 100);
                        image.setAlignment(Element.ALIGN_CENTER);
                        // Appending before building the label means the label number equals offset
                        // plus the new list size.
                        attachables.add(new AttachableFile(file.getPath()).setAttachable(obj));
                        if (fa.GetMimeType().startsWith("video"))
                            summary = StringUtils.joinStrings(", ", new String[]{summary, activity.getResources().getString(StringResources.video) + " " + (offset + attachables.size())});
                        else if (fa.GetMimeType().startsWith("image"))
                            summary = StringUtils.joinStrings(", ", new String[]{summary, activity.getResources().getString(StringResources.foto) + " "+ (offset + attachables.size())});
                        else
                            summary = StringUtils.joinStrings(", ", new String[]{summary, activity.getResources().getString(StringResources.datei) + " "+ (offset + attachables.size())});

                    } catch (java.lang.UnsatisfiedLinkError linkEx) {
                        linkEx.printStackTrace();
                        logError("Failed writing image " + file, linkEx);
                        markException();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        logError("Failed writing image " + file, ex);
                        markException();
                    } catch (Error ex) {
                        ex.printStackTrace();
                        logError("Failed writing image " + file, ex);
                        markError();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                logError("Failed writing photos " + obj, ex);
                markException();

            }
        }
        if (!StringUtils.isBlank(summary)) {
            // Drops a trailing ", " separator left after joining, so the list does not end with a
            // comma.
            if (summary.endsWith(", "))
                summary = summary.substring(0,summary.length() - 2);
            final Paragraph elem = new Paragraph();
            // The resource label is followed by ": " and coloured gray, and the joined list
            // follows it as a normal-coloured phrase.
            final Phrase postfix = createBodyPhrase(activity.getResources().getString(StringResources.anhang_fotos) +": ");
            PdfCellHelper.setPhraseColor(postfix, GRAY_TEXT);
            elem.add(postfix);
            elem.add(createBodyPhrase(summary));
            cell.addElement(elem);
        }
    }


    /**
     * Lays the attachments out two per row across the full page width. cnt counts only entries
     * that got past the record lookup, so numbering is offset + cnt and skipped files do not use
     * up numbers. With offset 3, the first shown file is numbered 4.
     */
    public static void addPhotoGrid(ArrayList<AttachableFile> arrayList, Document document, BaseActivity activity,int offset) {
        if (arrayList.size() > 0) {
            PdfPTable table = null;
            try {
                table = new PdfPTable(2);
                table.setWidths(new int[]{50, 50});

                table.setWidthPercentage(100);
                int  cnt = 0;
                for (AttachableFile attachableFile : arrayList) {
                    PdfPCell imgCell = new PdfPCell();
                    Image image = null;

                    try {

                        // Same rule as in addPhotoTable: the name without its extension must parse
                        // as a UUID.
                        String photoId = attachableFile.getName().substring(attachableFile.getName().lastIndexOf("/") + 1, attachableFile.getName().lastIndexOf("."));
                        UUID photo = UUID.fromString(photoId);
                        FileAttachment fa = activity.getAssessmentDb().getFileAttachment(photo);
                        if (fa == null) {
                            continue;
                        }
                        boolean inspectionPoint = false;
                        if (attachableFile.getAttachable() != null)
                            inspectionPoint = (attachableFile.getAttachable() instanceof InspectionPoint);
                        PdfCellHelper.getLogger().logDebug("MimeType: " + fa.GetMimeType());

                        // Media is fitted into 200 x 170 and rotated; icons for other file types
                        // are fitted into 100 x 100.
                        if (fa.GetMimeType().startsWith("video") || fa.GetMimeType().startsWith("image")) {
                            image = Image.getInstance(PdfCellHelper.prepareFile(attachableFile.getPath(), fa.GetMimeType()).getPath());
                            image.scaleToFit(200, 170);
                            image.setRotationDegrees( -BitmapLoader.getCameraPhotoOrientation(activity, attachableFile.getPath()));
                        }  else {
                            BitmapDrawable bitmapDrawable = ((BitmapDrawable) activity.getResources().getDrawable(DrawableIds.fa_file_text_o));
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            image = Image.getInstance(stream.toByteArray());
                            image.scaleToFit(100, 100);

                        }

                        image.setAlignment(Element.ALIGN_CENTER);
                        imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        imgCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        imgCell.setPadding(7);

                        imgCell.addElement(image);
                        imgCell.setBorder(Rectangle.NO_BORDER);
                        imgCell.setBorderWidth(0);
                        // Incremented before the caption so the first caption shows offset + 1.
                        cnt++;
                        if (fa.GetMimeType().startsWith("video"))
                            imgCell.addElement(alignCenter(createSubheading(activity.getResources().getString(StringResources.video) + " " + (offset + cnt) + " / " + fa.GetExtension())));
                        else if (fa.GetMimeType().startsWith("image"))
                            imgCell.addElement(alignCenter(createSubheading(activity.getResources().getString(StringResources.foto) + " "+ (offset + cnt)+ " / " + fa.GetExtension())));
                        else
                            imgCell.addElement(alignCenter(createSubheading(activity.getResources().getString(StringResources.datei) + " "+ (offset + cnt)+ " / " + fa.GetExtension())));
                        String line = "";
                        if (!StringUtils.isBlank(line)) {
                            final Paragraph elem = PdfCellHelper.createBodyParagraph("" );
                            PdfCellHelper.setParagraphColor(elem, BORDER_COLOR);
                            elem.setAlignment(Element.ALIGN_CENTER);
                            imgCell.addElement(elem);
                        }
                        // A cell is added only on success; a failed entry is skipped, and later
                        // entries move up one position in the grid.
                        table.addCell(imgCell);

                    } catch (java.lang.UnsatisfiedLinkError linkEx) {
                        linkEx.printStackTrace();
                        logError("Failed writing image " + attachableFile, linkEx);
                        markException();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        logError("Failed writing image " + attachableFile, ex);
                        markException();
                    } catch (Error ex) {
                        ex.printStackTrace();
                        logError("Failed writing image " + attachableFile, ex);
                        markError();
                    }

                }
                // Fill the last row of the two-column grid
                if (cnt %2 != 0) {
                    // iText does not render an incomplete final row of a PdfPTable, so an empty
                    // borderless cell is added to complete it.
                    PdfPCell imgCell = new PdfPCell();
                    imgCell.setBorder(Rectangle.NO_BORDER);
                    imgCell.setBorderWidth(0);
                    table.addCell(imgCell);
                }
                // The table is added even when all entries failed, and then contains no cells.
                document.add(table);

            } catch (DocumentException e) {
                e.printStackTrace();
                logError("Failed writing photos " , e);
                markException();
            }
        }
    }


    /**
     * Largest text size in this class, 19 pt.
     */
    public static Paragraph createTitle(String text) {
        Paragraph result = new Paragraph(text, PdfCellHelper.createFont());
        result.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        result.getFont().setSize(19);
        return result;
    }

    /**
     * Changes the font object the phrase holds. createFont makes a new one for each phrase, so
     * only this phrase changes colour.
     */
    public static Phrase setPhraseColor(Phrase phrase, Color color) {
        phrase.getFont().setColor(color);
        return phrase;
    }

    public static Paragraph setParagraphColor(Paragraph paragraph, Color color) {
        paragraph.getFont().setColor(color);
        return paragraph;
    }

    /**
     * Returns a fresh font at the library's default size with only the colour changed.
     */
    public static Font createColoredFont(Color color) {
        Font font = createFont();
        font.setColor(color);
        return font;
    }

    /**
     * Returns a fresh font with only the size changed.
     */
    public static Font createSizedFont(int size) {
        Font font = createFont();
        font.setSize(size);
        return font;
    }

    /**
     * Resets the style of the paragraph's own font to NORMAL, which clears bold or italic.
     */
    public static Paragraph setParagraphPlain(Paragraph paragraph) {
        paragraph.getFont().setStyle(com.lowagie.text.Font.NORMAL);
        return paragraph;
    }

    /**
     * Replaces the style with ITALIC rather than adding it, so a bold font loses its bold style.
     */
    public static Phrase setPhraseItalic(Phrase phrase) {
        phrase.getFont().setStyle(Font.ITALIC);
        return phrase;
    }

    /**
     * Shared colour constants; the LABEL, SECTION and ROW names below point to these same Color
     * objects.
     */
    public static final  Color GRAY_TEXT = Color.decode("#888888");
    public static final  Color BORDER_COLOR = Color.decode("#C5C5C5");
    public static final  Color LIGHT_BORDER_COLOR =Color.decode("#D5D5D5");
    public static final  Color BACKGROUND_GRAY = Color.decode("#ECECED");
    public static final  Color LABEL_COLOR = GRAY_TEXT;
    public static final  Color SECTION_COLOR = LIGHT_BORDER_COLOR;
    public static final  Color ROW_COLOR = BACKGROUND_GRAY;
    /**
     * Copied once when the class is initialised, so later changes to paragraphSpacing leave it at
     * 3.
     */
    protected static final float LINE_SPACING = paragraphSpacing;

    /**
     * Alias for createBodyParagraph: 10 pt with 1.2 leading.
     */
    public static Paragraph createParagraph(String text) {
        return createBodyParagraph(text);
    }

    /**
     * Alias for createBodyPhrase.
     */
    public static Phrase createPhrase(String text) {
        return createBodyPhrase(text);
    }

    /**
     * Alias for createSubheading: 12 pt plain.
     */
    public static Paragraph createCaption(String text) {
        return createSubheading(text);
    }

    /**
     * Alias for setPhraseColor.
     */
    public static Phrase setColor(Phrase phrase, Color color) {
        return setPhraseColor(phrase, color);
    }

    /**
     * Replaces the style with BOLD, so italic set earlier is lost.
     */
    public static Phrase makeBold(Phrase phrase) {
        phrase.getFont().setStyle(Font.BOLD);
        return phrase;
    }

}
