// Stand-in for the lanvalor ad network's servers: its ad server, the static host of the SDK's
// configuration, its tracker and its privacy page. A plain stand-in, not a rebuilt ad service: under
// /ads/lanvalor/<host>/... it answers the configuration fetch, placement requests (the placement kept
// for that id in stubs/ads/lanvalor/placements, or no fill), the template and image files the ads
// name, tracking pings and clicks. "{base}" in the data becomes this server's own address and "{id}"
// the requested placement id, so the data names no fixed address.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class LanvalorAdServer implements HttpHandler {
    static final String PREFIX = "/ads/lanvalor";

    private final File dir;

    LanvalorAdServer(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX + "/";
        if (path.contains("/sdk/data/")) {
            SsorService.send(exchange, 200, "application/json", text("config.json", base, "").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/t_ads/ads")) {
            String ids = SsorService.parseForm(SsorService.readBody(exchange)).get("p");
            SsorService.send(exchange, 200, "application/json", placements(ids, base).getBytes(StandardCharsets.UTF_8));
        } else if (path.contains("/t_tkr/ev")) {
            SsorService.send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(PREFIX + "/files/") && safe(path.substring((PREFIX + "/files/").length()))) {
            File file = new File(dir, "files/" + path.substring((PREFIX + "/files/").length()));
            if (file.isFile()) {
                String type = file.getName().endsWith(".png") ? "image/png" : "application/json";
                SsorService.send(exchange, 200, type, type.equals("image/png") ? Files.readAllBytes(file.toPath())
                        : text("files/" + file.getName(), base, "").getBytes(StandardCharsets.UTF_8));
            } else {
                SsorService.send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (path.startsWith(PREFIX + "/click/")) {
            page(exchange, "Advertiser page for " + path.substring((PREFIX + "/click/").length()));
        } else if (path.contains("privacy")) {
            page(exchange, "About these ads");
        } else {
            SsorService.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** One entry per requested id; a header and footer pair (a JSON array in its file) also goes into "epls". */
    private String placements(String ids, String base) throws IOException {
        List<String> data = new ArrayList<>();
        List<String> wrapped = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            File file = new File(dir, "placements/" + id + ".json");
            if (!safe(id) || !file.isFile()) {
                data.add("{\"placement_id\":\"" + (safe(id) ? id : "") + "\",\"error_code\":\"NO_FILL\"}");
                continue;
            }
            String placement = text("placements/" + id + ".json", base, id).trim();
            if (placement.startsWith("[")) {
                wrapped.add("\"" + id + "\"");
                placement = placement.substring(1, placement.lastIndexOf(']'));
            }
            data.add(placement);
        }
        return "{\"pv_id\":\"" + UUID.randomUUID() + "\",\"pv_time\":" + System.currentTimeMillis()
                + (wrapped.isEmpty() ? "" : ",\"epls\":[" + String.join(",", wrapped) + "]")
                + ",\"data\":[" + String.join(",", data) + "]}";
    }

    private String text(String name, String base, String id) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", base).replace("{id}", id);
    }

    private static boolean safe(String name) {
        return name.matches("[A-Za-z0-9_.-]+") && !name.contains("..");
    }

    private static void page(HttpExchange exchange, String title) throws IOException {
        SsorService.send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

}
