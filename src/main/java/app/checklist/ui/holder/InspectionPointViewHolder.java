/*
 * Binds one inspection point row: a title followed, when there are attachments, by a lighter photo
 * count, and a comment field saved to the database on every change. Icons in the row pick a text
 * template, scan a QR code while the comment field is set as the activity's menu target, and open
 * the point's detail screen. bind casts the settable to InspectionPoint and reads its parent
 * InspectionList. Template lists get a disabled comment field and no comment, template or QR
 * handlers; other lists get a fresh comment watcher. A Boolean tag on the comment field gates that
 * watcher, and intentLaunched stops the arrow from opening the detail screen twice before the next
 * bind.
 */
package app.checklist.ui.holder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.ui.PluralIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.FilterDialog;
import app.dialogs.Item;
import app.dialogs.ItemCallback;

import com.dravanex.checklist.activities.CaptureActivityAnyOrientation;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.util.ArrayList;

public class InspectionPointViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept for the background touch feedback added at the end of bind.
     */
    private View itemView;
    private TextView titleView;
    private final ImageView selectTextIcon;
    private final ImageView selectQrIcon;
    private final ImageView arrowIcon;
    private EditText commentField;
    /**
     * Watcher from the last non-template bind, kept so the next bind can detach it.
     */
    private TextWatcher commentWatcher;
    private TagLogger logger;
    /**
     * Set once the detail screen is opened and reset by each bind, so each bound row opens it at
     * most once.
     */
    private boolean intentLaunched = false;
    /**
     * Template picker dialog, kept so the item callback can dismiss it.
     */
    private androidx.appcompat.app.AlertDialog dialog = null;
    public TagLogger getLogger() {
        // Creates the logger on first use, tagged with this class name.
        if(logger == null) logger = new TagLogger(InspectionPointViewHolder.class.getName());
        return logger;
    }
    public InspectionPointViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.titleView = itemView.findViewById(ViewIds.label);
        this.selectTextIcon = itemView.findViewById(ViewIds.select_tv);
        this.selectQrIcon = itemView.findViewById(ViewIds.select_qr);
        this.arrowIcon = itemView.findViewById(ViewIds.arrow_right);
        this.commentField = itemView.findViewById(ViewIds.value);
    }

    /**
     * Returns false for a null object, otherwise true; any non-null object must be an
     * InspectionPoint, because it is cast without a check.
     */
    public boolean bind(final ISettable object, final BaseActivity activity) {
        // Closes the comment gate and clears the launch flag before the recycled row gets new
        // content.
        commentField.setTag(false);
        intentLaunched = false;
        if(object == null)  {
            getLogger().logDebug("Object or ColumnName is NULL "+object);
            return false;
        }
        final InspectionPoint point = (InspectionPoint) object;
        ViewHelper.TouchFeedback.addDefaultFadeFeedback(selectTextIcon);

        // Title parts: the point title and, only when attachmentCount is positive, the plural
        // photo text for that count.
        int attachmentCount = PhotoHelper.countAttachments(point);
        ArrayList<String> list = new ArrayList<>();
        list.add(point.GetTitle());
        if(attachmentCount > 0) list.add(activity.getResources().getQuantityString(PluralIds.fotos, attachmentCount, attachmentCount));
        // The plain title is set first and then replaced by the coloured text below.
        titleView.setText(point.GetTitle());
        // Parts are joined with " - ". For title "Door" and count text "X" the result is "Door -
        // X": "Door" is gray over 0..4, and "X" is found at 7, moved back 3 to 4, so " - X" is
        // light gray. Exceptions from setSpan are swallowed and leave that part uncoloured.
        String sbStringBuilder = StringUtils.joinList(" - ", list);
        Spannable word = new SpannableString(sbStringBuilder);
        boolean first = true;
        for(String str : list) {
            int color = Color.GRAY;
            if(!first) color = Color.LTGRAY;
            try {
                int index = sbStringBuilder.indexOf(str);
                int end = index+str.length();
                if(!first) index = index-3;
                word.setSpan(new ForegroundColorSpan(color), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                first = false;
            } catch (Exception e) {}
        }
        try {
            this.titleView.setText(word);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InspectionList parentList = point.GetInspectionSection().GetInspectionList();
        // Built-in templates (template but not user template) show a dimmed title.
        if(parentList.IsTemplate() && !parentList.IsUserTemplate()) {
            titleView.setAlpha(0.7f);
        } else {
            titleView.setAlpha(1f);
        }
        selectTextIcon.setVisibility(View.VISIBLE);

        // Removing the old watcher before setText keeps this point's comment from being saved into
        // the previously bound object.
        if(commentWatcher != null) commentField.removeTextChangedListener(commentWatcher);
        commentField.setText(point.GetComment());
        // The template icon is hidden only for a non-template list with no text templates grouped
        // under the point's title.
        if(!parentList.IsTemplate() && !activity.getAssessmentDb().hasTextTemplateInGroup(point.GetTitle())) {
            // No text templates
            selectTextIcon.setVisibility(View.GONE);
        } else {
            selectTextIcon.setVisibility(View.VISIBLE);
        }
        // Template lists fill nothing in, so the comment field is disabled and the fill-in hint
        // moves to the title.
        if(parentList.IsTemplate()) {
            titleView.setHint(activity.getResources().getString(StringResources.please_fill));
            commentField.setEnabled(false);
            commentField.setHint("");
        } else {
            titleView.setHint("");
            commentField.setHint(activity.getResources().getString(StringResources.please_fill));
            commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Avoid multiple triggers when set via code
                    if(commentField.getTag() == null || !(commentField.getTag() instanceof Boolean) || !((Boolean) commentField.getTag()).booleanValue()) {
                        getLogger().logDebug("onTextChanged but tag not set correctly! " + commentField.getTag());
                        return;
                    }
                    // Every change rewrites the whole comment column and saves it; on an exception
                    // the error is logged with a toast and the object keeps the new text.
                    object.Set("comment", commentField.getText().toString());
                    try {
                        activity.getAssessmentDb().saveSettableColumn(object, "comment");
                        CheckListApp.getInstanceOrFail().onInspectionChanged(object, true);
                    } catch (Exception e) {
                        getLogger().logDbExceptionWithToast("EditableValue SaveSettableColumn comment", e, object);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            commentField.addTextChangedListener(commentWatcher);
            // The gate opens only after the watcher is attached, so the setText above was not
            // saved.
            commentField.setTag(true);
            selectTextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows templates filtered by the point title; picking one sets the comment
                    // text, which passes the open gate and is saved by the watcher, and then
                    // closes the stored dialog.
                    dialog = FilterDialog.showRecyclerDialogWithTitle(point.GetTitle(), new ItemCallback() {
                        @Override
                        public void onItem(Item template) {
                            String str = ((TextTemplate) template).GetText();
                            commentField.setText(str);
                            dialog.dismiss();
                        }
                    }, activity, point.GetTitle(), FilterDialog.FilterMode.FILTER);
                }
            });


            selectQrIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without camera permission this tap only requests it and returns without
                    // scanning.
                    if(androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 61);
                        return;
                    }
                    // Before scanning, the activity's menu handler is pointed at this row's
                    // comment field with template insertion allowed.
                    activity.setContextMenuHandler(new InspectionMenuHandler(){
                        @Override
                        public BaseActivity getActivity(){ return activity; }
                        @Override
                        public EditText getEditText() { return commentField; }
                        @Override
                        public void deleteField() {}
                        @Override
                        public Class getSectionClass() { return null; }
                        @Override
                        public EditText getTextView() {
                            return commentField;
                        }
                        @Override
                        public void editSections() {}
                        @Override
                        public void editCheckpoints() { }
                        @Override
                        public boolean canEditDescription() {return false;}
                        @Override
                        public boolean canEditLabel() {return false;}
                        @Override
                        public boolean canDeleteField() {return false;}
                        @Override
                        public boolean canEditSections() {  return false;  }
                        @Override
                        public boolean canEditCheckpoints() {  return false;  }
                        @Override
                        public boolean canInsertTemplate() { return true;  }
                    });
                    // Starts a ZXing scan with the custom capture activity, unlocked orientation
                    // and a prompt from resources.
                    com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(activity);
                    integrator.setPrompt(activity.getResources().getString(StringResources.qrcode_scannen));
                    integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
                    integrator.setOrientationLocked(false);
                    integrator.initiateScan();
                }
            });
        }

        // The arrow works for template and non-template lists alike.
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap calls scrollToFirstVisible when hosted by InspectionList_Activity,
                // encodes the point into the intent extras and starts InspectionPoint_Activity;
                // later taps are only logged until the next bind.
                if (!intentLaunched) {
                    if(activity instanceof InspectionList_Activity) {
                        ((InspectionList_Activity)activity).scrollToFirstVisible();
                    }
                    Intent intent = new Intent(activity, InspectionPoint_Activity.class);
                    Bundle bundle = new Bundle();
                    point.EncodeInto(bundle);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    intentLaunched = true;
                } else {
                    getLogger().logDebug("Double clicked "+point);
                }
            }
        });

        // Adds a 50 percent background feedback on touch to the whole row.
        ViewHelper.TouchFeedback.addBackgroundColorFeedback(itemView, ViewHelper.TouchFeedback.Opacity.FIFTY);
        return true;
    }


}
