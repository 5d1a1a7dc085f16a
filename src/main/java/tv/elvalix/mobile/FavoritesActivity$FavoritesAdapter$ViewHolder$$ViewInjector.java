/*
 * Generated binding that finds a list row's logo image, name text and favorite checkbox and casts
 * each into the adapter's ViewHolder fields; reset nulls all three. The ViewHolder constructor
 * runs it through ButterKnife.inject, so the row layout must contain all three ids.
 */
package tv.elvalix.mobile;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tv.elvalix.android.R;

public class FavoritesActivity$FavoritesAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final tv.elvalix.mobile.FavoritesActivity.FavoritesAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView2, "field 'logo'");
    target.logo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textView2, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkBoxFavoritesList, "field 'isInFav'");
    target.isInFav = (CheckBox) view;
  }

  public static void reset(tv.elvalix.mobile.FavoritesActivity.FavoritesAdapter.ViewHolder target) {
    target.logo = null;
    target.name = null;
    target.isInFav = null;
  }
}
