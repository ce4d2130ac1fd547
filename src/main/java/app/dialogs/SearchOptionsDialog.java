/*
 * Dialog offering three search choices (by text, by scanned code, by NFC tag) that reports the
 * choice to the host activity and then closes. The host must implement DialogActionListener. Each
 * button is tied to one callback: text to onDialogHide, scan code to onDialogShow and NFC tag to
 * onDialogCancel. The host tells the choices apart only by which method is called. Closing with
 * back or an outside touch calls none of them.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SearchOptionsDialog extends androidx.fragment.app.DialogFragment
{
    private DialogActionListener listener;

    public static SearchOptionsDialog newInstance() {
        SearchOptionsDialog d = new SearchOptionsDialog();
        return d;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails when the dialog attaches, not on the first
            // button press.
            this.listener = (DialogActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITwoOptionDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setCancelable(true);
        View v = inflater.inflate(LayoutIds.dialog_inspection_item_search_options, container);

        Button btnShowByText = v.findViewById(ViewIds.search_by_text);
        Button btnShowByQRCode = v.findViewById(ViewIds.search_by_scan_code_id);
        Button btnShowByNFCTag = v.findViewById(ViewIds.search_by_nfc_tag_id);

        btnShowByText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host is called before dismiss, while this fragment is still passed in as the
                // source.
                listener.onDialogHide(SearchOptionsDialog.this);
                dismiss();
            }
        });
        btnShowByQRCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onDialogShow(SearchOptionsDialog.this);
                dismiss();
            }
        });
        btnShowByNFCTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onDialogCancel(SearchOptionsDialog.this);
                dismiss();
            }
        });

        // An outside touch closes the dialog without calling any listener method.
        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }
}
