/*
 * Stand-in for the app's server, run on this machine: the item list of a topic, the learn records,
 * the integral task and the lyric texts. Its data (topics, their items and lyrics, each user's
 * learned seconds) comes from a JSON text, by default the file items.json beside this class.
 * "{base}" in the data stands for the server's own address.
 */
package com.ixtavex.ycxf.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer implements HttpHandler {

    private final HttpServer server;
    private final JSONObject topics;
    private final JSONObject learned;
    private final List<JSONObject> learnRecords = new ArrayList<>();
    private final List<JSONObject> integralRecords = new ArrayList<>();

    public AppServer(String data) throws IOException {
        JSONObject root = JSON.parseObject(data);
        topics = root.getJSONObject("topics");
        learned = root.containsKey("learned") ? root.getJSONObject("learned") : new JSONObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * A server on the bundled sample data.
     */
    public static AppServer start() throws IOException {
        return new AppServer(read(AppServer.class.getResourceAsStream("items.json")));
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> getLearnRecords() {
        return new ArrayList<>(learnRecords);
    }

    public synchronized List<JSONObject> getIntegralRecords() {
        return new ArrayList<>(integralRecords);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            if (path.endsWith("/mp3/item/list")) {
                respond(exchange, 200, itemList(query(exchange.getRequestURI().getRawQuery())));
            } else if (path.endsWith("/mp3/item/learn")) {
                respond(exchange, 200, learn(JSON.parseObject(body)));
            } else if (path.endsWith("/earn/integral")) {
                integralRecords.add(JSON.parseObject(body));
                respond(exchange, 200, "{\"StateCode\":200,\"Data\":{}}");
            } else {
                String lyric = path.startsWith("/lrc/") ? lyric(path) : null;
                respond(exchange, lyric == null ? 404 : 200, lyric == null ? "" : lyric);
            }
        }
    }

    /**
     * A page of the topic's items, each with the user's learned seconds; StateCode 400 without a
     * topicId.
     */
    private String itemList(Map<String, String> query) {
        JSONObject result = new JSONObject();
        String topicId = query.get("topicId");
        if (topicId == null || topicId.isEmpty()) {
            result.put("StateCode", 400);
            result.put("Message", "topicId is required");
            return result.toJSONString();
        }
        JSONArray items = topics.containsKey(topicId)
                ? topics.getJSONObject(topicId).getJSONArray("items") : new JSONArray();
        int pageIndex = parse(query.get("pageIndex"), 1);
        int pageSize = parse(query.get("pageSize"), 1000);
        JSONObject userLearned = learned.getJSONObject(String.valueOf(query.get("userId")));
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < items.size() && page.size() < pageSize; i++) {
            JSONObject item = JSON.parseObject(items.getJSONObject(i).toJSONString().replace("{base}", getBaseUrl()));
            item.remove("Lrc");
            item.put("TopicId", topicId);
            item.put("LearnHour", userLearned == null ? 0 : userLearned.getIntValue(item.getString("ItemId")));
            page.add(item);
        }
        result.put("StateCode", 200);
        result.put("Data", page);
        return result.toJSONString();
    }

    /**
     * Keeps the record and adds its LearnHour to the user's learned seconds of the item.
     */
    private String learn(JSONObject record) {
        learnRecords.add(record);
        String userId = record.getString("UserId");
        if (!learned.containsKey(userId)) {
            learned.put(userId, new JSONObject());
        }
        JSONObject userLearned = learned.getJSONObject(userId);
        String itemId = record.getString("ItemId");
        userLearned.put(itemId, userLearned.getIntValue(itemId) + parse(record.getString("LearnHour"), 0));
        return "{\"StateCode\":200,\"Data\":{}}";
    }

    /**
     * The Lrc text of the item named by /lrc/<ItemId>.lrc, or null.
     */
    private String lyric(String path) {
        String itemId = path.substring("/lrc/".length()).replaceFirst("\\.[^.]*$", "");
        for (String topicId : topics.keySet()) {
            for (Object item : topics.getJSONObject(topicId).getJSONArray("items")) {
                if (itemId.equals(((JSONObject) item).getString("ItemId"))) {
                    return ((JSONObject) item).getString("Lrc");
                }
            }
        }
        return null;
    }

    private static int parse(String number, int fallback) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
