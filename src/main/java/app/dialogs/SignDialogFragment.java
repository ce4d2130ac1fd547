/*
 * Dialog fragment that lets the user draw, clear and save a signature on a settable object.
 * onCreate resolves the target from the fragment arguments, either by one of three fixed id keys
 * or through the DecodeFrom methods of item, list and point, and reads the customer-sign flag.
 * onCreateView binds a DrawingView to that target and wires the delete, close and OK buttons.
 * Close and OK both notify the host activity through SignDialogListener and dismiss, but only OK
 * saves. newInstance builds the arguments that onCreate expects.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.custom_views.DrawingView;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper.TouchFeedback;

/**
 * A dialog fragment for capturing a signature. Use the {@link SignDialogFragment#newInstance} factory method to create an instance of this fragment.
 *
 */
public class SignDialogFragment extends DialogFragment 
{
    /**
     * Created lazily on the first getLogger call and then shared by all instances.
     */
    private static TagLogger log;
    public static TagLogger getLogger()
    {
    	if (log == null)
    	{
    		log = new TagLogger(SignDialogFragment.class);
    	}
    	return log;
    }

    // the fragment initialization parameters
    private boolean   customerSign    = false;
    private DrawingView drawingView;
    /**
     * Set in onAttach from the host activity and used by the close and OK buttons.
     */
    private SignDialogListener listener;
    private ImageView closeButton;

    private ImageView deleteButton;

    private ImageView okButton;
    /**
     * Target whose signature is loaded, cleared and saved; if no argument resolves it, it stays
     * null and onCreateView builds no view.
     */
    private ISettable settable;

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        
        try
        {
            // The cast fails as soon as the fragment is attached to an activity that does not
            // implement SignDialogListener, instead of later on a button press.
            listener = (SignDialogListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ISignDialogListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        this.setStyle(1, 0);
		
    	BaseActivity activity = (BaseActivity) getActivity();

    	// The three id checks all run, and a later match overwrites an earlier one, so if several
    	// keys were present the inspection point would win.
    	if (getArguments().containsKey("inspection_id"))
    	{
	    	ParcelUuid quickUuid = (ParcelUuid) getArguments().getParcelable("inspection_id");
	    	settable = activity.getDataManager().getInspection(quickUuid.getUuid());
    	}

    	if (getArguments().containsKey("contact_id"))
    	{
	    	ParcelUuid quickUuid = (ParcelUuid) getArguments().getParcelable("contact_id");
	    	settable = activity.getDataManager().getContact(quickUuid.getUuid());
    	}

    	if (getArguments().containsKey("inspectionpoint_id"))
    	{
	    	ParcelUuid quickUuid = (ParcelUuid) getArguments().getParcelable("inspectionpoint_id");
	    	settable = activity.getDataManager().getInspectionPointById(quickUuid.getUuid());
    	}

    	// Each fallback runs only while nothing has been found yet, so the first DecodeFrom that
    	// returns non-null wins.
    	if (settable == null)
        	settable = InspectionItem.DecodeFrom(getArguments(), activity.getDataManager());

    	if (settable == null)
        	settable = InspectionList.DecodeFrom(getArguments(), activity.getDataManager());

    	if (settable == null)
        	settable = InspectionPoint.DecodeFrom(getArguments(), activity.getDataManager());

    	// A null target is only logged here; onCreateView then returns null.
    	if (settable == null)
    		getLogger().logError("onCreate - Object is NULL!");
    	
        // getBoolean yields false when the key is absent, so non-customer mode is the default.
        customerSign = getArguments().getBoolean("is_customer_sign");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        this.setStyle(1, 0);
        this.setCancelable(true);

    	// Without a target there is nothing to load or save, so no view is built.
    	if (settable == null)
    		return null;

        View view = inflater.inflate(LayoutIds.dialog_sign, container);
        
        closeButton  = (ImageView)view.findViewById(ViewIds.close);
        deleteButton = (ImageView)view.findViewById(ViewIds.delete);
        okButton     = (ImageView)view.findViewById(ViewIds.ok);

        
        drawingView  = (DrawingView)view.findViewById(ViewIds.drawing_view);
        drawingView.setCustomerMode(customerSign);
        drawingView.loadSignature(settable);

        TouchFeedback.addDefaultFadeFeedback(closeButton);
        TouchFeedback.addDefaultFadeFeedback(deleteButton);
        TouchFeedback.addDefaultFadeFeedback(okButton);

        //-------------------------------------------
        // set delete button
        //-------------------------------------------
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Delete does not dismiss the dialog; the user still chooses OK or close
                // afterwards.
                drawingView.clearSignature(settable);
            }
        });
        
        
        //-------------------------------------------
        // set close button
        //-------------------------------------------
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Close notifies the listener without calling saveSignature.
                listener.onSignDone();
                dismiss();
            }
        });

        //-------------------------------------------
        // set ok button
        //-------------------------------------------
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Saving happens before onSignDone, so the listener is notified only after the
                // signature has been stored on the target.
                drawingView.saveSignature(settable);
                listener.onSignDone();
                dismiss();
            }
        });

        // Outside taps are ignored so a stray touch cannot close the dialog mid-signature, while
        // setCancelable(true) still lets the back button cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        
        // Inflate the layout for this fragment
        return view;
    }


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment SignDialogFragment.
     */
    public static SignDialogFragment newInstance(ISettable settable, boolean customerSign) 
    {
    	SignDialogFragment fragment = new SignDialogFragment();

        Bundle bundle = new Bundle();
        // The bundle key comes from the settable itself, so which onCreate branch matches depends
        // on that key: one of the three fixed id keys, or a key recognised by a DecodeFrom method.
        bundle.putParcelable(settable.GetIdBundleKey_Unique(), new ParcelUuid(settable.GetId()));
        bundle.putBoolean("is_customer_sign", customerSign);

        fragment.setArguments(bundle);
        
        return fragment;
    }
}
