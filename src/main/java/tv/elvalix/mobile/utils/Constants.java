package tv.elvalix.mobile.utils;

import android.content.Context;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Category;

public class Constants {
    /**
     * The loader's no-filter value, and the href of the "all" category.
     */
    public static final String FILTER_ANY = "all";

    /**
     * A section of the site, with its catalogue's path.
     */
    public enum Section {
        /**
         * The path is appended to site_address to form the catalogue's address.
         */
        STREAM("streams");

        private final String path;

        Section(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static Category getCategoryAll(Context context) {
        // With href FILTER_ANY, choosing this category makes belongsTo true for every item.
        return new Category(context.getString(R.string.all_category_label), FILTER_ANY);
    }
}
