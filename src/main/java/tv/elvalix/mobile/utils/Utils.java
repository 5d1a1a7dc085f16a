package tv.elvalix.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import tv.elvalix.android.R;

public class Utils {
    /**
     * Loads the image at url into the view off the main thread; ic_error_loading where it fails.
     */
    public static void loadImage(Context context, String url, ImageView view) {
        // Picasso loads asynchronously. Any failure, including an unreachable url, shows
        // ic_error_loading.
        Picasso.with(context).load(url).error(R.drawable.ic_error_loading).into(view);
    }

    /**
     * Whether the YouTube app is installed and enabled.
     */
    public static boolean isYouTubeOk(Context context) {
        try {
            // An app that is installed but disabled counts as false. When the app is not
            // installed, NameNotFoundException is thrown.
            return context.getPackageManager().getApplicationInfo("com.google.android.youtube", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether some activity resolves the intent.
     */
    public static boolean isCallable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones startActivity
        // can reach with an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
