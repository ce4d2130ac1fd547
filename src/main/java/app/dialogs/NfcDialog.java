/*
 * Dialog that listens for NFC tags while it is attached and hands decoded text to an
 * InputDialogListener. onAttach puts the activity's NFC adapter into reader mode with this
 * fragment as the callback, so onTagDiscovered runs on a background thread for each tag. That
 * method opens each supported technology in turn and passes it to a handler; only the NDEF handler
 * reads any data. Each non-blank text or URI record goes to the listener's onConfirm and then to
 * dismissDelayed. Empty messages, unsupported record types and read errors post toasts to the UI
 * thread. onDestroy reports onCancel and drops the listener, and any tag that arrives after that
 * is ignored.
 */
package app.dialogs;

import android.app.Activity;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class NfcDialog
    extends DialogFragment
    implements NfcAdapter.ReaderCallback {
    private ImageView closeButton;
    private InputDialogListener listener;

    /**
     * Set in onAttach. It stays null when the device has no NFC hardware.
     */
    NfcAdapter nfcAdapter;
    /**
     * Package-visible so the toast runnables can use its application context; null until onAttach
     * runs.
     */
    Activity activity;
    /**
     * Created lazily by getLogger and shared by every instance.
     */
    private static TagLogger logger;

    public static TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(NfcDialog.class);
        }
        return logger;
    }

    final void dismissDelayed() {
        // Schedules ReviewRunnable for this dialog on the main looper 2000 ms from now, then
        // dismisses at once, so the posted task runs after the dialog has closed.
        new Handler(Looper.getMainLooper()).postDelayed(ReviewRunnable.create(this), 2000);;
        dismiss();
    }
    public static NfcDialog newInstance() {
        NfcDialog f = new NfcDialog();
        // The fragment is given an empty arguments bundle; no arguments are read back.
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Must be set before a tag arrives; without a listener onTagDiscovered logs the tag and
     * ignores it.
     */
    public void  setListener(InputDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // With no adapter or with NFC switched off, the dialog shows a toast and closes, and
        // reader mode is never turned on.
        if (nfcAdapter == null) {
            Toast.makeText(activity, "Your phone does not support NFC.", Toast.LENGTH_LONG).show();
            dismiss();
        } else if (!nfcAdapter.isEnabled()) {
            Toast.makeText(activity, "NFC is disabled in Settings for this app.", Toast.LENGTH_LONG).show();
            dismiss();

        } else { // here, tell the phone to listen for NFC tags

            // Reader mode sends tags of types A, B, F, V and barcode to onTagDiscovered while the
            // activity is in the foreground; no extras bundle is passed.
            nfcAdapter.enableReaderMode(activity,
                                        this,
                                        NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                                            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V
                                            | NfcAdapter.FLAG_READER_NFC_BARCODE,
                                        null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, 0);
        // The back key can cancel the dialog, but a touch outside it cannot, as set below.
        setCancelable(true);

        //get views etc.
        View view = inflater.inflate(LayoutIds.dialog_nfc, container);
        closeButton = view.findViewById(ViewIds.close);

        //attach touch fx
        ViewHelper.TouchFeedback.addDefaultFadeFeedback(closeButton);
        // The close button's click is handled by a ReviewFeedbackClickListener built for this
        // dialog.
        closeButton.setOnClickListener(ReviewFeedbackClickListener.create(this));
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCancel is reported on every destroy while a listener is set, even after onConfirm has
        // already run. Clearing the listener makes later tags return early.
        if (listener != null){
            listener.onCancel();
        }
        listener = null;
    }

    // This is called on a background thread.
    @Override
    public void onTagDiscovered(Tag tag) {
        if (tag == null) {
            return;
        }
        if (listener == null) {
            getLogger().logDebug("Detected NFC when listener is not set");
            return;
        }

        // Read the Technology Enumerator from the tag
        String[] techList;

        // The tech list holds class names, and they are matched against the android.nfc.tech class
        // names below.
        techList = tag.getTechList();

        ArrayList<TagTechnology> techs = new ArrayList<TagTechnology>();

        // Only these five technologies are collected, in the order the tag lists them; any other
        // entry is skipped.
        for (String tech : techList) {
            if (tech.equals(NfcA.class.getName())) {
                techs.add(NfcA.get(tag));
            } else if (tech.equals(MifareClassic.class.getName())) {
                techs.add(MifareClassic.get(tag));
            } else if (tech.equals(IsoDep.class.getName())) {
                techs.add(IsoDep.get(tag));
            } else if (tech.equals(Ndef.class.getName())) {
                techs.add(Ndef.get(tag));
            } else if (tech.equals(NdefFormatable.class.getName())) {
                techs.add(NdefFormatable.get(tag));
            }
        }

        // Each technology is connected and handled in turn. An exception from connect or a handler
        // is logged, and the loop moves on to the next technology.
        for (TagTechnology t : techs) {
            try {
                t.connect();
                if (t.isConnected()) {
                    if (t instanceof NfcA) {
                        handleNfcA((NfcA) t);
                    } else if (t instanceof Ndef) {
                        handleNdef((Ndef) t);
                    } else if (t instanceof IsoDep) {
                        handleIsoDep((IsoDep) t);
                    } else if (t instanceof MifareClassic) {
                        handleMifareClassic((MifareClassic) t);
                    } else if (t instanceof NdefFormatable) {
                        handleNdefFormatable((NdefFormatable) t);
                    }
                    t.close();
                }
            } catch (Exception ex) {
                getLogger().logDebug("Failed to connect: " + t.getClass().getName());
            }
        }
    }

    // Close button click
    void onCloseClicked(View view) {
        // Uses the same delayed close as a successful read.
        dismissDelayed();
    }

    void disableReaderMode() {
        // Uses the adapter and activity stored by onAttach; the adapter is null on devices without
        // NFC.
        nfcAdapter.disableReaderMode(activity);
    }

    private void handleNfcA(NfcA nfcaTag) {

    }

    private void handleNdef(Ndef ndefTag) {
        try {
            // if the tag contains an NFC Message (an NDEF payload)
            if (ndefTag.getNdefMessage() != null && ndefTag.getNdefMessage().getRecords() != null) {
                // Every record is processed, so a message with several non-blank text or URI
                // records calls onConfirm and dismissDelayed once for each.
                for (NdefRecord nextRecord : ndefTag.getNdefMessage().getRecords()) {
                    // if it has a Well Known Type (Text, URI, etc.)
                    byte[] type = nextRecord.getType();
                    if (Arrays.equals(type, NdefRecord.RTD_TEXT)) {
                        // read the data payload (in the form of a byte array)
                        byte[] payload = nextRecord.getPayload();
                        boolean isUTF8;
                        // Bit 7 of the status byte selects the encoding: 0 means UTF-8 and 1 means
                        // UTF-16.
                        isUTF8 = ( payload[0] & 0x80 ) == 0;
                        int languageCodeLength;
                        // The low six bits hold the length of the language code that follows the
                        // status byte.
                        languageCodeLength = payload[0] & 0x3f;
                        // Example: the payload 0x02 'e' 'n' 'H' 'i' has length 5, so the language
                        // length is 2, the text length is 5 - 1 - 2 = 2, and the text decodes as
                        // UTF-8 to "Hi".
                        int textLength = payload.length - 1 - languageCodeLength;
                        new String(payload, 1, languageCodeLength, "US-ASCII");
                        String text = new String(payload, 1 + languageCodeLength, textLength, isUTF8? "UTF-8" : "UTF-16");

                        // Blank text is skipped without closing the dialog.
                        if (!StringUtils.isBlank(text)){
                            listener.onConfirm(text);
                            dismissDelayed();
                        }
                    } else if (Arrays.equals(type, NdefRecord.RTD_URI)){
                        // toUri expands the record's prefix byte into the full URI text.
                        String result = nextRecord.toUri().toString();
                        if (!StringUtils.isBlank(result)){
                            listener.onConfirm(result);
                            dismissDelayed();
                        }

                    } else {
                        // toast error to phone
                        activity.runOnUiThread(UnsupportedTypeToast.create(this));
                    }
                }
            } else {
                // Reached when the tag has no NDEF message or the message has no record array.
                activity.runOnUiThread(EmptyMessageToast.create(this));
            }

        } catch (Exception e) {
            // Any failure while reading, such as a payload shorter than its stated language
            // length, is logged here and reported with a read error toast.
            getLogger().logDebug("Failed to get NFCDef record: " + e.getMessage());
            activity.runOnUiThread(ReadErrorToast.create(this));
        }
    }

    private void handleIsoDep(IsoDep isodepTag) {
        // handle IsoDep
    }

    private void handleMifareClassic(MifareClassic mfcTag) {
        // handle MifareClassic
    }

    private void handleNdefFormatable(NdefFormatable ndefFormatableTag) {
        // handle NdefFormatable
    }
}
