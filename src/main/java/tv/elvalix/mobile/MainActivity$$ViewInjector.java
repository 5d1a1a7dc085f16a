package tv.elvalix.mobile;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import tv.elvalix.android.R;

/**
 * Binds the drawer layout to the field 'drawerLayout'; the layout must contain R.id.drawer_layout.
 */
public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final tv.elvalix.mobile.MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = (DrawerLayout) view;
  }

  /**
   * Releases the drawer reference when the views are unbound.
   */
  public static void reset(tv.elvalix.mobile.MainActivity target) {
    target.drawerLayout = null;
  }
}
