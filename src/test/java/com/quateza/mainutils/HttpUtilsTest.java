/*
 * Exercises HttpUtils and HttpApi against a local HttpServer that records each request's raw query
 * and body and always answers with one JSON envelope. Callbacks are expected on the main thread,
 * so every test spins Robolectric's main looper until a callback lands or ten seconds pass, either
 * through Recorder.await or an inline loop. The base URL is pointed at the server before each
 * test, so URLs built from AppConfig reach it. The volatile fields carry what the server thread
 * saw back to the test thread.
 */
package com.quateza.mainutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private volatile String receivedQuery;
    private volatile String receivedBody;

    /** Answers every request with the envelope, after noting its query and body. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw query keeps its percent-encoding, so the signature check compares the text
            // exactly as it was sent.
            receivedQuery = exchange.getRequestURI().getRawQuery();
            receivedBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] answer = "{\"ec\":200,\"em\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the bytes written, so the client can read the whole
            // envelope and stop.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        AppConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // Zero stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void signedGetCarriesTheSignOfItsUrlAndAnswersOnTheMainThread() {
        Recorder recorder = new Recorder();
        // getSigned is expected to send map, plum_session_api and time_stamp, then sign_str last,
        // built from the session appended to personalInfoUrl.
        HttpUtils.getSigned(RuntimeEnvironment.getApplication(), AppConfig.personalInfoUrl + "s1", recorder);
        recorder.await();

        assertEquals("{\"ec\":200,\"em\":\"ok\"}", recorder.body);
        assertTrue(recorder.onMainThread);
        // Everything before "&sign_str=" is the signed part; the test rebuilds baseUrl +
        // "api.php?" + that part and requires Md5Utils.generateSign of it to equal the sign that
        // was sent.
        int sign = receivedQuery.indexOf("&sign_str=");
        String signed = receivedQuery.substring(0, sign);
        assertTrue(signed.startsWith("map=personalInfoUrl&plum_session_api=s1&time_stamp="));
        assertEquals(Md5Utils.generateSign(AppConfig.baseUrl + "api.php?" + signed),
                receivedQuery.substring(sign + "&sign_str=".length()));
    }

    @Test
    public void multipartPostSendsFieldsAndFile() throws IOException {
        File image = folder.newFile("id.jpg");
        Files.write(image.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        RequestParams params = new RequestParams();
        params.addFormDataPart("image", image);
        // The integer 11 goes out as the two-character text field "11", hence "Content-Length: 2"
        // in the body check.
        params.addFormDataPart("type", 11);
        Recorder recorder = new Recorder();
        HttpUtils.post(AppConfig.imgUploadNewUrl + "s1", params, recorder);
        recorder.await();

        assertEquals("{\"ec\":200,\"em\":\"ok\"}", recorder.body);
        assertTrue(recorder.onMainThread);
        assertTrue(receivedBody.contains("name=\"type\"\r\nContent-Length: 2\r\n\r\n11"));
        assertTrue(receivedBody.contains("name=\"image\"; filename=\"id.jpg\""));
        assertTrue(receivedBody.contains("jpeg-bytes"));
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws IOException {
        int port;
        // The socket is opened on a free port and closed at once, leaving a port with no listener,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        HttpUtils.get("http://127.0.0.1:" + port + "/api.php?map=loginUrl", recorder);
        recorder.await();

        // A refused connection must report ERROR_RESPONSE_UNKNOWN without calling onSuccess, so
        // body stays null.
        assertEquals(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, recorder.failureCode);
        assertEquals(null, recorder.body);
    }

    @Test
    public void httpApiJsonPostAnswersItsStringCallbackOnTheMainThread() {
        final String[] body = new String[1];
        final boolean[] onMainThread = new boolean[1];
        // HttpApi answers through its own StringCallback rather than Recorder; onFailure writes a
        // marker so the polling loop also ends on failure.
        HttpApi.postBody(AppConfig.baseUrl + "queryPos", "{\"deviceOs\":\"android\"}", new HttpCallback.StringCallback() {
            @Override
            public void onSuccess(String s) {
                body[0] = s;
                onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                body[0] = "failure";
            }
        });
        // Same ten-second bound as Recorder.await; if nothing answers, body stays null and the
        // assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (body[0] == null && System.currentTimeMillis() < end) {
            idleMainLooper();
        }

        assertEquals("{\"ec\":200,\"em\":\"ok\"}", body[0]);
        assertTrue(onMainThread[0]);
        assertEquals("{\"deviceOs\":\"android\"}", receivedBody);
    }

    /**
     * Runs the queued main-thread tasks, then sleeps briefly so the network thread can progress
     * before the next pass.
     */
    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drains the request body in 4096-byte chunks until the stream ends at -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Records one request's outcome; await polls finished, which onFinish sets after success and
     * after failure alike, as the refused-connection test shows.
     */
    private static class Recorder extends BaseHttpRequestCallback<String> {
        volatile boolean finished;
        String body;
        int failureCode;
        boolean onMainThread;

        @Override
        protected void onSuccess(String t) {
            body = t;
            // Notes whether the callback ran on the main looper, which the tests require.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            failureCode = errorCode;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        /** Runs the main thread's queue until onFinish has come, ten seconds at most. */
        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!finished && System.currentTimeMillis() < end) {
                idleMainLooper();
            }
            assertTrue("no answer", finished);
        }
    }
}
