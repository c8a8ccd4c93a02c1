// Stand-in for the account service (SSOR), under /ssor: server time, register, find, sign in,
// update, social sign-in and forgot password. Accounts are kept in memory for the life of the
// program. Every call but the server time must carry the partner key the app derives from the
// server time and the product phrase it shares with this service.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class SsorService implements HttpHandler {
    /** The product phrase this service shares with the app (string resource product_phrase). */
    static final String PRODUCT_PHRASE = "local-phrase";
    private static final String[][] PROVIDERS = {{"2", "Google"}, {"3", "Yahoo"}, {"5", "Facebook"}, {"7", "Twitter"}, {"8", "Aol"}};

    private static final class Account {
        String masterId;
        String encryptedMasterId;
        String email = "";
        String password;
        String providerName = "Email";
    }

    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    private int nextId = 100001;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/ssor".length());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange);
            synchronized (this) {
                route(exchange, path, query, body);
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException {
        if (path.equals("/servertime")) {
            sendJson(exchange, 200, result(0, "").put("serverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).json());
            return;
        }
        Map<String, String> form = path.equals("/authenticate") ? parseForm(body) : query;
        String key = path.equals("/authenticate") ? form.get("partner_token") : query.get("partner_key");
        if (!partnerKey(form.get("date_time")).equals(key)) {
            sendJson(exchange, 403, result(2, "Invalid partner key").json());
        } else if (path.equals("/consumer/find")) {
            sendJson(exchange, 200, found(byEmail.get(lower(query.get("email")))));
        } else if (path.equals("/consumer/import")) {
            JsonObject providers = new Gson().fromJson(body, JsonObject.class).getAsJsonObject("providers");
            register(exchange, query.get("user"), providers.has("password") ? providers.get("password").getAsString() : null);
        } else if (path.equals("/authenticate")) {
            authenticate(exchange, form);
        } else if (path.equals("/consumer/update")) {
            update(exchange, byId.get(query.get("master_id")), query.get("email"));
        } else if (path.equals("/sso")) {
            socialSignIn(exchange, query.get("provider"), query.get("callback"));
        } else if (path.equals("/password/forgot")) {
            String email = new Gson().fromJson(body, JsonObject.class).get("email").getAsString();
            sendJson(exchange, byEmail.containsKey(lower(email)) ? 200 : 404, result(byEmail.containsKey(lower(email)) ? 0 : 1, "").json());
        } else if (path.startsWith("/consumer/")) {
            sendJson(exchange, 200, found(byId.get(path.substring("/consumer/".length()))));
        } else {
            sendJson(exchange, 404, result(1, "Unknown call").json());
        }
    }

    private void register(HttpExchange exchange, String email, String password) throws IOException {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            sendJson(exchange, 200, result(3, "E-mail and password are required").json());
        } else if (byEmail.containsKey(lower(email))) {
            sendJson(exchange, 200, result(4, "An account exists for this e-mail").json());
        } else {
            Account account = newAccount();
            account.email = email;
            account.password = password;
            byEmail.put(lower(email), account);
            sendJson(exchange, 200, result(0, "").put("masterId", account.masterId)
                    .put("encryptedMasterId", account.encryptedMasterId).json());
        }
    }

    /** With returnEncryptedMasterId=true the answer's masterId is the encrypted id, as the app reads it. */
    private void authenticate(HttpExchange exchange, Map<String, String> form) throws IOException {
        Account account = byEmail.get(lower(form.get("email")));
        if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
            sendJson(exchange, 200, result(5, "The email or password you entered is incorrect.").put("authed", false).json());
            return;
        }
        boolean encrypted = "true".equals(form.get("returnEncryptedMasterId"));
        Json answer = result(0, "").put("authed", true).put("verified", true)
                .put("masterId", encrypted ? account.encryptedMasterId : account.masterId)
                .put("encryptedMasterId", account.encryptedMasterId)
                .put("loginToken", UUID.randomUUID().toString());
        answer.map.put("consumer", consumer(account));
        sendJson(exchange, 200, answer.json());
    }

    private void update(HttpExchange exchange, Account account, String email) throws IOException {
        if (account == null) {
            sendJson(exchange, 200, result(1, "Consumer not found").json());
        } else if (email == null || !email.contains("@") || (byEmail.containsKey(lower(email)) && byEmail.get(lower(email)) != account)) {
            Json answer = result(6, "");
            answer.map.put("validationErrors", new Json().put("errMsgs", "This e-mail cannot be used for Default Product Name.").map);
            sendJson(exchange, 200, answer.json());
        } else {
            byEmail.remove(lower(account.email));
            account.email = email;
            byEmail.put(lower(email), account);
            sendJson(exchange, 200, result(0, "").json());
        }
    }

    /** The provider's sign-in page, played at once: a new account of that provider, sent back to the callback. */
    private void socialSignIn(HttpExchange exchange, String providerId, String callback) throws IOException {
        Account account = newAccount();
        for (String[] provider : PROVIDERS) {
            if (provider[0].equals(providerId)) {
                account.providerName = provider[1];
            }
        }
        exchange.getResponseHeaders().set("Location", callback + "?masterId=" + account.encryptedMasterId);
        exchange.sendResponseHeaders(302, -1);
    }

    private Account newAccount() {
        Account account = new Account();
        account.masterId = String.valueOf(nextId++);
        account.encryptedMasterId = UUID.randomUUID().toString().replace("-", "");
        byId.put(account.masterId, account);
        byId.put(account.encryptedMasterId, account);
        return account;
    }

    private String found(Account account) {
        if (account == null) {
            return result(1, "Consumer not found").json();
        }
        Json answer = result(0, "").put("masterId", account.masterId);
        answer.map.put("consumer", consumer(account));
        answer.map.put("providers", new Object[]{new Json().put("providerName", account.providerName).put("email", account.email).map});
        return answer.json();
    }

    private static Map<String, Object> consumer(Account account) {
        return new Json().put("masterId", account.masterId).put("email", account.email).put("preferredEmail", account.email)
                .put("userName", account.email).put("providerName", account.providerName).put("status", "active").map;
    }

    private static Json result(int returnCode, String returnMsg) {
        Json json = new Json().put("returnMsg", returnMsg);
        json.map.put("returnCode", returnCode);
        return json;
    }

    static String partnerKey(String serverTime) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((PRODUCT_PHRASE + serverTime).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    /** A JSON object being built. */
    static final class Json {
        final Map<String, Object> map = new LinkedHashMap<>();

        Json put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        String json() {
            return new Gson().toJson(map);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with body (no body when it is empty), of the given content type; the stand-ins' one sender. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
