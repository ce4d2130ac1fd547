/*
 * Holds the activity, database helper and logger that subclasses share; subclasses implement bind
 * to fill their views from an item and a sort mode. setActivity and setPresenter must be called
 * first, or the getters return null.
 */
package app.checklist.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.sorting.SortMode;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private DatabaseHelper presenter;
    private BaseActivity activity;
    private Logger logger;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns the holder itself so this call can be chained right after construction.
     */
    public BaseViewHolder setActivity(BaseActivity activity) {
        this.activity = activity;
        return this;
    }

    public DatabaseHelper getPresenter() {
        return presenter;
    }

    public Logger getLogger() {
        // Created on first use and named after the runtime subclass, not after BaseViewHolder.
        if (logger == null) {
            logger = new Logger(BaseViewHolder.this.getClass());
        }
        return logger;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setPresenter(DatabaseHelper presenter){
        this.presenter = presenter;
    }

    public abstract void bind(Object settable, SortMode mode);
}
