/*
 * Fragment dialog offering three choices, each reported to the host activity through a
 * FragmentListener method and followed by dismissal. The listener is taken from the activity in
 * onAttach, which runs before onCreateView wires the buttons, so a host that does not implement
 * FragmentListener fails at attach time with ClassCastException.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PhotoSourceDialog extends DialogFragment {
    private Button photoCameraButton;
    private Button videoCameraButton;
    private Button filePickerButton;

    private FragmentListener listener;

    public static PhotoSourceDialog newInstance() {
        return new PhotoSourceDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITwoOptionDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);
        View v = inflater.inflate(LayoutIds.dialog_photo, container);

        photoCameraButton = (Button) v.findViewById(ViewIds.photo_camera_btn);
        videoCameraButton = (Button) v.findViewById(ViewIds.video_camera_btn);
        filePickerButton = (Button) v.findViewById(ViewIds.filepicker_btn);

        // Each button calls a different listener method before dismissing: photo camera calls
        // onDialogCancelled, video camera calls onDialogShown and file picker calls
        // onDialogDismissed, so a host tells the choices apart by which method was called.
        photoCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDialogCancelled(PhotoSourceDialog.this);
                PhotoSourceDialog.this.dismiss();
            }
        });
        videoCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDialogShown(PhotoSourceDialog.this);
                PhotoSourceDialog.this.dismiss();
            }
        });
        filePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDialogDismissed(PhotoSourceDialog.this);
                PhotoSourceDialog.this.dismiss();
            }
        });
        // Touching outside or pressing back cancels the dialog without any listener call, since
        // only the button handlers notify the host.
        getDialog().setCanceledOnTouchOutside(true);

        return v;
    }
}
