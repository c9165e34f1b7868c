package standin;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for an NFC tag, a device this machine lacks: an NDEF tag that keeps its id and its NDEF
 * message in memory (a blank tag holds none and only formats). It answers the tag service calls
 * that android.nfc.Tag, Ndef and NdefFormatable make: connect, read, write, format and close
 * succeed, a write keeps the message written.
 */
public class NfcTagStandIn implements InvocationHandler {
    private final byte[] id;
    public NdefMessage message;

    public NfcTagStandIn(byte[] id, NdefMessage message) {
        this.id = id;
        this.message = message;
    }

    /**
     * The intent that a tap on this tag hands to the foreground activity, with a fresh Tag as the
     * NFC service gives one on each tap.
     */
    public Intent tap() {
        Bundle ndefExtras = new Bundle();
        ndefExtras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 888);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, this);
        // A blank tag is not NDEF yet: it only formats, and a format writes its first message.
        Tag tag = message == null
                ? new Tag(id, new int[]{TagTechnology.NDEF_FORMATABLE}, new Bundle[]{new Bundle()}, 1, 1L, service)
                : new Tag(id, new int[]{TagTechnology.NDEF, TagTechnology.NDEF_FORMATABLE},
                new Bundle[]{ndefExtras, new Bundle()}, 1, 1L, service);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "ndefRead":
                return message;
            case "ndefWrite":
                message = (NdefMessage) args[1];
                return 0;
            default:
                // Status calls succeed (0) and every check (isNdef, isPresent, ...) answers true.
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) true : null;
        }
    }
}
