/*
 * Row model for a three-button row: each button pairs a FlagSource (left, center or right) with a
 * Runnable, and the row also holds a start index, an end index and an indent. All values are fixed
 * at construction and read back through getters. GetViewType selects the three-button layout, and
 * GetSettableObject returns null, so the row carries no settable data.
 */
package app.checklist.items;

import androidx.recyclerview.widget.RecyclerView;

import app.view.rows.ItemAdapter;
import app.ui.bindings.FlagSource;

import com.dravanex.checklist.data.helper.ISettable;

public class ActionItem implements Row {

    private Runnable primaryAction;
    private Runnable secondaryAction;
    private Runnable tertiaryAction;
    private FlagSource leftButton;
    private FlagSource rightButton;
    private FlagSource centerButton;
    private int startIndex;
    private int endIndex;
    private int indent;

    /**
     * Stores every value as given, with no check that startIndex is at most endIndex or that the
     * actions and flag sources are non-null.
     */
    public ActionItem(Runnable primaryAction, Runnable secondaryAction, Runnable tertiaryAction, FlagSource leftButton, FlagSource rightButton, FlagSource centerButton, int startindex, int endindex, int indent, RecyclerView.ViewHolder vh) {
        this.primaryAction = primaryAction;
        this.secondaryAction =secondaryAction;
        this.tertiaryAction = tertiaryAction;
        this.startIndex = startindex;
        this.endIndex = endindex;
        this.indent = indent;
        this.rightButton = rightButton;
        this.centerButton = centerButton;
        this.leftButton = leftButton;
    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeThreeButtons;
    }

   @Override
   public ISettable GetSettableObject() {
      return  null;
   };

    public Runnable getTertiaryAction() {
        return tertiaryAction;
    }

    public Runnable getPrimaryAction() {
        return primaryAction;
    }

    public Runnable getSecondaryAction() {
        return secondaryAction;
    }

    public FlagSource getLeftButton() {
        return leftButton;
    }

    public FlagSource getRightButton() {
        return rightButton;
    }

    public FlagSource getCenterButton() {
        return centerButton;
    }

    public int getIndent() {
        return indent;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Two-button form: tertiaryAction and centerButton stay null and indent stays 0. Rows built
     * here return null from getTertiaryAction and getCenterButton and 0 from getIndent, so code
     * that draws the center button or applies the indent must handle those values.
     */
    public ActionItem(Runnable primaryAction, Runnable secondaryAction,  FlagSource leftButton, FlagSource rightButton, int startindex, int endindex, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
        this.primaryAction = primaryAction;
        this.secondaryAction =secondaryAction;
        this.startIndex = startindex;
        this.endIndex = endindex;
        this.leftButton = leftButton;
        this.rightButton = rightButton;


    }
}
