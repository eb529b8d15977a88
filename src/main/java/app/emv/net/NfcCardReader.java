/*
 * Acts as an NfcAdapter reader-mode callback. start enables reader mode on an activity,
 * onTagDiscovered keeps the latest tag, and readTag and writeTag act on that stored tag until init
 * or release clears it. A tag can only arrive after start has enabled reader mode with NFC
 * switched on. writeTag turns data into one NDEF record, then writes it to an NDEF tag or formats
 * a formatable tag with it.
 */
package app.emv.net;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;

/**
 * 描述:标签卡读写。start/attach 后以读卡器模式等待标签，readTag/readToken 给出最近贴上的标签卡号，
 * writeTag 把激活数据写入该标签。结果码：100 成功，101 标签不可写，102 数据写入失败，104 NFC 不可用，105 没有标签
 */
public class NfcCardReader implements NfcAdapter.ReaderCallback {

    public static final String RESULT_SUCCESS = "100";
    public static final String RESULT_NOT_WRITABLE = "101";
    public static final String RESULT_WRITE_FAILED = "102";
    public static final String RESULT_NFC_UNAVAILABLE = "104";
    public static final String RESULT_NO_TAG = "105";

    /**
     * Covers NFC-A, B, F and V tags. No extras bundle is passed, so reader mode runs with the
     * platform defaults.
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V;

    private Activity activity;
    private NfcAdapter adapter;
    /**
     * Written from the reader callback and read by the other methods; volatile makes the newest
     * tag visible across threads.
     */
    private volatile Tag tag;

    /**
     * 清除已读到的标签
     */
    public void init() {
        tag = null;
    }

    public void attach(Activity activity) {
        start(activity);
    }

    public void start(Activity activity) {
        this.activity = activity;
        adapter = NfcAdapter.getDefaultAdapter(activity);
        // With no adapter, or with NFC switched off, reader mode is not enabled and tag stays
        // null, so reads return 105.
        if (adapter != null && adapter.isEnabled()) {
            adapter.enableReaderMode(activity, this, READER_FLAGS, null);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        this.tag = tag;
    }

    /**
     * 标签卡号（UID 的十六进制），没有读到标签时为 105
     */
    public String readTag() {
        Tag current = tag;
        return current == null ? RESULT_NO_TAG : BytesUtil.bytesToHex(current.getId());
    }

    public String readToken() {
        return readTag();
    }

    public String writeTag(String data) {
        if (adapter == null || !adapter.isEnabled()) {
            return RESULT_NFC_UNAVAILABLE;
        }
        Tag current = tag;
        if (current == null) {
            return RESULT_NO_TAG;
        }
        // Data starting with "http" becomes a URI record; anything else becomes a text record.
        NdefRecord record = data.startsWith("http") ? NdefRecord.createUri(data) : NdefRecord.createTextRecord(null, data);
        NdefMessage message = new NdefMessage(record);
        Ndef ndef = Ndef.get(current);
        NdefFormatable formatable = NdefFormatable.get(current);
        try {
            // A tag that exposes Ndef gets a plain write. A tag that is only NdefFormatable is
            // formatted with the message, which writes it in the same step.
            if (ndef != null) {
                ndef.connect();
                try {
                    if (!ndef.isWritable()) {
                        return RESULT_NOT_WRITABLE;
                    }
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
            } else if (formatable != null) {
                formatable.connect();
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
            } else {
                return RESULT_NOT_WRITABLE;
            }
            return RESULT_SUCCESS;
        } catch (IOException e) { // 标签已离开
            return RESULT_NO_TAG;
        } catch (FormatException e) {
            return RESULT_WRITE_FAILED;
        }
    }

    public void release() {
        // Reader mode is disabled only if start obtained an adapter and an activity; the stored
        // tag is cleared either way.
        if (adapter != null && activity != null && adapter.isEnabled()) {
            adapter.disableReaderMode(activity);
        }
        tag = null;
    }
}
