/*
 * Shows the photos attached to one attachable item as a row of thumbnails, followed by an add
 * button while there is room. bind refreshes the item from the assessment database and rebuilds
 * the row. It runs again after every add or delete, so the row follows the stored attachments. A
 * delete is confirmed in a dialog and then done in one database transaction. An add arrives
 * through photoListener, which is handed to the activity's photo dialog; it saves in a transaction
 * and then opens PhotosActivity on the new photo. bind must run before the other methods, since it
 * sets the activity and attachable they use.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.ui.bindings.FileSink;

import com.dravanex.checklist.activities.PhotosActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.BitmapCache;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.view.ImageTint;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class PhotoViewHolder extends RecyclerView.ViewHolder {

    private Logger logger;
    private LinearLayout photoContainer;
    private TextView label;
    private BaseActivity activity;
    private IFileAttachmentable attachable;
    private int position;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(ViewIds.label);
        photoContainer = itemView.findViewById(ViewIds.content);
    }

    /**
     * Returns true in every case. A failed refresh is only printed, and the row is then built from
     * the attachable's in-memory state.
     */
    public boolean bind(int position, IFileAttachmentable attachable, BaseActivity activity) {
        this.activity = activity;
        this.attachable = attachable;

        try {
            activity.getAssessmentDb().refreshAttachable(this.attachable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.position = position;
        label.setText(position);

        // Clearing first means each rebind starts from an empty row. Thumbnails then land at
        // indexes 0, 1, 2 in the order getPhotos returns them, and the add button comes last.
        photoContainer.removeAllViews();
        ArrayList<File> photos = PhotoHelper.getPhotos(attachable);

        int count = photos.size();

        for(File photo : photos) {
            // Takes the text after the last dot as the extension: "abc.JPG" gives "JPG", which is
            // lowercased to "jpg" for the MIME lookup. A name without a dot yields the whole name,
            // because lastIndexOf gives -1 and the substring then starts at 0.
            String extension = photo.getName().substring(photo.getName().lastIndexOf(".") + 1, photo.getName().length());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            addThumbnail(photo, mimeType);
        }

        // the add button is only offered while fewer than four photos are attached
        if (count < 4) {
            addAddButton();
        }

        return true;
    }

    public Logger getLogger() {
        if (logger == null) {
            logger = new Logger(PhotoViewHolder.class.getName());
        }
        return logger;
    }

    public void addAddButton() {
        View addPhotoView = View.inflate(activity, LayoutIds.photo_add, null);

        // Only inspection points are checked. A point counts as a template when its section's list
        // is a template, and every other attachable type gets an active button.
        boolean isTemplate =  (attachable instanceof InspectionPoint
                && ((InspectionPoint)attachable).GetInspectionSection().GetInspectionList().IsTemplate());
        if(isTemplate) {
            // Template rows get a half-transparent, disabled button whose listener explains in a
            // dialog that photos can't be added.
            addPhotoView.setAlpha(0.5f);
            addPhotoView.setEnabled(false);
            addPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(StringResources.fotos));
                    builder.setMessage(activity.getResources().getString(StringResources.keine_fotos_hinzufuegen));
                    builder.setNegativeButton(android.R.string.ok, null);
                    builder.show();
                }
            });
        } else {
            addPhotoView.setAlpha(1);
            TouchFeedback.addDefaultFadeFeedback(addPhotoView);
            addPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The dialog reports the chosen or captured file back through photoListener,
                    // which does the saving and rebinding.
                    activity.showPhotoDialog(photoListener);
                }
            });
        }
        photoContainer.addView(addPhotoView);
    }

    public void addThumbnail(final File photo, final String mimeType) {

        // Inflated without a parent; its layout params are supplied when it is added to the row at
        // the end of this method.
        View photoThumbView = View.inflate(activity, LayoutIds.photo_thumb, null);
        TouchFeedback.addDefaultFadeFeedback(photoThumbView);
        photoThumbView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });

        ImageView photoThumbImage = photoThumbView.findViewById(ViewIds.image);
        TextView photoThumbText = photoThumbView.findViewById(ViewIds.text);
        ImageView photoThumbTrash = photoThumbView.findViewById(ViewIds.trash);
        ImageTint.applyTint(photoThumbTrash, ColorIds.white);
        photoThumbTrash.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(StringResources.bottommenu_delete_dialog_title);
                builder.setMessage(StringResources.dialog_message_delete_element);
                builder.setNegativeButton(android.R.string.no, null);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        // The file name without its extension is parsed as the attachment id, so
                        // photos are expected to be named like "<uuid>.jpg".
                        UUID id = UuidUtils.parseUuid(photo.getName().substring(0, photo.getName().lastIndexOf(".")));
                        getLogger().logDebug("============= DELETE CurrentPhoto: " + photo);

                        // Clears the cache entries under the plain path, under its "_low" variant
                        // and under both with the file length appended. This keeps a later bind
                        // from showing a cached bitmap of the deleted file.
                        BitmapCache.getInstance().removeBitmap(photo.getPath());
                        BitmapCache.getInstance().removeBitmap(photo.getPath() + "_low");
                        BitmapCache.getInstance().removeBitmap(photo.getPath() + "_" +photo.length());
                        BitmapCache.getInstance().removeBitmap(photo.getPath() + "_low_" +photo.length());
                        // The files are removed only after a successful commit, so a rollback
                        // below leaves them in place.
                        attachable.RemoveFileAttachment(id);

                        try {
                            // Autocommit is switched off so that the column update, the settable
                            // save and the attachment row delete are committed together by
                            // commitAll or undone together by rollbackAll.
                            activity.getAssessmentDb().setAutoCommitAll(false);
                            activity.getAssessmentDb().updateColumn((ISettable) attachable, "fileattachments");
                            CheckListApp.getInstanceOrFail().saveSettable((ISettable)attachable, true);
                            activity.getAssessmentDb().deleteFileAttachmentById(id);
                            activity.getAssessmentDb().commitAll();
                            // The id and its attachment row are gone by now, so the file is
                            // deleted by its path rather than looked up through the attachable.
                            photo.delete();
                            PhotoHelper.removeFilesFromDrive(activity, new String[] { photo.getPath() });
                            // Rebinding rebuilds the row from the refreshed attachable. The
                            // deleted thumbnail disappears, and the add button returns once fewer
                            // than four photos remain.
                            bind(position, attachable, activity);
                        } catch (Exception e) {
                            getLogger().logDbExceptionWithToast("Photos Delete", e, attachable);
                            activity.getAssessmentDb().rollbackAll();
                            attachable.AddFileAttachment(id);
                        }
                    }
                });
                builder.show();
            }
        });
        // Loads the image into the thumbnail, and the text beneath it shows the file's extension.
        BitmapLoader.loadBitmap(photoThumbImage, photo.getPath(), true);
        photoThumbText.setText(photo.getName().substring(photo.getName().lastIndexOf(".") + 1,
                photo.getName().length()));

        // Read before this thumbnail is added, so it equals the thumbnail's own index in the row
        // (0 for the first photo). PhotosActivity receives it as the item to select.
        final int childCount = photoContainer.getChildCount();
        photoThumbView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(activity,PhotosActivity.class);

                final Bundle extras = new Bundle();
                extras.putInt("selected_item_position", childCount);
                extras.putBoolean("is_editable", true);

                // The attachable encodes itself into the extras. Without IBundleEncoder the click
                // only logs and opens nothing.
                if (attachable instanceof IBundleEncoder) {
                    ((IBundleEncoder)attachable).EncodeInto(extras);
                    intent.putExtras(extras);
                } else {
                    getLogger().logMissingImplementation("Photoable is not instance of IBundleEncoder ", attachable);
                    return;
                }
                // Uses the same request code 124 as the launch after adding a photo, so both
                // results return under one code.
                activity.startActivityForResult(intent, 124);
                TransitionHelper.applyEnterTransition(activity);
            }
        });
        photoContainer.addView(photoThumbView, new LinearLayout.LayoutParams(-2, -2));
    }

    /**
     * Sink handed to the activity's photo dialog. saveValue receives the new file's name and id,
     * and getFile names the folder the file belongs in.
     */
    private FileSink photoListener = new FileSink() {
        @Override public void saveValue(String photoName, String photoId) {
            try {
                getLogger().logDebug("Photo TakeN: " + photoName);
                // A null result means no attachment could be built from the file, so nothing is
                // saved and the row stays as it is.
                FileAttachment photo = FileAttachment.GetFrom(photoName, photoId);
                if(photo==null) {
                    getLogger().logWarn("Cannot get Dateianhang from file " + photoName);
                    return;
                }
                // As in delete, the id list changes before the transaction, so updateColumn stores
                // the list with the new id included.
                attachable.AddFileAttachment(photo.GetId());
                activity.getAssessmentDb().setAutoCommitAll(false);
                activity.getAssessmentDb().updateColumn((ISettable)attachable, "fileattachments");
                activity.getAssessmentDb().saveFileAttachment(photo);

                // Erneut holen, damit die aktuellsten Daten direkt in der Oberfläche erscheinen
                CheckListApp.getInstanceOrFail().saveSettable((ISettable)attachable, true);
                activity.getAssessmentDb().commitAll();
                // Rebinds only after the commit, so the new thumbnail is built from the stored
                // state.
                bind(position, attachable, activity);
                PhotoHelper.showFile(activity, photoName);
                PhotoHelper.storeFileMapping(activity, photoName, photo);

                Intent intent = new Intent(activity, PhotosActivity.class);
                final Bundle extras = new Bundle();
                // Passes the 0-based index of the new photo, for example 2 when three ids are
                // attached.
                extras.putInt("selected_item_position", attachable.GetFileAttachmentIds().size() - 1);
                extras.putBoolean("is_editable", true);

                if (attachable instanceof IBundleEncoder) {
                    ((IBundleEncoder)attachable).EncodeInto(extras);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 124);
                    TransitionHelper.applyEnterTransition(activity);
                } else {
                    getLogger().logMissingImplementation("Photoable is not instance of IBundleEncoder ", attachable);
                    return;
                }

            } catch (Exception e) {
                // A failure in any step above rolls back the uncommitted database changes and
                // rebinds the row.
                getLogger().logDbExceptionWithToast("Photos Add", e, attachable);
                activity.getAssessmentDb().rollbackAll();
                bind(position, attachable, activity);
            }
        }

        @Override public File getFile() {
            try {
                // Any exception while resolving the inspection folder is turned into a null
                // result.
                return PhotoHelper.getInspectionFolder(attachable);
            } catch (Exception e) {
                return null;
            }
        }
    };
}
