/*
 * Drives the provider upgrade from start to finish against an AppServer started for the test. It
 * signs in, opens the level page, follows it to the ApplyPosActivity form, and fills and submits
 * that form to reach the web cashier. It then reads the upgrade state from the server twice:
 * before and after the test marks the order paid. upgradeState fetches that state as JSON, and
 * commonPage turns it into the UpgradeCommonActivity a user would see, so each state is checked on
 * screen as well as by its type number. The server is stopped in finally, so a failing assert does
 * not leave it running.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quateza.AppRun;
import com.quateza.bean.AddressBean;
import com.quateza.bean.UserUpgradeQueryBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpdateLevelActivityTest {

    /** The mine page's upgrade item: the state the server gives, as Fragment_Mine reads it. */
    private static JSONObject upgradeState(String session) throws Exception {
        // Appends the session to the query URL and keeps only the "data" object. Its int "type" is
        // what the test compares, going 1, 3, 2 along the flow.
        return AppRun.get(AppConfig.userUpgradeQueryUrl + session).getJSONObject("data");
    }

    /**
     * The JSON state is passed through Gson into a UserUpgradeQueryBean extra, and Gson drops JSON
     * fields with no matching bean field. A renamed server field would therefore reach the page as
     * the bean's default.
     */
    private static UpgradeCommonActivity commonPage(JSONObject state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeCommonActivity.class).putExtra("title", "升级")
                .putExtra("queryBean", new Gson().fromJson(state.toString(), UserUpgradeQueryBean.class));
        // setup() takes the activity through create, start and resume, so its views are filled in
        // before it is returned.
        return Robolectric.buildActivity(UpgradeCommonActivity.class, intent).setup().get();
    }

    /**
     * Not upgraded: the level page leads to the upgrade form, ordered with one POS and paid at the
     * web cashier. Until the test's call pays it the state is "waiting" (spinner, a retry that
     * shows the levels without the button); paid, it is upgraded.
     */
    @Test
    public void upgradeWaitsForItsPaymentThenIsDone() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, "13800138000", "abc12345");
            // Type 1 is the starting state, before any upgrade order exists.
            assertEquals(1, upgradeState(session).getInt("type"));
            Intent levelIntent = new Intent(RuntimeEnvironment.getApplication(), UpdateLevelActivity.class).putExtra("title", "升级");
            UpdateLevelActivity level = Robolectric.buildActivity(UpdateLevelActivity.class, levelIntent).setup().get();
            level.findViewById(R.id.btn_update).performClick();
            Intent formIntent = shadowOf(level).getNextStartedActivity();
            assertEquals(ApplyPosActivity.class.getName(), formIntent.getComponent().getClassName());

            ApplyPosActivity form = Robolectric.buildActivity(ApplyPosActivity.class, formIntent).setup().get();
            // The form sets its title only after a request, so the test waits for it instead of
            // reading it right after setup.
            AppRun.await("the form", () -> "升级服务商".equals(((TextView) form.findViewById(R.id.top_title)).getText().toString()));
            assertEquals("¥109.00", ((TextView) form.findViewById(R.id.tv_searchMoney)).getText().toString());
            ListView payList = form.findViewById(R.id.lv_zhifu);
            // Position 2 with id 2 is the third row of the pay list.
            payList.performItemClick(null, 2, 2);
            ((EditText) form.findViewById(R.id.et_name)).setText("张三");
            ((EditText) form.findViewById(R.id.et_phone)).setText("13900139000");
            form.findViewById(R.id.ll_address).performClick();
            // Answers the region picker the form started, as if the user chose province, city and
            // district. With the street typed next, the order's address is the four parts joined
            // with no separator: 北京市 + 北京市 + 东城区 + 东华门大街1号.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra("provinceBean", new AddressBean("北京市", "110000"))
                    .putExtra("cityBean", new AddressBean("北京市", "110100"))
                    .putExtra("countryBean", new AddressBean("东城区", "110101")));
            ((EditText) form.findViewById(R.id.et_address)).setText("东华门大街1号");
            form.findViewById(R.id.rl_zhifu).performClick();
            AppRun.await("the cashier", () -> shadowOf(form).peekNextStartedActivity() != null);
            assertEquals(WebviewZhifuActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
            // Checks every stored order. This holds because the form is the only thing that has
            // ordered on this server.
            server.state().orders.values().forEach(order -> assertEquals("北京市北京市东城区东华门大街1号", order.info.get("address").getAsString()));

            JSONObject waiting = upgradeState(session);
            // Type 3 is the waiting state: ordered but not yet paid.
            assertEquals(3, waiting.getInt("type"));
            UpgradeCommonActivity waitingPage = commonPage(waiting);
            assertEquals(View.VISIBLE, waitingPage.findViewById(R.id.avi).getVisibility());
            assertEquals("重新升级", ((Button) waitingPage.findViewById(R.id.btn_go)).getText().toString());
            waitingPage.findViewById(R.id.btn_go).performClick();
            Intent retry = shadowOf(waitingPage).getNextStartedActivity();
            assertEquals(UpdateLevelActivity.class.getName(), retry.getComponent().getClassName());
            // The default is true, so this assert fails both when the extra is missing and when it
            // is true.
            assertFalse(retry.getBooleanExtra("showBtn", true));

            // Marks the newest upgrade order paid on the server. Only after this does the state
            // move to 2.
            assertTrue(server.area(OrderRoutes.class).paid(ToVipActivcityTest.lastOrder(server, "upgrade").no));
            JSONObject done = upgradeState(session);
            assertEquals(2, done.getInt("type"));
            UpgradeCommonActivity donePage = commonPage(done);
            assertEquals("您已升级为服务商，享受服务商费率", ((TextView) donePage.findViewById(R.id.tv_content1)).getText().toString());
            assertEquals(View.GONE, donePage.findViewById(R.id.btn_go).getVisibility());
            donePage.findViewById(R.id.btn_back).performClick();
            // The back button just finishes the page, with no next activity.
            assertTrue(donePage.isFinishing());
        } finally {
            server.stop();
        }
    }
}
