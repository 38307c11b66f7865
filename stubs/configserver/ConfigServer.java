// Stand-in for the app maker's config server (answers api/queryConfigByKey), run on this machine
// on 127.0.0.1 only, from a JSON data file.
//
// Data file format (JSON object, one member per app key):
//   {
//     "<app key>": {
//       "config":  { "<name>": "<value>", ... },   // optional; values are sent as strings;
//                                                  // missing -> "obj": null
//       "closeAd": <int>                           // optional; missing -> -1
//     },
//     ...
//   }
// Answer (HTTP 200, application/json):
//   known key:   {"code":200,"msg":"ok","obj":{...config...},"closeAd":<closeAd>}
//   unknown key: {"code":404,"msg":"unknown key","obj":null,"closeAd":-1}   (also for no key)
// A data file that cannot be read or parsed gives HTTP 500; another path 404; another method 405.
// The file is read again on every request, so it can be edited while the server runs.
package configserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConfigServer {
    private static final String CONFIG_PATH = "/api/queryConfigByKey";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final File dataFile;
    private final AtomicInteger requests = new AtomicInteger();

    private ConfigServer(HttpServer server, File dataFile) {
        this.server = server;
        this.dataFile = dataFile;
    }

    public static ConfigServer start(int port, File dataFile) throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        ConfigServer configServer = new ConfigServer(http, dataFile);
        http.createContext("/", configServer::handle);
        http.start();
        return configServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests made to the config path so far. */
    public int requestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!CONFIG_PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"code\":404,\"msg\":\"no such path\"}");
                return;
            }
            requests.incrementAndGet();
            String method = exchange.getRequestMethod();
            String form;
            if ("POST".equalsIgnoreCase(method)) {
                form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            } else if ("GET".equalsIgnoreCase(method)) {
                form = exchange.getRequestURI().getRawQuery();
            } else {
                send(exchange, 405, "{\"code\":405,\"msg\":\"method not allowed\"}");
                return;
            }
            String key = formValue(form, "key");

            JsonObject data;
            try {
                data = readData();
            } catch (IOException | RuntimeException e) {
                send(exchange, 500, GSON.toJson(answer(500, "bad data file: " + e.getMessage(), null, -1)));
                return;
            }
            JsonElement entry = key == null ? null : data.get(key);
            if (entry == null || !entry.isJsonObject()) {
                send(exchange, 200, GSON.toJson(answer(404, "unknown key", null, -1)));
                return;
            }
            JsonObject app = entry.getAsJsonObject();
            Map<String, String> config = null;
            JsonElement configJson = app.get("config");
            if (configJson != null && configJson.isJsonObject()) {
                config = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> item : configJson.getAsJsonObject().entrySet()) {
                    JsonElement value = item.getValue();
                    config.put(item.getKey(), value.isJsonNull() ? null
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            JsonElement closeAd = app.get("closeAd");
            int close;
            try {
                close = closeAd != null && closeAd.isJsonPrimitive() ? closeAd.getAsInt() : -1;
            } catch (NumberFormatException e) {
                send(exchange, 500, GSON.toJson(answer(500, "bad closeAd for " + key, null, -1)));
                return;
            }
            send(exchange, 200, GSON.toJson(answer(200, "ok", config, close)));
        } finally {
            exchange.close();
        }
    }

    private JsonObject readData() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                throw new IOException("top level is not a JSON object");
            }
            return root.getAsJsonObject();
        }
    }

    private static Map<String, Object> answer(int code, String msg, Map<String, String> obj, int closeAd) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("obj", obj);
        body.put("closeAd", closeAd);
        return body;
    }

    /** The first value of name in an application/x-www-form-urlencoded string, or null. */
    private static String formValue(String form, String name) {
        if (form == null || form.isEmpty()) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (k.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = new File(args.length > 1 ? args[1] : "stubs/configserver/configs.json");
        final ConfigServer configServer = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(configServer::stop));
        System.out.println("config server on http://127.0.0.1:" + port + CONFIG_PATH + " using " + data.getAbsolutePath());
    }
}
