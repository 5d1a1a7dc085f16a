/*
 * Hosts the navigation drawer and one container that shows either a content grid for a section and
 * category or a player fragment, plus a banner ad and an interstitial ad. onCreate restores or
 * defaults the section and category and sends them through onNavigationDrawerItemSelected, which
 * the drawer also calls. That method filters the current grid or replaces it, then updates the
 * title through onSectionAttached. Choosing content, directly or from FavoritesActivity through
 * onActivityResult, pushes a player fragment onto the back stack. Back with an empty stack needs a
 * second press within two seconds to exit, and an interstitial is shown on the next onResume after
 * setShowInterstitialOnResume.
 */
package tv.elvalix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Category;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Constants;
import tv.elvalix.mobile.utils.DataHolder;

/**
 * Main Activity with navigation drawer
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ContentGridFragment.OnItemChooseListener {
	@InjectView(R.id.drawer_layout)
	DrawerLayout drawerLayout;

	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Category currentCategory;
    private Constants.Section section;
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SECTION = "section";
    /**
     * Request code used to start FavoritesActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_FAVORITE = 26;
	/**
	 * toExit is reset from a Timer thread, so it is volatile to make the UI thread see that write.
	 */
	private volatile boolean toExit,showADOnResume;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Initializes the menu, ads, splash screen and load data
     * based on serialized arguments
     * @see  android.app.Activity#onCreate(android.os.Bundle)
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);

		setContentView(R.layout.activity_main);
		ButterKnife.inject( this);

		// The banner stays hidden until bannerListener reports a loaded ad.
		loadAD();

		mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
		// Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer, drawerLayout);

		// A fresh start shows the splash screen and defaults to the all-category stream view. A
		// restart reads both values saved by onSaveInstanceState and falls back to the same
		// defaults if reading or casting them throws.
		if (savedInstanceState == null) {
			showSplash();
			currentCategory = Constants.getCategoryAll(this);
			section = Constants.Section.STREAM;
		} else {
			try {
				currentCategory = (Category) savedInstanceState.getSerializable(ARG_CATEGORY);
				section = (Constants.Section) savedInstanceState.getSerializable(ARG_SECTION);
			} catch (Exception e) {
				currentCategory = Constants.getCategoryAll(this);
				section = Constants.Section.STREAM;
			}
		}
		// this.section already equals section here, so a grid restored by the fragment manager is
		// only filtered; otherwise a new grid is created.
		onNavigationDrawerItemSelected(section, currentCategory);
	}

	private void loadAD() {
		mAdView = (AdView) findViewById(R.id.adView);

		mAdView.setVisibility(View.GONE);
		mAdView.setAdListener(bannerListener);
		mAdView.loadAd(new AdRequest.Builder().build());

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.setAdListener(interstitialListener);
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}
	private void showInterstitialAD() {
		// Nothing happens when the interstitial has not finished loading, so that request is
		// dropped rather than queued.
		if(mInterstitialAd!=null)
			if(mInterstitialAd.isLoaded()) {
				Log.e("Activity", "show interstitial");
				mInterstitialAd.show();
			}
	}

	private final AdListener bannerListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			mAdView.setVisibility(View.GONE);
		}
		@Override
		public void onAdLoaded() {
			mAdView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAdClosed() {
			mAdView.setVisibility(View.GONE);
		}
	};
	/**
	 * Loading a new interstitial as soon as one is closed keeps one ready for the next
	 * showInterstitialAD call.
	 */
	private final AdListener interstitialListener = new AdListener() {
		@Override
		public void onAdClosed() {
			requestNewInterstitial();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If the superclass throws IllegalStateException, the category and section are not saved
		// and the exception is ignored.
		try {
			super.onSaveInstanceState(outState);
			outState.putSerializable(ARG_CATEGORY, currentCategory);
			outState.putSerializable(ARG_SECTION, section);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Show a simple splash-screen
	 */
	private void showSplash() {
		Intent i = new Intent(this, SplashScreen.class);
		startActivity(i);
	}

    @Override
    public void onNavigationDrawerItemSelected(Constants.Section section, Category category) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE clears every back stack entry, so any player
		// fragment opened by onContentView is removed before the grid is shown.
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Fragment fragment = fragmentManager.findFragmentById(R.id.container);
		// Example: a new category within the current section reuses the grid and filters it, while
		// a different section builds a new grid for that section.
		if(fragment instanceof ContentGridFragment && section == this.section) {
			((ContentGridFragment) fragment).filter(category);
		} else {
			fragmentManager
				.beginTransaction()
				.replace(R.id.container, ContentGridFragment.getInstance(section,category,mNavigationDrawerFragment))
	            .commit();
		}
		onSectionAttached(section, category);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// if resume from Favorites Activity, and have selected a favorite
    	if(requestCode == REQUEST_FAVORITE && resultCode == RESULT_OK) {
    		DataHolder holder = DataHolder.getInstance();
    		// The href comes back under FavoritesActivity.CONTENT_HREF; an href with no matching
    		// content in DataHolder is ignored.
    		Content c = holder.getContent(data.getStringExtra(FavoritesActivity.CONTENT_HREF));
    		if(c!=null)
    			onContentView(c); // load player
    		
    	}
    }

	@Override
	public void onContentView(final Content content) {
		// Posting to the main looper lets callers on any thread trigger this. The player is added
		// to the back stack, so Back returns to the grid.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, ContentViewFragment
                    .newInstance(content))
                    .addToBackStack(null).commit();
        });
	}

    private void onSectionAttached(Constants.Section section,Category category) {
    	// A null category leaves the title, the current category and the section unchanged.
    	if(category!=null) {
    		currentCategory = category;
    		this.section = section;
    		mTitle = category.getName();
    		restoreActionBar();
    	}
    }

    /**
     * Display the action bar on top. Should be called after changing current section.
     */
    public void restoreActionBar() {
    	// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
    }

	/**
	 * @see android.support.v7.app.ActionBarActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the global menu is not inflated and the title is not reset.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.global, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Opens the favorites, or shows a Toast when there are none
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_favorites) {
			// The stored set is read only to choose between opening FavoritesActivity for a result
			// and showing a toast.
			Set<String> favorites = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.getStringSet("favorites", new HashSet<>());
			if (!favorites.isEmpty()) {
				Intent fav = new Intent(this, FavoritesActivity.class);
				startActivityForResult(fav, REQUEST_FAVORITE);
			} else
				Toast.makeText(this,getString(R.string.favorites_empty), Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setShowInterstitialOnResume() {
		showADOnResume = true;
	}

	@Override
	public void onBackPressed() {
		// Example: with an empty back stack, the first press sets toExit, shows the toast and
		// opens the drawer. A second press within 2000 ms reaches super and exits; after that time
		// the Timer clears the flag and the cycle starts again. With entries on the stack, Back
		// pops them normally.
		if(!toExit && getSupportFragmentManager().getBackStackEntryCount()<=0) {
			toExit = true;
			Toast.makeText(this, getString(R.string.push_back_to_exit), Toast.LENGTH_SHORT).show();
			if(!drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			
			// Timer runs on a background thread; it only writes the volatile flag, then ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					toExit = false;
					timer.cancel();
				}
			}, 2000);
		} else
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The singleton DataHolder's data is cleared each time this activity is destroyed.
		DataHolder.getInstance().clearData();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(showADOnResume) {
			// The flag is cleared before showing, so one request gives at most one interstitial,
			// even when none was loaded yet.
			showADOnResume = false;
			showInterstitialAD();
		}
	}
}
