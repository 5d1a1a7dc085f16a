/*
 * Shows one Content item passed in as a serializable argument: its image, its description, a
 * favorites checkbox and a button that opens the stream. Favorites are a string set of item hrefs
 * kept in the default shared preferences. The button uses the content's own view intent, or a
 * store listing for the needed player when that app is missing. A failed launch shows a dialog
 * with manual install help.
 */
package tv.elvalix.mobile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashSet;
import java.util.Set;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Utils;

public class ContentViewFragment extends Fragment {
    @InjectView(R.id.buttonShowStream)
    Button showStream;
    @InjectView(R.id.imageViewItem)
    ImageView image;
    @InjectView(R.id.textViewDescription)
    TextView description;
    @InjectView(R.id.checkBoxFavorites)
    CheckBox favorites;

    /**
     * Working copy of the favorite hrefs, written back whole on each toggle.
     */
    private Set<String> fav;

    private final static String ARG_CONTENT = "content";

    private final static int REQUEST_VIDEO_PLAY = 123;

    /**
     * A null content shows an error image and leaves the stream button disabled.
     */
    private void viewItem(final Content content) {
        if (content == null) {
            image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_loading));
            description.setText(R.string.none);
            showStream.setEnabled(false);
        } else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(content.getName());
            Utils.loadImage(getActivity(), content.getImg(), image);
            // An empty description shows the none text instead.
            description.setText(content.getDescription().isEmpty() ? getString(R.string.none) : content.getDescription());
            //favorites
            fav = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                    .getStringSet("favorites", new HashSet<>()));

            // The stored set was copied into fav first, because a set returned by getStringSet
            // must not be changed in place; the box starts checked when this href is saved.
            favorites.setChecked(fav.contains(content.getHref()));
            favorites.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            fav.add(content.getHref());
                        } else {
                            fav.remove(content.getHref());
                        }
                        // commit writes synchronously on each toggle, replacing the whole stored
                        // set with fav.
                        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
                                .putStringSet("favorites", fav).commit();
                    }
            );

            setStreamAvailability(content);


        }
    }


    /**
     * Adds manual install text only when the data is one of the two store listings used by
     * setStreamAvailability; any other data gives an empty suffix.
     */
    private void showInstallDialog(Uri data) {
        String manualInstall;
        if (Uri.parse("market://details?id=com.mxtech.videoplayer.ad").equals(data)) {
            manualInstall = getString(R.string.mx_manual_install);
        } else if (Uri.parse("market://details?id=com.google.android.youtube").equals(data)) {
            manualInstall = getString(R.string.youtube_manual_install);
        } else {
            manualInstall = "";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.no_play_market_title))
                .setMessage(getString(R.string.no_play_market_msg) + manualInstall)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.show();
    }

    private void setStreamAvailability(final Content c) {

        // Starts from the content's own intent; the switch below may swap it for a store listing
        // and relabel the button.
        Intent streamIntent = c.getViewIntent(getActivity());
        showStream.setText(getString(R.string.see) + " " + c.getName());

        // Stream types not listed keep their own intent, which may be null.
        switch (c.getStreamType()) {
            case YOUTUBE:
                if (!Utils.isYouTubeOk(getActivity())) {
                    streamIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube"));
                    showStream.setText(getString(R.string.install_youtube));
                }
                break;
            case M3U8:
            case RTMP:
                // When no app can handle the stream intent, the button opens the player's store
                // listing instead.
                if (!Utils.isCallable(getActivity(), streamIntent)) {
                    streamIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                    showStream.setText(getString(R.string.install_mx));
                }
                break;
        }

        // Enabled only when there is an intent to launch.
        showStream.setEnabled(streamIntent != null);
        final Intent clickIntent = streamIntent;
        // The chosen intent is fixed for this view; each click checks again that something can
        // handle it.
        showStream.setOnClickListener(view -> {
            if (clickIntent != null) {
                if (Utils.isCallable(getActivity(), clickIntent)) {
                    try {
                        // After a launch, MainActivity is told to show an interstitial on return,
                        // so the host must be a MainActivity.
                        startActivity(clickIntent);
                        ((MainActivity)getActivity()).setShowInterstitialOnResume();
                    } catch (ActivityNotFoundException e) {
                        // A failed launch falls back to the install help dialog.
                        showInstallDialog(clickIntent.getData());
                    }
                } else {
                    showInstallDialog(clickIntent.getData());
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.unknown_stream), Toast.LENGTH_SHORT).show();
                view.setEnabled(false);
            }
        });
    }

    /**
     * Content must be Serializable to travel in the arguments; onCreateView reads it back under
     * the same key.
     */
    public static ContentViewFragment newInstance(Content content) {
        ContentViewFragment fragment = new ContentViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item, container, false);
        ButterKnife.inject(this, rootView);
        // Disabled until viewItem has chosen the stream intent.
        showStream.setEnabled(false);
        viewItem((Content) getArguments().getSerializable(ARG_CONTENT));
        return rootView;
    }
}
