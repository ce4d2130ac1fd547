/*
 * Binds an inspection row whose image acts as a button that swaps the customer and contractor
 * roles. bind refreshes the inspection from the database and stores it. The click handler flips
 * each contact's IsKunde flag, saves both, notifies the app, refreshes the inspection and redraws
 * the adapter's InspectionFlagRow rows. When the activity is a ChecklistSource with a store, it
 * also refreshes that store. equals compares holders by their bound inspection.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.checklist.items.InspectionFlagRow;
import app.view.rows.ItemAdapter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.view.ImageTint;
import com.dravanex.checklist.helper.view.TouchFeedback;

public class InspectionViewHolder extends RecyclerView.ViewHolder {
	private Inspection inspection;

	private View itemView;

	private ImageView imageView;

	public InspectionViewHolder(View itemView) {
		super(itemView);
		this.itemView = itemView;
		TextView titleView = (TextView) itemView.findViewById(ViewIds.title);
        imageView=(ImageView)itemView.findViewById(ViewIds.image);
	}

    @Override
    public boolean equals(Object o) {
        if(o==null)
            return false;

        if(!(o instanceof InspectionViewHolder))
            return false;

        if(!((InspectionViewHolder)o).getInspection().equals(getInspection()))
            return false;

        return true;

    }

    public Inspection getInspection() {
        return inspection;
    }

    public boolean bind(final Inspection item, final BaseActivity activity,final ItemAdapter adapter) {
        if (item==null)
            return false;

        activity.getAssessmentDb().refreshInspection(item);
        this.inspection = item;

        ImageTint.applyTint(imageView, ColorIds.primary);
        TouchFeedback.addDefaultFadeFeedback(itemView);
        // The listener captures item, activity and adapter from this bind; binding a recycled
        // holder again installs a new one.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Contact kunde=item.GetCustomer();
                Contact auftragnehmer=item.GetContractor();

                // The former customer is marked as not the customer and the former contractor as
                // the customer. Both are saved before the app and the views are told.
                kunde.SetIsKunde(false);
                auftragnehmer.SetIsKunde(true);

                try {
                    activity.getAssessmentDb().saveContact(kunde);
                    activity.getAssessmentDb().saveContact(auftragnehmer);

                    CheckListApp.getInstanceOrFail()
                            .onInspectionChanged(item, true);

                    activity.getAssessmentDb().refreshInspection(inspection);

                    // Only rows of class InspectionFlagRow are redrawn, not the whole list.
                    adapter.notifyItemChangedByClass(InspectionFlagRow.class);

                    // Activities that are not a ChecklistSource, or that have no store, skip the
                    // store refresh.
                    if(activity instanceof ChecklistSource)
                    {
                        ChecklistSource source=(ChecklistSource)activity;

                        if(source.getStore()!=null)
                            source.getStore().refreshFrom("SwitchingKontaktViewHolder");
                    }
                }
                catch (Exception e)
                {
                    // Failures are printed, and the flags are restored in memory and saved back.
                    e.printStackTrace();
                    kunde.SetIsKunde(true);
                    auftragnehmer.SetIsKunde(false);
                    // Errors in this second save are printed and not rethrown.
                    try {
                        activity.getAssessmentDb().saveContact(kunde);
                        activity.getAssessmentDb().saveContact(auftragnehmer);
                    } catch (Exception restoreError) {
                        restoreError.printStackTrace();
                    }
                }

            }
        });
		return true;
	}

}
