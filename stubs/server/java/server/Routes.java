/*
 * Part of the stand-in for the app's server (see AppServer): the registry of handlers, keyed by the
 * map name the app sends (its AppConfig field name). Each area adds its routes in its own file.
 */
package server;

import java.util.HashMap;
import java.util.Map;

public final class Routes {

    /** Open to anyone: a session, if sent and known, still names the user. */
    public static final int OPEN = 0;
    /** Needs a known session (plum_session_api); refused otherwise. */
    public static final int USER = 1;
    /** Some caller sends it without sign_str (HttpUtils.get): a missing one passes, a bad one never. */
    public static final int UNSIGNED = 2;

    public interface Handler {
        Answer handle(Request request);
    }

    /** Content types of the pages outside api.php. */
    public static final String HTML = "text/html; charset=utf-8", JSON = "application/json; charset=utf-8";

    /** A page outside api.php: a web page the app opens, or the answer of a stand-in service. */
    public interface Page {
        String render(Request request);
    }

    static final class Route {
        final int flags;
        final Handler handler;

        Route(int flags, Handler handler) {
            this.flags = flags;
            this.handler = handler;
        }

        boolean has(int flag) {
            return (flags & flag) != 0;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, String> pageTypes = new HashMap<>();

    public void add(String map, int flags, Handler handler) {
        if (routes.put(map, new Route(flags, handler)) != null) {
            throw new IllegalStateException("map registered twice: " + map);
        }
    }

    Route get(String map) {
        return map == null ? null : routes.get(map);
    }

    /** A page at this path (no leading "/"), answered with this content type. */
    public void addPage(String path, String type, Page page) {
        if (pages.put(path, page) != null) {
            throw new IllegalStateException("page registered twice: " + path);
        }
        pageTypes.put(path, type);
    }

    Page page(String path) {
        return pages.get(path);
    }

    String pageType(String path) {
        return pageTypes.get(path);
    }
}
