/*
 * Fetches a section's JSON array over HTTP on an IO thread, parses it into Content items and
 * delivers them one by one on the main thread. For each item the drawer gets its categories before
 * the filter is applied. The drawer therefore lists every category seen, even while the subscriber
 * receives only the filtered items. The Subscription goes to the subscriber so it can unsubscribe
 * and stop further deliveries.
 */
package tv.elvalix.mobile.workers;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import tv.elvalix.android.R;
import tv.elvalix.mobile.NavigationDrawerFragment;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Constants;

/**
 * Loads a section's catalogue from the site off the main thread and hands it over on the main
 * thread.
 */
public class ItemsLoader {
    public interface ContentSubscriber {
        void onNext(Content content);

        void onCompleted();

        void onError(Throwable e);

        void setSubscription(Subscription s);
    }

    /**
     * Hands the subscriber each item that belongs to filter and the drawer the categories of every
     * item, then completes; any failure ends in onError.
     */
    public static void subscribeOnAll(Constants.Section section, ContentSubscriber subscriber,
                                      NavigationDrawerFragment drawer, String filter) {
        // Fragment.getString needs the drawer to be attached to an activity at the time of this
        // call.
        String address = drawer.getString(R.string.site_address) + section.getPath();
        // fromCallable delays the download until subscription. flatMapIterable then splits the
        // list into one emission per item. As load parses the whole body first, a broken item
        // fails the load before any item is delivered.
        Subscription s = Observable.fromCallable(() -> load(address))
                .flatMapIterable(items -> items)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(content -> {
                    drawer.addCategories(content.getCategories());
                    if (content.belongsTo(filter)) {
                        subscriber.onNext(content);
                    }
                }, subscriber::onError, subscriber::onCompleted);
        // Called from the main thread, deliveries can only run once this call has returned, since
        // they are posted to the main looper. The subscription is therefore set before the first
        // onNext.
        subscriber.setSubscription(s);
    }

    private static List<Content> load(String address) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when reading fails, and the exception then
        // reaches onError.
        try (InputStream in = new URL(address).openStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end; a blocking read into a non-empty buffer never returns 0,
            // so stopping on anything but a positive count ends only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // The body must decode as UTF-8 to one JSON array; an object or broken JSON throws
        // JSONException.
        JSONArray json = new JSONArray(body.toString("UTF-8"));
        List<Content> items = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            items.add(new Content(json.getJSONObject(i)));
        }
        return items;
    }
}
