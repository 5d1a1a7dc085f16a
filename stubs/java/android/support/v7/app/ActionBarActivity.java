/*
 * Stand-in for the Android support library's ActionBarActivity: a framework Activity whose
 * support fragment manager and action bar wrap the framework's own. Back pops the fragment back
 * stack first, as the support library's activities do.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class ActionBarActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /**
     * Never null, unlike the support library's version.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
