package tv.elvalix.mobile.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.elvalix.mobile.data.schema.Content;

/**
 * The loaded items of each section, shared by the screens. The sets are concurrent: the grid's
 * filter reads them on a background thread while the main thread adds.
 */
public class DataHolder {
    /**
     * Created eagerly, once per process, and never replaced; clearData empties it instead.
     */
    private static final DataHolder instance = new DataHolder();

    private final Map<Constants.Section, Set<Content>> items = new ConcurrentHashMap<>();
    private String token;

    public static DataHolder getInstance() {
        return instance;
    }

    public Set<Content> getItems(Constants.Section section) {
        // Atomic: concurrent callers for one section get the same set. That set stays in the map,
        // so adding to it stores the items.
        return items.computeIfAbsent(section, s -> ConcurrentHashMap.newKeySet());
    }

    /**
     * A loaded item of any section, or null.
     */
    public Content getContent(String href) {
        // A linear scan that returns the first match. If two sections hold the same href, which
        // one wins depends on the map's unspecified order.
        for (Set<Content> section : items.values()) {
            for (Content c : section) {
                if (c.getHref().equals(href)) {
                    return c;
                }
            }
        }
        return null;
    }

    public List<Content> getFavorites(Set<String> hrefs, Constants.Section section) {
        List<Content> favorites = new ArrayList<>();
        // Kept in the set's order, unsorted. Hrefs without a loaded item are left out.
        for (Content c : getItems(section)) {
            if (hrefs.contains(c.getHref())) {
                favorites.add(c);
            }
        }
        return favorites;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void clearData() {
        // Sets handed out earlier stay with their holders but are no longer in the map.
        items.clear();
        token = null;
    }
}
