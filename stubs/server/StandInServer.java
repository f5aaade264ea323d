// Stand-in for the SDK's game server: a small HTTP server on this machine that keeps accounts
// and orders in memory and answers the services that the SDK's clients call.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    /** For each login component: the param naming its account, and the param holding its token. */
    private static final Map<String, String[]> LOGIN_KEYS = Map.of(
            "ghw", new String[]{"uid", "token"},
            "facebook", new String[]{"facebookId", "accessToken"},
            "google", new String[]{"googleId", "token"});

    private final HttpServer http;
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<String, Integer> accounts = new HashMap<>();
    private final Map<Long, JSONObject> orders = new HashMap<>();
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private int nextOpenId = 10001;
    private long nextOrderId = 5000001;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base URL that the Platforms take, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** created, cancelled or paid; null for an unknown order. */
    public synchronized String orderState(long orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : order.optString("state");
    }

    public synchronized long lastOrderId() {
        return nextOrderId - 1;
    }

    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring(1);
        String reply;
        int status = 200;
        try {
            if (path.equals("v1/crash_report.do")) {
                reply = crashReport(body);
            } else {
                String[] parts = path.split("/");
                JSONObject answer = parts.length == 2 ? serve(parts[0], parts[1], new JSONObject(body)) : null;
                if (answer == null) {
                    status = 404;
                    answer = refuse("no service " + path);
                }
                reply = answer.toString();
            }
        } catch (Exception e) {
            status = 400;
            reply = refuse(String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject serve(String name, String method, JSONObject params) throws Exception {
        switch (method) {
            case "exchangeSession":
                return exchangeSession(name, params);
            case "bindAccount":
                return bindAccount(name, params.optInt("openId"), params);
            case "bindghw":
                return bindAccount("ghw", params.optInt("openId"), params);
            case "createOrder":
                return createOrder(params);
            case "cancelOrder":
                return cancelOrder(params);
            case "verifyCharge":
                return verifyCharge(name, params);
            default:
                return null;
        }
    }

    /** The account id of a third-party login, or null when its token is missing. */
    private String accountId(String type, JSONObject params) {
        String[] keys = LOGIN_KEYS.get(type);
        if (keys == null || params.optString(keys[1]).isEmpty()) {
            return null;
        }
        String id = params.optString(keys[0]);
        return id.isEmpty() ? null : id;
    }

    private JSONObject exchangeSession(String name, JSONObject params) throws Exception {
        JSONObject user;
        if (name.equals("anonymous")) {
            user = newUser(name, null, params);
            user.put("thirdAccount", "guest" + user.getInt("openId"));
        } else {
            String id = accountId(name, params);
            if (id == null) {
                return refuse("invalid " + name + " token");
            }
            Integer openId = accounts.get(name + ":" + id);
            user = openId == null ? newUser(params.optString("loginType", name), params.optString("thirdAccount", id), params) : users.get(openId);
            if (openId == null) {
                accounts.put(name + ":" + id, user.getInt("openId"));
                bind(user, name, id, params.optString("nickname"));
            }
        }
        user.put("session", UUID.randomUUID().toString());
        return userReply(user);
    }

    private JSONObject newUser(String loginType, String thirdAccount, JSONObject params) throws Exception {
        JSONObject user = new JSONObject();
        int openId = nextOpenId++;
        user.put("openId", openId);
        user.put("loginType", loginType);
        user.put("thirdAccount", thirdAccount);
        user.put("bindAccounts", new JSONArray());
        user.put("latestServers", new JSONArray());
        JSONObject profile = new JSONObject();
        if (!params.optString("nickname").isEmpty()) {
            profile.put("nickname", params.getString("nickname"));
        }
        user.put("thirdProfile", profile);
        users.put(openId, user);
        return user;
    }

    private void bind(JSONObject user, String type, String accountId, String nickname) throws Exception {
        user.getJSONArray("bindAccounts").put(new JSONObject()
                .put("type", type).put("accountId", accountId).put("nickname", nickname));
    }

    private JSONObject bindAccount(String type, int openId, JSONObject params) throws Exception {
        JSONObject user = users.get(openId);
        String id = accountId(type, params);
        if (user == null) {
            return refuse("no user " + openId);
        }
        if (id == null) {
            return refuse("invalid " + type + " token");
        }
        Integer owner = accounts.get(type + ":" + id);
        if (owner != null && owner != openId) {
            return refuse(type + " account " + id + " is bound to another user");
        }
        if (owner == null) {
            accounts.put(type + ":" + id, openId);
            bind(user, type, id, params.optString("nickname"));
        }
        return userReply(user);
    }

    private JSONObject userReply(JSONObject user) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000;
        String session = user.getString("session");
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((user.getInt("openId") + session + timestamp).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        return new JSONObject(user.toString()).put("ok", true).put("timestamp", timestamp)
                .put("sign", sign.toString());
    }

    private JSONObject createOrder(JSONObject params) throws Exception {
        JSONObject user = users.get(params.optInt("openId"));
        if (user == null) {
            return refuse("no user " + params.optInt("openId"));
        }
        String serverId = params.optString("serverId");
        if (!serverId.isEmpty() && !user.getJSONArray("latestServers").toString().contains("\"" + serverId + "\"")) {
            user.getJSONArray("latestServers").put(serverId);
        }
        long orderId = nextOrderId++;
        orders.put(orderId, new JSONObject(params.toString()).put("state", "created"));
        return new JSONObject().put("ok", true).put("orderId", orderId);
    }

    /** The order, when it is the user's and still waits for payment; else null. */
    private JSONObject openOrder(long orderId, int openId) {
        JSONObject order = orders.get(orderId);
        boolean open = order != null && order.optInt("openId") == openId && order.optString("state").equals("created");
        return open ? order : null;
    }

    private JSONObject cancelOrder(JSONObject params) throws Exception {
        JSONObject order = openOrder(params.optLong("orderId"), params.optInt("openId"));
        if (order == null) {
            return refuse("no open order " + params.optLong("orderId"));
        }
        order.put("state", "cancelled").put("reason", params.optString("reason"));
        return new JSONObject().put("ok", true);
    }

    /** The purchase's payload carries the order id; the order must be open and for that product. */
    private JSONObject verifyCharge(String payType, JSONObject params) throws Exception {
        JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(params.getString("payload")),
                StandardCharsets.UTF_8));
        JSONObject order = orders.get(payload.getLong("orderId"));
        boolean valid = order != null && order.optString("state").equals("created")
                && order.optString("payType").equals(payType)
                && order.optString("productId").equals(params.optString("sku"))
                && !params.optString("signature").isEmpty();
        if (!valid) {
            return refuse("purchase not valid for order " + payload.getLong("orderId"));
        }
        order.put("state", "paid").put("purchase", params.optString("purchaseData"));
        return new JSONObject().put("ok", true);
    }

    private String crashReport(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (fields.getOrDefault("osign", "").isEmpty()) {
            return new JSONObject().put("code", 400).put("message", "no osign").toString();
        }
        crashReports.add(fields);
        return new JSONObject().put("code", 200).toString();
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("ok", false).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
