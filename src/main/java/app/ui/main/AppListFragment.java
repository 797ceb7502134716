package app.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.apkinfo.AppEntry;
import app.apkinfo.MenuEntry;
import app.list.AppCache;
import app.ui.adapter.AppAdapter;
import app.ui.callbacks.ListCallbacks;
import app.ui.popup.ContextMenuPopup;
import app.util.AppUtils;

import com.pridevan.android.R;
import com.pridevan.android.ui.activities.DetailActivity;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists installed apps, either the user set or the system set, and handles item clicks and sort
 * menu choices. It registers itself as the adapter's click and action listener in onCreate.
 */
public class AppListFragment extends Fragment
    implements ListCallbacks, AppAdapter.OnAppClickListener, ContextMenuPopup.MenuItemListener, AppAdapter.AppActionListener {

    public AppCache appManager;
    public AppAdapter adapter;
    public Context context;

    public List<MenuEntry> sortOptions;

    public ContextMenuPopup sortMenu;
    public MyRecyclerView recyclerView;
    public TextView emptyView;
    public boolean userAppsOnly;

    /**
     * Called when the fragment is destroyed; stops the app cache from
     * notifying the adapter.
     */
    @Override
    public void onDestroy() {
        // Unregisters the adapter from the cache it reads before calling super. This needs the
        // adapter created in onCreate, so it would fail if onCreate never ran.
        adapter.appRepository.removeListener(adapter);
        super.onDestroy();
    }

    /**
     * Shows the loading text and loads the apps when the adapter has
     * nothing to show yet, otherwise hides the empty view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading text is shown only while the adapter is empty. A null visibleApps counts as
        // zero items, so selectList runs for both null and empty lists.
        if (adapter.isEmpty()) {
            emptyView.setText(R.string.loading);
            ArrayList<AppEntry> items = adapter.visibleApps;
            if (items == null || items.isEmpty()) {
                adapter.selectList(userAppsOnly);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter and reads whether user apps are shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();

        appManager = AppCache.getInstance(context);

        // Defaults to true, so user apps are shown until a choice has been stored.
        userAppsOnly = AppUtils.getPref(context, "user_apps", true);

        // The view method hands this adapter to the list, so the adapter and its listeners must be
        // set here first.
        adapter = new AppAdapter(context, appManager);
        adapter.itemClickListener = this;
        adapter.actionListener = this;

        // Sort choices by position; onMenuItemClick reads the code back from the chosen row.
        int[] codes = {100, 101, 102, 103, 105};
        int[] titles = {R.string.sort_name, R.string.sort_size, R.string.sort_date, R.string.sort_external, R.string.sort_disabled};
        sortOptions = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            sortOptions.add(new MenuEntry(22, codes[i], false, titles[i]));
        }
        sortMenu = new ContextMenuPopup(context, Gravity.TOP | Gravity.RIGHT, sortOptions, R.id.user_sort);
        sortMenu.itemListener = this;

        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the sort choices with the order in force for the shown list checked.
     */
    public void showSortMenu() {
        int sortCode = adapter.showUserApps ? appManager.userSort : appManager.systemSort;
        for (MenuEntry entry : sortOptions) {
            entry.checked = entry.action == sortCode;
        }
        sortMenu.menuAdapter.notifyDataSetChanged();
        sortMenu.show();
    }

    /**
     * Called when a menu item is clicked.
     *
     * @param itemId      The id of the menu
     * @param view        The view of the menu
     * @param sortCode    index for the menu
     */
    @Override
    public void onMenuItemClick(int itemId, View view, int sortCode) {
        if (itemId == R.id.user_sort) {
            // On entry, sortCode is a position in sortOptions, not a sort code. Only the entry at
            // that position ends up checked. For example, picking position 2 whose entry holds 102
            // stores 102.
            int size = sortOptions.size();
            for (int i = 0; i < size; i++) {
                sortOptions.get(i).checked = i == sortCode;
            }
            sortMenu.menuAdapter.notifyDataSetChanged();
            // Throws if the position is outside sortOptions.
            sortCode = sortOptions.get(sortCode).action;

            // Store the chosen order for the shown list and sort that list again
            AppCache cache = adapter.appRepository;
            // The user list sorts on 100, 101, 102 and 105, and the system list on 100, 101, 103
            // and 105. Any other code is still stored and saved, but the list keeps its current
            // order.
            if (adapter.showUserApps) {
                cache.userSort = sortCode;
                AppUtils.setPref(cache.context, "user_sort", sortCode);
                switch (sortCode) {
                    case 100:
                        Collections.sort(cache.userApps, AppCache.systemFirstComparator);
                        break;
                    case 101:
                        Collections.sort(cache.userApps, AppCache.sizeComparator);
                        break;
                    case 102:
                        Collections.sort(cache.userApps, AppCache.dateComparator);
                        break;
                    case 105:
                        Collections.sort(cache.userApps, AppCache.disabledComparator);
                        break;
                }
            } else {
                cache.systemSort = sortCode;
                AppUtils.setPref(cache.context, "system_sort", sortCode);
                switch (sortCode) {
                    case 100:
                        Collections.sort(cache.systemApps, AppCache.systemFirstComparator);
                        break;
                    case 101:
                        Collections.sort(cache.systemApps, AppCache.sizeComparator);
                        break;
                    case 103:
                        Collections.sort(cache.systemApps, AppCache.externalComparator);
                        break;
                    case 105:
                        Collections.sort(cache.systemApps, AppCache.disabledComparator);
                        break;
                }
            }
            // Refreshes the list after either branch so the new order is shown.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                 UI should be attached to.  The fragment should not add the view itself,
     *                 but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.installed_apps, container, false);

        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));

        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);
        return view;
    }

    /**
     * Callback for an item been long clicked.
     *
     * @param position The index of the item been clicked.
     */
    @Override
    public void onItemLongClick(int position) {
        String packageName = adapter.getPackageNameAt(position);
        // Does nothing for a missing package name, and nothing else happens otherwise either.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
    }

    /**
     * Callback for an item been clicked.
     *
     * @param view The view of the item been clicked.
     * @param position The index of the item been clicked.
     */
    @Override
    public void onItemClick(View view, int position) {
        String packageName = adapter.getPackageNameAt(position);
        // A null or empty package name starts no screen.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Passes the package name under "path_package" and false under "from".
        startActivity(new Intent(context, DetailActivity.class)
                .putExtra("path_package", packageName)
                .putExtra("from", false));
    }

    /**
     * Shows user apps (20) or system apps (21) and stores the choice.
     *
     * @param filterCode The filter code.
     */
    public void setUserAppsFilter(int filterCode) {
        boolean user = false;

        // Only 20 (user) and 21 (system) are accepted. Any other code returns without storing or
        // reloading.
        switch (filterCode) {
            case 20:
                user = true;
                break;
            case 21:
                break;
            default:
                return;
        }

        // Uses the same key that onCreate reads, so the choice holds when the fragment is created
        // again.
        AppUtils.setPref(context, "user_apps", user);

        adapter.selectList(user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
