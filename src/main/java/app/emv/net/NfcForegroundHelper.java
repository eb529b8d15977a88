/*
 * Routes NFC tags that support IsoDep to the current activity while it is in the foreground. The
 * constructor captures the device's default adapter and a PendingIntent that reopens the same
 * activity class with SINGLE_TOP, so Android delivers the tag to the running instance.
 * enableForeground and disableForeground do nothing when there is no adapter. The static checks
 * treat UnsupportedOperationException as false.
 */
package app.emv.net;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

/**
 * 描述:NFC前台分发管理类
 */
public class NfcForegroundHelper {

    /**
     * A single inner array means a tag qualifies when it supports IsoDep.
     */
    private static final String[][] TECH_LISTS = new String[][]{
            new String[]{
                    IsoDep.class.getName()
            }
    };

    private static final IntentFilter[] TECH_FILTERS = new IntentFilter[]{
            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
    };
    private final Activity activity;
    private final NfcAdapter adapter;
    private final PendingIntent pendingIntent;

    public NfcForegroundHelper(Activity activity) {
        this.activity = activity;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);

        pendingIntent = PendingIntent.getActivity(this.activity, 0,
                new Intent(this.activity, this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    /**
     * 检测当前设备是否支持NFC功能
     */
    public static boolean isNfcSupported(Context context) {
        boolean result = false;

        try {
            result = NfcAdapter.getDefaultAdapter(context) != null;
        } catch (UnsupportedOperationException e) {
            // nop
        }
        return result;
    }

    /**
     * 检测当前设备的NFC适配器是否已开启
     */
    public static boolean isNfcEnabled(Context context) {
        boolean result = false;

        try {
            NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(context);
            result = defaultAdapter != null && defaultAdapter.isEnabled();
        } catch (UnsupportedOperationException e) {
            // nop
        }

        return result;
    }

    public NfcAdapter getAdapter() {
        return adapter;
    }

    public void disableForeground() {
        if (this.adapter != null) {
            this.adapter.disableForegroundDispatch(activity);
        }
    }

    public void enableForeground() {
        if (this.adapter != null) {
            // Android accepts this call only while the activity is resumed, so it pairs with
            // disableForeground before the activity pauses.
            this.adapter.enableForegroundDispatch(activity, pendingIntent, TECH_FILTERS, TECH_LISTS);
        }
    }
}
