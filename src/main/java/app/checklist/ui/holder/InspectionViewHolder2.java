/*
 * Fills one row of an inspection list, and the holder handles row clicks itself by opening the
 * bound inspection. The title joins the start time with customer contact details, and the
 * inspection name goes into the sublabel, which is promoted to the title when the title is blank.
 * Status icons follow the completed, highlighted and reinspection flags, while the checkbox and
 * both cloud icons are always hidden. The thumbnail is the first customer photo, else the first
 * contractor photo, else an industry drawable.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.util.ArrayList;

public class InspectionViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView label;
    private TextView sublabel;
    private ImageView completedIcon;
    private final ImageView reinspectionIcon;
    private final ImageView newBadge;
    private final ImageView image;
    private CheckBox checkBox;
    private final ImageView cloudUploadIcon;
    private final ImageView cloudOfflineIcon;
    private Inspection inspection;
    private BaseActivity activity;
    private View root;
    private TagLogger logger;

    /**
     * The click listener is registered once here. Because holders are reused, a click opens
     * whichever inspection the last bind stored.
     */
    public InspectionViewHolder2(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        label = itemView.findViewById(ViewIds.pruefung_label);
        sublabel = itemView.findViewById(ViewIds.pruefung_sublabel);
        completedIcon = itemView.findViewById(ViewIds.pruefung_abgeschlossen);
        reinspectionIcon = itemView.findViewById(ViewIds.pruefung_nachpruefung_erforderlich);
        newBadge = itemView.findViewById(ViewIds.pruefung_neu_badge);
        image = itemView.findViewById(ViewIds.pruefung_img);
        checkBox = itemView.findViewById(ViewIds.pruefung_checkbox);
        cloudOfflineIcon = itemView.findViewById(ViewIds.pruefung_cloud_notonline);
        cloudUploadIcon = itemView.findViewById(ViewIds.pruefung_cloud_upload);

        root = itemView;
    }

    public TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(InspectionViewHolder2.class.getName());
        }
        return logger;
    }

    @Override
    public void onClick(View v) {
        // inspection is null only when a click arrives before any bind. That case is logged and
        // shows a short toast built from two string resources.
        if (inspection != null) {
            ActivityNavigator.openInspection(this.activity, inspection);
        } else {
            getLogger().logShouldNeverHappen("onClick", "PruefungCal is NULL");
            Toast toast = Toast.makeText(v.getContext(),
                    v.getContext().getResources().getString(StringResources.android_meldet) + " " +
                            v.getContext().getResources().getString(StringResources.error),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Always returns true. The inspection and its customer must be non-null, since both are
     * dereferenced directly.
     */
    public boolean bind(final Inspection inspection, BaseActivity activity)
    {
        this.activity = activity;

        this.inspection = inspection;

        String timeStr = "";
        // The time prefix and its " / " separator are added only when a start date exists. For
        // example, a time formatted as 09:30 followed by joined contact text X gives "09:30 / X".
        if(inspection.GetInspectionDateStart() != null){
            timeStr = DateFormats.formatTime(inspection.GetInspectionDateStart()) + " / ";
        }

        Contact k = inspection.GetCustomer();

        String[] parts = {k.GetCompany(), k.GetBranchOffice(), k.GetDepartment(), k.GetNameContactPerson()};
        String infoStr = StringUtils.joinStrings(", ", parts);
        String txt = timeStr + infoStr;
        label.setText(txt);

        sublabel.setText(inspection.GetName());
        if(StringUtils.isBlank(sublabel.getText().toString())){
            sublabel.setVisibility(View.GONE);
        } else{
            sublabel.setVisibility(View.VISIBLE);
        }

        // A blank title can only occur with no start date and blank contact text. The name then
        // moves up into the title and the sublabel is hidden. If both are blank, the title is
        // hidden too, and the sublabel was already hidden above.
        if(StringUtils.isBlank(label.getText().toString())){
            if(!StringUtils.isBlank(sublabel.getText().toString())) {
                label.setText(sublabel.getText().toString());
                sublabel.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
        } else{
            label.setVisibility(View.VISIBLE);
        }


        if (inspection.IsCompleted()){
            completedIcon.setVisibility(View.VISIBLE);
        } else{
            completedIcon.setVisibility(View.GONE);
        }

        // Reset on every bind because a recycled row may carry an earlier background.
        root.setBackgroundColor(root.getContext().getResources().getColor(ColorIds.white));

        // The empty listener replaces any earlier one, so the following setChecked(false) triggers
        // no leftover handler.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        checkBox.setVisibility(View.GONE);
        checkBox.setChecked(false);


        if(inspection.IsHighlighted()){
            newBadge.setVisibility(View.VISIBLE);
        } else{
            newBadge.setVisibility(View.GONE);
        }



        // customer photos first, contractor photos as fallback
        ArrayList<File> photos = new ArrayList<File>();
        // Customer photos take priority; contractor photos are read only when the customer has
        // none.
        photos.addAll(PhotoHelper.getPhotos(inspection.GetCustomer()));

        if(photos.size() <= 0){
            photos.addAll(PhotoHelper.getPhotos(inspection.GetContractor()));
        }

        if(photos.size() > 0){
            // Only the first photo in the list is loaded as the thumbnail.
            BitmapLoader.loadBitmap( image, photos.get(0), true, true);
        } else {

            image.setImageDrawable(ContextCompat.getDrawable(image.getContext(), DrawableIds.fa_industry));
        }

        if(inspection.IsReinspectionNecessary()){
            reinspectionIcon.setVisibility(View.VISIBLE);
        } else{
            reinspectionIcon.setVisibility(View.GONE);
        }



        // Both cloud icons are hidden on every bind, whatever state the row showed before.
        cloudOfflineIcon.setVisibility(View.GONE);
        cloudUploadIcon.setVisibility(View.GONE);
        return true;
    }
}
