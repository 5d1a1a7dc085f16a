/*
 * Stand-in for the Android support library's Fragment, which no registry here serves: the
 * framework's own Fragment does the work, so the <fragment> tag and the back stack are its.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
