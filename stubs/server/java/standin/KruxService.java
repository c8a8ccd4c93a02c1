// Stand-in for the Krux tracking endpoint, under /krux: it keeps each page view and event that the
// app's KruxTracker sends (/krux/pageview, /krux/event, their query strings) and answers 204; GET
// /krux/received lists what it has kept, one request a line, oldest first. Nothing goes further.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class KruxService implements HttpHandler {
    private final List<String> received = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/krux".length());
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/pageview") || path.equals("/event")) {
                synchronized (received) {
                    received.add(path.substring(1) + "?" + (query == null ? "" : query));
                }
                exchange.sendResponseHeaders(204, -1);
            } else if (path.equals("/received")) {
                byte[] body;
                synchronized (received) {
                    body = String.join("\n", received).getBytes(StandardCharsets.UTF_8);
                }
                SsorService.send(exchange, 200, "text/plain; charset=UTF-8", body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
