/*
 * Binds the grid and progress bar of a ContentGridFragment to views found by id in the given
 * source, failing if either is absent; reset nulls both fields so the fragment drops its view
 * references.
 */
package tv.elvalix.mobile;

import android.view.View;

import butterknife.ButterKnife;

import tv.elvalix.android.R;

// Generated code from Butterknife. Do not modify!
public class ContentGridFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final tv.elvalix.mobile.ContentGridFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'grid'");
    target.grid = (android.widget.GridView) view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progress'");
    target.progress = (android.widget.ProgressBar) view;
  }

  public static void reset(tv.elvalix.mobile.ContentGridFragment target) {
    target.grid = null;
    target.progress = null;
  }
}
