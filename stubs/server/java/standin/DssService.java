// Stand-in for the subscription service (DSS), under /dss: the product rules and the offers (files in
// stubs/dss, answered 304 when the app already holds the same version), subscription look-ups and
// receipt reports. It never grants a subscription: every look-up answers no subscription levels,
// and a receipt report is only checked for its fields.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DssService implements HttpHandler {
    static final File DATA = new File("stubs/dss");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/dss".length());
            String[] parts = path.split("/");
            if (path.startsWith("/rules/")) {
                sendFile(exchange, new File(DATA, "rules.json"));
            } else if (path.startsWith("/offers/")) {
                sendFile(exchange, new File(DATA, "offers.json"));
            } else if (path.startsWith("/subscription/") && parts.length == 4 && exchange.getRequestMethod().equals("GET")) {
                SsorService.sendJson(exchange, 200, new SsorService.Json().put("ssorId", parts[3]).put("subscriptionCodes", new String[0])
                        .put("subscriptionLevels", new String[0]).put("expirationDate", -1).json());
            } else if (path.startsWith("/subscription/") && parts.length == 3 && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = SsorService.parseForm(SsorService.readBody(exchange));
                boolean complete = form.containsKey("ssor_id") && form.containsKey("receiptProductId") && form.containsKey("receiptData");
                SsorService.sendJson(exchange, complete ? 200 : 400, new SsorService.Json().put("success", complete).json());
            } else {
                SsorService.sendJson(exchange, 404, "{}");
            }
        } finally {
            exchange.close();
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String etag;
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            etag = hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            SsorService.sendJson(exchange, 200, new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
