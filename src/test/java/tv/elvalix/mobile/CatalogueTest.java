/*
 * Checks how the catalogue loads against the local server. The first load shows its progress bar
 * while the answer is held, then lists the items by name. A load is also cut off by closing or
 * pausing the screen. Another case is a site that cannot be reached at all. The last is the update
 * flow that an item with sort_api 7 sets off, which ends with the app removing a downloaded file
 * that is no package of its own. Each test serves its own items before starting, apart from the
 * unreachable case, which never calls serve.
 */
package tv.elvalix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import tv.elvalix.android.R;

public class CatalogueTest extends AppTestBase {
    @Test
    public void startShowsTheCatalogueSortedByName() throws Exception {
        // Served out of name order, so the grid's order shows sorting by name and not by arrival.
        serve(item("Zeta", "rtmp://localhost/zeta", "1", "News"), item("Alpha", "rtmp://localhost/alpha", "1", "Sports"));
        // Set after serve, but the server's handler reads the field on each request, so this new
        // latch holds the answer.
        siteGate = new CountDownLatch(1);
        // Built directly, because start would wait for the load that the latch is holding.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View progress = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Opening the latch lets the answer go; waitFor then runs the main looper until the items
        // have arrived.
        siteGate.countDown();
        waitFor(() -> progress.getVisibility() != View.VISIBLE);

        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Alpha comes first even though the site sent Zeta first.
        assertEquals(Arrays.asList("Alpha", "Zeta"), names(grid));
        // The title is the "all" category's label, the drawer's first entry.
        assertEquals(activity.getString(R.string.all_category_label), activity.getActionBar().getTitle());
        // Builds the first cell by hand to reach its image view.
        ImageView logo = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView);
        waitFor(() -> logo.getDrawable() != null);
        // Compares constant states because each getDrawable call gives a new Drawable; the image
        // host does not answer, so the error drawable is expected.
        assertEquals(activity.getDrawable(R.drawable.ic_error_loading).getConstantState(), logo.getDrawable().getConstantState());
        // Both items carry sort_api 1 here, and no dialog is expected, unlike the test that serves
        // 7.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Waits for the site's answers, then runs the main looper a while longer. */
    private void settle(int answers) throws InterruptedException {
        // served alone does not mean the app has handled the answer, so the looper then runs 30
        // more rounds, about 300 ms, for any late delivery.
        waitFor(() -> served.get() == answers);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void leavingWhileLoadingCancelsTheLoadAndReturningLoadsAgain() throws Exception {
        serve(item("Alpha", "rtmp://localhost/alpha", "1", "News"));
        Throwable[] crash = new Throwable[1];
        // Replaced by one that records what it gets, and restored in finally so the other tests
        // keep the usual handler.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // closed while loading: nothing reaches the closed screen
            siteGate = new CountDownLatch(1);
            // Destroyed while the answer is still held, so the answer arrives after the screen is
            // gone.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            siteGate.countDown();
            // Waits for that first answer and lets the main looper run, so a delivery to the
            // closed screen would show up in crash.
            settle(1);
            assertNull(crash[0]);

            // paused while loading: the load starts again on resume
            siteGate = new CountDownLatch(1);
            // Left paused while the second answer goes out.
            controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
            siteGate.countDown();
            settle(2);
            // After resume the grid must come to show Alpha.
            controller.resume();
            GridView grid = (GridView) controller.get().findViewById(R.id.gridView);
            waitFor(() -> names(grid).equals(Arrays.asList("Alpha")));
            assertNull(crash[0]);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void unreachableSiteShowsTheLoadingError() {
        // Without serve nothing listens at the site address, so the load fails; start still
        // returns because the failure hides the progress bar.
        MainActivity activity = start();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(activity.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOnTheSiteDownloadsAndChecksTheUpdate() throws Exception {
        // Beta's sort_api of 7 is what the dialog and the file name of the download follow.
        serve(item("Alpha", "rtmp://localhost/alpha", "1", "News"), item("Beta", "rtmp://localhost/beta", "7", "News"));
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog is expected to queue exactly one DownloadManager request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://updates.example/api/elvalix_7.apk", shadowOf(request).getUri().toString());
        String folder = Environment.DIRECTORY_DOWNLOADS;
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(folder), "elvalix_7.apk")),
                shadowOf(request).getDestination());

        // a downloaded file that is no package of this app
        File apk = new File(Environment.getExternalStorageDirectory(), folder + "/elvalix_7.apk");
        // The test writes the file itself, in place of a real download.
        apk.getParentFile().mkdirs();
        // Three arbitrary bytes, so the file is not a valid package.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Announces a finished download with id 0.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Passes once the app has deleted the file it could not accept.
        waitFor(() -> !apk.exists());
    }
}
