/*
 * Stand-in for the event's REST server, which can't be had. It serves every call of the app's
 * Usuario_API, Evento_API, Agenda_API, Expositor_API, Palestrante_API, Publicacao_API, Quiz_API,
 * Ranking_API and Solicitacao_API (not Chat_API) from in-memory state seeded from seed.json.
 *
 * Start: java -cp <classes>:<gson jar> server.EventServer [port]
 *   port: first argument, else system property server.port, else 8089; listens on localhost only.
 *   seed: system property server.seed, else stubs/server/seed.json (relative to the working folder).
 *
 * Conventions:
 * - Every call except sign-in, sign-up and the Facebook exchange needs the headers X-User-Email and
 *   X-User-Token (the e-mail and authentication_token returned at sign-in); else 401 {"error":..}.
 * - Errors are JSON {"error": "..."} and/or {"errors": ["..."]} with a 4xx status.
 * - Request bodies are read wrapped under their root name ({"user": {...}}) or plain.
 * - Every path is served with and without ".json".
 * - Facebook exchange (users/accounts/external_token_authentication?token=..&event_id=..): any
 *   non-empty token is accepted and names the account: "fb-<name>" (or just "<name>") signs in,
 *   or creates with an incomplete profile, the account "<name>@facebook.test".
 * - Uploaded pictures (base64 "avatar" / "photo") are served at /uploads/<n>.jpg; the event map at
 *   /images/map.png (drawn at start).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventServer {

    /** An error answer: status plus "error" and/or "errors". */
    static class Fail extends RuntimeException {
        final int status;
        final List<String> errors;
        Fail(int status, String error) { this(status, error, null); }
        Fail(int status, String error, List<String> errors) {
            super(error);
            this.status = status;
            this.errors = errors;
        }
    }

    /** A non-JSON answer (pictures) or a JSON answer with its own status. */
    static class Raw {
        final int status; final String type; final byte[] bytes;
        Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    /** One request as the handlers see it. */
    static class Req {
        String[] args;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        Store.User me;
        String q(String k) { return query.get(k); }
        boolean flag(String k) { return "true".equalsIgnoreCase(query.get(k)); }
        int arg(int i) { return Store.toInt(args[i]); }
        /** The body, unwrapped from its root name when wrapped. */
        JsonObject body(String root) {
            JsonElement in = body.get(root);
            return in != null && in.isJsonObject() ? in.getAsJsonObject() : body;
        }
    }

    interface Handler { Object handle(Req r); }

    private static class Route {
        final String method; final Pattern path; final boolean open; final Handler h;
        Route(String method, String path, boolean open, Handler h) {
            this.method = method; this.open = open; this.h = h;
            this.path = Pattern.compile(path.replace("#", "([^/]+)"));
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    final Store store;

    private EventServer(int port, Store store) throws IOException {
        this.store = store;
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private void route(String method, String path, Handler h) { routes.add(new Route(method, path, false, h)); }
    private void open(String method, String path, Handler h) { routes.add(new Route(method, path, true, h)); }

    private void addRoutes() {
        Store s = store;
        // Usuario_API
        open("POST", "users/accounts/sign_in", s::signIn);
        open("POST", "users/accounts", s::signUp);
        open("GET", "users/accounts/external_token_authentication", s::facebook);
        route("PUT", "users/profiles/0", s::saveProfile);
        route("GET", "users/profiles/0/verify", s::verify);
        route("GET", "users/profiles/#", s::profile);
        route("GET", "users/profiles", s::users);
        // Evento_API
        route("GET", "users/events", s::event);
        route("GET", "users/entrance_types", r -> s.entranceTypes);
        route("POST", "users/user_entrances", s::entrance);
        // Agenda_API
        route("GET", "users/schedules", s::schedule);
        route("PUT", "users/schedules/#", r -> s.favorite(r, true));
        route("DELETE", "users/schedules/#", r -> s.favorite(r, false));
        // Expositor_API
        route("GET", "users/exhibitors", s::exhibitors);
        route("GET", "users/exhibitors/#", s::exhibitor);
        route("POST", "users/qrcodes", s::readCode);
        // Palestrante_API
        route("GET", "users/speakers", r -> s.speakers);
        // Publicacao_API
        route("GET", "users/posts", s::posts);
        route("POST", "users/posts", s::newPost);
        route("DELETE", "users/posts/#", s::deletePost);
        route("GET", "users/likes", s::likes);
        route("POST", "users/likes", s::like);
        route("DELETE", "users/likes/#", s::unlike);
        route("GET", "users/comments", s::comments);
        route("POST", "users/comments", s::newComment);
        route("POST", "users/reports", s::report);
        // Quiz_API
        route("GET", "users/quizs", s::quizzes);
        route("GET", "users/quizs/#", s::quiz);
        route("POST", "users/answers", s::answer);
        // Ranking_API
        route("GET", "users/rankings", s::ranking);
        route("GET", "users/rankings/0", s::myRanking);
        // Solicitacao_API
        route("GET", "users/matches", s::matches);
        route("POST", "users/matches", s::sendMatch);
        route("PUT", "users/matches/#/accept", s::acceptMatch);
        route("DELETE", "users/matches/#", s::rejectMatch);
        // pictures
        open("GET", "uploads/#", s::upload);
        open("GET", "images/map.png", r -> new Raw(200, "image/png", s.map));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            out = dispatch(ex);
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            if (f.getMessage() != null) e.addProperty("error", f.getMessage());
            if (f.errors != null) e.add("errors", Store.GSON.toJsonTree(f.errors));
            out = e;
        } catch (RuntimeException e) {
            status = 500;
            out = Store.obj("error", "Erro interno: " + e);
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            status = raw.status; type = raw.type; bytes = raw.bytes;
        } else {
            bytes = Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        String method = ex.getRequestMethod().toUpperCase();
        Req r = new Req();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            JsonElement b = text.isEmpty() ? null : Store.GSON.fromJson(text, JsonElement.class);
            r.body = b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "JSON inválido");
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        synchronized (store) {
            store.base = "http://" + (host != null ? host : "localhost:" + port());
            for (Route rt : routes) {
                Matcher m = rt.path.matcher(path);
                if (!rt.method.equals(method) || !m.matches()) continue;
                r.args = new String[m.groupCount()];
                for (int i = 0; i < r.args.length; i++) r.args[i] = m.group(i + 1);
                if (!rt.open) r.me = store.auth(ex.getRequestHeaders().getFirst("X-User-Email"),
                        ex.getRequestHeaders().getFirst("X-User-Token"));
                return rt.h.handle(r);
            }
        }
        throw new Fail(404, "Caminho não encontrado: " + method + " /" + path);
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Starts on the given port (0 picks a free one) with the seed named by server.seed. */
    public static EventServer start(int port) throws IOException {
        String seed = System.getProperty("server.seed", "stubs/server/seed.json");
        return new EventServer(port, new Store(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8089);
        EventServer s = start(port);
        System.out.println("Event server listening on http://localhost:" + s.port() + "/");
    }
}
