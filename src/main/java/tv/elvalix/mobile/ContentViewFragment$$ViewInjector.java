/*
 * Binds the four widgets of the item screen, the description text, stream button, item image and
 * favorites checkbox, to their fragment fields by looking each up by id in the inflated layout and
 * casting it, so a missing id fails at injection. reset sets all four back to null.
 */
package tv.elvalix.mobile;

import android.view.View;

import butterknife.ButterKnife;

import tv.elvalix.android.R;

// Generated code from Butterknife. Do not modify!
public class ContentViewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final tv.elvalix.mobile.ContentViewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewDescription, "field 'description'");
    target.description = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.buttonShowStream, "field 'showStream'");
    target.showStream = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.imageViewItem, "field 'image'");
    target.image = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.checkBoxFavorites, "field 'favorites'");
    target.favorites = (android.widget.CheckBox) view;
  }

  public static void reset(tv.elvalix.mobile.ContentViewFragment target) {
    target.description = null;
    target.showStream = null;
    target.image = null;
    target.favorites = null;
  }
}
