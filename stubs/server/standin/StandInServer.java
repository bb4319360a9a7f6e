/*
 * Stand-in for the app's server (the wallet and betting service, which can't be had here).
 * It answers every RetroApi call over HTTP on 127.0.0.1: each form field arrives as MCrypt hex text and is
 * decrypted, each reply is computed from the state (seeded from stubs/server-data.json and kept in memory)
 * and sent back encrypted with the same cipher, or as plain JSON where the app reads it plain.
 * The calls of each part of the app are in the *Calls classes beside this one.
 */
package standin;

import com.pritador.project.ls.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StandInServer {
    public static final String DATA_FILE = "stubs/server-data.json";

    /** One RetroApi call: the decrypted fields in, the reply (a JSONObject or a String) out. */
    public interface Call {
        Object answer(Map<String, String> fields) throws Exception;
    }

    private final Map<String, Call> calls = new HashMap<>();
    private final Set<String> plainReplies = new HashSet<>();
    private final MCrypt mcrypt = new MCrypt();
    private HttpServer http;
    /** The whole state: the seed file's object, changed by the calls. */
    public JSONObject data;
    private int requests;
    /** The decrypted fields of each call's latest request, by call. */
    public final Map<String, Map<String, String>> lastFields = new HashMap<>();

    public StandInServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        AccountCalls.register(this);
        ProfileCalls.register(this);
        HistoryCalls.register(this);
        DepositCalls.register(this);
        WithdrawalCalls.register(this);
        BankCalls.register(this);
        GamesCalls.register(this);
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one). */
    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String method, Call call) {
        calls.put(method, call);
    }

    /** A call whose reply body the app reads as plain JSON (no encryption of the whole body). */
    public void onPlain(String method, Call call) {
        calls.put(method, call);
        plainReplies.add(method);
    }

    public synchronized int requestCount() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String body;
        try {
            Call call = calls.get(method);
            if (call == null) {
                status = 404;
                body = "no such call: " + method;
            } else {
                Map<String, String> fields = new HashMap<>();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String query = exchange.getRequestURI().getRawQuery();
                for (String text : new String[]{form, query}) {
                    if (text == null || text.isEmpty()) continue;
                    for (String pair : text.split("&")) {
                        int eq = pair.indexOf('=');
                        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                        String hex = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                        fields.put(name, new String(mcrypt.decrypt(hex), StandardCharsets.UTF_8).trim());
                    }
                }
                Object reply;
                synchronized (this) {
                    requests++;
                    lastFields.put(method, fields);
                    reply = call.answer(fields);
                }
                body = plainReplies.contains(method) ? reply.toString() : encrypt(reply.toString());
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public String encrypt(String plain) throws Exception {
        return MCrypt.bytesToHex(mcrypt.encrypt(plain));
    }

    // ---- state helpers shared by the *Calls classes ----

    /** The user with this id, or null. */
    public JSONObject user(String id) {
        return find(data.optJSONArray("users"), "id", id);
    }

    /** The MAC address that this user signed in with ("" when unknown or signed out). */
    public String macid(String userId) {
        JSONObject user = user(userId);
        return user == null ? "" : user.optString("macid");
    }

    public static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(key).equals(value)) return item;
        }
        return null;
    }

    public static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }
}
