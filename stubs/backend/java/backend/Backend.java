/*
 * Stand-in for the program's back end (not served here): an HTTP server on this machine that
 * answers the web-service calls of the program from the request and from its own data file
 * (stubs/backend/data/catalog.json). The program reaches it through the setting
 * environment_base_url (EnvironmentConfig), which names the address url() gives.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvelia.androidtv.sfrplay.EnvironmentConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in: one HTTP server whose path prefixes are the program's servers (see
 * EnvironmentConfig.getValue and ServerUrls), each answered by its {@link Handler}.
 * Unknown paths answer 404.
 */
public final class Backend {

    private final Catalog catalog;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ExecutorService executor;
    private boolean verbose;

    public Backend(Catalog catalog) {
        this.catalog = catalog;
        ContentHandler content = new ContentHandler(catalog);
        // Prefixes are the paths of EnvironmentConfig's servers below the base address.
        register("/auth/", content);
        register("/epg/", content);
        register("/auth/mobile/v1/search/", new SearchHandler(catalog));
        register("/vod/", new LiveHandler(catalog));
        register("/play/", new PlayHandler(catalog, content));
        register("/sun/", new ConfigHandler(catalog));
        register("/cdn/", new CdnHandler(catalog));
        register("/vod/sekai-npvr/", new NpvrHandler(catalog));
        register("/images/", new ImageHandler());
        register("/alerting/", new AlertingHandler());
        register("/epg/mobile/v1/epg/broadcast/", new BroadcastHandler(catalog));
        register("/auth/mobile/v1/epg/broadcast/", new BroadcastHandler(catalog));
        AccountHandler account = new AccountHandler(catalog);
        register("/account/", account);
        register("/account-vip/", account);
        // The user profile of the signed-in account (sportApiUrl, the program's "auth" Retrofit).
        register("/static/", account);
        // On demand: movie details, series, seasons, replay stores' channels, stores as categories, favourites.
        VodHandler vod = new VodHandler(catalog, content);
        for (String path : VodHandler.PATHS) {
            register("/auth/" + path, vod.below(path));
        }
        register("/streams/", new StreamHandler(catalog, vod));
        // Audience reports: the positions each account reports are served back as its watchings.
        ReportHandler reports = new ReportHandler(account);
        content.reports = reports;
        register("/broker/", reports);
        // VOD purchases (the playback answer), from each account's rights (stubs/backend/data/rights.json).
        register("/auth/mobile/v1/product/", new PurchaseHandler(catalog, account));
        // The purchase servers of OttApiClient (UrlConfig): OTT accounts and orders, offers, card payment, login check.
        OttHandler ott = new OttHandler();
        register("/ott/", ott);
        register("/cms/", ott::cms);
        register("/slimpay/", ott::slimpay);
        register("/selfcare/", ott::selfcare);
        // The settings screens' servers: connected devices (sekaiApiUrl) and the about pages.
        SettingsHandler settings = new SettingsHandler(account);
        register("/sekai/", settings);
        register("/pages/", settings);
    }

    public Backend() throws IOException {
        this(Catalog.load());
    }

    public Catalog catalog() {
        return catalog;
    }

    /** Adds (or replaces) the handler of one server, e.g. register("/broker/", new BrokerHandler(...)). */
    public synchronized void register(String prefix, Handler handler) {
        handlers.put(prefix.endsWith("/") ? prefix : prefix + "/", handler);
    }

    /**
     * Makes every request below the path prefix answer the given HTTP status with an error body,
     * to show how the program takes a wrong answer; status 0 removes the rule.
     */
    public synchronized void fail(String pathPrefix, int status) {
        if (status == 0) {
            failures.remove(pathPrefix);
        } else {
            failures.put(pathPrefix, status);
        }
    }

    /** Requests served so far, as "METHOD /path?query -> status". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Starts on the port (0: a free port) of the loopback address. */
    public synchronized Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    /** Starts a stand-in on a free port and points the program at it: the Application reads the setting at its start. */
    public static Backend startForProgram() throws IOException {
        Backend backend = new Backend().start(0);
        System.setProperty(EnvironmentConfig.BASE_URL_KEY, backend.url());
        return backend;
    }

    /** Stops it and takes the program's setting back. */
    public void stopForProgram() {
        System.clearProperty(EnvironmentConfig.BASE_URL_KEY);
        stop();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Base address for environment_base_url, e.g. "http://127.0.0.1:8089/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        Answer answer;
        try {
            answer = route(exchange, path);
        } catch (RuntimeException | IOException e) {
            answer = Answer.error(500, "INTERNAL", String.valueOf(e));
        }
        log.add(line + " -> " + answer.status);
        if (verbose) {
            System.out.println(line + " -> " + answer.status);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        boolean empty = answer.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, empty ? -1 : answer.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Answer route(HttpExchange exchange, String path) throws IOException {
        String prefix = null;
        Handler handler = null;
        Integer failure = null;
        synchronized (this) {
            for (Map.Entry<String, Integer> rule : failures.entrySet()) {
                if (path.startsWith(rule.getKey())) {
                    failure = rule.getValue();
                }
            }
            for (Map.Entry<String, Handler> e : handlers.entrySet()) {
                if (path.startsWith(e.getKey()) && (prefix == null || e.getKey().length() > prefix.length())) {
                    prefix = e.getKey();
                    handler = e.getValue();
                }
            }
        }
        if (failure != null) {
            return Answer.error(failure, "FAILURE_" + failure, "Answer made to fail for " + path);
        }
        if (handler == null) {
            return Answer.notFound(path);
        }
        Answer answer = handler.answer(new Request(exchange, prefix));
        return answer != null ? answer : Answer.notFound(path);
    }

    /**
     * Runs the stand-in alone: {@code java backend.Backend [port] [--fail /prefix/=status]...};
     * port 8089 (EnvironmentConfig's default) when none is given.
     */
    public static void main(String[] args) throws Exception {
        int port = 8089;
        Backend backend = new Backend();
        for (int i = 0; i < args.length; i++) {
            if ("--fail".equals(args[i]) && i + 1 < args.length) {
                String[] rule = args[++i].split("=");
                backend.fail(rule[0], Integer.parseInt(rule[1]));
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        backend.setVerbose(true);
        backend.start(port);
        System.out.println("Stand-in back end at " + backend.url() + " (Ctrl-C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread.currentThread().join();
    }
}
