/*
 * Shows the app's name in large centred text, built in code without a layout, and finishes itself
 * after SPLASH_TIME milliseconds.
 */
package tv.elvalix.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import tv.elvalix.android.R;

/**
 * A simple splash: the app's name, for a short while.
 */
public class SplashScreen extends Activity {
    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(32);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        // The Handler binds to the main looper, where onCreate runs; nothing removes the post, so
        // finish runs even if the screen was left earlier.
        new Handler().postDelayed(this::finish, SPLASH_TIME);
    }
}
