/*
 * Binds one settings row that shows and edits a language code stored in a column of an ISettable.
 * bindSetting sets the label and renders the stored code as a language name in the app's own
 * language. When the settable is a user template, a tap opens a language picker and the reset icon
 * clears the value, with each change written straight to the database through updateColumn. For
 * other settables the row is made read-only by removing the listeners, the reset icon and the
 * touch feedback.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.ListDialogHelper;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.dialoglistelements.LocaleElement;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.view.ImageTint;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.Locale;

/**
 * Listeners are attached in bindSetting, not in the constructor, because the holder is recycled
 * across rows.
 */
public class LocaleViewHolder extends RecyclerView.ViewHolder
{
    
    private View container;
    private TagLogger logger;
    private TextView labelView;
    
    TextView valueView;
    ImageView resetButton;
    
    
    public LocaleViewHolder(View root) {
        super(root);
        this.labelView = (TextView) root.findViewById(ViewIds.label);
        this.valueView = (TextView) root.findViewById(ViewIds.value);
        this.resetButton = (ImageView) root.findViewById(ViewIds.reset);
        this.container = root;
    }
    
    /**
     * The logger is created on first use and then reused, tagged with this class's name.
     */
    public TagLogger getLogger() {
        if(logger == null){
            this.logger = new TagLogger(LocaleViewHolder.class.getName());
        }
        
        return logger;
    }
    
    
    /**
     * Returns true once the row is bound; returns false when settable or columnName is null, and
     * then the views keep whatever they showed before.
     */
    public boolean bindSetting(final ISettable settable, final int LabelResourceID, final String columnName, final BaseActivity activity) {
        if (settable != null && columnName != null) {
            String value;
            labelView.setText(LabelResourceID);
            // The column is read as a String language code, e.g. "de".
            value = (String)settable.Get(columnName);
            // The app's LANGUAGE setting decides the language in which names are shown, e.g. a
            // stored "fr" with the app set to "en" displays "French".
            Locale appLocale = new Locale(activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
            if (value != null && !StringUtils.isBlank(value)) {
                try {
                    Locale l = new Locale(value);
                    valueView.setText(l.getDisplayLanguage(appLocale));
                }catch(Exception e){
                    getLogger().logShouldNeverHappen("Unknown locale: ", value);
                    valueView.setText(activity.getResources().getString(StringResources.sprache_andere)+" ("+value+")");
                }
            }else {
                valueView.setText("");
            }
            
            // The row defaults to editable when is_user_template is missing or not a Boolean.
            boolean isUserTemplate = true;
            Object isUserTemplateobj = settable.Get("is_user_template");
            if (isUserTemplateobj != null && isUserTemplateobj instanceof Boolean) {
                isUserTemplate = (Boolean) isUserTemplateobj;
            }
            
            
            if(isUserTemplate) {
                container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // The picker is opened with the SPRACHEN_NUR_APP list type.
                        ListDialogHelper.showSelectionDialogFromSource(StringResources.sprache,
                                                                       ListDialogHelper.DialogType.SPRACHEN_NUR_APP,
                                                                       activity,
                                                                       new ItemCallback()
                                                                       {
    
                                                                           @Override
                                                                           public void onItem(final Item item) {
            
                                                                               getLogger().logDebug("Selected: " + item);
            
                                                                               // Only LocaleElement choices change the value; any
                                                                               // other item is only logged.
                                                                               if (item instanceof LocaleElement) {
                                                                                   LocaleElement de = (LocaleElement) item;
                                                                                   // Only the language part of the chosen locale is
                                                                                   // stored, e.g. a German-Austria locale is saved as
                                                                                   // "de".
                                                                                   settable.Set(columnName, de.GetLocale().getLanguage());
                                                                                   try {
                                                                                       activity.getAssessmentDb().updateColumn(settable, columnName);
                                                                                       // The shown name and the red reset icon are updated
                                                                                       // only after the database write succeeds; a failed
                                                                                       // write is toasted and the value text is blanked.
                                                                                       valueView.setText(de.GetTitle(activity));
                        
                                                                                       resetButton.setImageDrawable(ContextCompat.getDrawable(activity,DrawableIds.ic_close_color));
                                                                                       ImageTint.applyTint(resetButton,ColorIds.red);
                                                                                   } catch (Exception e) {
                                                                                       getLogger().logDbExceptionWithToast(
                                                                                               "SprachePicker SaveSettableColumn " + columnName, e,
                                                                                               settable);
                                                                                       valueView.setText("");
                        
                                                                                   }
                                                                                   // Runs whether or not the save succeeded: a language
                                                                                   // missing from the supported list brings up a notice
                                                                                   // dialog.
                                                                                   if(!StartUpChecks.getSupportedLanguages().contains(de.GetLocale().getLanguage())){
                                                                                       AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                                                                                       ab.setTitle(StringResources.hinweis);
                                                                                       ab.setMessage(StringResources.sprache_nicht_unterstuetzt);
                                                                                       ab.setPositiveButton(android.R.string.ok, null);
                                                                                       ab.show();
                            
                                                                                   }
                                                                               }
                                                                           }
                                                                       },
                                                                       activity,
                                                                       false);
                    }
                });
                TouchFeedback.addDefaultFadeFeedback(container);
                
                
                resetButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Reset stores null in the column and saves it at once.
                        String locale = null;
                        
                        settable.Set(columnName, locale);
                        try {
                            activity.getAssessmentDb().updateColumn(settable, columnName);
                            // After a successful reset the row shows the sprache_andere text,
                            // hides the reset icon and always shows the not-supported notice.
                            valueView.setText(activity.getResources().getString(StringResources.sprache_andere));
                            resetButton.setImageDrawable(null);
                            
                            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                            ab.setTitle(StringResources.hinweis);
                            ab.setMessage(StringResources.sprache_nicht_unterstuetzt);
                            ab.setPositiveButton(android.R.string.ok, null);
                            ab.show();
                        } catch (Exception e) {
                            getLogger().logDbExceptionWithToast("SprachePicker SaveSettableColumn " + columnName, e, settable);
                            valueView.setText("");
                            
                        }
                    }
                });
                
                // The reset icon is visible only when a value is stored, since there is nothing to
                // clear otherwise.
                if(value != null && !StringUtils.isBlank(value)) {
                    resetButton.setImageDrawable(ContextCompat.getDrawable(activity,DrawableIds.ic_close_color));
                    ImageTint.applyTint(resetButton,ColorIds.red);
                } else {
                    resetButton.setImageDrawable(null);
                }
            }else{
                // Listeners, icon and feedback are removed explicitly because a recycled holder
                // may still carry the editable setup from an earlier bind.
                container.setOnClickListener(null);
                resetButton.setOnClickListener(null);
                resetButton.setImageDrawable(null);
                TouchFeedback.removeTouchFeedback(container);
            }
            
            
            return true;
        }
        
        getLogger().logDebug("Object or ColumnName is NULL " + settable + " - " + columnName);
        return false;
    }
}
