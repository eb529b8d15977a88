/*
 * Robolectric test of binding an NFC label card in one screen, against a local server. NFC
 * hardware is turned on and a mock tag with NDEF technology is dispatched to the screen. The
 * region is picked through a real AddressActivity whose result is fed back. The first category and
 * shop are then taken with the next button until the screen finishes. The server's merchant record
 * and the shadowed tag's written NDEF message are compared with what the screen returned.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.dsmobleps.R;
import com.quateza.ui.label.LabelCardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import server.AppServer;
import server.Merchant;

/**
 * LabelCardTest.BlankTag shadows the tag so the message written to it is kept in BlankTag.written
 * for the last check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LabelCardTest.BlankTag.class)
public class BindCardActivityTest {

    /**
     * The one-screen binding: the tag read on step one is checked, the region (to its county)
     * brings the first category and shop, and the shop's pay address is written on the tag.
     */
    @Test
    public void bindsTheTappedTagToTheShopOfTheRegion() throws Exception {
        AppServer server = AppRun.server();
        try {
            // NFC needs the hardware flag, the package feature and an enabled adapter before the
            // screen receives tag events.
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
            // Sets up this phone's user through CardsRun; the merchant looked up at the end uses
            // the same phone.
            CardsRun.open(CardsRun.verified(server, "13800138053"), "40001");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindCardActivity.class).putExtra("title", "绑定标签卡");
            BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, intent).setup().get();
            // Tag.createMockTag is hidden, so it is called by reflection with an id, one
            // technology and one empty extras bundle.
            Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                    ClassParameter.from(byte[].class, new byte[]{0x04, 0x11, 0x22, 0x33}),
                    ClassParameter.from(int[].class, new int[]{6}), // TagTechnology.NDEF
                    ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                    ClassParameter.from(long.class, 0L));
            shadowOf(NfcAdapter.getDefaultAdapter(bind)).dispatchTagDiscovered(tag);
            // Lets the tag dispatch and the work it posts run before the tag check is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView number = (TextView) bind.findViewById(R.id.tv_number);
            // The tag number appears once the server has checked the tag.
            AppRun.await("the tag checked", () -> number.getText().length() > 0);

            bind.findViewById(R.id.rl_region).performClick();
            Intent pick = shadowOf(bind).getNextStartedActivity();
            AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
            // The first row is clicked at each of the three levels, after waiting for that level
            // to load.
            for (int list : new int[]{R.id.lv_province, R.id.lv_city, R.id.lv_country}) {
                ListView rows = (ListView) address.findViewById(list);
                AppRun.await("regions", () -> rows.getCount() > 0);
                shadowOf(rows).performItemClick(0);
            }
            // The picker's own result intent is fed back under the intent the screen started.
            shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
            TextView category = (TextView) bind.findViewById(R.id.tv_type);
            AppRun.await("the first category", () -> category.getText().toString().equals("超市便利"));
            // The first click moves past the category to the shop.
            bind.findViewById(R.id.next).performClick();
            TextView shop = (TextView) bind.findViewById(R.id.tv_shop_name);
            AppRun.await("the first shop", () -> shop.getText().toString().equals("朝阳社区便利店"));
            // The second click activates the tag and writes the shop's pay address to it, and the
            // screen then finishes.
            bind.findViewById(R.id.next).performClick();
            AppRun.await("the tag activated", bind::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
            // The merchant's first tag is the one just bound.
            Merchant.Tag bound = server.state().merchant(server.state().user("13800138053")).tags.get(0);
            assertTrue(bound.active);
            assertEquals(bound.sn, shadowOf(bind).getResultIntent().getStringExtra("bankNum"));
            // The first written record's URI must equal the nfcTag the server stored for the tag.
            assertEquals(bound.nfcTag, LabelCardTest.BlankTag.written.getRecords()[0].toUri().toString());
        } finally {
            server.stop();
        }
    }
}
