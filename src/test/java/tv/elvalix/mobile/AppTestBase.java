/*
 * Gives each test a local HTTP server at the app's own site address, and helpers that drive
 * MainActivity under Robolectric until loading ends. serve builds one fixed answer from item
 * strings and sends it for every request to the stream section, after waiting on siteGate. Tests
 * replace siteGate with an unopened latch to hold the answer, and read served to know how many
 * answers went out. waitFor mixes real sleeps, which let the server and the IO thread move on,
 * with runs of the paused main looper, which deliver what was posted there. tearDown ends the
 * activity and the server and clears ContentGridFragment's static instance.
 */
package tv.elvalix.mobile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Constants;

/**
 * Serves a catalogue at the app's site address and runs MainActivity against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    /** The site answers once this is open. */
    protected CountDownLatch siteGate = new CountDownLatch(0);
    /** Answers the site has sent. */
    protected final AtomicInteger served = new AtomicInteger();
    /**
     * Null when a test never calls serve, which tearDown checks.
     */
    private HttpServer site;
    /** Image addresses differ from test to test: Picasso keeps its requests across them. */
    private static int images;

    /** An item in the form the site sends, with href "stream/<name>" and categories by name. */
    protected static String item(String name, String stream, String sortApi, String... categories) {
        StringBuilder list = new StringBuilder();
        for (String c : categories) {
            // Each category becomes a pair with href "category/<name>", so tests filter by hrefs
            // such as "category/News". Names go in without escaping, so they must not contain
            // quotes.
            list.append(list.length() == 0 ? "" : ",").append(String.format("{\"name\":\"%s\",\"href\":\"category/%s\"}", c, c));
        }
        // Image addresses use port 1 on the local host, which CatalogueTest expects to fail to
        // load. images keeps them unique: with images at 0, item("Zeta", ...) then item("Alpha",
        // ...) give "Zeta0.png" and "Alpha1.png".
        return String.format("{\"href\":\"stream/%s\",\"name\":\"%s\",\"img\":\"http://localhost:1/%s%d.png\",\"description\":\"\","
                + "\"stream\":\"%s\",\"dir\":\"token\",\"sort_api\":\"%s\",\"categories\":[%s]}", name, name, name, images++, stream, sortApi, list);
    }

    protected void serve(String... items) throws IOException {
        // Host and port come from the app's site address resource, so the app reaches this server
        // unchanged; serve must run before the activity starts, or the first load finds nothing
        // listening.
        URI address = URI.create(RuntimeEnvironment.getApplication().getString(R.string.site_address));
        site = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        // Built once, so every request gets the same bytes.
        byte[] body = ("[" + String.join(",", items) + "]").getBytes(UTF_8);
        site.createContext("/" + Constants.Section.STREAM.getPath(), exchange -> {
            try {
                // Runs on the server's thread, so a held latch delays the answer without blocking
                // the test thread; an interrupt lets the answer go at once.
                siteGate.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the body is written and the exchange closed, so served tells a
            // test that the whole answer has gone out.
            served.incrementAndGet();
        });
        site.start();
    }

    /** Starts MainActivity and waits until its catalogue has loaded. */
    protected MainActivity start() {
        // setup runs create, start and resume, which starts the load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View progress = controller.get().findViewById(R.id.progressBar);
        // Waiting on the progress bar covers both a loaded catalogue and a failed load, since the
        // tests expect either to hide it.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return controller.get();
    }

    /** Runs the main looper, with its clock, until done. */
    protected static void waitFor(BooleanSupplier done) {
        // At most 500 rounds of about 10 ms each, roughly five seconds, before the assertion below
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            // Moves the looper's clock forward as well, so delayed posts also come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // Grid cells hold Content; other adapters fall back to toString, which gives a
            // Category's name or a plain string row.
            names.add(item instanceof Content ? ((Content) item).getName() : item.toString());
        }
        return names;
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        if (controller != null) {
            // Walks the activity through the rest of its lifecycle before the server stops.
            controller.pause().stop().destroy();
        }
        if (site != null) {
            site.stop(0);
        }
        // a new process for each test: the grid fragment's shared instance goes
        Field grid = ContentGridFragment.class.getDeclaredField("instance");
        grid.setAccessible(true);
        // A static field takes a null target; if the field is renamed, getDeclaredField throws and
        // every test fails here.
        grid.set(null, null);
    }
}
