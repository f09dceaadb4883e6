/*
 * Stands in for the app's backend (the book store, user, sync, magazine and MTOP gateway servers),
 * which can't be had. A plain HTTP server on 127.0.0.1 that answers every path the app builds from
 * its own data set (stubs/server/data) and from what the app sent.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in server and hands each request to the route registered for its path. Paths
 * under /gw/ go to the MTOP gateway; paths under /files/ and /client/package/ are files.
 */
public class Server {

    /** Answers one request. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    private final HttpServer httpServer;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Route> prefixRoutes = new HashMap<String, Route>();

    private Server(HttpServer httpServer, File dataDir) throws IOException {
        this.httpServer = httpServer;
        DataSet data = new DataSet(dataDir);
        Accounts accounts = new Accounts(data);
        SnsApi sns = new SnsApi(data, accounts);
        sns.register(this);
        new MallApi(data, sns).register(this);
        SyncApi sync = new SyncApi(data, accounts);
        sync.register(this);
        new UserApi(data, accounts, sync).register(this);
        new BookApi(data).register(this);
        new MookApi(data).register(this);
        new WebApi(data).register(this);
        new MtopGateway(data, accounts).register(this);
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.createContext("/", this::dispatch);
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port (see {@link #port()}).
     */
    public static Server start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Server server = new Server(httpServer, dataDir);
        httpServer.start();
        return server;
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    /** Registers a route for one exact path. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers a route for every path that starts with the prefix. */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        try {
            Route route = routes.get(request.path());
            if (route == null) {
                String best = null;
                for (String prefix : prefixRoutes.keySet()) {
                    if (request.path().startsWith(prefix)
                            && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                route = best == null ? null : prefixRoutes.get(best);
            }
            if (route == null) {
                request.sendStatus(404);
            } else {
                route.handle(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            request.sendStatus(500);
        } finally {
            exchange.close();
        }
    }

    private static Server atAppSetting;

    /**
     * Starts the server once per process, with stubs/server/data, on the port of the app's host
     * setting (the string server_host in src/main/res/values/strings.xml), as the start command
     * and the tests do.
     */
    public static synchronized Server startAtAppSetting() throws IOException {
        if (atAppSetting == null) {
            String strings = new String(Files.readAllBytes(
                    new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"server_host\">[^<:]*:(\\d+)<").matcher(strings);
            if (!m.find()) {
                throw new IOException("no port in the server_host setting");
            }
            atAppSetting = start(Integer.parseInt(m.group(1)), new File("stubs/server/data"));
        }
        return atAppSetting;
    }

    /**
     * Starts the server on the port given as the first argument (default 8080) with the data set
     * in the second argument (default stubs/server/data) and runs until the process ends.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        Server server = start(port, dataDir);
        System.out.println("Backend stand-in on http://localhost:" + server.port()
                + " (MTOP gateway http://localhost:" + server.port() + "/gw)");
    }
}
