/*
 * Draws the main menu as cards built from MainTab entries, each with its own background, icon,
 * title and tip text, and marks the selected card. A tap goes through MainItemViewHolder to the
 * MainTabsFragment set as listener. That fragment looks up the tab at the tapped position in its
 * own tabs list and reports the tab to its own listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.MainTab;
import app.ui.main.MainTabsFragment;

import com.pridevan.android.R;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter {


    public interface OnMainItemClickListener {
    }

    /**
     * Rows are bound from this list by position, but the click handler reads fragment.tabs. Both
     * lists need the same order for a tap to report the card that was drawn.
     */
    public List<MainTab> items;

    // Item click listener
    public OnMainItemClickListener listener = null;

    public LayoutInflater inflater;

    public MainMenuAdapter(Context context, List<MainTab> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        ContextCompat.getDrawable(context, R.drawable.ic_apps);
    }


    public static class MainItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView contentView;
        public ImageView iconView;
        public View rootView;

        public OnMainItemClickListener listener;

        /**
         * The listener is copied at creation, so it has to be set before the menu is laid out.
         */
        public MainItemViewHolder(View v, OnMainItemClickListener l) {
            super(v);
            listener = l;
            v.setOnClickListener(this);

            // Background and selected state go on the view with id root found in v (findViewById
            // also matches v itself), while taps are taken on v.
            rootView = v.findViewById(R.id.root);
            iconView = v.findViewById(android.R.id.icon);
            titleView = v.findViewById(android.R.id.title);
            contentView = v.findViewById(android.R.id.content);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                // OnMainItemClickListener declares nothing, so the listener is cast to
                // MainTabsFragment to reach its tabs and its own listener.
                MainTabsFragment fragment = (MainTabsFragment) listener;
                MainTab item = fragment.tabs.get(pos);

                if (fragment.listener != null) {
                    // onTabSelected receives the chosen entry's iconRes.
                    fragment.listener.onTabSelected(item.iconRes);
                }
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new MainMenuAdapter.MainItemViewHolder(inflater.inflate(R.layout.main_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainItemViewHolder vh = (MainItemViewHolder) holder;
        MainTab item = items.get(position);

        // backgroundRes and iconRes are passed as drawable resource ids, so they must hold valid
        // ones.
        vh.rootView.setBackgroundResource(item.backgroundRes);
        vh.iconView.setImageResource(item.iconRes);
        vh.titleView.setText(item.titleRes);
        vh.contentView.setText(item.tipsRes);

        // Set on every bind because a recycled holder keeps the selected state of the item it
        // showed before.
        vh.rootView.setSelected(item.selected);
    }

    @Override
    public int getItemCount() {
        // A null items list shows an empty menu.
        return items != null ? items.size() : 0;
    }

}
