package app.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.apkinfo.TabItem;
import app.browser.fragment.ClassListFragment;
import app.browser.fragment.FileListFragment;
import app.browser.fragment.LibraryListFragment;
import app.browser.fragment.ManifestFragment;
import app.browser.fragment.ResourceListFragment;
import app.browser.fragment.XmlListFragment;

import com.pridevan.android.R;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * One transaction collects every detach of an update pass and is committed in finishUpdate.
     */
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimary = null;
    public List<TabItem> items;

    // Context
    public Context context;

    // Layout inflater
    public LayoutInflater inflater;

    //the icon size for the tabs
    public int iconSize;


    /**
     * A view pager adapter for the TabLayout container
     *
     * @param context A context instance
     */
    public TabPagerAdapter(Context context, FragmentManager fm, List<TabItem> items) {
        super();

        this.fragmentManager = fm;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.tab_icon_size);
    }


    /**
     * Returns the count of the fragment list
     */
    @Override
    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reattaches the page's fragment when the manager still holds it under its tag, else creates
     * it; pages follow the tab order.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        String tag = makeSwitcherTag(container.getId(), getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            switch (position) {
                case 0:
                    fragment = new ResourceListFragment();
                    break;
                case 1:
                    fragment = new FileListFragment();
                    break;
                case 2:
                    fragment = new ManifestFragment();
                    break;
                case 3:
                    fragment = new XmlListFragment();
                    break;
                case 4:
                    fragment = new ClassListFragment();
                    break;
                default:
                    fragment = new LibraryListFragment();
                    break;
            }
            currentTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove, so the fragment stays in the manager and keeps its state for
        // a later reattach.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only one page at a time has its menu and visibility hint switched on. The previous
        // primary page is switched off first.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Page tags are built from the container id, so a container without one is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Runs synchronously and does not throw if the host state is already saved. Clearing
            // the field makes the next pass start a new transaction.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }


    // No state to save
    @Override
    public Parcelable saveState() {
        return null;
    }

    // Nothing to restore
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }


    /**
     * Builds the tag under which a page fragment is registered
     *
     * @param viewId The container view id
     * @param id     The item id
     * @return The fragment tag
     */
    public static String makeSwitcherTag(int viewId, long id) {
        // Example: container id 5 and item id 2 give "android:switcher:5:2". getItemId returns the
        // position, so tags follow page order.
        return "android:switcher:" + viewId + ":" + id;
    }
}
