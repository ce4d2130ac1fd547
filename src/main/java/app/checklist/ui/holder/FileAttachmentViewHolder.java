/*
 * Shows a contact's photo in a list row and lets the user view it or take a new one. `bind` looks
 * up the contact's photo file, tries to load it into the image view, hides the trash button and
 * text, and picks the image click behavior from whether the contact is valid. For a valid contact,
 * a loaded photo opens `PhotoActivity`; with no photo, the click asks the activity for a new one
 * through a `FileSink`. Its `saveValue` replaces every attachment of the contact with the new
 * file, removes the old photo file and then opens `PhotoActivity`.
 */
package app.checklist.ui.holder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.ui.bindings.FileSink;

import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.PhotoActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

public class FileAttachmentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Created on first use by getLogger and kept for the holder's lifetime.
     */
    private Logger logger;

    /**
     * Contact from the last successful bind; null until then, and the only value equals compares.
     */
    private IFileAttachmentable attachable;

    /**
     * Path of the contact's photo found during bind, or null when none exists; the image click
     * sends it as the "filename" extra.
     */
    private String filePath;

    private ImageView image;

    private final TextView text;
    private final ImageView trashButton;

    /**
     * The row layout must contain views with the image, text and trash ids; they are looked up
     * once here and reused on every bind.
     */
    public FileAttachmentViewHolder(View view) {
        super(view);
        image = view.findViewById(ViewIds.image);
        text = view.findViewById(ViewIds.text);
        trashButton = view.findViewById(ViewIds.trash);
    }

    /**
     * Two holders are equal when their bound attachables are equal by Objects.equals, which
     * includes both being null; the views themselves are not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof FileAttachmentViewHolder)) return false;
        if (!Objects.equals(((FileAttachmentViewHolder) other).getAttachable(), this.getAttachable()))
            return false;
        return true;
    }

    private Logger getLogger() {
        if (this.logger == null)
            this.logger = new Logger(FileAttachmentViewHolder.class);
        return this.logger;
    }

    public IFileAttachmentable getAttachable() {
        return attachable;
    }

    /**
     * Returns false and changes nothing for a null contact; otherwise rebinds every view and
     * listener and returns true.
     */
    public boolean bind(final Contact attachable, final BaseActivity activity) {
        if (attachable == null) return false;

        this.attachable = attachable;

        // Reset first so a recycled holder does not keep the previous row's path when this contact
        // has no photo.
        this.filePath = null;

        File f = PhotoHelper.getContactPhoto(attachable, activity.getDatabase());
        if (f != null) {
            this.filePath = f.getPath();
        }

        // Placeholder styling is applied before loading: centered, gray background, and the add
        // icon only for valid contacts.
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setBackgroundColor(image.getResources().getColor(ColorIds.gray3));
        if (CheckListApp.getInstanceOrFail().isContactValid(attachable))
            image.setImageResource(DrawableIds.ic_add);
        else
            image.setImageDrawable(null);

        final boolean loaded = BitmapLoader.loadBitmap(image, this.filePath, false);
        // On a successful load the gray background is made transparent so the photo is not framed
        // by the placeholder color.
        if (loaded) {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setBackgroundColor(image.getResources().getColor(android.R.color.transparent));
        }

        // The trash button is hidden and its click only logs, so attachments cannot be removed
        // from this row.
        trashButton.setVisibility(View.GONE);
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogger().logDebug("Do nothing!");
            }
        });
        text.setVisibility(View.GONE);

        // Validity is checked again here to choose the click behavior, independently of the icon
        // chosen above.
        if (CheckListApp.getInstanceOrFail().isContactValid(attachable)) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loaded is captured at bind time, so the click reflects whether a photo
                    // existed when the row was bound.
                    if (loaded) {
                        Intent i = new Intent(activity, PhotoActivity.class);
                        Bundle b = new Bundle();
                        if (attachable instanceof Contact)
                            ((Contact) attachable).EncodeInto(b);
                        b.putString("filename", filePath);
                        i.putExtras(b);
                        activity.startActivity(i);
                        TransitionHelper.applyEnterTransition(activity);
                    } else {
                        activity.requestPhoto(new FileSink() {
                            @Override
                            public void saveValue(String filePath, String as) {
                                try {
                                    getLogger().logDebug("Photo TakeN: " + filePath);
                                    // GetFrom may return null; then only a warning is logged and
                                    // the contact is left unchanged.
                                    FileAttachment fileAttachment = FileAttachment.GetFrom(filePath, as);
                                    if (fileAttachment == null)
                                        getLogger().logWarn("Cannot get Dateianhang from file " + filePath);
                                    else {
                                        // Only ContactActivity handles the new photo; any other
                                        // activity just logs a missing implementation.
                                        if (activity instanceof ContactActivity) {
                                            ContactActivity current = (ContactActivity) activity;
                                            // The current photo is looked up before the attachment
                                            // list is replaced below.
                                            final File oldFile = PhotoHelper.getContactPhoto((Contact) attachable, activity.getDatabase());

                                            // Every existing attachment record is deleted, and ids
                                            // with no record are skipped, so afterwards the
                                            // contact holds only the new attachment id.
                                            for (UUID attId : attachable.GetFileAttachmentIds()) {
                                                FileAttachment fileAtt = activity.getDatabase().getFileAttachment(attId);
                                                if (fileAtt != null) activity.getDatabase().deleteFileAttachment(fileAtt);
                                            }
                                            attachable.ClearFileAttachments();
                                            attachable.AddFileAttachment(fileAttachment.GetId());
                                            activity.getDatabase().updateField((ISettable) attachable, "fileattachments");
                                            activity.getDatabase().saveFileAttachment(fileAttachment);
                                            CheckListApp.getInstanceOrFail().onInspectionChanged((ISettable) attachable, true);

                                            // The old file is deleted from disk and then reported
                                            // to notifyFiles and removeFilesFromDrive by its path.
                                            if (oldFile != null) {
                                                oldFile.delete();
                                                PhotoHelper.notifyFiles(activity, new String[]{oldFile.getPath()});
                                                PhotoHelper.removeFilesFromDrive(activity, new String[]{oldFile.getPath()});
                                            }

                                            PhotoHelper.showFile(activity, filePath);
                                            PhotoHelper.storeFileMapping(activity, filePath, fileAttachment);

                                            // The contact is reloaded before PhotoActivity is
                                            // started, so the activity shows the updated data when
                                            // the user returns.
                                            current.reloadContact();

                                            Intent i = new Intent(activity, PhotoActivity.class);
                                            Bundle b = new Bundle();
                                            if (attachable instanceof Contact)
                                                ((Contact) attachable).EncodeInto(b);
                                            // filePath here is the saveValue parameter, the path
                                            // of the new photo, not the holder's field.
                                            b.putString("filename", filePath);
                                            i.putExtras(b);
                                            activity.startActivity(i);
                                            TransitionHelper.applyEnterTransition(activity);
                                        } else {
                                            getLogger().logMissingImplementation("FilePicked", activity);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure is only printed; steps already done before it
                                    // stay in effect.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public File getFile() {
                                // Target file for the new photo: the inspection files root plus
                                // "inspection_" and the id of the contact's corresponding
                                // inspection.
                                return new File(InspectionFiles.getRootDir(), "inspection_" + attachable.TryGetCorrespondingInspection().GetId());
                            }
                        });
                    }
                }
            });
        } else {
            // Contacts that are not valid get a click that only logs.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLogger().logDebug("Do nothing!");
                }
            });
        }
        return true;
    }
}
