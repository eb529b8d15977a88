/*
 * Tests the reader binding page's refusals: an empty code, a code the server does not know, and a
 * reader another account already bound. It also checks that the scan icon only fills the code
 * field. Every refusal is shown as a toast while the page stays open.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;
import com.quateza.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DianQianMposBindActivityTest {

    /**
     * No code is refused on the page; a code the server does not know, or a reader someone else
     * bound, is refused with its message and the page stays; a scanned code only fills the field.
     */
    @Test
    public void refusalsKeepThePageOpen() throws Exception {
        AppServer server = AppRun.server();
        try {
            // A second account binds M2000003 first, so the later bind attempt by the first
            // account meets a reader that is already taken.
            String other = AppRun.signIn(server, "13900139000", "abc12345");
            AppRun.get(AppConfig.bindDianDeviceUrl + other + "&code=M2000003");
            // This sign-in runs after the other account's bind, so the page is opened under this
            // account.
            AppRun.signIn(server, "13800138000", "abc12345");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DianQianMposBindActivity.class).putExtra("title", "绑定设备");
            DianQianMposBindActivity bind = Robolectric.buildActivity(DianQianMposBindActivity.class, intent).setup().get();
            EditText code = bind.findViewById(R.id.et_code);

            bind.findViewById(R.id.btn_bind).performClick();
            // The empty-field toast is read straight away with no await, because this check
            // happens on the page and never reaches the server.
            assertEquals("设备编号不能为空", ShadowToast.getTextOfLatestToast());
            code.setText("X9");
            bind.findViewById(R.id.btn_bind).performClick();
            AppRun.await("the unknown code", () -> ShadowToast.showedToast("设备编号不存在"));

            // The scan icon starts CaptureActivity, and its result carries the scanned text in the
            // "codedContent" extra.
            bind.findViewById(R.id.iv_sm).performClick();
            Intent scanner = shadowOf(bind).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
            shadowOf(bind).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", "M2000003"));
            // The scan result only fills the field; nothing is sent to the server until the bind
            // button is pressed again.
            assertEquals("M2000003", code.getText().toString());
            bind.findViewById(R.id.btn_bind).performClick();
            AppRun.await("the reader bound by another", () -> ShadowToast.showedToast("该设备已被他人绑定"));
            assertFalse(bind.isFinishing());
        } finally {
            server.stop();
        }
    }
}
