// Stand-in for the ad server of the video pre-roll (Google Ad Manager's VAST tags), under /ads/dfp:
// GET /ads/dfp/gampad/ads?iu=<ad unit>&...&clip=<video> answers an empty VAST 2 document, no ad
// for any unit or video, as an ad server with nothing booked does. Nothing goes further.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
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
            SsorService.send(exchange, 200, "application/xml; charset=UTF-8",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"/>\n".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }
}
