/*
 * Stand-in for the app's server, which can't be had: a small working replacement on the JDK's HTTP
 * server, listening on 127.0.0.1. State is kept in memory (State), seeded from stubs/server/seed.json
 * and changed by the requests. Requests come as GET <base>api.php?map=<AppConfig field>&... (or as
 * multipart / form POSTs for uploads); the map names a route (Routes), each area's routes stand in
 * one file (StartRoutes, AccountRoutes, CardRoutes, ...). The answer is the envelope the app reads:
 * {"ec": int, "em": string, "data": ...}, ec 200 = success. Other paths are the web pages the
 * server makes for the app's web screens (Html), stand-in services (WechatSignIn) and uploads.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=server.AppServer -Dexec.classpathScope=test -Dserver.port=8080
 * Tests: AppServer s = AppServer.start(0); AppConfig.setBaseUrl(s.baseUrl()); ... s.state().smsCode(phone); s.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AppServer implements HttpHandler {

    /** Seed file: system property server.seed, else stubs/server/seed.json under the working folder. */
    public static final String SEED = System.getProperty("server.seed", "stubs/server/seed.json");

    private final HttpServer http;
    private final State state;
    private final Routes routes = new Routes();
    private final List<Area> areas = new ArrayList<>();

    /** One area of endpoints: it registers its routes, and may keep its own state. */
    public interface Area {
        void register(Routes routes, State state);
    }

    private AppServer(int port) throws IOException {
        state = new State(State.readSeed(new File(SEED)));
        // 各业务区域，一个文件一个区域；后续区域在此加一行
        areas.add(new StartRoutes());
        areas.add(new AccountRoutes());
        areas.add(new CardRoutes());
        areas.add(new ChannelRoutes());
        areas.add(new OrderRoutes());
        areas.add(new LabelRoutes());
        areas.add(new UpgradeRoutes());
        areas.add(new ShareRoutes());
        areas.add(new ProfitRoutes());
        areas.add(new CreditRoutes());
        areas.add(new CompanyRoutes());
        areas.add(new ServiceRoutes());
        areas.add(new JudgeRoutes());
        areas.add(new WechatSignIn());
        for (Area area : areas) {
            area.register(routes, state);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    /** Starts the server on 127.0.0.1 at port (0 = a free port). */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(Integer.getInteger("server.port", 0));
        System.out.println("server: " + server.baseUrl());
    }

    /** The base URL the app takes as its baseUrl, e.g. http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public State state() {
        return state;
    }

    /** The running instance of an area, for a test that reads or sets that area's state. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // 接口在 api.php?map=...；别的服务的接口以其路径为名（如 mobilepos/managementService/queryPos）
            String map = path.endsWith("/api.php") ? null : path.substring(1);
            Routes.Page page = map == null ? null : routes.page(map);
            if (page != null) {
                // 服务端生成的网页，及代为应答的外部服务
                Request request = new Request(exchange, state);
                String body;
                synchronized (state) {
                    body = page.render(request);
                }
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), routes.pageType(map));
                return;
            }
            if (map != null && routes.get(map) == null) {
                // 上传的图片等文件，按路径取回（GET）
                if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                    send(exchange, 405, new byte[0], "text/plain");
                    return;
                }
                byte[] file;
                synchronized (state) {
                    file = state.files.get(map);
                }
                String type = URLConnection.guessContentTypeFromName(map);
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        type == null ? "application/octet-stream" : type);
                return;
            }
            Answer answer;
            try {
                Request request = new Request(exchange, state);
                synchronized (state) {
                    answer = dispatch(request, map == null ? request.param("map") : map);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = Answer.fail(500, "服务器错误: " + e);
            }
            send(exchange, 200, answer.toJson().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    private Answer dispatch(Request request, String map) {
        Routes.Route route = routes.get(map);
        if (route == null) {
            return Answer.fail(404, "未知接口: " + map);
        }
        String sign = request.signCheck();
        if (sign == null ? !route.has(Routes.UNSIGNED) : !sign.isEmpty()) {
            return Answer.fail(403, sign == null ? "缺少签名" : sign);
        }
        if (route.has(Routes.USER) && request.user() == null) {
            return Answer.fail(401, "登录已失效，请重新登录");
        }
        return route.handler.handle(request);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
