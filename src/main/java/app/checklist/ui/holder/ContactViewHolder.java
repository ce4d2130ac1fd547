/*
 * Shows the customer or the contractor of an inspection as a card with company, contact person and
 * photo, and opens ContactActivity for that contact on tap. bind refreshes the inspection, picks
 * the contact by isKunde and shows a placeholder add icon on gray. It swaps in the contact photo
 * when BitmapLoader reports success. The clicked flag, reset on every bind, lets one tap start the
 * activity and only logs further taps until the next bind. equals compares holders by their bound
 * contact.
 */
package app.checklist.ui.holder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    private Contact contact;

    private View itemView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView companyView;
    private TagLogger logger;
    /**
     * Prevents quick repeated taps from starting ContactActivity twice; only bind clears it.
     */
    private boolean clicked=false;
    private final ImageView imageView;

    public ContactViewHolder(View itemView) {
        super(itemView);

        this.itemView=itemView;

        titleView = (TextView) itemView.findViewById(ViewIds.title);
        subtitleView = (TextView) itemView.findViewById(ViewIds.subtitle);
        imageView=(ImageView)itemView.findViewById(ViewIds.image);
        companyView=(TextView)itemView.findViewById(ViewIds.kunde_auftragnehmer);
    }

    @Override
    public boolean equals(Object o) {
        if(o==null)
            return false;

        if(!(o instanceof ContactViewHolder))
            return false;

        // Two holders are equal when their contacts are equal, whichever views they hold.
        if(!((ContactViewHolder)o).getContact().equals(getContact()))
            return false;

        return true;
    }

    private TagLogger getLogger() {
        if(logger==null)
            logger=new TagLogger(ContactViewHolder.class);
        return logger;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean bind(final Inspection inspection, boolean isKunde, final BaseActivity activity) {

        clicked=false;

        if (inspection==null)
            return false;

        itemView.setTag(ViewIds.tag_iviewable_columnname);

        // The inspection is refreshed from the database before its customer or contractor is read.
        activity.getAssessmentDb().refreshInspection(inspection);

        if(isKunde)
        {
            contact=inspection.GetCustomer();
            companyView.setText(StringResources.kunde);
        }
        else
        {
            contact=inspection.GetContractor();
            companyView.setText(StringResources.auftragnehmer);
        }

        titleView.setText(contact.GetCompany());
        subtitleView.setText(contact.GetNameContactPerson());

        // Every bind starts from the placeholder state because the holder is recycled. Without
        // this reset, a previous contact's photo and transparent background would remain when
        // loading fails.
        imageView.setImageDrawable(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        imageView.setBackgroundColor(
                activity.getResources().getColor(
                        ColorIds.gray3));

        imageView.setImageDrawable(
                ContextCompat.getDrawable(activity,
                        DrawableIds.ic_add));

        // Only a successful load switches to CENTER_INSIDE on a transparent background; otherwise
        // the centered add icon on gray stays.
        if(BitmapLoader.loadBitmap(
                imageView,
                PhotoHelper.getContactPhoto(
                        contact,
                        activity.getAssessmentDb()),
                true,
                true)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(
                    activity.getResources().getColor(
                            android.R.color.transparent));
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!clicked) {
                    Intent contactActivity = new Intent(activity,
                            ContactActivity.class);
                    Bundle bundle = new Bundle();
                    // The contact reaches ContactActivity encoded into the intent's extras bundle.
                    ContactViewHolder.this.contact.EncodeInto(bundle);
                    contactActivity.putExtras(bundle);
                    activity.startActivity(contactActivity);
                    TransitionHelper.applyEnterTransition(activity);
                    clicked=true;
                }
                else
                    getLogger().logDebug("Double clicked "+contact);

            }
        });

        // The app object also receives the contact together with both text views.
        CheckListApp
                .getInstanceOrFail()
                .bindContact(
                        contact,
                        titleView,
                        subtitleView);

        return true;
    }


}
