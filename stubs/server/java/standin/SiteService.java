// Stand-in for the news site's own pages, under /site: GET /site/<name> answers the page
// stubs/site/<name>.html (the privacy policy, the terms of use and the app's FAQ, whose script
// replace(from, to) lets the app put its market's name and site in), or 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class SiteService implements HttpHandler {
    private final File folder;

    SiteService(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().replaceFirst("^/site/?", "");
            File page = new File(folder, name + ".html");
            if (!name.matches("[\\w-]+") || !page.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            SsorService.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
        } finally {
            exchange.close();
        }
    }
}
