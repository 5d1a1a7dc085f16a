/*
 * Fills a grid cell holder's logo image and name text from the inflated cell view, looked up by id
 * and cast to their widget types, with findRequiredView raising if either is missing; reset clears
 * both references again.
 */
package tv.elvalix.mobile;

import android.view.View;

import butterknife.ButterKnife;

import tv.elvalix.android.R;

// Generated code from Butterknife. Do not modify!
public class ContentGridFragment$ItemsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final tv.elvalix.mobile.ContentGridFragment.ItemsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'logo'");
    target.logo = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textView, "field 'name'");
    target.name = (android.widget.TextView) view;
  }

  public static void reset(tv.elvalix.mobile.ContentGridFragment.ItemsAdapter.ViewHolder target) {
    target.logo = null;
    target.name = null;
  }
}
