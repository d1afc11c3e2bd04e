/*
 * Loads a 60x40 PNG served by a local HTTP server into an ImageView through
 * ViewUtilsKt.displayCircle, then checks the square bitmap that ends up shown and the Referer
 * header the server received. The test pumps the main looper while the fetch runs elsewhere, and
 * reads the header list only after the drawable has appeared.
 */
package app.image.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.common.ViewUtilsKt;

/** An image shown through the app's Glide module, fetched with its Referer and cropped to a circle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideImageTest {

    @Test
    public void circleImageIsFetchedWithTheReferer() throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        List<String> referers = new ArrayList<>();
        // Port 0 lets the system pick a free port; the real one is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's own thread and records each request's Referer, or
            // null if none was sent.
            referers.add(exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            // setup() takes the activity through create, start and resume, so the view has a live
            // host for the load.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ImageView view = new ImageView(activity);
            activity.setContentView(view, new ViewGroup.LayoutParams(60, 40));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";

            // The load finishes asynchronously, so the view is polled afterwards.
            ViewUtilsKt.displayCircle(view, url, 2, Color.BLUE, false);
            Drawable shown = null;
            // At most 500 rounds of idling and a 20 ms sleep, about ten seconds, stopping as soon
            // as a bitmap drawable is set.
            for (int i = 0; i < 500 && !(shown instanceof BitmapDrawable); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                shown = view.getDrawable();
            }

            assertTrue(shown instanceof BitmapDrawable);
            Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
            assertEquals(40, bitmap.getWidth()); // the shorter side of 60x40
            assertEquals(40, bitmap.getHeight());
            assertEquals("https://api.example/", referers.get(0));
        } finally {
            // In finally so the port is released even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }
}
