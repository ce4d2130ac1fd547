/*
 * Binds a row of three buttons (left, right, bottom) to caller-supplied text resources, click
 * actions and enable conditions. bind keeps the three FlagSource conditions in fields so that
 * refreshEnabled can read them again. refreshEnabled runs once at the end of bind and again after
 * every click. Each click runs its action first, so any change the action makes to a condition is
 * already visible when the enabled states are recomputed.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.ui.bindings.FlagSource;
import com.dravanex.checklist.helper.ViewEnableHelper;

public class ButtonRowViewHolder extends RecyclerView.ViewHolder {

    private Button leftButton;
    private Button rightButton;
    private Button bottomButton;

    /**
     * Replaced on every bind because the holder is recycled across rows; a null condition leaves
     * that button's enabled state as it was.
     */
    private FlagSource leftCondition;
    private FlagSource rightCondition;
    private FlagSource bottomCondition;

    public ButtonRowViewHolder(View itemView) {
        super(itemView);
        leftButton = (Button) itemView.findViewById(ViewIds.left_button);
        rightButton = (Button) itemView.findViewById(ViewIds.right_button);
        bottomButton = (Button) itemView.findViewById(ViewIds.bottom_button);
    }

    /**
     * The three int arguments go to setText(int), so they must be string resource ids. The action
     * runnables are called without a null check. Always returns true.
     */
    public boolean bind(final Runnable leftAction, final Runnable rightAction, final Runnable bottomAction, FlagSource leftCondition, FlagSource rightCondition, FlagSource bottomCondition, int leftButtonTextResId, int rightButtonTextResId, int bottomButtonTextResId) {

        leftButton.setText(leftButtonTextResId);
        rightButton.setText(rightButtonTextResId);
        bottomButton.setText(bottomButtonTextResId);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftAction.run();
                // Runs after the action so the enabled states reflect what the action just
                // changed.
                refreshEnabled();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightAction.run();
                refreshEnabled();
            }
        });

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAction.run();
                refreshEnabled();
            }
        });

        // Assigned before the refreshEnabled call below, which reads these fields rather than the
        // parameters.
        this.leftCondition = leftCondition;
        this.rightCondition = rightCondition;
        this.bottomCondition = bottomCondition;

        refreshEnabled();
        return true;
    }

    /**
     * For each non-null condition, passes the negation of its isEnabled() result to
     * ViewEnableHelper.setButtonEnabled for the matching button.
     */
    public void refreshEnabled() {

        if (leftCondition != null) {
            ViewEnableHelper.setButtonEnabled(leftButton, !leftCondition.isEnabled());
        }

        if (rightCondition != null) {
            ViewEnableHelper.setButtonEnabled(rightButton, !rightCondition.isEnabled());
        }

        if (bottomCondition != null) {
            ViewEnableHelper.setButtonEnabled(bottomButton, !bottomCondition.isEnabled());
        }
    }


}
