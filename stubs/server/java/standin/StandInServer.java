// The stand-in server program: the servers the app calls can't be had here, so one small loopback
// HTTP server (plain JDK) answers each service under its own path prefix. The app's settings (string
// resources such as ds_url) point at it. Tests and the start runner start it; `main` runs it alone.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    public static final File SAMPLE_CONTENT = new File("stubs/content");

    // Robolectric loads this class once per sandbox; the system properties are shared by all of them.
    private static final String RUNNING_KEY = "standin.server.running";

    private final HttpServer server;

    private StandInServer(int port, File contentDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ssor", new SsorService());
        server.createContext("/dss", new DssService());
        server.createContext("/ds", new ContentService(contentDir));
        server.createContext("/ads/prisadex", new PrisadexAdServer());
        server.createContext(SyrodexAdServer.PREFIX, new SyrodexAdServer(new File("stubs/ads/syrodex")));
        server.createContext("/krux", new KruxService());
        server.createContext(LanvalorAdServer.PREFIX, new LanvalorAdServer(new File("stubs/ads/lanvalor")));
        server.createContext("/short", new ShortLinkService());
        server.createContext("/ads/cartabandon", new CartAbandonAdServer(new File("stubs/ads/cartabandon")));
        server.createContext("/site", new SiteService(new File("stubs/site")));
        server.createContext(VideoService.PREFIX, new VideoService(new File("stubs/video")));
        server.createContext(DfpVideoAdServer.PREFIX, new DfpVideoAdServer());
        server.start();
    }

    /** Starts the server on the default port with the sample content, unless this JVM already runs it. */
    public static synchronized void ensureStarted() throws IOException {
        if (System.getProperty(RUNNING_KEY) != null) {
            return;
        }
        try {
            new StandInServer(DEFAULT_PORT, SAMPLE_CONTENT);
        } catch (BindException alreadyRunning) {
            // another copy of this class in this JVM holds the port
        }
        System.setProperty(RUNNING_KEY, "true");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File content = args.length > 1 ? new File(args[1]) : SAMPLE_CONTENT;
        new StandInServer(port, content);
        System.out.println("stand-in server on http://127.0.0.1:" + port + " with content " + content);
    }
}
