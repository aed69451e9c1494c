/*
 * Stand-in for the app's web service (the real SOAP 1.1 host cannot be had). It serves every
 * operation the app calls at POST /webservice_app/services/<Service>: it reads the SOAP envelope,
 * runs the operation named by the body's element against what it stores (see Store), and answers
 * <ns:<method>Response xmlns:ns="urn:<Service>"><return>RESULT</return></ns:<method>Response>,
 * an empty Response element for "no result", or HTTP 500 with a SOAP Fault for an unknown
 * operation or a bad request. GET /outbox lists the mail it would have sent, as JSON.
 *
 * In a test: StubServer server = StubServer.start(0); ... server.serviceUrl() ... server.stop();
 * From a shell: java -cp <classes>:<gson.jar> stubserver.StubServer [port]   (default 8080)
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    /** The path under which the services are served; the app's address ends with it. */
    public static final String SERVICES_PATH = "/webservice_app/services/";

    private final Store store;
    private final Map<String, Operation> operations = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private StubServer(int port) throws IOException {
        store = new Store();
        store.loadData();
        PacienteOps.register(operations, store);
        SocialOps.register(operations, store);
        DiarioOps.register(operations, store);
        ToolOps.register(operations, store);
        ContentOps.register(operations, store);

        AtomicInteger threads = new AtomicInteger();
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stubserver-" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(SERVICES_PATH, this::handleService);
        http.createContext("/outbox", this::handleOutbox);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port) with the data of data.json. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in web service on port " + port, e);
        }
    }

    /** "http://127.0.0.1:<port>/webservice_app/services/", the value for the app's service address. */
    public String serviceUrl() {
        return "http://127.0.0.1:" + port() + SERVICES_PATH;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops serving at once. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What the server stores: its tables, for reading (and for adding rows a test needs). */
    public Store store() {
        return store;
    }

    /** The mail the service would have sent, oldest first. */
    public List<Mail> outbox() {
        return store.outbox();
    }

    /** Prints one line per request to standard output. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        server.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in web service: " + server.serviceUrl());
        System.out.println("Outbox: http://127.0.0.1:" + server.port() + "/outbox   (Ctrl-C stops)");
        new CountDownLatch(1).await(); // serves until killed
    }

    /* ---- HTTP ---- */

    private void handleService(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring(SERVICES_PATH.length());
        String method = "?";
        int status;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new BadRequest("Use POST com um envelope SOAP 1.1");
            }
            if (service.isEmpty() || service.contains("/")) {
                throw new BadRequest("Serviço inválido: " + service);
            }
            SoapRequest request = SoapRequest.parse(service, readAll(exchange.getRequestBody()));
            method = request.method;
            Operation operation = operations.get(service + "/" + method);
            if (operation == null) {
                throw new BadRequest("Operação desconhecida: " + service + "." + method);
            }
            String result;
            synchronized (store) {
                result = operation.handle(request);
            }
            status = 200;
            reply = response(service, method, result);
        } catch (BadRequest e) {
            status = 500;
            reply = fault("soap:Client", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = fault("soap:Server", e.toString());
        }
        if (verbose) {
            System.out.println(Values.now() + "  " + service + "." + method + " -> " + status);
        }
        send(exchange, status, "text/xml; charset=utf-8", reply);
    }

    private void handleOutbox(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        if (!"GET".equals(exchange.getRequestMethod()) || !"/outbox".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "text/plain; charset=utf-8", "GET /outbox\n");
            return;
        }
        JsonArray out = new JsonArray();
        for (Mail mail : store.outbox()) {
            JsonObject o = new JsonObject();
            o.addProperty("recipient", mail.recipient);
            o.addProperty("subject", mail.subject);
            o.addProperty("body", mail.body);
            o.addProperty("time", mail.time);
            out.add(o);
        }
        send(exchange, 200, "application/json; charset=utf-8", Values.write(out) + "\n");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /* ---- SOAP replies ---- */

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SoapRequest.SOAP_ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    /** The reply to method: its result in <return>, or an empty Response element when result is null. */
    static String response(String service, String method, String result) {
        String element = "ns:" + method + "Response";
        String open = "<" + element + " xmlns:ns=\"" + escape("urn:" + service).replace("\"", "&quot;") + "\">";
        String content = result == null ? "" : "<return>" + escape(result) + "</return>";
        return envelope(open + content + "</" + element + ">");
    }

    static String fault(String code, String message) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + escape(message == null ? "" : message) + "</faultstring></soap:Fault>");
    }

    /** XML-escapes element text; characters XML 1.0 cannot carry are left out. */
    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\r': out.append("&#13;"); break;
                default:
                    if ((c >= 0x20 && c != 0xFFFE && c != 0xFFFF) || c == '\n' || c == '\t') {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
