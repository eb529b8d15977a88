package com.quateza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.quateza.bean.PersonBean;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.AppServer;

/**
 * Test helper: the server replacement in-process with the app pointed at it, waiting on the main
 * looper for answers, and a user signed in the way the login screens leave one.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the server replacement on a free port and points AppConfig (and the outside services) at it. */
    public static AppServer server() throws Exception {
        // MainUtils.isFastClick drops a tap within a second of the last one, by the wall clock,
        // which goes on across tests: each test starts with no recent tap.
        Field lastClick = MainUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        AppServer server = AppServer.start(0);
        AppConfig.setBaseUrl(server.baseUrl());
        AppConfig.setServicesUrl(server.baseUrl());
        return server;
    }

    /** Runs the main looper until {@code done} holds, for at most 15 s. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed GET of {@code url} as HttpUtils.getSigned sends it; the answer's JSON. */
    public static JSONObject get(String url) throws Exception {
        String timeUrl = url + "&time_stamp=" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(timeUrl + "&sign_str=" + Md5Utils.generateSign(timeUrl)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * Registers {@code phone} on the server, logs in through loginUrl and stores the answer as
     * LoginActivity does (the person in the app's database, the session under "session").
     * Returns the session.
     */
    public static String signIn(AppServer server, String phone, String password) throws Exception {
        if (server.state().user(phone) == null) {
            server.state().register(phone, password);
        }
        JSONObject answer = get(AppConfig.loginUrl + "&phone=" + phone + "&password=" + URLEncoder.encode(password, "UTF-8"));
        JSONObject data = answer.getJSONObject("data");
        Context context = MyApplication.getInstance();
        MyApplication.personDBManager.save(new Gson().fromJson(data.toString(), PersonBean.class));
        String session = data.getString("plum_session_api");
        SpUtils.putValue(context, "session", session);
        return session;
    }

    /**
     * Passes real-name verification on the server as the two steps of RealNameActivity_A/_B send
     * it (authNameUrl, realAuthSubmitAltUrl), with a savings card of the seed's first bank.
     * The app's stored person changes only at the next signIn.
     */
    public static void verify(String session, String name, String idNumber, String card) throws Exception {
        String person = "&name=" + URLEncoder.encode(name, "UTF-8") + "&idCard=" + idNumber;
        get(AppConfig.authNameUrl + session + person);
        get(AppConfig.realAuthSubmitAltUrl + session + person + "&bankId=1&bankCard=" + card
                + "&phone=13900000009&frontal=&opposite=&bankImg=&hand=");
    }

    /**
     * The text of the QR code in {@code picture}. The server's port is in the code, and for a few
     * ports zxing's QRCodeReader takes part of the data for a finder pattern and finds nothing;
     * its multi reader weighs every candidate and finds them all.
     */
    public static String qrText(Bitmap picture) throws Exception {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeMultiReader().decodeMultiple(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, true))[0].getText();
    }
}
