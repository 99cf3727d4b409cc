/*
 * Stand-in of the account server (for tests and runs, not compiled into the app). The account
 * server is a sign-in service and is not rebuilt: this plain HTTP server on 127.0.0.1 answers
 * register/register, auth/login, securitycode/findpassword and securitycode/resetpassword with
 * JSON `code`, `info` and, for a login, `data.user_id`, as the account screens read them. It keeps
 * the accounts registered while it runs, "mails" a reset code that the caller can read back with
 * codeSentTo, and serves the agreement page at static/agreement.html.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import elvitec.com.noteandmotion.http.UrlManage;

public class AccountServer {

    private static final String AGREEMENT = "<html><body><h1>Terms of use</h1>"
            + "<p>Your pages stay on your device.</p></body></html>";

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the app's server addresses (UrlManage) at this server. */
    public AccountServer serveApp() {
        UrlManage.baseUrl = baseUrl();
        UrlManage.agreementUrl = baseUrl() + "static/agreement.html";
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized boolean hasAccount(String email) {
        return passwords.containsKey(email);
    }

    /** The password (as the app's SHA-256 hex) an account has now. */
    public synchronized String passwordOf(String email) {
        return passwords.get(email);
    }

    /** The last reset code mailed to the address, or null. */
    public synchronized String codeSentTo(String email) {
        return codes.get(email);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/static/agreement.html")) {
            send(exchange, 200, "text/html", AGREEMENT);
            return;
        }
        Map<String, String> form = form(exchange.getRequestBody());
        JSONObject answer;
        try {
            switch (path) {
                case "/register/register":
                    answer = register(form.get("email"), form.get("password"));
                    break;
                case "/auth/login":
                    answer = login(form.get("email"), form.get("password"));
                    break;
                case "/securitycode/findpassword":
                    answer = sendCode(form.get("email"));
                    break;
                case "/securitycode/resetpassword":
                    answer = reset(form.get("email"), form.get("vcode"), form.get("password"));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
                    return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private synchronized JSONObject register(String email, String password) throws JSONException {
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
            return result(400, "E-mail and password are required");
        }
        if (passwords.containsKey(email)) {
            return result(409, "This e-mail is already registered");
        }
        passwords.put(email, password);
        userIds.put(email, 1000 + userIds.size() + 1);
        return result(200, "Registered");
    }

    private synchronized JSONObject login(String email, String password) throws JSONException {
        if (!passwords.containsKey(email)) {
            return result(404, "No account has this e-mail");
        }
        if (!passwords.get(email).equals(password)) {
            return result(401, "Wrong password");
        }
        return result(200, "Logged in").put("data", new JSONObject().put("user_id", userIds.get(email)));
    }

    private synchronized JSONObject sendCode(String email) throws JSONException {
        if (!passwords.containsKey(email)) {
            return result(404, "No account has this e-mail");
        }
        codes.put(email, String.format("%06d", random.nextInt(1000000)));
        return result(200, "The code has been sent");
    }

    private synchronized JSONObject reset(String email, String code, String password) throws JSONException {
        if (code == null || !code.equals(codes.get(email))) {
            return result(403, "Wrong verification code");
        }
        codes.remove(email);
        passwords.put(email, password);
        return result(200, "Password reset");
    }

    private static JSONObject result(int code, String info) throws JSONException {
        return new JSONObject().put("code", code).put("info", info);
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
