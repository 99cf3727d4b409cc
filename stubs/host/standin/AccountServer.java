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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import elvitec.com.noteandmotion.http.UrlManage;

public class AccountServer extends StandInHttp {

    private static final String AGREEMENT = "<html><body><h1>Terms of use</h1>"
            + "<p>Your pages stay on your device.</p></body></html>";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public AccountServer() throws IOException {
        super();
    }

    /** Points the app's server addresses (UrlManage) at this server. */
    public AccountServer serveApp() {
        UrlManage.baseUrl = baseUrl();
        UrlManage.agreementUrl = baseUrl() + "static/agreement.html";
        return this;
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

    @Override
    void handle(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
        if (path.equals("/static/agreement.html")) {
            send(exchange, 200, "text/html", AGREEMENT);
            return;
        }
        JSONObject answer;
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
}
