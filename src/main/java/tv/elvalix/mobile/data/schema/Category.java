package tv.elvalix.mobile.data.schema;

import java.io.Serializable;

/**
 * A category of the site: a name shown in the drawer and the href items are filtered by.
 * Two categories are equal when their href is equal.
 */
public class Category implements Serializable {
    private final String name;
    private final String href;

    public Category(String name, String href) {
        this.name = name;
        this.href = href;
    }

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored, so a category built with a null name still matches. href must not
        // be null.
        return o instanceof Category && href.equals(((Category) o).href);
    }

    @Override
    public int hashCode() {
        // Hashes the href alone, in step with equals.
        return href.hashCode();
    }

    /**
     * The drawer's list shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
