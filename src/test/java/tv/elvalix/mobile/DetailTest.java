/*
 * Drives the detail screen and the favourites through MainActivity with three served items, one
 * per stream kind, all in News: an M3U8 link, a YouTube link and a plain page. open taps a grid
 * cell and waits until the container shows ContentViewFragment. back waits until
 * ContentGridFragment is shown again with its view. Favourites are read straight from the default
 * shared preferences, stored under "favorites" as a set of hrefs. The last test builds Content
 * objects directly and checks stream kinds, intents, membership and order without any activity.
 */
package tv.elvalix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Constants;

public class DetailTest extends AppTestBase {
    /**
     * Contains .m3u8, so its stream type is M3U8.
     */
    private static final String HLS = "http://localhost/live/hls.m3u8";
    /**
     * A youtube.com link, so its stream type is YOUTUBE.
     */
    private static final String TUBE = "https://www.youtube.com/watch?v=tube";
    /**
     * Matches none of the stream rules, so its stream type is UNKNOWN.
     */
    private static final String PAGE = "http://localhost/page.html";

    private MainActivity startWithCatalogue() throws Exception {
        // Only Hls gets a description, by rewriting the empty one in its JSON, so tests can tell a
        // shown description from the fallback text.
        serve(item("Hls", HLS, "1", "News").replace("\"description\":\"\"", "\"description\":\"Live news\""),
                item("Tube", TUBE, "1", "News"), item("Page", PAGE, "1", "News"));
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity(); // the splash
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment now in the main container, or null.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the item in the grid and returns the detail's view. */
    private static View open(MainActivity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The cell may not be in the grid yet, so the looper runs until it is.
        waitFor(() -> names(grid).contains(name));
        // The position is the index in names, which follows the adapter's order.
        grid.performItemClick(null, names(grid).indexOf(name), 0);
        waitFor(() -> shown(activity) instanceof ContentViewFragment);
        return shown(activity).getView();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        // Back counts as done only once the grid fragment is shown again and has its view.
        waitFor(() -> shown(activity) instanceof ContentGridFragment && shown(activity).getView() != null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Set<String> favorites(Activity activity) {
        // An empty set when nothing is stored under the key.
        return PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("favorites", Collections.emptySet());
    }

    @Test
    public void detailShowsTheItemAndBackReturnsToTheGrid() throws Exception {
        MainActivity activity = startWithCatalogue();
        View detail = open(activity, "Tube");
        // The action bar takes the opened item's name.
        assertEquals("Tube", activity.getActionBar().getTitle());
        // Tube's description is empty, so the none text shows instead.
        assertEquals(activity.getString(R.string.none), text(detail, R.id.textViewDescription));
        ImageView image = (ImageView) detail.findViewById(R.id.imageViewItem);
        // Waits for whatever drawable the image load sets; the image host does not answer.
        waitFor(() -> image.getDrawable() != null);

        back(activity);
        // The title returns to the "all" category's label, which the test expects to read "All".
        assertEquals("All", activity.getActionBar().getTitle());
        // Hls's description from the JSON shows as it is.
        assertEquals("Live news", text(open(activity, "Hls"), R.id.textViewDescription));
    }

    @Test
    public void streamButtonStartsTheInstalledPlayer() throws Exception {
        MainActivity activity = startWithCatalogue();
        // Same action, data and type that getViewIntent builds for an M3U8 link.
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse(HLS), "video/*");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "player.Play";
        // Registered so the shadow package manager resolves the video intent; without it nothing
        // does, which is the case the next test covers.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(play, player);

        Button stream = (Button) open(activity, "Hls").findViewById(R.id.buttonShowStream);
        // With a player present, the button reads the see text, a space and the item name.
        assertEquals(activity.getString(R.string.see) + " Hls", stream.getText().toString());
        stream.performClick();
        // filterEquals compares action, data, type, class and categories, not extras.
        assertTrue(play.filterEquals(shadowOf(activity).getNextStartedActivity()));
        controller.pause().resume(); // asks for the interstitial, which the ads stand-in never has
        // The detail stays on screen after pausing and resuming.
        assertTrue(shown(activity) instanceof ContentViewFragment);
    }

    @Test
    public void withoutPlayerTheButtonOffersTheStoreOrRefuses() throws Exception {
        MainActivity activity = startWithCatalogue();
        Button stream = (Button) open(activity, "Hls").findViewById(R.id.buttonShowStream);
        // No activity resolves the M3U8 intent here, so the button offers to install a player.
        assertEquals(activity.getString(R.string.install_mx), stream.getText().toString());
        stream.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is the no-store text followed directly by the manual install text
        // for that player.
        assertEquals(activity.getString(R.string.no_play_market_msg) + activity.getString(R.string.mx_manual_install),
                shadowOf(dialog).getMessage().toString());
        // Dismissed before the next item, whose dialog is then the latest.
        dialog.dismiss();

        back(activity);
        stream = (Button) open(activity, "Tube").findViewById(R.id.buttonShowStream);
        // For the YouTube link the button asks for the YouTube app.
        assertEquals(activity.getString(R.string.install_youtube), stream.getText().toString());
        stream.performClick();
        assertEquals(activity.getString(R.string.no_play_market_msg) + activity.getString(R.string.youtube_manual_install),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        back(activity);
        stream = (Button) open(activity, "Page").findViewById(R.id.buttonShowStream);
        // An UNKNOWN stream disables the button.
        assertFalse(stream.isEnabled());
        // View.performClick calls the listener even on a disabled view, so the toast path is still
        // reached.
        stream.performClick();
        assertEquals(activity.getString(R.string.unknown_stream), ShadowToast.getTextOfLatestToast());
        // Nothing is started for a stream of unknown kind.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkboxSavesTheFavorite() throws Exception {
        MainActivity activity = startWithCatalogue();
        CheckBox favorite = (CheckBox) open(activity, "Tube").findViewById(R.id.checkBoxFavorites);
        // Tube starts outside the favourites.
        assertFalse(favorite.isChecked());
        favorite.performClick();
        // Stored by href, not by name.
        assertEquals(Collections.singleton("stream/Tube"), favorites(activity));
        favorite.performClick();
        // A second click removes it again.
        assertTrue(favorites(activity).isEmpty());
        // A third click saves it, which the reopened detail must show as checked.
        favorite.performClick();

        back(activity);
        assertTrue(((CheckBox) open(activity, "Tube").findViewById(R.id.checkBoxFavorites)).isChecked());
    }

    @Test
    public void favoritesScreenListsUntickesAndReturnsTheChoice() throws Exception {
        MainActivity activity = startWithCatalogue();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("favorites", new HashSet<>(Arrays.asList("stream/Tube", "stream/Hls", "stream/gone"))).commit();
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        // The favourites screen is started for a result, and its intent is reused to build the
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        // Built by hand from that intent, since Robolectric only records a started activity and
        // does not launch it.
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class, request.intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lvFavorites);
        // Sorted by name, Hls before Tube, with the unmatched href left out.
        assertEquals(Arrays.asList("Hls", "Tube"), names(list));
        View hls = list.getAdapter().getView(0, null, list);
        CheckBox tick = (CheckBox) hls.findViewById(R.id.checkBoxFavoritesList);
        assertTrue(tick.isChecked());
        // A checkbox that is not focusable lets taps on the row reach the list's item click.
        assertFalse(tick.isFocusable());
        tick.performClick();
        // Unticking removes only Hls and keeps the unmatched href.
        assertEquals(new HashSet<>(Arrays.asList("stream/Tube", "stream/gone")), favorites(screen));

        // Tapping Tube's row sets RESULT_OK and finishes the screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The result goes to MainActivity by hand, which then opens the chosen item's detail.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> shown(activity) instanceof ContentViewFragment);
        assertEquals("Tube", activity.getActionBar().getTitle());

        // A second screen checks that the home button cancels and finishes.
        FavoritesActivity up = Robolectric.buildActivity(FavoritesActivity.class, request.intent).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up).getResultCode());
        assertTrue(up.isFinishing());
    }

    @Test
    public void withoutFavoritesBothScreensSayNone() throws Exception {
        MainActivity activity = startWithCatalogue();
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        // With no favourites stored, the menu item shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.favorites_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("favorites", Collections.singleton("stream/gone")).commit();
        // Built without an intent; with only an unmatched href stored, the list's single row is
        // the empty text, which names reads through toString.
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(Collections.singletonList(activity.getString(R.string.favorites_empty)),
                names((ListView) screen.findViewById(R.id.lvFavorites)));
    }

    @Test
    public void contentRulesForStreamsAndCategories() throws Exception {
        // Content built straight from item's JSON, with no server involved.
        Content tube = new Content(new JSONObject(item("Tube", "https://youtu.be/x", "1", "News")));
        Content rtmp = new Content(new JSONObject(item("Rtmp", "rtmp://localhost/live", "1", "Sports")));
        // The query after .m3u8 does not matter, since the check uses contains; this item has no
        // categories.
        Content hls = new Content(new JSONObject(item("Hls", "http://localhost/a.m3u8?token=1", "1")));
        Content page = new Content(new JSONObject(item("Page", PAGE, "1")));
        assertEquals(Content.StreamType.YOUTUBE, tube.getStreamType());
        // getViewIntent does not read its context, so null works; a YouTube intent has no type.
        assertNull(tube.getViewIntent(null).getType());
        assertEquals(Content.StreamType.RTMP, rtmp.getStreamType());
        assertEquals("video/*", rtmp.getViewIntent(null).getType());
        assertEquals(Content.StreamType.M3U8, hls.getStreamType());
        assertEquals(Content.StreamType.UNKNOWN, page.getStreamType());
        assertNull(page.getViewIntent(null));

        assertTrue(rtmp.belongsTo("category/Sports"));
        // Membership goes by category href, and Rtmp is only in Sports.
        assertFalse(rtmp.belongsTo("category/News"));
        // FILTER_ANY matches even an item without categories.
        assertTrue(hls.belongsTo(Constants.FILTER_ANY));
        // Hls sorts before Page by name.
        assertTrue(hls.compareTo(page) < 0);
        // item always sends an empty description, which reads as an empty string, not null.
        assertNotNull(hls.getDescription());
    }
}
