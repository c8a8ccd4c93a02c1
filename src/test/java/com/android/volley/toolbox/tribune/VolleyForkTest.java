/*
 * Runs real requests through the request queue and image loader that VolleySingleton hands out,
 * against an HttpServer on the loopback interface. startServer runs once for the class and serves
 * three cases: a text body at /text, a 3x2 PNG at /photo.png, and a 404 for any other path.
 * stopServer shuts the server down after the last test. Each test queues work, then calls waitFor
 * and asserts on values that its callbacks stored in AtomicReferences. waitFor lets the network
 * threads run and also runs the callbacks posted to Robolectric's paused main looper.
 */
package com.android.volley.toolbox.tribune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrovex.universalnews.util.VolleySingleton;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Volley fork, through the app's VolleySingleton, against a loopback server started here. */
@RunWith(RobolectricTestRunner.class)
public class VolleyForkTest {
    /**
     * Created in startServer and stopped in stopServer, so every test in the class shares one
     * server and port.
     */
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // A blank 3 by 2 image; the image test asserts a width of 3 and a height of 2, so these
        // sizes must change together with those assertions.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /text and /photo.png have bodies; every other path, such as /absent.png, gets
            // null here and therefore a 404 below.
            byte[] body = path.equals("/text") ? "hello, reader".getBytes("UTF-8")
                    : path.equals("/photo.png") ? png.toByteArray() : null;
            // The 404 also gets the image/png type, so only the status code tells the client that
            // the image is missing.
            exchange.getResponseHeaders().set("Content-Type", path.equals("/text") ? "text/plain; charset=UTF-8" : "image/png");
            // A length of -1 tells HttpServer that no body follows; a successful response sends
            // its exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the body stream ends the exchange, including for the empty 404.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Gives up after 500 rounds of 10 ms of real sleep plus 50 ms of looper time without failing
     * on its own, so the assertions that follow report a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Advances the paused main looper and runs the tasks posted to it, which is where
            // listener callbacks that are delivered to the main thread actually run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void stringRequestLoadsTheBodyAndReportsItsSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> source = new AtomicReference<>();
        // The anonymous subclass records the response-source header and then parses as usual. The
        // success listener stores the body, and no error listener is given.
        VolleySingleton.getInstance(context).getRequestQueue().add(
                new StringRequest(Request.Method.GET, base + "/text", body::set, null) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // Volley.RESPONSE_SOURCE names the header to read; for a fresh fetch the
                        // test expects "NETWORK 200".
                        source.set(response.headers.get(Volley.RESPONSE_SOURCE));
                        return super.parseNetworkResponse(response);
                    }
                });
        waitFor(() -> body.get() != null);

        assertEquals("hello, reader", body.get());
        assertEquals("NETWORK 200", source.get());
    }

    @Test
    public void networkImageViewShowsTheLoadedImageAfterItsListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkImageView view = new NetworkImageView(context);
        AtomicReference<Bitmap> heard = new AtomicReference<>();
        // The listener stores whatever bitmap it is given and returns false; the test then checks
        // that the view shows that same bitmap.
        view.setImageUrl(base + "/photo.png", VolleySingleton.getInstance(context).getImageLoader(),
                new ImageLoader.ImageListener() {
                    @Override
                    public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        heard.set(response.getBitmap());
                        return false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // An immediate callback without a bitmap stores null, so the wait goes on until a callback
        // carries the loaded bitmap.
        waitFor(() -> heard.get() != null);

        assertEquals(3, heard.get().getWidth());
        assertEquals(2, heard.get().getHeight());
        // Both the listener and the view's drawable must hold the very same Bitmap instance.
        assertEquals(heard.get(), ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void missingImageReachesOnlyTheErrorListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkImageView view = new NetworkImageView(context);
        ImageLoader loader = VolleySingleton.getInstance(context).getImageLoader();
        // The view shows an image first, as a reused one does; the failed one must not leave it.
        view.setImageUrl(base + "/photo.png", loader, null);
        // The wait ends only once the photo is drawn, so the next URL has a real drawable to
        // replace.
        waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());

        AtomicReference<VolleyError> error = new AtomicReference<>();
        AtomicReference<ImageLoader.ImageContainer> response = new AtomicReference<>();
        // The server answers this path with 404.
        view.setImageUrl(base + "/absent.png", loader,
                new ImageLoader.ImageListener() {
                    @Override
                    public boolean onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        response.set(container);
                        return false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        error.set(e);
                    }
                });
        // Polls until the error listener fires.
        waitFor(() -> error.get() != null);

        assertNotNull(error.get());
        // onResponse is never called, not even with an immediate empty container.
        assertNull(response.get());
        // The failed load must clear the view, leaving no drawable.
        assertNull(view.getDrawable());
    }
}
