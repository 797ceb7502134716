package app.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.apkinfo.MainTab;
import app.ui.adapter.MainMenuAdapter;
import app.ui.decoration.ItemSpacingDecoration;

import com.pridevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a fixed list of three main tabs in a vertical list with spacing between items.
 */
public class MainTabsFragment extends Fragment implements MainMenuAdapter.OnMainItemClickListener {
    public TabSelectionListener listener;

    public Context context;

    public MainMenuAdapter menuAdapter;

    public List<MainTab> tabs;
    public RecyclerView recyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing first keeps the list at exactly three tabs when this runs again on the same
        // instance. Without it, the tabs would be added again.
        tabs.clear();
        // The order here fixes each tab's index. Only the first tab is created with true.
        tabs.add(new MainTab(R.string.label_installed, R.string.tips_installed,
                R.drawable.ic_apps, R.drawable.green_selector, true));
        tabs.add(new MainTab(R.string.label_local, R.string.tips_local,
                R.drawable.ic_folder, R.drawable.yellow_selector, false));
        tabs.add(new MainTab(R.string.label_manual, R.string.tips_manual,
                R.drawable.ic_manual, R.drawable.blue_selector, false));

        // The adapter holds this same list object from onCreate, so a refresh is enough to show
        // the new entries.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();

        // The list must exist before the adapter that wraps it. It stays empty until onActivityCreated
        // fills it.
        tabs = new ArrayList<>();
        menuAdapter = new MainMenuAdapter(context, tabs);
        menuAdapter.listener = this;

        super.onCreate(savedInstanceState);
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
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);

        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The gap between items is the card_margin_large dimension, in pixels.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(
                R.dimen.card_margin_large)));
        recyclerView.setAdapter(menuAdapter);
        return view;
    }

    /**
     * A listener to tab selection
     */
    public interface TabSelectionListener {
        /**
         * Callback when a tab is been selected.
         * @param tabIconRes The icon resource id of the tab selected.
         */
        void onTabSelected(int tabIconRes);
    }
}
