/*
 * Fills a popup menu with MenuEntry rows of three kinds, chosen by each entry's type: section
 * headers, plain items and items with a check box. Tapping a plain or checkable item casts the
 * listener to ContextMenuPopup, passes the popup's owner, the tapped view and the position to the
 * popup's itemListener, and then dismisses the popup. Headers are not clickable. The adapter
 * copies each entry's checked field into the check box and never writes it back.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.MenuEntry;
import app.ui.popup.ContextMenuPopup;

import com.pridevan.android.R;

import java.util.List;

/**
 * PopupWindow menu adapter
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by adapter position in both binding and click handling. A null list counts as empty
     * in getItemCount.
     */
    public List<MenuEntry> items;

    // Menu item listener
    public OnMenuItemClickListener listener = null;

    public LayoutInflater inflater;

    public MenuAdapter(Context context, List<MenuEntry> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public interface OnMenuItemClickListener {
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // type is used as the view type; 20, 21 and 22 are the only values onCreateViewHolder
        // inflates a layout for.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Menu section header
            case 20:
                return new HeaderViewHolder(inflater.inflate(R.layout.menu_header_item, parent, false));

            // Menu item
            case 21:
                // The two clickable holders receive the listener at creation, so it must be set
                // before the popup's list is laid out.
                return new NormalItemViewHolder(inflater.inflate(R.layout.menu_normal_item, parent, false), listener);

            // Check-able menu item
            case 22:
                return new CheckItemViewHolder(inflater.inflate(R.layout.menu_check_item, parent, false), listener);
        }

        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class decides which fields are bound. Every kind sets its title, and only the
        // checkable row also binds checked. That value is set on each bind because a recycled
        // check box keeps its old state.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).titleView.setText(items.get(position).title);
        } else if (holder instanceof NormalItemViewHolder) {
            ((NormalItemViewHolder) holder).titleView.setText(items.get(position).title);
        } else if (holder instanceof CheckItemViewHolder) {
            ((CheckItemViewHolder) holder).titleView.setText(items.get(position).title);
            ((CheckItemViewHolder) holder).checkBox.setChecked(items.get(position).checked);
        }
    }

    /**
     * Menu header view holder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(android.R.id.title);
        }
    }

    public static class NormalItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        public OnMenuItemClickListener listener;

        public NormalItemViewHolder(View v, OnMenuItemClickListener l) {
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
                // OnMenuItemClickListener has no methods, so the listener has to be the
                // ContextMenuPopup itself, which supplies itemListener and owner.
                ContextMenuPopup popup = (ContextMenuPopup)listener;

                if (popup.itemListener != null) {
                    popup.itemListener.onMenuItemClick(popup.owner, v, pos);
                }

                // The popup is dismissed after the click is passed on, and also when it has no
                // itemListener.
                popup.dismiss();
            }
        }
    }

    public static class CheckItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBox;
        public TextView titleView;

        public OnMenuItemClickListener listener;

        public CheckItemViewHolder(View v, OnMenuItemClickListener l) {
            super(v);
            // The click listener is registered before the field is assigned; onClick reads the
            // field only on a later tap, so this order has no effect.
            v.setOnClickListener(this);
            listener = l;

            checkBox = v.findViewById(android.R.id.checkbox);
            titleView = v.findViewById(android.R.id.title);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                ContextMenuPopup popup = (ContextMenuPopup)listener;
                if (popup.itemListener != null) {
                    popup.itemListener.onMenuItemClick(popup.owner, v, pos);
                }
                popup.dismiss();
            }
        }
    }
}
