/*
 * Keeps the drawer's list of categories and tells the hosting activity which one was tapped. The
 * activity must implement NavigationDrawerCallbacks, since onAttach casts it. It must also call
 * setUp before any tap, because the click handler closes the drawer through the fields setUp
 * fills. The list starts with the "all" category, and the loader adds more through addCategories.
 * As the instance is retained, the list outlives recreation, while each onCreateView wraps it in a
 * new adapter.
 */
package tv.elvalix.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Category;
import tv.elvalix.mobile.utils.Constants;

/**
 * The drawer's list of categories: "all" first, then each category of the loaded items once.
 * Retained, so that the categories survive the activity's recreation.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * The adapter wraps this list itself, so adding here and calling notifyDataSetChanged is how
     * the shown list changes.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * Null until onCreateView runs, and replaced by every new view.
     */
    private ArrayAdapter<Category> adapter;
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // A retained fragment skips onCreate on recreation, so "all" is added once and stays at
        // position 0.
        categories.add(Constants.getCategoryAll(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // ArrayAdapter holds the categories list itself, so a tapped position is the same index
        // that the click handler reads from categories.
        list.setAdapter(adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, categories));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Both drawer fields come from setUp, so a tap before setUp has run reaches null here.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.onNavigationDrawerItemSelected(Constants.Section.STREAM, categories.get(position));
        });
        return list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    /**
     * Keeps the drawer layout and this fragment's view in it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the view up in the activity, so the activity's layout must already be set and
        // fragmentId must be the id of this fragment's container.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        // False before setUp has run, as well as while the drawer is closed.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Lists each category that is not listed yet.
     */
    public void addCategories(Collection<Category> found) {
        for (Category category : found) {
            // contains goes through Category.equals, which compares only hrefs. A category with
            // the same href under another name is therefore listed once, under the first name
            // seen.
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        // Before onCreateView there is no adapter yet; the additions still go into the list, and
        // the adapter made later shows them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Constants.Section section, Category category);
    }
}
