/*
 * Feeds a RecyclerView with installed-app rows (icon, label, package name) taken from an AppCache,
 * and lets the rows be narrowed by label. It keeps two lists: allApps, the full set that
 * AppListFilter searches, and visibleApps, which is what gets counted and bound. selectList or
 * setItems load both lists, and a filter pass later replaces only visibleApps. Taps and long
 * presses go from AppViewHolder to itemClickListener with the adapter position, which indexes
 * visibleApps. The listener must be set before rows are created, because each holder keeps the
 * reference it was given at creation.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.AppEntry;
import app.list.AppCache;

import com.pridevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * AppCache adapter providing app data and filtering capabilities
 */
public class AppAdapter extends RecyclerView.Adapter implements AppCache.AppListener, Filterable {

    /**
     * Receives row gestures from AppViewHolder. The position indexes the currently visible list,
     * so the same app can have a different position once a filter is applied.
     */
    public interface OnAppClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(int position);
    }

    public interface AppActionListener {
    }

    // Item click listener
    public OnAppClickListener itemClickListener = null;

    // App action listener
    public AppActionListener actionListener = null;

    /**
     * Full list searched by the filter. After selectList it is the repository's own list object,
     * not a copy.
     */
    public ArrayList<AppEntry> allApps;
    public ArrayList<AppEntry> visibleApps;

    public LayoutInflater inflater;
    public AppCache appRepository;
    public Drawable defaultIcon;
    /**
     * Created in the field initializer and returned by getFilter each time, so every query goes
     * through this one Filter instance.
     */
    public Filter filter = new AppListFilter(this);
    public boolean showUserApps;

    /**
     * Registers itself with the repository as a listener. visibleApps stays null until selectList
     * loads a list.
     */
    public AppAdapter(Context context, AppCache repo) {
        inflater = LayoutInflater.from(context);
        appRepository = repo;
        appRepository.addListener(this);
        showUserApps = true;
        defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_app);
    }


    /**
     * Switches between the repository's user and system lists. showUserApps changes even when the
     * chosen list is still null; in that case the previous rows stay on screen and no refresh is
     * sent.
     */
    public void selectList(boolean userApps) {
        ArrayList<AppEntry> newList;

        if (userApps) {
            newList = appRepository.userApps;
        } else {
            newList = appRepository.systemApps;
        }

        showUserApps = userApps;

        // Update list
        if (newList != null) {
            // Both fields point at the same list, which drops any earlier filter result.
            visibleApps = newList;
            allApps = newList;
            notifyDataSetChanged();
        }
    }

    /**
     * Copies items into a new list, so later changes to the caller's list do not reach the
     * adapter. visibleApps shares that copy until a filter pass replaces it.
     */
    public void setItems(List<AppEntry> items) {
        allApps = new ArrayList<>(items);
        visibleApps = allApps;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The listener is handed to the holder here, so each holder keeps whichever listener was
        // set when it was created.
        return new AppViewHolder(inflater.inflate(R.layout.app_item, parent, false), itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder vh = (AppViewHolder) holder;
        final AppEntry app = visibleApps.get(position);

        // Apps without their own icon show the drawable loaded in the constructor.
        vh.icon.setImageDrawable(app.icon == null ? defaultIcon : app.icon);
        vh.titleView.setText(app.label);
        vh.packageNameView.setText(app.packageName);
    }


    @Override
    public int getItemCount() {
        return visibleApps != null ? visibleApps.size() : 0;
    }


    public void onData() {

    }


    public boolean isEmpty() {
        return visibleApps == null || visibleApps.isEmpty();
    }


    /**
     * A position past the end returns null instead of throwing; for example, position 5 with 5
     * visible apps gives null.
     */
    public String getPackageNameAt(int position) {
        if (position >= visibleApps.size()) {
            return null;
        }

        return visibleApps.get(position).packageName;
    }


    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public TextView packageNameView;
        public ImageView icon;

        public OnAppClickListener listener;

        public AppViewHolder(View v, OnAppClickListener listener) {
            super(v);
            this.listener = listener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            icon = v.findViewById(android.R.id.icon);
            titleView = v.findViewById(android.R.id.title);
            packageNameView = v.findViewById(R.id.package_name);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the row is being removed or right after a
            // data change, so such a tap is dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(v, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return false;
            }

            if (listener != null) {
                listener.onItemLongClick(pos);
            }

            // Returning true consumes the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        }
    }
}
