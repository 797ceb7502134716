/*
 * Filters SectionAdapter rows by a case-insensitive substring match on each item's formatted text.
 * performFiltering runs on the Filter's worker thread over adapter.allItems and returns a new
 * list. publishResults then copies that list into adapter.items in place, refreshes the view and
 * calls resultsListener.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import app.apkinfo.InfoItem;
import app.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class SectionFilter extends Filter {

    public final SectionAdapter adapter;

    public SectionFilter(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Always searches the full backup in allItems, never the items currently shown, so
     * narrowing a query does not build on earlier results.
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults result = new FilterResults();
        List<InfoItem> newList = new ArrayList<>();

        if (TextUtils.isEmpty(constraint)) {
            // An empty or null query restores every item, headers included, as a copy of the
            // backup.
            newList.addAll(adapter.allItems);
        } else {
            // The query is trimmed and lower-cased once, so "  Foo " becomes "foo" and keeps any
            // item whose formatted, lower-cased text contains "foo".
            String filter = constraint.toString().trim().toLowerCase();
            for (InfoItem item : adapter.allItems) {
                // Section headers (kinds 0 and 1) are never matched
                if (item.kind != 0 && item.kind != InfoItem.EXTENDED) {
                    String text = TextFormatter.format(item.text).toLowerCase();
                    if (text.contains(filter)) {
                        newList.add(item);
                    }
                }
            }
        }

        result.values = newList;
        result.count = newList.size();

        return result;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Refilling in place keeps items as the same object that the adapter and its constructor's
        // caller hold, so no field needs reassigning.
        adapter.items.clear();
        adapter.items.addAll((List<InfoItem>) filterResults.values);

        adapter.notifyDataSetChanged();

        if (adapter.resultsListener != null) {
            adapter.resultsListener.onResultsPublished();
        }
    }
}
