/*
 * Tests AuthHelper.checkVerifyStatus, which reads the stored person's status and icon limit and
 * then does one of three things: runs the callback, opens the status screen for a result, or shows
 * the real-name popup.
 */
package com.quateza.mainutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.quateza.bean.PersonBean;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.ui.RealStatusActivity;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {

    private boolean passed;

    /**
     * Saves a new person on every call so no status or limit carries over from the previous check,
     * and clears passed so each assert sees only this call's outcome.
     */
    private void check(Activity activity, int status, int iconLimit) {
        PersonBean person = new PersonBean();
        person.setU_account("13800138000");
        person.setTranseform_user_status(status);
        person.setPersonal_icon_limit(iconLimit);
        MyApplication.getDbManager().save(person);
        passed = false;
        AuthHelper.checkVerifyStatus(activity, () -> passed = true);
    }

    /** The link screens' check: status 1 asks for the real name; status 2 blocks only with icon limit 2. */
    @Test
    public void statusTwoBlocksOnlyWithIconLimitTwo() {
        // The session is stored before the activity starts, so it is present for every check that
        // follows.
        SpUtils.putValue(RuntimeEnvironment.getApplication(), "session", "s1");
        Activity activity = Robolectric.setupActivity(Activity.class);

        // Status 2 with limit 2 must open RealStatusActivity with REQUEST_AUTH_STATUS and withhold
        // the callback.
        check(activity, 2, 2);
        ShadowActivity.IntentForResult status = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RealStatusActivity.class.getName(), status.intent.getComponent().getClassName());
        assertEquals(AuthHelper.REQUEST_AUTH_STATUS, status.requestCode);
        assertFalse(passed);
        // The same status with limit 1 lets the callback run.
        check(activity, 2, 1);
        assertTrue(passed);
        // Status 1 blocks and shows a popup holding the real-name button.
        check(activity, 1, 1);
        assertFalse(passed);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.btn_realName));
    }
}
