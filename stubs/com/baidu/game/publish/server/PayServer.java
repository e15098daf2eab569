/* Stand-in for the game's pay server, which is not part of this SDK: it speaks the same protocol and answers unpaid. */
package com.baidu.game.publish.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Form fields in, {"code":0,"msg":"","data":{}} out. Every order is new and unpaid: open status 2,
 * pay status 1 with an agreement url, and verify answers code 1 "unpaid", unless a test's own call
 * set the user's open status or marked a token paid. A missing user, an amount below 1 or a verify
 * without an order serial answers code 2.
 */
public class PayServer {
    private final HttpServer server;
    private final AtomicLong nextOrder = new AtomicLong(1);
    private final Map<String, Integer> openStatus = new ConcurrentHashMap<>();
    private final Set<String> paidTokens = ConcurrentHashMap.newKeySet();

    private PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static PayServer start(int port) throws IOException {
        PayServer payServer = new PayServer(port);
        payServer.server.start();
        return payServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Test hook: the open status that fastpay/query answers for this user. */
    public void setOpenStatus(String uid, int status) {
        openStatus.put(uid, status);
    }

    /** Test hook: googleplay/verify answers code 0 for this token. */
    public void markPaid(String token) {
        paidTokens.add(token);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18620;
        start(port);
        System.out.println("pay server on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.endsWith("/googleplay/verify")) {
            body = isEmpty(form.get("cooperatorOrderSerial")) ? answer(2, "invalid order", "")
                    : paidTokens.contains(form.get("token")) ? answer(0, "", "") : answer(1, "unpaid", "");
        } else if (!path.endsWith("/fastpay/query") && !path.endsWith("/fastpay/request")
                && !path.endsWith("/kuaipay/request")) {
            body = answer(404, "unknown path " + path, "");
        } else if (isEmpty(form.get("uid")) || parseAmount(form.get("amount")) < 1) {
            body = answer(2, "invalid order", "");
        } else {
            String orderId = "order" + nextOrder.getAndIncrement();
            String order = "\"orderId\":\"" + orderId + "\"";
            if (path.endsWith("/fastpay/query")) {
                body = answer(0, "", order + ",\"openStatus\":" + openStatus.getOrDefault(form.get("uid"), 2));
            } else if (path.endsWith("/fastpay/request")) {
                body = answer(0, "", order + ",\"payStatus\":1,\"url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/agreement?orderId=" + orderId + "\"");
            } else {
                body = answer(0, "", order + ",\"orderInfo\":\"orderId=" + orderId + "&amount=" + form.get("amount") + "\"");
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":{" + data + "}}";
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static long parseAmount(String amount) {
        try {
            return Long.parseLong(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
