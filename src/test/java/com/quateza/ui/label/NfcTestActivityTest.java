/*
 * Checks that the NFC test screen, once resumed, has foreground dispatch enabled on the adapter
 * held by NfcHelper, and shows a tapped tag's id as uppercase hex. The NDEF text record is sent
 * only as intent payload; the screen shows the tag id, not the record's text.
 */
package com.quateza.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import com.quateza.dsmobleps.R;
import com.quateza.utils.NfcHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NfcTestActivityTest {

    /** The screen takes tags by foreground dispatch while resumed and shows the tapped tag's number. */
    @Test
    public void showsTheTappedTagsNumber() {
        // Both the hardware flag and the system feature are set before the activity is built, so
        // the default adapter exists when setup runs the screen through onResume.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<NfcTestActivity> controller = Robolectric.buildActivity(NfcTestActivity.class).setup();
        NfcTestActivity activity = controller.get();
        // Foreground dispatch is enabled in the screen's resume step, so the shadow adapter must
        // report this activity right after setup.
        assertSame(activity, shadowOf(NfcHelper.nfcAdapter).getEnabledActivity());

        // The tag id bytes 04 A2 3B 11 are what the screen must print, as "04A23B11" with two
        // uppercase hex digits per byte; the tag lists no technologies.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x04, (byte) 0xA2, 0x3B, 0x11}),
                ClassParameter.from(int[].class, new int[0]),
                ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                        new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("zh", "label-0001"))});
        // Delivering through the controller pauses, hands over the intent and resumes the
        // activity, the way a foreground dispatch reaches a screen already in front.
        controller.newIntent(intent);

        assertEquals("04A23B11", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }
}
