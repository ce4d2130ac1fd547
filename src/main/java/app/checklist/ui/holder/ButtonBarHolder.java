/*
 * Binds a two-button bar row: each TextView gets a title, a click action and an optional
 * enable-state source that is stored on the holder. Enable states are read from those sources at
 * bind time, after each right-button click and whenever updateButtons is called.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.ui.bindings.FlagSource;
import com.dravanex.checklist.helper.ViewEnableHelper;

public class ButtonBarHolder extends RecyclerView.ViewHolder {

    private TextView leftButton;
    private TextView rightButton;

    private FlagSource leftEnabled;
    private FlagSource rightEnabled;

    public ButtonBarHolder(View itemView) {
        super(itemView);

        // Find and remember TextViews
        leftButton = itemView.findViewById(ViewIds.left_button);
        rightButton = itemView.findViewById(ViewIds.right_button);
    }

    /**
     * Always returns true; the sources are stored before updateButtons runs, so the first refresh
     * already uses this row's sources rather than those left from a recycled row.
     */
    public boolean bind(final Runnable leftClick, final Runnable rightClick, final FlagSource leftEnabled, final FlagSource rightEnabled, final int leftTitle, final int rightTitle){

        // Set title
        leftButton.setText(leftTitle);
        rightButton.setText(rightTitle);

        // Set click
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick.run();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick.run();
                // Only the right button re-reads the enable sources after its action; a left click
                // leaves both button states as they were.
                updateButtons();
            }
        });

        // Remember enable state sources
        this.leftEnabled = leftEnabled;
        this.rightEnabled = rightEnabled;

        // Update buttons
        updateButtons();

        // OK
        return true;
    }

    /**
     * A null source leaves that button untouched.
     */
    public void updateButtons() {
        if(leftEnabled != null) { ViewEnableHelper.setTextViewEnabled(leftButton, !leftEnabled.isEnabled()); }
        if(rightEnabled != null) { ViewEnableHelper.setTextViewEnabled(rightButton, !rightEnabled.isEnabled()); }
    }
}
