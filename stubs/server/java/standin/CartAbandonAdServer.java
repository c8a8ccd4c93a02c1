// Stand-in for the cart-abandon ad server, under /ads/cartabandon: GET /ads/cartabandon/v2 with the
// query user.uid (the device's advertising id) and placement.key (the app's cart_abandon_hash)
// answers the ad kept for that placement in stubs/ads/cartabandon/<placement.key>.json, or, with no
// such file or no user id, {"id": ""} (no ad scheduled). The ad itself runs in the app's bundled page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class CartAbandonAdServer implements HttpHandler {
    private final File folder;

    CartAbandonAdServer(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/ads/cartabandon/v2")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> query = SsorService.parseForm(exchange.getRequestURI().getRawQuery());
            String placement = query.getOrDefault("placement.key", "");
            File ad = new File(folder, placement + ".json");
            boolean scheduled = !query.getOrDefault("user.uid", "").isEmpty() && placement.matches("[\\w.-]+") && ad.isFile();
            SsorService.sendJson(exchange, 200, scheduled ? new String(Files.readAllBytes(ad.toPath()), StandardCharsets.UTF_8) : "{\"id\": \"\"}");
        } finally {
            exchange.close();
        }
    }
}
