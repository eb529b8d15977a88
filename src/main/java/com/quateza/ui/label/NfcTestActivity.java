/*
 * Shows NFC tag data that reaches this activity while it is in the foreground. onStart constructs
 * an NfcHelper. NfcHelper's static adapter, pending intent, filters and tech lists are then used
 * to enable foreground dispatch in onResume and disable it in onPause, so tags arrive through
 * onNewIntent.
 */
package com.quateza.ui.label;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.quateza.dsmobleps.R;
import com.quateza.utils.NfcHelper;

import java.io.IOException;

public class NfcTestActivity extends AppCompatActivity {

    private TextView displayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_test);

        displayText = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NfcHelper.nfcAdapter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage ndef = (NdefMessage) rawMsgs[0];
        NdefRecord ndefRecord_0 = ndef.getRecords()[0];
        // The payload of the first record of the first NDEF message is decoded with the platform
        // default charset and shown. If the reads below succeed, the tag id replaces it.
        String textRecord_0 = new String(ndefRecord_0.getPayload());
        displayText.setText(textRecord_0);

        try {
            String uid = NfcHelper.readTagId(intent);
            NfcHelper.readNdefText(intent);
            displayText.setText(uid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is turned on or off only while the static adapter is set.
        if (NfcHelper.nfcAdapter != null) {
            NfcHelper.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        new NfcHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NfcHelper.nfcAdapter != null) {
            NfcHelper.nfcAdapter.enableForegroundDispatch(this, NfcHelper.pendingIntent, NfcHelper.intentFilters, NfcHelper.techLists);
        }
    }
}
