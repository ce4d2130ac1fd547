/*
 * A list row for one TextTemplate, wired to a SelectionTracker that is shared across rows for
 * multi-select. bind stores the template and fills the text, creation date, selection checkbox,
 * background and "new" badge. In selection mode a tap toggles the checkbox, whose listener updates
 * the tracker and the background. Outside it, a tap opens TextTemplate_Activity with the template
 * encoded into the intent extras. A long click switches the shared tracker into selection mode.
 */
package app.checklist.ui.holder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.TextTemplate_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.selection.SelectionTracker;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.view.TouchFeedback;

public class TextTemplateViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set only by bind and read by the click handlers; it stays null until bind receives a
     * TextTemplate.
     */
    private TextTemplate template;

    private final TextView subLabelView;
    private final ImageView arrowView;
    private final CheckBox checkBox;
    private final ImageView badgeView;

    /**
     * Shared with other rows; its selection-mode flag decides what a tap, a long click and bind
     * do.
     */
    private SelectionTracker selectionHandler;
    private TextView labelView;
    private View rowView;

    public TextTemplateViewHolder(View view, SelectionTracker handler) {
        super(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        selectionHandler = handler;

        labelView = (TextView) view.findViewById(ViewIds.label);
        subLabelView = (TextView) view.findViewById(ViewIds.sublabel);
        arrowView = (ImageView) view.findViewById(ViewIds.arrow);
        checkBox = (CheckBox) view.findViewById(ViewIds.checkbox);
        badgeView = (ImageView) view.findViewById(ViewIds.neu_badge);

        rowView = view;
    }

    @Override
    public void onClick(View view) {
        if (selectionHandler.getSelectionMode()) {
            // Flipping the checkbox fires the listener attached in bind, which records the
            // selection and recolours the row.
            checkBox.setChecked(!checkBox.isChecked());
        } else if (template != null) {
            Intent intent = new Intent(view.getContext(), TextTemplate_Activity.class);
            Bundle bundle = new Bundle();
            // The template is passed to the activity by encoding it into a Bundle attached as
            // intent extras.
            template.EncodeInto(bundle);
            intent.putExtras(bundle);
            view.getContext().startActivity(intent);
            TransitionHelper.applyEnterTransition(BaseActivity.getInstance());
        } else {
            getLogger().logShouldNeverHappen("onClick", "TextTemplate is NULL");
            // The toast joins two string resources with a single space.
            Toast.makeText(view.getContext(), view.getContext().getResources().getString(StringResources.android_meldet) + " " + view.getContext().getResources().getString(StringResources.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // This acts only when selection mode is off and then consumes the long click. Otherwise
        // returning false reports the long click as not consumed.
        if (!selectionHandler.getSelectionMode()) {
            // Only selectable templates are pre-selected, but selection mode is switched on either
            // way.
            if (template.CanBeSelected()) {
                selectionHandler.setSelected(template.GetId(), true);
            }
            selectionHandler.setSelectionMode(true);
            return true;
        }
        return false;
    }

    @Override
    public void bind(Object o, SortMode value) {
        // Null or non-TextTemplate input is ignored, leaving the previous binding and views
        // unchanged.
        if (o == null || !(o instanceof TextTemplate)) {
            return;
        }

        template = (TextTemplate) o;

        labelView.setMaxLines(3);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        // Colour is reset on every bind because recycled rows may still carry the gray placeholder
        // colour.
        labelView.setTextColor(rowView.getResources().getColor(ColorIds.black));
        // A blank text shows the "textvorlage" placeholder string in gray instead of an empty
        // label.
        if (StringUtils.isBlank(template.GetText())) {
            labelView.setTextColor(rowView.getResources().getColor(ColorIds.gray2));
            labelView.setText(rowView.getResources().getString(StringResources.textvorlage));
        } else {
            labelView.setText(template.GetText());
        }

        // Without a creation date the sublabel is cleared and collapsed, so the row shrinks to the
        // label alone.
        if (template.GetCreationDate() != null) {
            subLabelView.setText(DateFormats.formatDate(template.GetCreationDate()));
            subLabelView.setVisibility(View.VISIBLE);
        } else {
            subLabelView.setText("");
            subLabelView.setVisibility(View.GONE);
        }

        // The checkbox replaces the arrow only in selection mode and only for templates that can
        // be selected.
        if (selectionHandler.getSelectionMode() && template.CanBeSelected()) {
            arrowView.setVisibility(View.GONE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    selectionHandler.setSelected(template.GetId(), isChecked);

                    if (isChecked) {
                        rowView.setBackgroundColor(rowView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                    } else {
                        rowView.setBackgroundColor(rowView.getContext().getResources().getColor(ColorIds.white));
                    }
                }
            });
            checkBox.setVisibility(View.VISIBLE);
            boolean isSelected = selectionHandler.isSelected(template.GetId());
            // The listener is already attached, so if the state changes it fires and writes the
            // same value back to the tracker.
            checkBox.setChecked(isSelected);
            if (isSelected) {
                rowView.setBackgroundColor(rowView.getContext().getResources().getColor(ColorIds.list_selected_bg));
            } else {
                rowView.setBackgroundColor(rowView.getContext().getResources().getColor(ColorIds.white));
            }
        } else {
            arrowView.setVisibility(View.VISIBLE);
            rowView.setBackgroundColor(rowView.getContext().getResources().getColor(ColorIds.white));
            // This no-op listener replaces any selection listener left from an earlier bind, so
            // the setChecked(false) below cannot deselect a template in the tracker.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                /* Do nothing */
                }
            });
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }

        if (template.IsHighlighted()) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // The touch highlight is applied on each bind, after the background colour has been set
        // for this row.
        TouchFeedback.addBackgroundColorFeedback(rowView, TouchFeedback.Opacity.FIFTY);
    }

}
