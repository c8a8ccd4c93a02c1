// Stand-in for the short-link service (bit.ly's v3 API), under /short: GET /short/v3/shorten?
// access_token=…&longUrl=…[&domain=…] keeps the long URL under a short hash (the same long URL keeps
// its hash) and answers {"status_code":200,"status_txt":"OK","data":{"url","hash","long_url",
// "new_hash"}}, the short URL on this server; a request without token or URL answers status_code
// 500. GET /short/<hash> redirects (301) to the long URL, or answers 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class ShortLinkService implements HttpHandler {
    private final Map<String, String> longUrls = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/short".length());
            if (path.equals("/v3/shorten")) {
                Map<String, String> query = SsorService.parseForm(exchange.getRequestURI().getRawQuery());
                String longUrl = query.get("longUrl");
                if (longUrl == null || longUrl.isEmpty() || query.getOrDefault("access_token", "").isEmpty()) {
                    SsorService.sendJson(exchange, 200, new SsorService.Json().put("status_code", 500)
                            .put("status_txt", "MISSING_ARG_LONGURL_OR_ACCESS_TOKEN").put("data", new String[0]).json());
                    return;
                }
                String hash = null;
                for (Map.Entry<String, String> kept : longUrls.entrySet()) {
                    if (kept.getValue().equals(longUrl)) {
                        hash = kept.getKey();
                    }
                }
                boolean isNew = hash == null;
                if (isNew) {
                    hash = Integer.toString(1000 + longUrls.size(), 36);
                    longUrls.put(hash, longUrl);
                }
                String shortUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/short/" + hash;
                SsorService.sendJson(exchange, 200, new SsorService.Json().put("status_code", 200).put("status_txt", "OK")
                        .put("data", new SsorService.Json().put("url", shortUrl).put("hash", hash).put("long_url", longUrl)
                                .put("new_hash", isNew ? 1 : 0).map).json());
            } else if (longUrls.containsKey(path.substring(1))) {
                exchange.getResponseHeaders().set("Location", longUrls.get(path.substring(1)));
                exchange.sendResponseHeaders(301, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
