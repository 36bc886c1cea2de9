package lorletec.bdroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import feedserver.FeedServer;
import lorletec.bdroid.gui.BuschenschankButton;

/**
 * The start: Robolectric, the app's host here, starts the launcher activity against the feed
 * server's stand-in from stubs/ and prints what the list screen shows.
 * mvn -B -q test -Dtest=ListStart [-Dgps=LAT,LON]
 */
@RunWith(RobolectricTestRunner.class)
public class ListStart {

    @Test
    public void start() throws Exception {
        HttpServer server = serve(new File("stubs/feed.xml"));
        String gps = System.getProperty("gps");
        if (gps != null) {
            fix(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1]));
        }
        BuschenschankListActivity activity = launch();
        System.out.println("[" + ((Button) activity.findViewById(R.id.date_chooser)).getText() + "]");
        for (BuschenschankButton row : rows(activity)) {
            List<String> drawn = drawn(row);
            System.out.println(row.getText() + "  " + drawn.get(drawn.size() - 1));
        }
        server.stop(0);
    }

    /** Starts the list as Android's launcher does and waits for its fetch. */
    static BuschenschankListActivity launch() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BuschenschankListActivity activity = Robolectric.buildActivity(BuschenschankListActivity.class, launch).setup().get();
        fetched();
        return activity;
    }

    /** Starts the stand-in on a free port and points the app's feed address at it. */
    static HttpServer serve(File data) throws Exception {
        HttpServer server = FeedServer.start(0, data);
        System.setProperty("bdroid.server", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /** Gives the device a last known GPS fix, as Robolectric's LocationManager holds it. */
    static void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager locMgr = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locMgr).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Waits until the running fetch has handed its result to the screen. */
    static void fetched() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<BuschenschankButton> rows(BuschenschankListActivity activity) {
        TableLayout list = activity.findViewById(R.id.buschenschank_list);
        List<BuschenschankButton> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof BuschenschankButton) {
                rows.add((BuschenschankButton) list.getChildAt(i));
            }
        }
        return rows;
    }

    /** What a row draws: its texts, "bar" and the colour of the open bar, "icon" for each bitmap. */
    static List<String> drawn(View row) {
        List<String> drawn = new ArrayList<>();
        row.draw(new Canvas(Bitmap.createBitmap(1080, 185, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add("bar " + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("icon");
            }
        });
        return drawn;
    }
}
