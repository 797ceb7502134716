/*
 * Narrows AppAdapter's rows to apps whose formatted label contains the typed text, ignoring case
 * and surrounding spaces. performFiltering builds the result from adapter.allApps. publishResults
 * installs that result as visibleApps, refreshes the list, and sets the empty text on the
 * listening AppListFragment when no rows are left.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import app.apkinfo.AppEntry;
import app.ui.main.AppListFragment;
import app.util.TextFormatter;

import com.pridevan.android.R;

import java.util.ArrayList;

/**
 * Filters app items inside AppAdapter
 */
public class AppListFilter extends Filter {
    public final AppAdapter adapter;

    public AppListFilter(AppAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults result = new FilterResults();
        ArrayList<AppEntry> newList = new ArrayList<>();

        // An empty or null query returns allApps itself rather than a copy, so every app shows
        // again.
        if (TextUtils.isEmpty(constraint)) {
            newList = adapter.allApps;
        } else {
            String filter = constraint.toString().trim().toLowerCase();
            for (AppEntry app : adapter.allApps) {
                // Labels pass through TextFormatter.format and are lower-cased before matching. A
                // query of " Cam " becomes "cam" and keeps any app whose formatted label contains
                // it.
                String name = TextFormatter.format(app.label).toLowerCase();
                if (name.contains(filter)) {
                    newList.add(app);
                }
            }
        }

        result.values = newList;
        result.count = newList.size();

        return result;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.visibleApps = (ArrayList<AppEntry>) filterResults.values;

        adapter.notifyDataSetChanged();

        if (adapter.actionListener != null) {
            // actionListener is cast to AppListFragment, so any non-null listener set here has to
            // be that fragment.
            AppListFragment fragment = (AppListFragment) adapter.actionListener;
            if (fragment.adapter.isEmpty()) {
                fragment.emptyView.setText(R.string.empty);
            }
        }
    }

}
