/*
 * Stand-in for the app's HTTP backend (api.*:81), the SMS gateway, the juhe.cn almanac service and the
 * Alipay / WeChat payment services (PayApi).
 * One JDK HttpServer on 127.0.0.1; a route table maps a URL path to a handler; the handlers of an
 * area live in one class (AccountApi, AlmanacApi, ImageApi) and register their routes in start().
 * State is in memory (State), seeded from /seed.json on the class path.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

    /** Answers one request; may throw Reply.Fail for an error envelope. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final State state;
    private HttpServer http;

    private StandInServer(State state) {
        this.state = state;
        new AccountApi(state).routes(this);
        new AlmanacApi().routes(this);
        new ImageApi().routes(this);
        new CatalogApi(state).routes(this);
        new ChannelsApi(state).routes(this);
        new ProfileApi(state).routes(this);
        new MineApi(state).routes(this);
        new ModulesApi(state).routes(this);
        new CartApi(state).routes(this);
        new OrderApi(state).routes(this);
        new PayApi(state).routes(this);
        new FactoryApi(state).routes(this);
        new FactoryServiceApi(state).routes(this);
        new FactoryDataApi(state).routes(this);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh state from /seed.json. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(State.fromSeed());
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        System.out.println("[stand-in] listening on " + server.url());
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    /**
     * Adds a route: an exact path, which also answers paths below it ("/api/search" takes "/api/search/word").
     * "POST /api/cart" takes that method only and is tried before the plain path.
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Request req = Request.parse(ex);
            Handler handler = find(req);
            if (handler == null) {
                reply = Reply.missing(req.path);
            } else {
                synchronized (state) {
                    try {
                        reply = handler.handle(req);
                    } catch (Reply.Fail f) {
                        reply = Reply.fail(f.code, f.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(e);
        }
        System.out.println("[stand-in] " + line + " -> " + reply.summary());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The route of the path itself, else of its nearest parent; req.rest gets the segments below it. */
    private Handler find(Request req) {
        String path = req.path;
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        for (String p = path; !p.isEmpty(); p = p.substring(0, p.lastIndexOf('/'))) {
            Handler h = routes.containsKey(req.method + " " + p) ? routes.get(req.method + " " + p) : routes.get(p);
            if (h != null) {
                String rest = path.substring(p.length());
                req.rest = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
                return h;
            }
        }
        return null;
    }
}
