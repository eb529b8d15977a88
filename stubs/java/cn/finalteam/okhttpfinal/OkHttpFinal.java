/*
 * Stand-in for cn.finalteam.okhttpfinal (the app's HTTP layer, not served by any registry): a small
 * working replacement on okhttp 3.14.9. OkHttpFinal holds the one OkHttpClient that every request
 * of HttpRequest goes through; MyApplication sets it up at start.
 */
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

public class OkHttpFinal {

    private static OkHttpFinal instance;

    private OkHttpClient okHttpClient;

    public static synchronized OkHttpFinal getInstance() {
        if (instance == null) {
            instance = new OkHttpFinal();
        }
        return instance;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        okHttpClient = configuration.createClient();
    }

    /**
     * A request made before init runs with the default configuration.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            init(new OkHttpFinalConfiguration.Builder().build());
        }
        return okHttpClient;
    }
}
