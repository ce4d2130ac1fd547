/*
 * Binds one signature of an inspection, item, point or list to a row holding a label, the
 * signature image and two action buttons. Editing is refused for a template list and for a point
 * in one. customerSign picks between the inspector and customer signature. When editing is
 * allowed, a tap asks the hosting activity for a file picker if a signature photo exists, or for a
 * signing popup if not. Each interactive view is also tagged with a source exposing the object and
 * the image view. The image is then loaded by a helper chosen by the object's type.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.bindings.SettableImageSource;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.view.TouchFeedback;

public class SignViewHolder extends RecyclerView.ViewHolder {

    private Logger logger;
    private LinearLayout valueWrapper;

    private ImageButton moreButton;
    private ImageButton moreFileButton;

    private ImageView signImage;
    private TextView label;

    public Logger getLogger() {
        if (logger == null) {
            logger = new Logger(SignViewHolder.class.getName());
        }
        return logger;
    }

    public SignViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(ViewIds.label);
        signImage = itemView.findViewById(ViewIds.value);
        valueWrapper = itemView.findViewById(ViewIds.value_wrapper);
        moreButton = itemView.findViewById(ViewIds.more);
        moreFileButton = itemView.findViewById(ViewIds.more_file);
    }

    /**
     * Returns false only for a null settable, leaving the views as the previous bind left them;
     * otherwise it returns true.
     */
    public boolean  bind(ISettable settable, boolean customerSign, final BaseActivity baseActivity) {
        if (settable == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + settable);
            return false;
        }

        // edit is allowed by default, only disable it for lists and points that are templates
        boolean allowEditing = true;
        TouchFeedback.addDefaultFadeFeedback(moreButton);
        TouchFeedback.addDefaultFadeFeedback(moreFileButton);

        // Starts with the generic label; only an Inspection replaces it with the customer or
        // inspector wording chosen by customerSign.
        label.setText(StringResources.unterschrift);
        if (settable instanceof InspectionList) {
            // A list is editable unless it is a template; a point takes the template flag from its
            // section's list.
            allowEditing = !((InspectionList) settable).IsTemplate();;
        } else if (settable instanceof InspectionPoint) {
            allowEditing = !((InspectionPoint) settable).GetInspectionSection().GetInspectionList().IsTemplate();
        } else if (settable instanceof Inspection) {
            if (customerSign) {
                label.setText(StringResources.kunde_unterschrift);
            } else {
                label.setText(StringResources.pruefer_unterschrift);
            }
        }

        if (!customerSign) {
            settable.Get("sign_photo");
        } else {
            settable.Get("customer_sign_photo");
        }

        if (!customerSign) {
            settable.Get("sign");
        } else {
            settable.Get("customer_sign");
        }

        if (allowEditing) {
            valueWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object oldSignPhoto;
                    // The photo value is read at tap time rather than at bind time, so a signature
                    // stored after binding already sends the next tap to the file picker.
                    if (!customerSign) {
                        oldSignPhoto = settable.Get("sign_photo");
                    } else {
                        oldSignPhoto = settable.Get("customer_sign_photo");
                    }

                    // Only Inspection_Activity has customer variants. Item and point activities
                    // use the inspector methods whatever customerSign is, and any other activity
                    // type does nothing on a tap.
                    if (baseActivity instanceof Inspection_Activity) {
                        Inspection_Activity activity = (Inspection_Activity) baseActivity;
                        if (oldSignPhoto != null) {
                            if (!customerSign) {
                                activity.showSignFilePicker(valueWrapper);
                            } else {
                                activity.showCustomerSignFilePicker(valueWrapper);
                            }
                        } else {
                            if (!customerSign) {
                                activity.showSignPopup(valueWrapper);
                            } else {
                                activity.showCustomerSignPopup(valueWrapper);
                            }
                        }
                    } else if (baseActivity instanceof InspectionItem_Activity) {
                        InspectionItem_Activity activity = (InspectionItem_Activity) baseActivity;
                        if (oldSignPhoto != null) {
                            activity.showSignFilePicker(valueWrapper);
                        } else {
                            activity.showSignPopup(valueWrapper);
                        }
                    } else if (baseActivity instanceof InspectionPoint_Activity) {
                        InspectionPoint_Activity activity = (InspectionPoint_Activity) baseActivity;
                        if (oldSignPhoto != null) {
                            activity.showSignFilePicker(valueWrapper);
                        } else {
                            activity.showSignPopup(valueWrapper);
                        }
                    }
                }
            });

            moreButton.setEnabled(true);
            moreFileButton.setEnabled(true);

            // All three views get equal sources pointing at the same settable and at this holder's
            // signImage, so whichever view's tag is read yields the same object and image view.
            moreFileButton.setTag(new SettableImageSource() {
                @Override
                public ISettable GetObject() {
                    return settable;
                }

                @Override
                public ImageView getImageView() {
                    return SignViewHolder.this.signImage;
                }
            });
            moreButton.setTag(new SettableImageSource() {
                @Override
                public ISettable GetObject() {
                    return settable;
                }

                @Override
                public ImageView getImageView() {
                    return SignViewHolder.this.signImage;
                }
            });
            valueWrapper.setTag(new SettableImageSource() {
                @Override
                public ISettable GetObject() {
                    return settable;
                }

                @Override
                public ImageView getImageView() {
                    return SignViewHolder.this.signImage;
                }
            });

        } else {
            // Holders are recycled, so this branch replaces the listener with a no-op and clears
            // the tags. Without that, a row last bound to an editable object would keep its old
            // actions.
            valueWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            moreButton.setEnabled(false);
            moreFileButton.setEnabled(false);

            moreFileButton.setTag(null);
            moreButton.setTag(null);
            valueWrapper.setTag(null);

        }
        // Inspections load the inspector or customer image according to customerSign. Items and
        // points have one signature each, and any other type is only logged.
        if (settable instanceof Inspection) {
            Inspection insp = (Inspection) settable;
            if (!customerSign) {
                InspectionFiles.loadInspectionSignToImageView(signImage, insp);
            } else {
                InspectionFiles.loadInspectionCustomerSignToImageView(signImage, insp);
            }
        } else if (settable instanceof InspectionItem) {
            InspectionItem insp = (InspectionItem) settable;
            InspectionFiles.loadItemSignToImageView(signImage, insp);
        } else if (settable instanceof InspectionPoint) {
            InspectionPoint insp = (InspectionPoint) settable;
            InspectionFiles.loadPointSignToImageView(signImage, insp);
        } else {
            getLogger().logMissingImplementation("LoadSignToImageView in SignViewHolder", settable);
        }

        return true;
    }
}
