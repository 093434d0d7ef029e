/*
 * Each test builds one Images, which starts an HTTP server whose handler reads the colour from the
 * request path and answers with png. url builds matching addresses from the bound port. Tests then
 * poll with idleUntil and check results with shows, which reads a view's centre pixel.
 */
package com.fenvador.bapswallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Serves, on 127.0.0.1, a 40x30 PNG of one colour at /RRGGBB.png (404 for other names), and
 * idles the main looper while Glide and AsyncTask work on their own threads.
 */
public class Images {
    public final HttpServer server;

    public Images() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back. A backlog of 0 means
        // the system default.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith(".png")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The six characters after the slash are read as hex: "/0000ff.png" gives 0x0000ff.
            byte[] png = png(Integer.parseInt(exchange.getRequestURI().getPath().substring(1, 7), 16));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        this.server.start();
    }

    public static byte[] png(int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, and every one of the 40x30 pixels gets the colour.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public String url(int rgb) {
        // Masking drops the alpha byte of an Android colour: Color.BLUE, 0xff0000ff, becomes
        // "0000ff".
        return String.format("http://127.0.0.1:%d/%06x.png", this.server.getAddress().getPort(), rgb & 0xffffff);
    }

    /**
     * True when the view shows a bitmap whose centre has the given colour.
     */
    public static boolean shows(ImageView view, int color) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The comparison uses the full ARGB int, so callers pass opaque colours such as the Color
        // constants.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of idling plus a 10 ms sleep, about four seconds. On timeout it
        // returns quietly, leaving failure to the caller's assertions.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
