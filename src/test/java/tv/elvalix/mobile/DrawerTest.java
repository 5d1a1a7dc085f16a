/*
 * Robolectric tests of MainActivity's category drawer, back handling, state across recreation and
 * the splash screen it launches. Each catalogue test serves the same three items through the base
 * class, starts the activity, picks a drawer entry by label and then waits for the grid's item
 * names. The expected grids list names alphabetically, not in serving order, and the drawer begins
 * with an All entry.
 */
package tv.elvalix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import tv.elvalix.android.R;

public class DrawerTest extends AppTestBase {
    private void serveCatalogue() throws Exception {
        // Arena carries two categories, so it should show under both Sports and News.
        serve(item("Cup", "rtmp://localhost/cup", "1", "Sports"), item("Daily", "rtmp://localhost/daily", "1", "News"),
                item("Arena", "rtmp://localhost/arena", "1", "Sports", "News"));
    }

    private static void choose(MainActivity activity, String category) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // The click goes by the label's position in the drawer; a label that isn't there gives
        // position -1.
        drawer.performItemClick(null, names(drawer).indexOf(category), 0);
    }

    @Test
    public void drawerFiltersTheGridByCategory() throws Exception {
        serveCatalogue();
        MainActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(Arrays.asList("All", "Sports", "News"), names(drawer));

        choose(activity, "Sports");
        // Sports should keep Cup and Arena and drop Daily.
        waitFor(() -> names(grid).equals(Arrays.asList("Arena", "Cup")));
        assertEquals("Sports", activity.getActionBar().getTitle());
        // Picking a category is expected to hide the drawer again.
        assertEquals(View.GONE, drawer.getVisibility());

        choose(activity, "All");
        waitFor(() -> names(grid).equals(Arrays.asList("Arena", "Cup", "Daily")));
        assertEquals("All", activity.getActionBar().getTitle());
    }

    @Test
    public void firstBackWarnsAndOpensTheDrawerSecondExits() throws Exception {
        serveCatalogue();
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.push_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_drawer).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheCategoryWithoutSplash() throws Exception {
        serveCatalogue();
        MainActivity activity = start();
        // Taking the splash intent from the first launch leaves the queue empty, so the null check
        // below sees only what the recreated activity starts.
        shadowOf(activity).getNextStartedActivity();
        choose(activity, "News");
        waitFor(() -> names((GridView) activity.findViewById(R.id.gridView)).size() == 2);

        // The News choice has to survive the activity being rebuilt.
        controller.recreate();
        MainActivity recreated = controller.get();
        GridView grid = (GridView) recreated.findViewById(R.id.gridView);
        waitFor(() -> names(grid).equals(Arrays.asList("Arena", "Daily")));
        assertEquals("News", recreated.getActionBar().getTitle());
        assertNull(shadowOf(recreated).getNextStartedActivity());
    }

    @Test
    public void freshStartShowsTheSplashThatFinishesItself() {
        MainActivity activity = start();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());

        // The splash is built from the intent MainActivity sent.
        ActivityController<SplashScreen> screen = Robolectric.buildActivity(SplashScreen.class, splash).setup();
        TextView name = (TextView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), name.getText().toString());
        assertFalse(screen.get().isFinishing());
        // The main looper's clock moves on two seconds, which runs any delayed work due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isFinishing());
    }
}
