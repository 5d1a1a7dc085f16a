/*
 * Stand-in for the Android support library's FragmentManager: hands each call on to the
 * framework's FragmentManager that it wraps.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }

    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }
}
