/*
 * Shows the content items of one section in a three-column grid, narrowed to the chosen category,
 * and offers an app update when loaded items report a newer version. One retained instance is kept
 * per section, and its view either takes the items DataHolder already holds or subscribes to
 * ItemsLoader. Each onNext adds an item to the section set and the visible list, and onCompleted
 * re-applies the category filter and compares versions. Accepting the update enqueues a download,
 * and its completion broadcast leads to a signature check and then the installer. Item taps are
 * handed to the host activity.
 */
package tv.elvalix.mobile;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Subscription;

import tv.elvalix.android.R;
import tv.elvalix.mobile.data.schema.Category;
import tv.elvalix.mobile.data.schema.Content;
import tv.elvalix.mobile.utils.Constants;
import tv.elvalix.mobile.utils.DataHolder;
import tv.elvalix.mobile.utils.Utils;
import tv.elvalix.mobile.workers.ItemsLoader;

public class ContentGridFragment extends Fragment implements ItemsLoader.ContentSubscriber {
    @InjectView(R.id.gridView)
    GridView grid;
    @InjectView(R.id.progressBar)
    ProgressBar progress;

    /**
     * Single shared fragment, reused by getInstance as long as the requested section matches;
     * setRetainInstance keeps it across activity recreation.
     */
    private static ContentGridFragment instance;

    private Constants.Section section;
    private NavigationDrawerFragment categoryListener;
    /**
     * Every item known for the section, taken from DataHolder in onCreateView and grown by onNext;
     * the adapter filter always reads from it.
     */
    private Set<Content> allItems;
    /**
     * Items currently shown and backing the adapter; rebuilt in onCreateView and replaced whenever
     * the adapter filter publishes.
     */
    private ArrayList<Content> items;
    private ItemsAdapter gridAdapter;
    /**
     * Highest numeric sortApi seen in loaded items, used as the newest available version code; it
     * starts at zero, so a load with no numeric values never triggers an update.
     */
    private int currentVersion;
    /**
     * Id returned by DownloadManager.enqueue, used to pick this update's completion broadcast out
     * of all finished downloads.
     */
    private long downloadReference;
    private String apkName;
    private Category category;
    /**
     * Running load, or null once it ended; a non-null value that is already unsubscribed marks a
     * load cut short by onPause.
     */
    private Subscription loadingSubscription;

    /*starts the install once our update download has completed*/
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a download id reads as -1.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Acts only on this update's download, only after startUpdate has set apkName, and
            // only while the fragment is attached, because the install needs its activity; any
            // other broadcast leaves the receiver registered.
            if (downloadReference == reference && apkName != null && isAdded()) {
                startApkInstall();
                // Unregistering after the match makes the receiver one-shot, so later downloads do
                // not reach it.
                context.unregisterReceiver(this);
            }
        }
    };

    /**
     * Makes a new retained fragment when none exists or the section differs. For example, asking
     * for another section replaces it, while asking again for the same section keeps its loaded
     * state. Section and drawer listener are always overwritten, and a null category keeps the
     * previous one because filter ignores null.
     */
    public static ContentGridFragment getInstance(Constants.Section section, Category category, NavigationDrawerFragment navigationDrawerFragment) {
        if (instance == null || instance.section != section) {
            instance = new ContentGridFragment();
            instance.setRetainInstance(true);
        }

        instance.section = section;
        instance.categoryListener = navigationDrawerFragment;

        instance.filter(category);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.inject(this, rootView);
        // Hidden until loadItems shows it; indeterminate because no progress count is reported.
        progress.setVisibility(View.INVISIBLE);
        progress.setIndeterminate(true);
        grid.setNumColumns(3);
        items = new ArrayList<>();
        // A fresh list on each view creation, since a retained fragment's view can be rebuilt and
        // the new adapter must wrap the list filled below.
        grid.setAdapter(gridAdapter = new ItemsAdapter(getActivity(), R.layout.grid_item, items));
        // The host activity must implement OnItemChooseListener, or the cast fails on the first
        // tap.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Content item = (Content) grid.getAdapter().getItem(position);
            ((OnItemChooseListener) getActivity()).onContentView(item);
        });
        // An empty set means nothing is loaded for this section yet, so a fetch starts; otherwise
        // the visible list is rebuilt locally. Both paths rely on a non-null category, set earlier
        // by getInstance through filter.
        allItems = DataHolder.getInstance().getItems(section);
        if (allItems.isEmpty()) {
            loadItems();
        }else{
            for(Content c : allItems){
                if (c.belongsTo(category.getHref())){
                    items.add(c);
                }
            }
            // Uses Content's natural order, the same order applied after each onNext and in the
            // filter.
            Collections.sort(items);
            gridAdapter.notifyDataSetChanged();
        }
        return rootView;
    }

    private void loadItems() {
        // The progress bar stays visible until onCompleted or onError hides it.
        progress.setVisibility(View.VISIBLE);
        // This fragment is the subscriber, so setSubscription, onNext, onCompleted and onError
        // below receive this load.
        ItemsLoader.subscribeOnAll(section, this, categoryListener, Constants.FILTER_ANY);
    }

    @Override
    public void onCompleted() {
        // Nulling marks the load as finished, so onResume will not start it again.
        loadingSubscription = null;
        progress.setVisibility(View.INVISIBLE);
        // Re-running the filter rebuilds the visible list from allItems in sorted order.
        filter(category);
        try {
            // Compares the installed versionCode with the highest sortApi from onNext. For
            // example, installed 12 against a site value of 14 shows the update dialog, while 14
            // against 14 does nothing.
            int localVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            Log.e("VERSIONS", "Current: " + localVersion + ", site: " + currentVersion);
            if (localVersion < currentVersion) {
                startUpdateRequest(currentVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Cleared as in onCompleted, so onResume does not retry a failed load.
        loadingSubscription = null;
        progress.setVisibility(View.INVISIBLE);
        e.printStackTrace();
        try {
            // Any failure while showing the toast, such as having no attached activity, is
            // swallowed.
            Toast.makeText(getActivity(), getActivity().getString(R.string.loading_error), Toast.LENGTH_SHORT).show();
        } catch (Exception ignore) {
        }
        e.printStackTrace();
    }

    @Override
    public void onNext(Content contentItem) {
        try {
            // A missing or non-numeric sortApi throws and is skipped, while numbers keep a running
            // maximum. For example, values 3, 7 and 5 leave currentVersion at 7.
            int v = Integer.parseInt(contentItem.getSortApi());
            if (v > currentVersion)
                currentVersion = v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added to the section set so later filtering includes it.
        allItems.add(contentItem);
        // Each item overwrites the DataHolder token with its dir, so the last item loaded wins.
        DataHolder.getInstance().setToken(contentItem.getDir());
        if (contentItem.belongsTo(category.getHref())){
            items.add(contentItem);
        }
        // Sorting after every item keeps the grid ordered while it fills.
        Collections.sort(items);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSubscription(Subscription s) {
        // Kept so that onPause can cancel the load.
        loadingSubscription = s;
    }

    /*Show dialog to start an update**/
    private void startUpdateRequest(final int versionCode) {
        // The dialog is not cancelable, so the user must pick OK or cancel; OK starts the download
        // for the same version code.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_version_title)
                .setMessage(R.string.new_version_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    startUpdate(versionCode);
                    dialogInterface.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                });
        dialog.show();
    }

    /*download an update file*/
    private void startUpdate(int versionCode) {

		/*set filter to only when download is complete and register broadcast receiver on the
		application, which outlives the activities of this retained fragment*/
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered before enqueue so the completion broadcast cannot arrive before anything is
        // listening.
        getActivity().getApplicationContext().registerReceiver(downloadReceiver, filter);

        DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name carries the version, so 14 gives elvalix_14.apk; it names both the remote
        // file and the local copy.
        apkName = "elvalix_" + versionCode + ".apk";
        Uri dUri = Uri.parse("http://updates.example/api/" + apkName);
        DownloadManager.Request request = new DownloadManager.Request(dUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(getString(R.string.apk_downloading));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved under the public Downloads directory, the same place startApkInstall later reads
        // it from.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);

        // The returned id lets the receiver match this download's completion.
        downloadReference = mgr.enqueue(request);
    }

    /*when download completed start install*/
    private void startApkInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Rebuilds the download location from external storage, the Downloads directory and
        // apkName, matching the destination set in startUpdate.
        File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS, apkName);
        Log.e("APK", apk.getAbsolutePath());
        // The package is offered for install only if it carries this app's package name and
        // signatures; otherwise the file is deleted and nothing starts.
        if (!isSignedAsInstalledApp(apk)) {
            Log.e("APK", "Downloaded package does not match the installed application");
            apk.delete();
            return;
        }
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer activity start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        // Reads the package name and signatures from the file without installing it; null means
        // the archive could not be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same signatures in the same order; a missing installed
            // signature list counts as no match.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A null category leaves the current one in place. Before the view exists there is no adapter,
     * so the category is only stored and onCreateView applies it.
     */
    public void filter(Category category) {
        if (category != null){
            this.category = category;
            if (gridAdapter != null){
                // The adapter's Filter does the work off the UI thread and ends by replacing the
                // visible items.
                gridAdapter.getFilter().filter(category.getHref());
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels a running load so no callbacks arrive while paused; the field stays set so
        // onResume can tell the load was cut short.
        if (loadingSubscription != null && !loadingSubscription.isUnsubscribed()){
            loadingSubscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // a load that onPause cancelled before it ended starts again
        if (loadingSubscription != null && loadingSubscription.isUnsubscribed()) {
            loadItems();
        }
        try {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(category.getName());
        } catch (NullPointerException e) {
            // may be category is not set yet
        }
    }

    class ItemsAdapter extends ArrayAdapter<Content> {

        /**
         * Label of the all-items category, resolved when the adapter is built, which needs the
         * fragment to be attached.
         */
        private final String categoryAll = getString(R.string.all_category_label);

        public ItemsAdapter(Context context, int resource, List<Content> items) {
            super(context, resource, items);
        }

        @Override
        public android.widget.Filter getFilter() {
            // A new Filter is made on each call; it reads allItems rather than the adapter's
            // current list, so narrowing the view never drops items from later results.
            return new android.widget.Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Content> c = new ArrayList<>();
                    // A null constraint or the all-category label means no narrowing; any other
                    // value keeps only items whose belongsTo accepts it.
                    if (constraint != null && !constraint.toString().equals(categoryAll)) {
                        String f = constraint.toString();
                        for (Content content : allItems) {
                            if (content.belongsTo(f)) {
                                c.add(content);
                            }
                        }
                    } else {
                        c.addAll(allItems);
                    }
                    Collections.sort(c);
                    results.count = c.size();
                    results.values = c;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // Clear followed by addAll replaces what the grid shows rather than
                        // merging into it.
                        clear();
                        addAll((List) results.values);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        // catch adapter exception
                    }
                }
            };
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell already holds its ViewHolder in its tag, so its child views are not
            // looked up again.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            Content item = getItem(position);
            holder.name.setText(item.getName());
            Utils.loadImage(getActivity(), item.getImg(), holder.logo);
            return convertView;
        }

        class ViewHolder {
            @InjectView(R.id.imageView)
            ImageView logo;
            @InjectView(R.id.textView)
            TextView name;
            
            /**
             * Binds logo and name through the generated injector for this holder.
             */
            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * The grid's host activity must implement this; a tap passes the chosen Content.
     */
    public interface OnItemChooseListener {
        void onContentView(Content content);
    }
}
