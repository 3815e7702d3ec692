/*
 * Runs one HTTP server on port 80 that keeps all its data in memory. ws.php reads an act query
 * parameter to register a first score, keep the higher best score, list scores for an id_list,
 * queue a life, list lives by recipient or remove one by id, and answers "false" to any other act.
 * upload_image_fb.php stores a Base64 form image under a new number, and /uploads/ serves it as
 * PNG or 404. One counter numbers both lives and images.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game server at game-server.example, which cannot be had: a small HTTP server
 * for exactly the requests WebDbHelper makes (ws.php and upload_image_fb.php), keeping players'
 * best scores, sent lives and uploaded images in memory. It listens on port 80 of this machine; a
 * hosts-file setting (-Djdk.net.hosts.file) points game-server.example here.
 */
public class GameServer {
    public static final String URL = "http://game-server.example/";

    private static HttpServer server;

    private final Map<String, Integer> bestScores = new LinkedHashMap<>();
    private final Map<String, String[]> lives = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int lastId = 0;

    /**
     * Starts the server once; a port already taken means a server of an earlier start serves it.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(80), 0);
        } catch (BindException e) {
            return;
        }
        GameServer game = new GameServer();
        server.createContext("/ws.php", exchange -> game.answer(exchange, game.ws(query(exchange.getRequestURI().getRawQuery()))));
        server.createContext("/upload_image_fb.php", exchange -> game.answer(exchange, game.upload(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
        server.createContext("/uploads/", game::image);
        server.start();
    }

    private synchronized String ws(Map<String, String> q) {
        switch (String.valueOf(q.get("act"))) {
            case "register":
                bestScores.putIfAbsent(q.get("facebook_id"), Integer.parseInt(q.get("score")));
                return "true";
            case "updateBestScore":
                bestScores.merge(q.get("facebook_id"), Integer.parseInt(q.get("score")), Math::max);
                return "true";
            case "getBestScore": {
                JSONArray list = new JSONArray();
                for (String id : q.get("id_list").split(",")) {
                    if (bestScores.containsKey(id)) {
                        list.put(new JSONObject(Map.of("facebook_id", id, "score", String.valueOf(bestScores.get(id)))));
                    }
                }
                return new JSONObject(Map.of("list", list)).toString();
            }
            case "sendLife":
                lives.put(String.valueOf(++lastId), new String[]{q.get("sender_id"), q.get("recipient_id")});
                return "true";
            case "getLife": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String[]> life : lives.entrySet()) {
                    if (life.getValue()[1].equals(q.get("recipient_id"))) {
                        list.put(new JSONObject(Map.of("id", life.getKey(), "sender_id", life.getValue()[0], "recipient_id", life.getValue()[1])));
                    }
                }
                return new JSONObject(Map.of("list", list)).toString();
            }
            case "consumeLife":
                return String.valueOf(lives.remove(q.get("id")) != null);
            default:
                return "false";
        }
    }

    private synchronized String upload(Map<String, String> form) {
        String name = (++lastId) + ".png";
        images.put(name, Base64.getMimeDecoder().decode(form.get("image")));
        return new JSONObject(Map.of("url", URL + "uploads/" + name)).toString();
    }

    private void image(HttpExchange exchange) throws IOException {
        byte[] image;
        synchronized (this) {
            image = images.get(exchange.getRequestURI().getPath().substring("/uploads/".length()));
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
