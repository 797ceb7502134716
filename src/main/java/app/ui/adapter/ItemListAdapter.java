/*
 * Shows a list of InfoRow entries as section headers, title-and-summary rows or single-line rows,
 * choosing the layout from each row's kind. getItemViewType passes kind through unchanged,
 * onCreateViewHolder maps it to a holder class, and onBindViewHolder fills that holder from the
 * row. Taps on the two item kinds go to the listener, which the holders cast to
 * LibraryDetailDialog and call with the adapter position. Header rows take no clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.InfoRow;
import app.ui.libs.LibraryDetailDialog;

import com.pridevan.android.R;

import java.util.List;

/**
 * RecyclerView adapter to display item section
 */
public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read when holders are created, so it has to be set before the list is first laid out. Any
     * non-null value has to be a LibraryDetailDialog, because the click handlers cast it to that
     * type.
     */
    public OnItemListener listener = null;
    /**
     * Kept by reference, not copied. getItemCount calls size on it directly, so it must not be
     * null.
     */
    public List<InfoRow> items;
    public LayoutInflater inflater;


    public interface OnItemListener {
    }

    /**
     * A RecyclerView adapter
     * <p>
     * <code>context</code> the caller context
     * <code>items</code> list of <code>InfoRow</code>s to display
     */
    public ItemListAdapter(Context context, List<InfoRow> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The row's kind is used directly as the view type. Only 0, 5 and 6 get a layout in
        // onCreateViewHolder.
        return items.get(position).kind;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Section header
            case 0:
                return new ItemListAdapter.SectionHeaderViewHolder(inflater.inflate(R.layout.vh_section, parent, false));

            // Summary item
            case 5:
                return new ItemListAdapter.SummaryViewHolder(inflater.inflate(R.layout.vh_item, parent, false), listener);

            // Simple item
            case 6:
                return new ItemListAdapter.SimpleItemViewHolder(inflater.inflate(R.layout.vh_item_simple, parent, false), listener);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoRow item = items.get(position);

        // Branches on the holder class rather than on kind, since the class already shows which
        // layout was inflated. Headers and summary rows take their title from the string resource
        // id resId, while simple rows show value as their only text.
        if (holder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder) holder).titleView.setText(item.resId);
        } else if (holder instanceof SummaryViewHolder) {
            ((SummaryViewHolder) holder).titleView.setText(item.resId);
            ((SummaryViewHolder) holder).summaryView.setText(item.value);
        } else if (holder instanceof SimpleItemViewHolder) {
            ((SimpleItemViewHolder) holder).titleView.setText(item.value);
        }
    }


    /**
     * Item section header view holder
     */
    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SectionHeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(android.R.id.title);
        }
    }

    /**
     * General summary item view holder
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView summaryView;

        public OnItemListener listener;

        public SummaryViewHolder(View v, OnItemListener l) {
            super(v);
            listener = l;
            v.setOnClickListener(this);

            titleView = v.findViewById(android.R.id.title);
            summaryView = v.findViewById(android.R.id.summary);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                // OnItemListener declares no methods, so the listener is cast to
                // LibraryDetailDialog to reach onItemClick.
                LibraryDetailDialog ld = (LibraryDetailDialog) listener;
                ld.onItemClick(v, pos);
            }
        }
    }

    /**
     * Simple item view holder
     */
    public static class SimpleItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        public OnItemListener listener;

        public SimpleItemViewHolder(View v, OnItemListener l) {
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
                // Same dispatch as in SummaryViewHolder. pos is the tapped row's index in items,
                // headers included.
                LibraryDetailDialog ld = (LibraryDetailDialog) listener;
                ld.onItemClick(v, pos);
            }
        }
    }
}
