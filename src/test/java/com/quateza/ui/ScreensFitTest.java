/*
 * Opens each listed form screen at 360×640 dp and checks that every named control has a non-zero
 * size and can be scrolled onto the screen. SCREENS pairs an activity class with the ids to check.
 * For each id, the whole decor view is searched, because rows of a list repeat an id. A verified
 * account on the local server lets screens that load data fill in first. Each check is retried
 * through AppRun.await until it passes.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.dsmobleps.R;
import com.quateza.ui.facepay.FacePayNewActivity;
import com.quateza.ui.label.LabelCardActivity;
import com.quateza.ui.label.LabelPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/** On a 360×640 dp phone, the controls of the form screens have room and can be reached (scrolled to). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensFitTest {

    /**
     * Each row holds the activity class first, then one or more view ids. The test casts element 0
     * to an Activity class and the rest to Integer, so any other order throws ClassCastException.
     */
    private static final Object[][] SCREENS = {
            {ApplyPosActivity.class, R.id.tv_zhifu, R.id.et_phone, R.id.tv_searchMoney, R.id.cb_xieyi, R.id.tv_xieyi},
            {InvoiceActivity.class, R.id.tv_zhifu, R.id.et_phone, R.id.tv_searchMoney},
            {BuyPosActivoty.class, R.id.et_name, R.id.et_phone, R.id.tv_zhifu, R.id.tv_searchMoney},
            {BuyPosChooseActivoty.class, R.id.tv_title},
            {CreditCardTestActivity.class, R.id.cb_xieyi},
            {FacePayNewActivity.class, R.id.btn_face},
            {LabelCardActivity.class, R.id.tv_right},
            {LabelPayActivity.class, R.id.tv_card_money, R.id.tv_money_tip, R.id.tv_searchMoney, R.id.tv_zhifu, R.id.iv_min, R.id.iv_add},
            {OpenCompanyActivity.class, R.id.btn_next},
            {RealNameActivity_B.class, R.id.cb_xieyi, R.id.btn_next},
            {ShareMoneyActivity.class, R.id.tv_balance, R.id.tv_flNotice, R.id.btn_confirm, R.id.cb_xieyi},
            {WechatAccountActivity.class, R.id.tv_savePic},
            {ApplyCardActivity.class, R.id.tv_card_name, R.id.tv_card_info},
    };

    /**
     * A depth-first walk that adds every view with the id, the root included; findViewById would
     * return only the first match.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Every view with this id (a list's rows have one each) has a size and shows once scrolled to. */
    private static boolean reachable(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, views);
        for (View view : views) {
            // A zero width or height means the control was laid out without room, even though it
            // is in the tree.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return false;
            }
            // Asks the parents, such as a scroll view, to bring the view's whole area into sight
            // at once; true means no animation.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            // getGlobalVisibleRect returns false when no part of the view is visible in the window
            // after the scroll.
            if (!view.getGlobalVisibleRect(new Rect())) {
                return false;
            }
        }
        // An id that is found nowhere counts as unreachable, so an empty match fails instead of
        // passing.
        return !views.isEmpty();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theControlsHaveRoomAndCanBeReached() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138000");
            for (Object[] screen : SCREENS) {
                Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
                // Each screen is built from an explicit intent for its own class, with no extras.
                Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
                for (int i = 1; i < screen.length; i++) {
                    int id = (Integer) screen[i];
                    // The label joins the screen's simple name and the id's resource entry name,
                    // so a timeout names the exact control.
                    AppRun.await(type.getSimpleName() + " " + activity.getResources().getResourceEntryName(id), () -> reachable(activity, id));
                }
            }
        } finally {
            server.stop();
        }
    }
}
