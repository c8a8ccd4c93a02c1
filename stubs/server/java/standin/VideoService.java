// Stand-in for the video catalog's playback service, under /video: GET
// /video/playback/v1/videos/ref:<reference id> with the policy key in the BCOV-POLICY header answers
// the video kept in stubs/video/<reference id>.json (the catalog's JSON: name, duration in ms, poster,
// sources, cue points, text tracks); without a policy key 401, an unknown id 404. GET
// /video/media/<file> serves the media files that the sources name (stubs/video/media).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class VideoService implements HttpHandler {
    static final String PREFIX = "/video";
    private static final String BY_REFERENCE = PREFIX + "/playback/v1/videos/ref:";
    private static final String MEDIA = PREFIX + "/media/";

    private final File folder;

    VideoService(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(BY_REFERENCE)) {
                String id = path.substring(BY_REFERENCE.length());
                String policy = exchange.getRequestHeaders().getFirst("BCOV-POLICY");
                File video = new File(folder, id + ".json");
                if (policy == null || policy.isEmpty()) {
                    SsorService.sendJson(exchange, 401, "[{\"error_code\": \"INVALID_POLICY_KEY\"}]");
                } else if (!id.matches("[\\w-]+") || !video.isFile()) {
                    SsorService.sendJson(exchange, 404, "[{\"error_code\": \"VIDEO_NOT_FOUND\"}]");
                } else {
                    SsorService.sendJson(exchange, 200, new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
                }
            } else if (path.startsWith(MEDIA) && path.substring(MEDIA.length()).matches("[\\w-]+\\.\\w+")
                    && new File(folder, "media/" + path.substring(MEDIA.length())).isFile()) {
                SsorService.send(exchange, 200, "video/mp4",
                        Files.readAllBytes(new File(folder, "media/" + path.substring(MEDIA.length())).toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
