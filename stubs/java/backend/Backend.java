/*
 * Backend stand-in: a small HTTP server on 127.0.0.1 (JDK only) that answers the .aspx pages the app calls, in the
 * shapes the app parses, computed from the state it keeps (Store), seeded from seed.txt and each area's data file.
 * Tests and the start run it in-process on a free port; alone it runs with
 *   java -cp target/classes backend.Backend [port]
 * Pages are registered by area: HubPages, RechargePages, BillPages, DmtPages, WalletPages, UserPages, ReportPages,
 * ShopPages. A page answers under its path without the leading slash, in lower case ("fpwd.aspx", "shop/x.aspx").
 * A GET of a path the store keeps a file under (Store.files: catalogue art, KYC images) answers that file.
 * Each call's URL query is kept in queries, as a server's access log keeps it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    public interface Page {
        String answer(Request r) throws Exception;
    }

    public final Store store = new Store();
    public final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer server;

    public Backend() {
        store.load("seed.txt");
        HubPages.register(this);
        PayPages.register(this);
        RechargePages.register(this);
        BillPages.register(this);
        DmtPages.register(this);
        WalletPages.register(this);
        UserPages.register(this);
        ReportPages.register(this);
        ShopPages.register(this);
    }

    public void page(String name, Page page) {
        pages.put(name.toLowerCase(), page);
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one). */
    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app keeps in MyPrefsUrl/Url. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one call; the page's text, or null for a page the stand-in does not have. */
    public String answer(String page, String query, String body) throws Exception {
        Page p = pages.get(page.toLowerCase());
        if (p == null) return null;
        Request r = new Request(page, store, query, body);
        synchronized (store) {
            try {
                return p.answer(r);
            } catch (Request.Refused e) {
                return Xml.fail(e.getMessage());
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestURI().getRawQuery() != null) queries.add(ex.getRequestURI().getRawQuery());
        byte[] file;
        synchronized (store) {
            file = store.files.get(path.startsWith("/") ? path.substring(1) : path);
        }
        if (file != null && ex.getRequestMethod().equals("GET")) {
            ex.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(path));
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        int code = 200;
        String text;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            text = answer(path.startsWith("/") ? path.substring(1) : path, ex.getRequestURI().getRawQuery(), body);
            if (text == null) {
                code = 404;
                text = "No such page: " + path;
            }
        } catch (Exception e) {
            code = 500;
            text = "Server error: " + e;
            e.printStackTrace();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in answering on " + b.url());
    }
}
