// Replacement for the FindAir web API, which can't be had here: a small server on 127.0.0.1 that the tests and
// the README example start, and that AuthRequest.baseUrl() reaches through the system property findair.api.url.
// - POST authorizesdk: the licence-style check of an SDK key. It always refuses (Authorized false, no research
//   information); there is no key that passes it.
// - POST savesdk: stores the usage it receives and answers its status, the same refusal, and an EnvironmentalData
//   that carries only the posted latitude and longitude: it has no weather or pollution source.
// - GET instructions: the background instructions for a phone, from stubs/instructions.json, chosen by
//   manufacturer and language, else the default set. "{api}" in that file stands for this server's URL.
// - GET images/<name>: the instruction images in stubs/images (stand-ins: one solid colour each).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindAirApiServer {
    public final List<String> authorizations = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> usages = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final JsonArray instructions;

    public FindAirApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        instructions = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs", "instructions.json")),
                StandardCharsets.UTF_8).replace("{api}", url()), JsonArray.class);
        server.createContext("/dev/authorizesdk", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("key"));
            answer(exchange, refusal());
        });
        server.createContext("/dev/savesdk", this::saveUsage);
        server.createContext("/dev/instructions", this::instructions);
        server.createContext("/dev/images/", exchange -> send(exchange, "image/png",
                Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath().substring("/dev/".length())))));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dev/";
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject refusal() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Authorized", false);
        answer.addProperty("ExpirytyDate", -1L);
        answer.addProperty("GPS", false);
        return answer;
    }

    private void saveUsage(HttpExchange exchange) throws IOException {
        JsonObject usage = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        usage.addProperty("key", exchange.getRequestHeaders().getFirst("key"));
        usages.add(usage);
        JsonObject environmentalData = new JsonObject();
        environmentalData.add("latitude", usage.get("latitude"));
        environmentalData.add("longitude", usage.get("longitude"));
        JsonObject answer = refusal();
        answer.addProperty("Status", "saved");
        answer.add("EnvironmentalData", environmentalData);
        answer(exchange, answer);
    }

    private void instructions(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        JsonElement chosen = null;
        for (JsonElement entry : instructions) {
            String manufacturer = entry.getAsJsonObject().get("manufacturer").getAsString();
            if (manufacturer.equals(query.get("manufacturer")) && entry.getAsJsonObject().get("lan_code").getAsString().equals(query.get("lan_code"))) {
                chosen = entry;
                break;
            }
            if (manufacturer.equals("default") && chosen == null) chosen = entry;
        }
        answer(exchange, chosen);
    }

    private static void answer(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("content-type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
