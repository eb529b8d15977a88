/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: the settings OkHttpFinal builds its client from.
 */
package cn.finalteam.okhttpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpFinalConfiguration {

    /** Connect, read and write timeout of every request that names none of its own. */
    public static final long DEFAULT_TIMEOUT = 30 * 1000L;

    private final long timeout;

    private OkHttpFinalConfiguration(Builder builder) {
        this.timeout = builder.timeout;
    }

    OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static class Builder {
        /**
         * No setters here, so every client gets DEFAULT_TIMEOUT; okhttpfinal's Builder offers
         * setTimeout.
         */
        private long timeout = DEFAULT_TIMEOUT;

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
