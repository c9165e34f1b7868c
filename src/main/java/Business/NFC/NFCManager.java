/*
 * Wraps the device NFC adapter for one activity. verifyNFC fetches the adapter and must run first,
 * because enableDispatch and disableDispatch use the field it sets. Once dispatch is on, tags
 * scanned while the activity is in front are delivered back to that activity. writeTag then writes
 * an NdefMessage to such a tag. It uses the NDEF connection if the tag already has one, and
 * otherwise formats the tag with the message.
 */
package Business.NFC;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;

/**
 * The activity's access to the NFC adapter: checks it, turns the foreground dispatch on and off
 * and writes NDEF messages to tags.
 */
public class NFCManager {
    private Activity activity;
    private NfcAdapter nfcAdpt;

    public NFCManager(Activity activity) {
        this.activity = activity;
    }

    public void verifyNFC() throws NFCNotSupported, NFCNotEnabled {
        // Stores the adapter for the later dispatch calls; it is null on devices without NFC,
        // which the next check turns into NFCNotSupported.
        nfcAdpt = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdpt == null) {
            throw new NFCNotSupported();
        }
        if (!nfcAdpt.isEnabled()) {
            throw new NFCNotEnabled();
        }
    }

    public void enableDispatch() {
        // The intent targets the activity's own class, and SINGLE_TOP makes a scanned tag reach
        // the instance already on top instead of starting a new one.
        Intent nfcIntent = new Intent(activity, activity.getClass());
        nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, nfcIntent, 0);
        // Null filters and tech lists mean every tag type is dispatched to this activity while it
        // is in the foreground.
        nfcAdpt.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public void disableDispatch() {
        nfcAdpt.disableForegroundDispatch(activity);
    }

    /**
     * Writes the message to an NDEF tag, or formats a formattable tag with it.
     */
    public void writeTag(Tag tag, NdefMessage message) throws IOException, FormatException {
        // Ndef.get returns null when the tag is not NDEF-formatted, which sends it to the format
        // branch, where formatting also writes the message.
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            ndef.connect();
            ndef.writeNdefMessage(message);
            // Closed only after a successful write; an IOException or FormatException leaves the
            // method before this line.
            ndef.close();
        } else {
            NdefFormatable formatable = NdefFormatable.get(tag);
            formatable.connect();
            formatable.format(message);
            formatable.close();
        }
    }

    public static class NFCNotSupported extends Exception {
    }

    public static class NFCNotEnabled extends Exception {
    }
}
