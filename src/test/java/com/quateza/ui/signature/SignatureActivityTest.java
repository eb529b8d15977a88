/*
 * Checks the signature screen on its own against a local HTTP server that records the upload and
 * always answers with success. The drawn strokes must be written as a PNG file named after the
 * order number. The same bytes must reach the server in a multipart body along with the order
 * number, and then the results screen opens and the signature screen finishes. The server is
 * started and set as the app's base URL before each test and stopped after it.
 */
package com.quateza.ui.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quateza.dsmobleps.R;
import com.quateza.ui.qpboc.QpbocResultsActivity;
import com.quateza.utils.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    private HttpServer server;
    /**
     * Written on the HTTP server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String uploadQuery;
    private volatile String uploadBody;

    /** The upload endpoint: notes the request and answers that the picture is stored. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the port in use is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uploadQuery = exchange.getRequestURI().getRawQuery();
            // ISO-8859-1 maps every byte to exactly one char, so the binary PNG bytes inside the
            // multipart body can be matched with contains.
            uploadBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            byte[] answer = "{\"ec\":200,\"em\":\"上传成功\",\"data\":{\"url\":\"upload/10/1.png\"}}".getBytes(StandardCharsets.UTF_8);
            // The length is known in advance, so the reply is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set before the activity is built, so the upload goes to this server.
        AppConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Opened as QpbocPwdActivity opens it: the drawn signature is saved as a PNG named by the
     * order, uploaded with the order number, and the result screen opens for that order.
     */
    @Test
    public void savesTheDrawnSignatureAsPngAndOpensTheOrdersResult() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra("money", "100.00")
                .putExtra("free", "0.60")
                .putExtra("title", "交易签名")
                .putExtra("orderNo", "NFC1001")
                .putExtra("crop", false)
                .putExtra("format", "PNG");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View pad = activity.findViewById(R.id.sv_signature);
        pad.layout(0, 0, 300, 200);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 90);
        touch(pad, MotionEvent.ACTION_MOVE, 240, 40);
        touch(pad, MotionEvent.ACTION_UP, 240, 40);
        // The PNG is read right after the click, so the file must be written during the click; the
        // upload finishes later.
        activity.findViewById(R.id.btn_confirm).performClick();

        // The file is named "<orderNo>.png" inside AppConfig.appDirPath.
        byte[] png = Files.readAllBytes(new File(AppConfig.appDirPath + "NFC1001.png").toPath());
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));

        Intent next = null;
        // Idles the main looper for up to 10 seconds of wall time, so the upload reply posted from
        // the network thread can run and start the next screen.
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no result screen", next);
        assertEquals(QpbocResultsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NFC1001", next.getStringExtra("order_no"));
        assertEquals("100.00", next.getStringExtra("money"));
        assertTrue(uploadQuery.startsWith("map=imgUploadUrl&plum_session_api="));
        assertTrue(uploadBody.contains("filename=\"NFC1001.png\""));
        assertTrue(uploadBody.contains(new String(png, StandardCharsets.ISO_8859_1)));
        // The orderNo part carries a Content-Length of 7, the length of "NFC1001".
        assertTrue(uploadBody.contains("name=\"orderNo\"\r\nContent-Length: 7\r\n\r\nNFC1001"));
        assertTrue(activity.isFinishing());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads until end of stream in 4096-byte chunks, so a body of any size comes back whole.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
