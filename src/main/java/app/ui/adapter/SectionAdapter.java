/*
 * Displays a list of InfoItem entries in six layouts picked by each item's kind, from section
 * headers to rows with title, summary and extra text, and lets those rows be searched through
 * SectionFilter. setItems fills both the shown list and the backup, and the filter refreshes the
 * shown one before notifying resultsListener. Taps on the four item holders reach clickListener
 * with the adapter position, which indexes items as currently filtered. The two header holders
 * take no clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.InfoItem;

import com.pridevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with a set of <code>InfoItem</code>s as a data source
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * items is what is shown and is rewritten in place by the filter. allItems holds the full
     * set that the filter searches.
     */
    public List<InfoItem> items;
    public List<InfoItem> allItems;

    // Item result listener
    public SectionAdapter.OnResultsListener resultsListener = null;

    // Item click listener
    public SectionAdapter.OnItemClickListener clickListener = null;

    // Filter instance
    public Filter filter;

    // Layout inflater
    public LayoutInflater inflater;


    public interface OnResultsListener {
        void onResultsPublished();
    }

    public interface OnItemClickListener {
        /**
         * Triggered when item is clicked
         * <p>
         * <code>view</code> the clicked view instance
         * <code>position</code> the view position
         */
        void onItemClick(View v, int pos);
    }


    /**
     * A RecyclerView adapter
     * <p>
     * <code>context</code> the caller context
     * <code>items</code> list of <code>InfoItem</code>s to display
     */
    public SectionAdapter(Context context, List<InfoItem> items) {
        // The caller's list is kept, then cleared and refilled in place later. allItems
        // starts empty, so filtering before setItems shows nothing.
        this.items = items;
        // A single filter instance is kept and returned by getFilter, so all queries go through
        // the same Filter and its worker thread.
        this.filter = new SectionFilter(this);
        this.allItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * newItems must not be items, because the clear before the copy would empty it first. The
     * backup is a new list, so a filter pass still running keeps reading the one it started on.
     */
    public void setItems(List<InfoItem> newItems) {
        allItems = new ArrayList<>(newItems);
        // Clearing and refilling keep the same list object, so a caller still holding the list
        // passed to the constructor sees the new contents.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null items list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's kind is used directly as the view type. Only 0, EXTENDED, SHORTCUT, 5, 7 and
        // 8 get a layout in onCreateViewHolder.
        return items.get(position).kind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Section header
            case 0:
                return new SectionAdapter.SectionViewHolder(inflater.inflate(R.layout.vh_section, parent, false));

            // Complex section item
            case InfoItem.EXTENDED:
                // Neither header holder receives clickListener, so taps on headers are not
                // reported.
                return new SectionAdapter.ComplexSectionViewHolder(inflater.inflate(R.layout.vh_section_complex, parent, false));

            // Simple section item
            case InfoItem.SHORTCUT:
                // The four item kinds receive clickListener at creation. A listener set later does
                // not reach holders that already exist.
                return new SectionAdapter.SimpleViewHolder(inflater.inflate(R.layout.vh_item_simple, parent, false), clickListener);

            // Section item
            case 5:
                return new SectionAdapter.ItemViewHolder(inflater.inflate(R.layout.vh_item, parent, false), clickListener);

            // Full item
            case 7:
                return new SectionAdapter.FullViewHolder(inflater.inflate(R.layout.vh_item_full, parent, false), clickListener);

            // Highlight item
            case 8:
                return new SectionAdapter.HighlightViewHolder(inflater.inflate(R.layout.vh_item_hl, parent, false), clickListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoItem item = items.get(position);

        // The holder class, fixed by the kind at creation, decides which InfoItem fields are
        // shown. Highlight rows pass resId to setTextColor as a color value, so for that kind
        // resId holds a color rather than a string id.
        if (holder instanceof SectionViewHolder) {
            // A resId of -1 marks an item with no string resource, and its literal text is shown
            // instead. The complex header and the two-line item follow the same rule.
            if (item.resId != -1) {
                ((SectionViewHolder) holder).titleView.setText(item.resId);
            } else {
                ((SectionViewHolder) holder).titleView.setText(item.text);
            }
        } else if (holder instanceof ComplexSectionViewHolder) {
            if (item.resId != -1) {
                ((ComplexSectionViewHolder) holder).titleView.setText(item.resId);
            } else {
                ((ComplexSectionViewHolder) holder).titleView.setText(item.text);
            }
            ((ComplexSectionViewHolder) holder).summaryView.setText(item.detail);
        } else if (holder instanceof ItemViewHolder) {
            if (item.resId != -1) {
                ((ItemViewHolder) holder).titleView.setText(item.resId);
            } else {
                ((ItemViewHolder) holder).titleView.setText(item.text);
            }
            ((ItemViewHolder) holder).summaryView.setText(item.detail);
        } else if (holder instanceof SimpleViewHolder) {
            ((SimpleViewHolder) holder).titleView.setText(item.text);
        } else if (holder instanceof FullViewHolder) {
            ((FullViewHolder) holder).titleView.setText(item.text);
            ((FullViewHolder) holder).summaryView.setText(item.detail);
            ((FullViewHolder) holder).customView.setText(item.extra);
        } else if (holder instanceof HighlightViewHolder) {
            ((HighlightViewHolder) holder).titleView.setText(item.text);
            ((HighlightViewHolder) holder).titleView.setTextColor(item.resId);
        }
    }

    /**
     * True for a null or empty items list, which includes a filter pass that matched nothing.
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }


    @Override
    public Filter getFilter() {
        return filter;
    }


    /**
     * Item section header view holder
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SectionViewHolder(View v) {
            super(v);
            titleView = v.findViewById(android.R.id.title);
        }
    }

    /**
     * Item header view holder
     */
    public static class ComplexSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView summaryView;

        public ComplexSectionViewHolder(View v) {
            super(v);
            titleView = v.findViewById(android.R.id.title);
            summaryView = v.findViewById(android.R.id.summary);
        }
    }

    /**
     * Item view holder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView summaryView;

        public OnItemClickListener listener;

        public ItemViewHolder(View v, OnItemClickListener l) {
            super(v);
            listener = l;
            v.setOnClickListener(this);

            titleView = v.findViewById(android.R.id.title);
            summaryView = v.findViewById(android.R.id.summary);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or the data has just changed, so the
            // stale tap is ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                // pos refers to items after filtering, not to allItems, so the listener has to
                // look rows up in items.
                listener.onItemClick(v, pos);
            }
        }
    }

    /**
     * Simple item view holder
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        public OnItemClickListener listener;

        public SimpleViewHolder(View v, OnItemClickListener l) {
            super(v);
            listener = l;
            v.setOnClickListener(this);

            titleView = v.findViewById(android.R.id.title);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(v, pos);
            }
        }
    }

    /**
     * Full item view holder
     */
    public static class FullViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView summaryView;
        public TextView customView;

        public OnItemClickListener listener;

        /**
         * The custom view shows the item's extra text in addition to the title and summary, but a
         * tap still reports only the position.
         */
        public FullViewHolder(View v, OnItemClickListener l) {
            super(v);
            listener = l;
            v.setOnClickListener(this);

            titleView = v.findViewById(android.R.id.title);
            summaryView = v.findViewById(android.R.id.summary);
            customView = v.findViewById(android.R.id.custom);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(v, pos);
            }
        }
    }

    /**
     * Highlight item view holder
     */
    public static class HighlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        public OnItemClickListener listener;

        /**
         * Highlight rows are clickable like the other item kinds, even though they show a single
         * colored line.
         */
        public HighlightViewHolder(View v, OnItemClickListener l) {
            super(v);
            listener = l;
            v.setOnClickListener(this);

            titleView = v.findViewById(android.R.id.title);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(v, pos);
            }
        }
    }
}
