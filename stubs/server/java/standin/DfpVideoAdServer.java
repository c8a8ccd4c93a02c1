// Stand-in for the ad server of the video pre-roll (Google Ad Manager's VAST tags), under /ads/dfp:
// GET /ads/dfp/gampad/ads?iu=<ad unit>&...&clip=<video> answers an empty VAST 2 document, no ad
// for any unit or video, as an ad server with nothing booked does. Nothing goes further.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class DfpVideoAdServer implements HttpHandler {
    static final String PREFIX = "/ads/dfp";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals(PREFIX + "/gampad/ads")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"/>\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
