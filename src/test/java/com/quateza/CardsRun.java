/*
 * Sets up merchant state for collecting-job tests by calling the server's API directly through
 * AppRun.get. Each answer's ec is checked for 200, so a rejected step fails at once rather than in
 * a later screen. verified needs AppRun.server to have run first, and open needs the session that
 * verified returns.
 */
package com.quateza;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;

import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import server.AppServer;

/**
 * Test helper for the collecting jobs: a merchant signed in after real-name verification (name,
 * ID number and settlement card through the server's API, as RealNameActivity_A and _B send
 * them), and a channel opened as its opening screen sends it.
 */
public final class CardsRun {

    /** The verified merchant's settlement card (中国工商银行 savings) and ID number. */
    public static final String SAVINGS_CARD = "6222021234567894", ID_NUMBER = "110105199001011232";

    private CardsRun() {
    }

    /** Signs phone in verified as 张三; returns the session, the person stored as after login. */
    public static String verified(AppServer server, String phone) throws Exception {
        // The first sign-in gives the session that the two verification requests need.
        String session = AppRun.signIn(server, phone, "abc12345");
        String name = URLEncoder.encode("张三", "UTF-8");
        assertEquals(200, AppRun.get(AppConfig.authNameUrl + session + "&name=" + name + "&idCard=" + ID_NUMBER).getInt("ec"));
        assertEquals(200, AppRun.get(AppConfig.realAuthSubmitAltUrl + session + "&name=" + name + "&phone=" + phone
                + "&idCard=" + ID_NUMBER + "&bankId=1&bankCard=" + SAVINGS_CARD
                + "&frontal=&opposite=&bankImg=&hand=").getInt("ec"));
        // Signing in again reloads the person, so the copy stored in the app reflects the verified
        // state.
        return AppRun.signIn(server, phone, "abc12345");
    }

    /** Opens the channel with the form its opening screen sends (dates, region 北京 朝阳, a shop). */
    public static void open(String session, String channelCode) throws Exception {
        // Sends every field of the opening form, with fixed region and shop codes. The end date
        // goes as encoded text rather than a date.
        assertEquals(200, AppRun.get(AppConfig.pospRegisterChannelUrl + session + "&channelCode=" + channelCode
                + "&startDate=2020-01-01&endDate=" + URLEncoder.encode("长期", "UTF-8")
                + "&proCode=110000&cityCode=110100&countyCode=110105&address=1"
                + "&shopCategory=" + URLEncoder.encode("超市便利", "UTF-8") + "&shopCode=S110100001").getInt("ec"));
    }

    /**
     * Taps a button that MainUtils.isFastClick guards, as a user does some time after the last
     * tap (which may have been another test's).
     */
    public static void tap(View view) {
        // This is the same reset as in AppRun.server, done on every tap because a test's earlier
        // taps set lastClickTime again.
        ReflectionHelpers.setStaticField(MainUtils.class, "lastClickTime", 0L);
        view.performClick();
    }
}
