/*
 * Generated binding that finds the required favorites list view in the source and assigns it to
 * the activity's lv field; reset sets that field back to null.
 */
package tv.elvalix.mobile;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tv.elvalix.android.R;

public class FavoritesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final tv.elvalix.mobile.FavoritesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvFavorites, "field 'lv'");
    target.lv = (ListView) view;
  }

  public static void reset(tv.elvalix.mobile.FavoritesActivity target) {
    target.lv = null;
  }
}
