// Stand-in for the syrodex SDK's ad server. A plain stand-in, not a rebuilt ad service: a POST to
// /ads/syrodex/ad_request answers with the ad kept for the requesting app id ("app") in
// stubs/ads/syrodex/<app>/: video.xml (VAST, creative API "vast2") when the request takes video
// (ctInc=vast2), else mraid.html (creative API "MRAID"), banner.html ("rfm") or smarttag.html, given
// as a smart tag (creative API "RevvSmartTag", the creative code being the file's URL); with dft=sjs
// (a cached ad) the answer's data format is "sjs". An app without such a file gets no ad. It also
// serves the files of those folders, tracking pings (track), ad-issue reports (ad_issue) and the
// landing page (landing). "{base}" in the files becomes this service's own address.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class SyrodexAdServer implements HttpHandler {
    static final String PREFIX = "/ads/syrodex";

    private final File dir;

    SyrodexAdServer(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX + "/";
        Map<String, String> form = SsorService.parseForm(SsorService.readBody(exchange));
        if (path.equals("/ad_request")) {
            send(exchange, 200, "application/json", adResponse(form, base));
        } else if (path.equals("/track") || path.equals("/ad_issue")) {
            send(exchange, 200, "text/plain", "ok");
        } else if (path.equals("/landing")) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Advertiser page</h1></body></html>");
        } else if (path.matches("/[A-Za-z0-9_-]+/[A-Za-z0-9_-]+\\.[a-z0-9]+") && new File(dir, path).isFile()) {
            File file = new File(dir, path);
            if (file.getName().endsWith(".mp4")) {
                SsorService.send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 200, file.getName().endsWith(".xml") ? "text/xml" : "text/html; charset=utf-8", text(file, base));
            }
        } else {
            send(exchange, 404, "text/plain", "no such file");
        }
    }

    private String adResponse(Map<String, String> form, String base) throws IOException {
        String app = form.get("app");
        File folder = new File(dir, app != null && app.matches("[A-Za-z0-9_-]+") ? app : "-");
        String format = "sjs".equals(form.get("dft")) ? "sjs" : "full";
        String[][] kinds = "vast2".equals(form.get("ctInc"))
                ? new String[][] {{"video.xml", "vast2", "xml"}}
                : new String[][] {{"mraid.html", "MRAID", "html"}, {"banner.html", "rfm", "html"}, {"smarttag.html", "RevvSmartTag", "html"}};
        for (String[] kind : kinds) {
            File file = new File(folder, kind[0]);
            if (file.isFile()) {
                return "{\"status\":\"ok\",\"dataFormat\":\"" + format + "\",\"ads\":[{\"status\":\"ok\",\"creativeApi\":\""
                        + kind[1] + "\",\"type\":\"" + kind[2] + "\",\"creativeCode\":"
                        + quote(kind[1].equals("RevvSmartTag") ? base + app + "/" + kind[0] : text(file, base))
                        + ",\"clickURL\":\"\",\"trackingURL\":\"" + base + "track?e=success\",\"failTrackingURL\":\""
                        + base + "track?e=fail\"}]}";
            }
        }
        return "{\"status\":\"ok\",\"ads\":[]}";
    }

    private static String text(File file, String base) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        SsorService.send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
