/*
 * Builds one catalogue item from its JSON object and answers what the screens and the loader ask
 * of it: which categories it is in, what kind of stream it has, and how to open that stream.
 * Equality and hash go by href, so a set such as DataHolder's holds one item per href. compareTo
 * orders by name, so two items with the same name but different hrefs compare as 0 yet are not
 * equal.
 */
package tv.elvalix.mobile.data.schema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.elvalix.mobile.utils.Constants;

/**
 * One item of the site's catalogue. Sorted by name; equal and hashed by href.
 */
public class Content implements Serializable, Comparable<Content> {
    public enum StreamType {
        YOUTUBE, M3U8, RTMP, UNKNOWN
    }

    private final String href;
    private final String name;
    private final String img;
    private final String description;
    private final String stream;
    private final String dir;
    private final String sortApi;
    private final List<Category> categories = new ArrayList<>();

    /**
     * Reads one item as the site sends it.
     */
    public Content(JSONObject json) throws JSONException {
        // href and name are required: getString throws JSONException when either is missing, and
        // that fails the whole constructor. The other string fields fall back to an empty string
        // through optString.
        href = json.getString("href");
        name = json.getString("name");
        img = json.optString("img");
        description = json.optString("description");
        stream = json.optString("stream");
        dir = json.optString("dir");
        sortApi = json.optString("sort_api");
        // A missing categories array leaves the list empty, but an entry that lacks name or href
        // throws.
        JSONArray list = json.optJSONArray("categories");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject category = list.getJSONObject(i);
            categories.add(new Category(category.getString("name"), category.getString("href")));
        }
    }

    public String getHref() {
        return href;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public String getDir() {
        return dir;
    }

    public String getSortApi() {
        return sortApi;
    }

    /**
     * Hands out the live list, not a copy.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * True for Constants.FILTER_ANY and for the href of any of this item's categories.
     */
    public boolean belongsTo(String categoryHref) {
        // The probe Category may carry a null name because Category.equals reads only href. For
        // example, an item with category href "category/Sports" belongs to "category/Sports" but
        // not to "category/News".
        return Constants.FILTER_ANY.equals(categoryHref) || categories.contains(new Category(null, categoryHref));
    }

    public StreamType getStreamType() {
        // Lower-casing makes the checks case-insensitive. Their order settles overlaps: a YouTube
        // link wins over the rest, an rtmp link that contains .m3u8 counts as RTMP, and an empty
        // stream is UNKNOWN.
        String link = stream.toLowerCase();
        if (link.contains("youtube.com/") || link.contains("youtu.be/")) {
            return StreamType.YOUTUBE;
        } else if (link.startsWith("rtmp")) {
            return StreamType.RTMP;
        } else if (link.contains(".m3u8")) {
            return StreamType.M3U8;
        }
        return StreamType.UNKNOWN;
    }

    /**
     * The intent that plays the stream, typed as video for M3U8 and RTMP so that video players
     * offer themselves; null when there is no stream that can be opened.
     */
    public Intent getViewIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (getStreamType()) {
            case YOUTUBE:
                // No type here, so the intent resolves by the link alone.
                return intent.setData(Uri.parse(stream));
            case M3U8:
            case RTMP:
                return intent.setDataAndType(Uri.parse(stream), "video/*");
            default:
                // Callers must check for null before starting the intent.
                return null;
        }
    }

    @Override
    public int compareTo(Content another) {
        // Plain case-sensitive String order, so "Alpha" sorts before "Zeta", and every lower-case
        // initial sorts after every upper-case one.
        return name.compareTo(another.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Content && href.equals(((Content) o).href);
    }

    @Override
    public int hashCode() {
        return href.hashCode();
    }
}
