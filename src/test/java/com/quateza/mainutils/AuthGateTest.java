/*
 * Drives the access gate two ways: through the home screen's service grid against a local
 * AppServer, and directly through AuthGate.checkAccess with a stored person whose status each call
 * rewrites. Every assert reads the next activity started for a result from the Robolectric shadow.
 * Reading consumes it, so each check sees only the screen its own call opened. The shared passed
 * flag records whether the gate ran its callback, and popup() finds the dialog the gate shows when
 * the user must pick an action instead.
 */
package com.quateza.mainutils;

import static com.quateza.fragment.Fragment_Home_NewTest.home;
import static com.quateza.ui.MainActivityTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.quateza.AppRun;
import com.quateza.bean.PersonBean;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.ui.DepositCommonActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.MainActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.ToVipActivcity;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AuthGateTest {

    /**
     * Returns the latest popup only while it is still showing, so a dismissed dialog reads as
     * null; that lets a test assert that a button click closed it.
     */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The home's services pass the gate: signed out to login, an unverified user to the real-name form. */
    @Test
    public void homeServicesSendSignedOutToLoginAndUnverifiedToRealName() throws Exception {
        // The server is stopped in finally so a failed assert does not leave it running for later
        // tests.
        AppServer server = AppRun.server();
        try {
            MainActivity main = main().get();
            GridView grid = (GridView) home(main).findViewById(R.id.gv_service);
            // While signed out, the first tile must open LoginActivity with AuthGate.REQUEST_LOGIN
            // as its request code.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(AuthGate.REQUEST_LOGIN, login.requestCode);

            // Signing in against the local server turns the next tap from the login branch into
            // the real-name branch.
            AppRun.signIn(server, "13800138000", "abc12345");
            Thread.sleep(1000); // MainUtils.isFastClick drops a second tap within a second
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            // The unverified user gets a popup rather than an intent; its real-name button must
            // start RealNameActivity_A with request code 100 and dismiss the popup.
            popup().getContentView().findViewById(R.id.btn_realName).performClick();
            ShadowActivity.IntentForResult realName = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(RealNameActivity_A.class.getName(), realName.intent.getComponent().getClassName());
            assertEquals(100, realName.requestCode);
            assertNull(popup());
        } finally {
            server.stop();
        }
    }

    private boolean passed;

    /**
     * Writes status into the stored person, clears passed, runs the gate and returns what it
     * started for a result, or null when it opened nothing.
     */
    private ShadowActivity.IntentForResult check(String routeType, int status, Activity activity) {
        PersonBean person = MyApplication.getDbManager().queryPerson();
        person.setTranseform_user_status(status);
        MyApplication.getDbManager().save(person);
        passed = false;
        AuthGate.checkAccess(routeType, activity, () -> passed = true);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Route "1" needs a login only, "2" a real name too, any other also no blocked or deposit state. */
    @Test
    public void userStatusDecidesWhatTheGateOpens() throws Exception {
        // The saved account and the session value are in place before the gate runs; u_auth_status
        // 3 is what the status screen later receives as its "auth" extra.
        PersonBean person = new PersonBean();
        person.setU_account("13800138000");
        person.setU_auth_status(3);
        MyApplication.getDbManager().save(person);
        SpUtils.putValue(RuntimeEnvironment.getApplication(), "session", "s1");
        Activity activity = Robolectric.setupActivity(Activity.class);

        // Route "1" with status 1 passes, route "3" with status 2 opens RealStatusActivity, status
        // 5 blocks with no screen at all, and route "2" with status 4 passes.
        check("1", 1, activity);
        assertTrue(passed);
        ShadowActivity.IntentForResult status = check("3", 2, activity);
        assertEquals(RealStatusActivity.class.getName(), status.intent.getComponent().getClassName());
        assertEquals(3, status.intent.getIntExtra("auth", 0));
        assertFalse(passed);
        assertNull(check("3", 5, activity));
        assertFalse(passed);
        check("2", 4, activity);
        assertTrue(passed);

        // Route "3" with status 4 blocks and shows a popup whose button starts ToVipActivcity for
        // a result; with status 8 the same button starts DepositCommonActivity with plain
        // startActivity, hence getNextStartedActivity there.
        check("3", 4, activity);
        assertFalse(passed);
        popup().getContentView().findViewById(R.id.btn_huiyuan).performClick();
        assertEquals(ToVipActivcity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        check("3", 8, activity);
        popup().getContentView().findViewById(R.id.btn_huiyuan).performClick();
        assertEquals(DepositCommonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With "againlogin" stored as "3" and status 6, even route "1" redirects to
        // LoginPersonActivity and withholds the callback.
        SpUtils.putString(activity, "againlogin", "3");
        ShadowActivity.IntentForResult relogin = check("1", 6, activity);
        assertEquals(LoginPersonActivity.class.getName(), relogin.intent.getComponent().getClassName());
        assertFalse(passed);
    }
}
