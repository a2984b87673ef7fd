// Stand-in for the app's web service (a PHP/MySQL server in the original) and its forgot-password page:
// a small working server that keeps registered users in memory, their passwords only as salted hashes.
// Start: java stubs/server/StubServer.java 8080 (it prints its address); point the app at it with -Dserver=<address>.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    // e-mail -> uid, name, email, cell, surname, password hash, created_at, salt
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/messenger/login/", this::account);
        server.createContext("/app/login/", this::account);
        server.createContext("/app/login/include/forgotpassword.php", exchange -> send(exchange, "text/html",
                "<html><body><h3>Forgot password</h3><form method=\"post\"><input type=\"email\" name=\"email\" "
                        + "placeholder=\"Email\"> <input type=\"submit\" value=\"Reset password\"></form></body></html>"));
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).address());
    }

    private void account(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
        String email = form.getOrDefault("email", ""), password = form.getOrDefault("password", "");
        String[] user = users.get(email);
        String answer;
        if ("register".equals(form.get("tag"))) {
            String salt = UUID.randomUUID().toString();
            user = new String[] {UUID.randomUUID().toString(), form.get("name"), email, form.get("cell"), form.get("surname"),
                    hash(salt, password), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), salt};
            answer = users.putIfAbsent(email, user) == null ? answer(user, false) : error("User already registered with " + email);
        } else if ("login".equals(form.get("tag"))) {
            answer = user != null && user[5].equals(hash(user[7], password)) ? answer(user, true) : error("Incorrect email or password!");
        } else {
            answer = error("Unknown request tag");
        }
        send(exchange, "application/json", answer);
    }

    private static String hash(String salt, String password) throws IOException {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String answer(String[] user, boolean login) {
        return "{\"error\":false,\"uid\":" + quote(user[0]) + ",\"user\":{\"name\":" + quote(user[1]) + ",\"email\":" + quote(user[2])
                + ",\"cell\":" + quote(user[3]) + ",\"surname\":" + quote(user[4])
                + (login ? ",\"encrypted_password\":" + quote(user[5]) : "") + ",\"created_at\":" + quote(user[6]) + "}}";
    }

    private static String error(String message) {
        return "{\"error\":true,\"error_msg\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char ch : String.valueOf(text).toCharArray()) {
            json.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        }
        return json.append('"').toString();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
