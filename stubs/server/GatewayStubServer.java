/*
 * Stand-in for the payment gateway, event and config HTTP APIs: one small server on 127.0.0.1 that the
 * SDK's gateway host setting points at in runs and tests. It answers from the request it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GatewayStubServer {
    /** One request as received: method, path, Authorization header and body. */
    public static final class Request {
        public final String method, path, authorization, body;

        Request(String method, String path, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Every event JSON uploaded to the event API, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** What the config API serves. */
    public volatile JSONObject config = new JSONObject();
    private final KeyPair keyPair;
    private final HttpServer http;

    public GatewayStubServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Decrypts a value the SDK encrypted with this server's public key. */
    public String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, auth, body));
        try {
            if (path.equals("/apis/sdk/v1/config")) {
                send(exchange, 200, config.toString(), "application/json");
            } else if (path.equals("/apis/events/v1/batch")) {
                JSONArray batch = new JSONObject(body).getJSONArray("events");
                for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
                send(exchange, 200, "{}", "application/json");
            } else if (path.equals("/paypage")) {
                send(exchange, 200, "<html><body>pay page</body></html>", "text/html");
            } else if (auth == null || !auth.matches("(O-)?Bearer \\S+")) {
                send(exchange, 401, "Missing token", "text/plain");
            } else if (path.endsWith("/payments/v2/sdk/encryption-key")) {
                String key = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
                send(exchange, 200, new JSONObject().put("encryptionKey", key).put("keyId", 1).toString(), "application/json");
            } else if (path.endsWith("/v2/sdk/pay")) {
                send(exchange, 200, pay(new JSONObject(body).getJSONObject("paymentMode")).toString(), "application/json");
            } else {
                send(exchange, 404, "", "text/plain");
            }
        } catch (Exception badRequest) {
            send(exchange, 400, "", "text/plain");
        }
    }

    /** The pay answer for a payment mode: a page to load, a payment app to open, a collect, or a result. */
    private JSONObject pay(JSONObject paymentMode) throws Exception {
        String type = paymentMode.getString("type");
        JSONObject response = new JSONObject().put("orderId", "OMO" + requests.size());
        switch (type) {
            case "PAY_PAGE":
                return response.put("redirectUrl", host() + "/paypage");
            case "UPI_INTENT":
                return response.put("intentUrl", "upi://pay?pa=merchant@bank&tr=" + response.getString("orderId"));
            case "UPI_COLLECT":
                return response.put("paymentModeType", "UPI_COLLECT");
            case "CARD":
                JSONObject card = paymentMode.getJSONObject("cardDetails");
                String number = card.has("encryptedCardNumber") ? decrypt(card.getString("encryptedCardNumber")) : card.getString("cardNumber");
                return response.put("state", "COMPLETED").put("cardLast4", number.substring(number.length() - 4));
            default:
                return response.put("state", "COMPLETED");
        }
    }

    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
