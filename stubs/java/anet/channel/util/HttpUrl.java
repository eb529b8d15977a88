// Stand-in for the anet network library's URL value (anet.channel, not served): a parsed URL.
package anet.channel.util;

import java.net.URI;

public class HttpUrl {

    private final String host;

    private HttpUrl(String host) {
        this.host = host;
    }

    /** Null when url is not an absolute URL with a host. */
    public static HttpUrl parse(String url) {
        try {
            String host = new URI(url.trim()).getHost();
            return host == null ? null : new HttpUrl(host);
        } catch (Exception e) {
            return null;
        }
    }

    public String host() {
        return host;
    }
}
