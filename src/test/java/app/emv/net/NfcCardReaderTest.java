/*
 * Runs NfcCardReader against Robolectric's NFC adapter in three states: no tag yet, a tapped tag
 * and a disabled adapter. It checks the codes the reader's methods return. The reader attaches to
 * a real activity and must switch the adapter to reader mode, which is where dispatched tags
 * arrive.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NfcCardReaderTest {

    /** The label-card screens poll readToken/readTag and branch on writeTag's codes. */
    @Test
    public void givesTheTappedTagsNumberAndTheScreensResultCodes() {
        // Declares NFC hardware and the NFC system feature before the adapter is requested below.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);

        NfcCardReader reader = new NfcCardReader();
        reader.attach(activity);
        assertTrue(shadowOf(adapter).isInReaderMode());
        // With no tag seen yet, both readToken and writeTag answer 105.
        assertEquals("105", reader.readToken());
        assertEquals("105", reader.writeTag("https://pay.example/label?sn=1"));

        // A mock tag with a four-byte ID and no technologies, built through Tag's hidden
        // createMockTag.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x04, 0x5C, (byte) 0xE1, 0x22}),
                ClassParameter.from(int[].class, new int[0]),
                ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        shadowOf(adapter).dispatchTagDiscovered(tag);
        // readTag gives the tag ID as uppercase hex.
        assertEquals("045CE122", reader.readTag());
        assertEquals("101", reader.writeTag("https://pay.example/label?sn=1")); // neither NDEF nor formattable

        shadowOf(adapter).setEnabled(false);
        // Once the adapter is disabled, writeTag answers 104 even though a tag was seen.
        assertEquals("104", reader.writeTag("https://pay.example/label?sn=1"));
    }
}
