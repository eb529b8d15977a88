/*
 * Prepares NFC foreground dispatch and reads what a tag carries. The constructor overwrites four
 * static fields, so the activity constructed last owns them, and they must be filled before a page
 * hands them to the adapter. readTagId and readNdefText then take the Tag from whatever Intent the
 * page receives. Each needs the EXTRA_TAG extra and returns null without it.
 */
package com.quateza.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.Charset;

import app.emv.net.BytesUtil;

/**
 * NFC 前台分发：构造时准备好适配器、PendingIntent、过滤器和技术列表（静态，供页面在 onResume/onPause 启停），
 * 并从标签 Intent 中读出卡号和 NDEF 文本
 */
public class NfcHelper {

    /**
     * NfcAdapter.getDefaultAdapter gives null on a device without NFC, so this can stay null after
     * construction.
     */
    public static NfcAdapter nfcAdapter;
    public static PendingIntent pendingIntent;
    public static IntentFilter[] intentFilters;
    public static String[][] techLists;

    public NfcHelper(Activity activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // SINGLE_TOP: 标签交给正在前台的页面的 onNewIntent
        pendingIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // A tag arriving with any of these three actions is routed to the page.
        intentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        // Each inner array is a separate alternative: a tag offering NfcA, or one offering Ndef,
        // matches the tech list.
        techLists = new String[][]{new String[]{NfcA.class.getName()}, new String[]{Ndef.class.getName()}};
    }

    /**
     * 标签卡号（UID 的十六进制），Intent 中没有标签时为 null
     */
    public static String readTagId(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        return tag == null ? null : BytesUtil.bytesToHex(tag.getId());
    }

    /**
     * 从标签读出第一条 NDEF 记录：网址记录给出网址，文本记录给出文本；标签没有 NDEF 数据时为 null
     */
    public static String readNdefText(Intent intent) throws IOException {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Ndef.get gives null for a tag that has no NDEF support, so a missing tag and a non-NDEF
        // tag both end in null.
        Ndef ndef = tag == null ? null : Ndef.get(tag);
        if (ndef == null) {
            return null;
        }
        // connect does I/O with the tag; its IOException goes to the caller. Once it succeeds, the
        // finally closes the connection on every path.
        ndef.connect();
        try {
            NdefMessage message = ndef.getNdefMessage();
            if (message == null || message.getRecords().length == 0) {
                return null;
            }
            NdefRecord record = message.getRecords()[0];
            // toUri returns null for a record it cannot map to a URI; only then is the payload
            // read as a text record.
            Uri uri = record.toUri();
            if (uri != null) {
                return uri.toString();
            }
            // 文本记录：状态字节（最高位为 UTF-16，低 6 位为语言码长度）、语言码、文本
            byte[] payload = record.getPayload();
            if (payload.length == 0) {
                return "";
            }
            // Example: status byte 0x02 followed by "en" gives start = 1 + 2 = 3, so the text
            // begins at byte 3. Bit 0x80 being clear picks UTF-8.
            int start = 1 + (payload[0] & 0x3F);
            return new String(payload, start, payload.length - start,
                    Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16"));
        } catch (FormatException e) {
            // A malformed NDEF message reads as null rather than throwing.
            return null;
        } finally {
            ndef.close();
        }
    }
}
