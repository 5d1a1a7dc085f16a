package tv.elvalix.mobile;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Content;

/**
 * The app's host, not a test: starts MainActivity in Robolectric against the content site (start
 * it first: java stubs/site/ContentSite.java), lets the catalogue load, prints what the user sees.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        // Waits at most 500 × 20 ms = 10 s of real time for the catalogue, running main-looper
        // callbacks between sleeps.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // After the bar hides, one more pause and idle lets any remaining posted updates reach the
        // views.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + drawer.getItemAtPosition(i));
        }
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getCount(); i++) {
            // Assumes every grid item is a Content.
            System.out.println("Grid: " + ((Content) grid.getItemAtPosition(i)).getName());
        }
    }
}
