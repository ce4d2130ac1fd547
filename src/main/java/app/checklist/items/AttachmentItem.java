/*
 * Row model for one file attachment in the photos layout, holding the attachment together with its
 * position; GetSettableObject returns null.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;

public class AttachmentItem implements Row {

    private int position;
    private IFileAttachmentable attachment;

    /**
     * The position is stored as given and is not checked against any list size.
     */
    public AttachmentItem(int position, RecyclerView.ViewHolder vh, IFileAttachmentable attachment) {
        this.position = position;
        this.attachment = attachment;

    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypePhotos;
    }

    public int getPosition() {
        return position;
    }

    public IFileAttachmentable getAttachment() {
        return attachment;
    }

   @Override
   public ISettable GetSettableObject() {
      return  null;
   };

}
