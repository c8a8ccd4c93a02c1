// Stand-in for the prisadex ad server (an ad service: not rebuilt). The SDK's ad poll (POST
// /ads/prisadex/ad?appID=...) gets a thrift MMSlotZeroResponse listing every ad in the ads folder
// (stubs/ads/prisadex: NAME.plist, the ad's control plist, beside the folder NAME/, its creative);
// GET /ads/prisadex/bundle/NAME.zip serves that folder zipped, as NAME/ and its files.
package standin;

import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

final class PrisadexAdServer implements HttpHandler {
    private static final File ADS = new File("stubs/ads/prisadex");
    private static final String BUNDLE_PATH = "/ads/prisadex/bundle/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/ads/prisadex/ad")) {
            body = slotZero("http://" + exchange.getRequestHeaders().getFirst("Host") + BUNDLE_PATH);
        } else if (path.startsWith(BUNDLE_PATH) && path.endsWith(".zip")) {
            File creative = new File(ADS, path.substring(BUNDLE_PATH.length(), path.length() - 4));
            if (creative.getParentFile().equals(ADS) && creative.isDirectory())
                body = zip(creative);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null)
                out.write(body);
        }
    }

    private byte[] slotZero(String bundleBase) throws IOException {
        MMSlotZeroResponse response = new MMSlotZeroResponse();
        File[] plists = ADS.listFiles((dir, name) -> name.endsWith(".plist"));
        Arrays.sort(plists);
        for (File plist : plists) {
            String name = plist.getName().substring(0, plist.getName().length() - 6);
            String text = new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
            response.addToAdDownloads(new MMAdDownload(text, bundleBase + name + ".zip"));
        }
        try {
            return new TSerializer(new TBinaryProtocol.Factory()).serialize(response);
        } catch (TException e) {
            throw new IOException(e);
        }
    }

    private static byte[] zip(File creative) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(creative.toPath())) {
            // folders come first, as entries of their own: the SDK makes a folder only for such an entry
            for (Path path : walk.sorted().collect(Collectors.toList())) {
                boolean folder = Files.isDirectory(path);
                String name = creative.toPath().getParent().relativize(path).toString();
                zip.putNextEntry(new ZipEntry(folder ? name + "/" : name));
                if (!folder)
                    zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
