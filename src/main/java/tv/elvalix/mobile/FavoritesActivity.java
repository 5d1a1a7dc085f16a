/*
 * Shows the saved favorite streams as a sorted list with a checkbox on each row, and returns the
 * picked item's href to the caller. onCreate copies the favorite href set out of the default
 * preferences, fetches the matching Content from DataHolder and marks every row checked. The
 * adapter then keeps the per-position isChecked array, the copied set and the stored preference in
 * step whenever a checkbox changes. Tapping a row ends with RESULT_OK and the href under
 * CONTENT_HREF, while the home button ends with RESULT_CANCELED.
 */
package tv.elvalix.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Constants;
import tv.elvalix.mobile.utils.DataHolder;
import tv.elvalix.mobile.utils.Utils;

/**
 * Activity that allow managing favorites
 */
public class FavoritesActivity extends ActionBarActivity {
	/**
	 * Extra key for the returned href; MainActivity reads the result back with this same constant.
	 */
	public static final String CONTENT_HREF = "c_href";
	/**
	 * Working copy of the stored favorite hrefs; each checkbox change edits it and then writes the
	 * whole set back to preferences.
	 */
	Set<String> favorites;

	@InjectView(R.id.lvFavorites)
	ListView lv;
	/**
	 * Check state per adapter position, sized to the item list and all true at start; it stays
	 * null when there are no favorites, because the placeholder adapter never reads it.
	 */
	boolean[] isChecked;

	class FavoritesAdapter extends ArrayAdapter<Content> {
		public FavoritesAdapter(Context context, int resource,List<Content> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row brings its holder in the view tag, so view lookup runs only once for
			// each inflated row.
			if(convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(FavoritesActivity.this).inflate(R.layout.list_item,parent,false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			

			final Content item = getItem(position);
			holder.name.setText(item.getName());
			// The listener is replaced before setChecked below, so the state applied to a recycled
			// row is reported against this position and item, not against the row's previous one.
			// The lambda's isChecked parameter shadows the field, which is why the array is
			// reached through FavoritesActivity.this.
			holder.isInFav.setOnCheckedChangeListener((buttonView, isChecked) -> { // on check changes
                FavoritesActivity.this.isChecked[position] = isChecked;
                if (isChecked) {
                    favorites.add(item.getHref()); // add to favorites
                } else {
                    favorites.remove(item.getHref()); // or remove
                }
				// The full set is stored on every change, so the preference always mirrors the
				// working copy; apply writes without blocking the UI thread.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putStringSet("favorites", favorites).apply();
            });
			holder.isInFav.setChecked(isChecked[position]);
			Utils.loadImage(FavoritesActivity.this, item.getImg(), holder.logo);
			return convertView;
		}
		
		class ViewHolder {
            @InjectView(R.id.imageView2)
			ImageView logo;
            @InjectView(R.id.textView2)
			TextView name;
            @InjectView(R.id.checkBoxFavoritesList)
			CheckBox isInFav;
			
			ViewHolder(View v) {
				ButterKnife.inject( this, v);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		ButterKnife.inject( this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// work on a copy, the set returned by the preferences must not be modified
		favorites = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getStringSet("favorites", new HashSet<>()));
		List<Content> items = DataHolder.getInstance().getFavorites(favorites, Constants.Section.STREAM);
		if(!items.isEmpty()) {
			// Every item here is a stored favorite, so all rows start checked. Sorting afterwards
			// keeps positions and flags matched because all flags hold the same value.
			isChecked = new boolean[items.size()];
			for (int i = 0; i < isChecked.length; i++) {
				isChecked[i] = true;
			}
			Collections.sort(items);
			lv.setAdapter(new FavoritesAdapter(this, R.layout.list_item, items));

			lv.setOnItemClickListener((parent, view, position, id) -> {
                // The launching intent is reused to carry the result, and the item is read from
                // the adapter so the href matches the sorted position.
                Intent intent = getIntent();
                intent.putExtra(CONTENT_HREF, ((Content) lv.getAdapter().getItem(position)).getHref());
                setResult(RESULT_OK, intent);
                finish();
            });
		} else {
			// With no matching items, a single text row shows the empty message and no click
			// listener is set.
			lv.setAdapter(new ArrayAdapter<>(this,
					android.R.layout.simple_list_item_1, new String[] { getString(R.string.favorites_empty) }));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation ends with RESULT_CANCELED, which MainActivity's check for
				// RESULT_OK skips.
				setResult(RESULT_CANCELED);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
