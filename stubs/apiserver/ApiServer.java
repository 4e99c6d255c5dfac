/*
 * Stand-in for the app's API server (NetworkHelper.SERVER_API), which can't be had here. It answers
 * the four POST calls that the app makes under /api/lecturer/ with JSON, as the app reads them, and
 * prints one line per request (call, API token, device token, reply).
 *
 *     java stubs/apiserver/ApiServer.java PORT DATAFILE
 *
 * The data file, read again on each request, knows the teachers: one a line, the API token and the
 * unread inquiry count, apart by spaces; "#" starts a comment. stubs/apiserver/teachers.txt is one.
 * The app is pointed here by the system property api.server (see AlnoTraApplication).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final String PATH = "/api/lecturer/";

    /** Device tokens registered for each teacher's API token. */
    public final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    /** App logins reported for each teacher's API token. */
    public final Map<String, Integer> logins = new ConcurrentHashMap<>();
    /** The printed lines, one per request. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private final File mData;
    private HttpServer mServer;

    public static void main(String[] args) throws IOException {
        int port = new ApiServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("API server: http://127.0.0.1:" + port + "/api/");
    }

    public ApiServer(File data) {
        mData = data;
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = field(body, "teachers_api_token");
        String device = field(body, "device_token");
        Integer count = token == null ? null : teachers().get(token);
        String reply;
        if (count == null) {
            reply = "{\"error\":{\"id\":\"invalid_api_token\",\"message\":\"Unknown API token\"}}";
        } else if (call.equals("device_register") || call.equals("device_unregister")) {
            boolean success = device != null;
            if (success && call.equals("device_register")) {
                devices.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet()).add(device);
            } else if (success) {
                devices.getOrDefault(token, Set.of()).remove(device);
            }
            reply = "{\"success\":" + success + "}";
        } else if (call.equals("app_login")) {
            logins.merge(token, 1, Integer::sum);
            reply = "{\"success\":true}";
        } else if (call.equals("fetch_notif_count")) {
            reply = "{\"inquiry_unread_count\":" + count + "}";
        } else {
            reply = "{\"error\":{\"id\":\"unknown_call\",\"message\":\"No such call: " + call + "\"}}";
        }
        String line = call + " token=" + token + (device == null ? "" : " device=" + device) + " -> " + reply;
        calls.add(line);
        System.out.println(line);

        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The teachers in the data file: API token to unread inquiry count. */
    private Map<String, Integer> teachers() throws IOException {
        Map<String, Integer> teachers = new HashMap<>();
        for (String line : Files.readAllLines(mData.toPath())) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            if (parts.length == 2) {
                teachers.put(parts[0], Integer.parseInt(parts[1]));
            }
        }
        return teachers;
    }

    /** A string field of the flat JSON object that the app posts, or null when it is missing. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
