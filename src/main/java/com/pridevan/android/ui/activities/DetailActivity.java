/*
 * Shows the details of one package, either an installed app or an archive file, across six
 * ViewPager pages. A header shows the icon, label and package name, with a search view and an ad
 * banner beside it. onCreate reads the path and archive flag from the launch intent, builds the
 * tabs and adapter, starts DetailLoadThread, then loads PackageInfo with component, permission and
 * signature flags and fills the header, finishing if nothing loads. Each time a page is selected,
 * onPageSelected finds its fragment and observes items from a ViewModel built from packageInfo.
 * Search text reaches the current page's adapter filter only on pages 2 to 4, the pages where the
 * search view is shown.
 */
package com.pridevan.android.ui.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.apkinfo.ClassListFactory;
import app.apkinfo.ClassListViewModel;
import app.apkinfo.ComponentFactory;
import app.apkinfo.ComponentViewModel;
import app.apkinfo.FeaturesLoader;
import app.apkinfo.GeneralInfoFactory;
import app.apkinfo.GeneralInfoViewModel;
import app.apkinfo.ManifestLoader;
import app.apkinfo.NativeLibFactory;
import app.apkinfo.NativeLibViewModel;
import app.apkinfo.PackageFactory;
import app.apkinfo.ReceiversLoader;
import app.apkinfo.TabItem;

import app.apk.info.ui.activity.DetailAdListener;
import app.apk.info.ui.activity.DetailLoadThread;
import app.apk.info.ui.activity.DetailPostRunnable;

import app.ui.adapter.TabPagerAdapter;

import app.browser.fragment.ClassListFragment;
import app.browser.fragment.ManifestFragment;
import app.browser.fragment.FileListFragment;
import app.browser.fragment.LibraryListFragment;
import app.browser.fragment.ResourceListFragment;
import app.browser.fragment.XmlListFragment;

import app.util.AppUtils;
import app.util.IntentHelper;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MarqueeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Show apk detail activity. Have six tabs for different content.
 */
@SuppressWarnings("unused")
public class DetailActivity
    extends AppCompatActivity
    implements View.OnClickListener,
               ViewPager.OnPageChangeListener,
               androidx.appcompat.widget.SearchView.OnQueryTextListener,
               androidx.appcompat.widget.SearchView.OnCloseListener
{
    public TabLayout    tabLayout;
    public ViewPager    viewPager;
    public View         homeView;
    public ImageView    appIcon;
    public TextView     appLabel;
    public ImageView    settingsButton;
    public SearchView   searchView;
    public AdView       adView;
    public MarqueeTextView    packageNameView;
    public TabPagerAdapter    pagerAdapter;
    /**
     * Created when the activity object is constructed, so it already exists when onCreate attaches
     * it to adView.
     */
    public AdListener         adListener = new DetailAdListener(this);

    /**
     * Null until onCreate's lookup succeeds; if it stays null the activity finishes. The page
     * setup reads it through getPackageInfo.
     */
    public PackageInfo packageInfo;
    public List<TabItem> tabItems;
    /**
     * When fromArchive is true this is the archive's file path; otherwise it is passed to
     * getPackageInfo as a package name.
     */
    public String packagePath;
    /**
     * Last page seen by onPageSelected, so that method collapses the search view only when the
     * page really changes.
     */
    public int currentTab;
    /**
     * Chooses between getPackageArchiveInfo and getPackageInfo in onCreate, and is passed on to
     * the general-info factory and the page fragments.
     */
    public boolean fromArchive;

    @Override
    public void onBackPressed()
    {
        // While the search view is expanded, Back collapses it and restores the home view instead
        // of leaving the activity; only once the view is iconified does Back reach the default
        // handling.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            homeView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view)
    {
        // button1 opens the system settings, button2 (the search icon) hides the home view, home
        // finishes, and any other id is forwarded to the fragment on the current page.
        int id = view.getId();

        if (id == android.R.id.button1) {
            // Open the system settings page of the app.
            final String path = packageInfo.packageName;
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings screen expects a package: URI with the package name, which for an
            // archive differs from packagePath, its file path.
            intent.setData(Uri.fromParts("package", path, null));
            IntentHelper.start(this, intent);
        } else if (id == android.R.id.button2) {
            // Tapping the collapsed search icon expands it, and hiding the home view gives the
            // field room; onClose and onBackPressed show the home view again.
            homeView.setVisibility(View.GONE);
        } else if (id == android.R.id.home) {
            finish();
        } else {
            // Any other id comes from a view inside a page. The page index decides which fragment
            // type the AppUtils.findPage result is cast to, and that fragment receives the clicked
            // view's id through onItemRemoved.
            int position = viewPager.getCurrentItem();
            int itemId = view.getId();
            FragmentManager fm = getSupportFragmentManager();

            // The cases follow the adapter's page order, 0 to 5; any other index is ignored.
            switch (position) {
            case 0:
                ((ResourceListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position))
                    .onItemRemoved(itemId);
                break;
            case 1:
                ((FileListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position))
                    .onItemRemoved(itemId);
                break;
            case 2:
                ((ManifestFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position))
                    .onItemRemoved(itemId);
                break;
            case 3:
                ((XmlListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position))
                    .onItemRemoved(itemId);
                break;
            case 4:
                ((ClassListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position))
                    .onItemRemoved(itemId);
                break;
            case 5:
                ((LibraryListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position))
                    .onItemRemoved(itemId);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);

        // Get apk info from launch intent.
        Intent intent = getIntent();
        // ok becomes true only when both extras are present, so a launch without the from extra
        // finishes even though getBooleanExtra has a default.
        boolean ok = false;
        if (intent != null && intent.hasExtra("path_package") && intent.hasExtra("from")) {
            packagePath = intent.getStringExtra("path_package");
            fromArchive = intent.getBooleanExtra("from", false);
            ok = true;
        }
        if (!ok) {
            // Consider invalid launch if no apk path provided.
            finish();
            return;
        }

        AppUtils.setStatusBarColor(this, R.color.main_primary);
        homeView = findViewById(android.R.id.home);
        homeView.setOnClickListener(this);
        // The framework ids are reused here: button1 is the settings icon and button2 is the
        // search view, and onClick tells them apart by these ids.
        settingsButton = (ImageView) findViewById(android.R.id.button1);
        settingsButton.setOnClickListener(this);
        searchView = (SearchView) findViewById(android.R.id.button2);
        // Routes the tap on the search icon into onClick under the button2 id.
        searchView.setOnSearchClickListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        AppUtils.setSearchableInfo(this, searchView);

        // Six entries in page order; their icons and titles feed the custom tab views below, and
        // the switches in onClick and onPageSelected handle positions 0 to 5.
        tabItems = new ArrayList<>();
        tabItems.add(new TabItem(R.drawable.ic_general, R.string.tab_general));
        tabItems.add(new TabItem(R.drawable.ic_security, R.string.tab_security));
        tabItems.add(new TabItem(R.drawable.ic_droid, R.string.tab_manifest));
        tabItems.add(new TabItem(R.drawable.ic_resources, R.string.tab_resources));
        tabItems.add(new TabItem(R.drawable.ic_classes, R.string.tab_classes));
        tabItems.add(new TabItem(R.drawable.ic_libs, R.string.tab_libs));

        // Init pager and tab layout for app detail.
        pagerAdapter = new TabPagerAdapter(
            this,
            getSupportFragmentManager(),
            tabItems
        );
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, so this loop covers every page, and
        // each tab's default view is replaced.
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            // Custom tab view: title with the icon on its left.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with no parent because the view is handed to the tab as its custom view.
            TextView tabView = (TextView) pagerAdapter.inflater.inflate(R.layout.tab_item, null)
                .findViewById(android.R.id.title);
            tabView.setText(pagerAdapter.items.get(i).titleRes);
            Drawable icon = ContextCompat.getDrawable(pagerAdapter.context, pagerAdapter.items.get(i).iconRes);
            int size = pagerAdapter.iconSize;
            // setCompoundDrawables draws the drawable at its existing bounds, so a square of
            // pagerAdapter.iconSize is set first; for example, an iconSize of 48 gives bounds from
            // 0,0 to 48,48.
            icon.setBounds(0, 0, size, size);
            tabView.setCompoundDrawables(icon, null, null, null);
            tab.setCustomView(tabView);
        }

        // Posted to the pager's message queue, so DetailPostRunnable runs after onCreate has
        // returned.
        viewPager.post(new DetailPostRunnable(this));
        // Matches the pager's initial page, so the first onPageSelected call compares against page
        // 0.
        currentTab = 0;

        // Init app icon, name and package views.
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appLabel = (TextView) findViewById(R.id.app_label);
        packageNameView = (MarqueeTextView) findViewById(R.id.package_name);
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);

        // Runs on its own thread and is started before packageInfo is assigned below.
        new DetailLoadThread(this).start();

        PackageManager pm = getPackageManager();

        // Flags: components, permissions, signatures and signing certificates.
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES
                | PackageManager.GET_SIGNING_CERTIFICATES;
        // getPackageArchiveInfo parses the file at packagePath and returns null if it fails. An
        // installed package is looked up by name, and a NameNotFoundException leaves packageInfo
        // null.
        if (fromArchive) {
            packageInfo = pm.getPackageArchiveInfo(packagePath, flags);
        } else {
            try {
                packageInfo = pm.getPackageInfo(this.packagePath, flags);
            } catch (PackageManager.NameNotFoundException ignored) {}
        }

        // Exit if the package could not be loaded.
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // If applicationInfo is null, the header stays empty but the activity keeps running.
            if (applicationInfo != null) {
                packageNameView.setText(applicationInfo.packageName);
                appIcon.setImageDrawable(applicationInfo.loadIcon(pm));
                appLabel.setText(applicationInfo.loadLabel(pm));
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Apply filter to current list.
        int position = viewPager.getCurrentItem();
        FragmentManager fm = getSupportFragmentManager();

        // Only pages 2, 3 and 4 are filtered, the same pages where onPageSelected shows the search
        // view. The empty view shows the loading text while the filter runs, and returning false
        // leaves the SearchView's own handling in place.
        switch (position) {
        case 2:
            ManifestFragment componentFragment =
                (ManifestFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            componentFragment.emptyView.setText(R.string.loading);
            componentFragment.adapter.filter.filter(newText);
            break;
        case 3:
            XmlListFragment xmlListFragment =
                (XmlListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            xmlListFragment.emptyView.setText(R.string.loading);
            xmlListFragment.adapter.filter.filter(newText);
            break;
        case 4:
            ClassListFragment clsFragment =
                (ClassListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            clsFragment.emptyView.setText(R.string.loading);
            clsFragment.adapter.filter.filter(newText);
            break;
        default:
            break;
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Clearing focus hides the keyboard. Filtering has already happened in onQueryTextChange,
        // and false lets the SearchView run its default submit action.
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the key that onSaveInstanceState writes, returning to the saved page; getInt
        // yields 0 if the key is absent.
        viewPager.setCurrentItem(savedInstanceState.getInt("instance"));
    }

    @Override
    public void onPageSelected(int position)
    {
        // Collapse an open search when switching to another page.
        if (!searchView.isIconified() && currentTab != position) {
            searchView.onActionViewCollapsed();
            homeView.setVisibility(View.VISIBLE);
        }
        // Updated only after the collapse check above, so that check compares against the previous
        // page.
        currentTab = position;
        FragmentManager fm = getSupportFragmentManager();

        // Each case sets the search view's visibility for its page and finds the page fragment.
        // When the fragment is attached to a DetailActivity, it gets a ViewModel scoped to that
        // fragment and observes its items, with the fragment as lifecycle owner. ViewModelProvider
        // returns the model already stored for a fragment, so each factory builds a model only the
        // first time its page is selected.
        switch(position) {
        case 0:
            searchView.setVisibility(View.GONE);
            ResourceListFragment resourceFragment =
                (ResourceListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            FragmentActivity curActivity = resourceFragment.getActivity();
            // instanceof is false when getActivity returns null, so a fragment that is not
            // attached is skipped.
            if (curActivity instanceof DetailActivity) {
                new ViewModelProvider(
                    resourceFragment,
                    new GeneralInfoFactory(
                        resourceFragment.getActivity().getApplication(),
                        ((DetailActivity) curActivity).getFromArchive(),
                        ((DetailActivity) curActivity).getPackageInfo()
                    )
                )
                    .get(GeneralInfoViewModel.class)
                    .getItems()
                    .observe(resourceFragment, resourceFragment::setItems);
            }
            break;
        case 1:
            searchView.setVisibility(View.GONE);
            FileListFragment manifestFragment =
                (FileListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            curActivity = manifestFragment.getActivity();
            if (curActivity instanceof DetailActivity) {
                new ViewModelProvider(
                    manifestFragment,
                    new PackageFactory(
                        manifestFragment.getActivity().getApplication(),
                        ((DetailActivity) curActivity).getPackageInfo()
                    )
                )
                    .get(ManifestLoader.class)
                    .getItems()
                    .observe(manifestFragment, manifestFragment::setItems);
            }
            break;
        case 2:
            searchView.setVisibility(View.VISIBLE);
            ManifestFragment componentFragment =
                (ManifestFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            curActivity = componentFragment.getActivity();
            if (curActivity instanceof DetailActivity) {
                // Only the three searchable pages receive fromFlag and packageName. packageName
                // gets packagePath, which is a file path for archives, and only when packageInfo
                // loaded.
                componentFragment.fromFlag = ((DetailActivity) curActivity).getFromArchive();
                if (((DetailActivity) curActivity).getPackageInfo() != null) {
                    componentFragment.packageName = ((DetailActivity) curActivity).packagePath;
                }
                new ViewModelProvider(
                    componentFragment,
                    new ComponentFactory(
                        componentFragment.getActivity().getApplication(),
                        ((DetailActivity) curActivity).getPackageInfo()
                    )
                )
                    .get(ComponentViewModel.class)
                    .getItems()
                    .observe(componentFragment, componentFragment::setItems);
            }
            break;
        case 3:
            searchView.setVisibility(View.VISIBLE);
            XmlListFragment xmlListFragment =
                (XmlListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            curActivity = xmlListFragment.getActivity();
            if (curActivity instanceof DetailActivity) {
                xmlListFragment.fromFlag = ((DetailActivity) curActivity).getFromArchive();
                if (((DetailActivity) curActivity).getPackageInfo() != null) {
                    xmlListFragment.packageName = ((DetailActivity) curActivity).packagePath;
                }
                new ViewModelProvider(
                    xmlListFragment,
                    new FeaturesLoader(
                        xmlListFragment.getActivity().getApplication(),
                        ((DetailActivity) curActivity).getPackageInfo()
                    )
                )
                    .get(ReceiversLoader.class)
                    .getItems()
                    .observe(xmlListFragment, xmlListFragment::setItems);
            }
            break;
        case 4:
            searchView.setVisibility(View.VISIBLE);
            ClassListFragment clsFragment =
                (ClassListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            curActivity = clsFragment.getActivity();
            if (curActivity instanceof DetailActivity) {
                clsFragment.fromFlag = ((DetailActivity) curActivity).getFromArchive();
                if (((DetailActivity) curActivity).getPackageInfo() != null) {
                    clsFragment.packageName = ((DetailActivity) curActivity).packagePath;
                }
                new ViewModelProvider(
                    clsFragment,
                    new ClassListFactory(
                        clsFragment.getActivity().getApplication(),
                        ((DetailActivity) curActivity).getPackageInfo()
                    )
                )
                    .get(ClassListViewModel.class)
                    .getItems()
                    .observe(clsFragment, clsFragment::setItems);
            }
            break;
        case 5:
            searchView.setVisibility(View.GONE);
            LibraryListFragment libraryFragment =
                (LibraryListFragment) AppUtils.findPage(fm, viewPager, pagerAdapter, position);
            curActivity = libraryFragment.getActivity();
            if (curActivity instanceof DetailActivity) {
                // The library page keeps packageInfo itself and shows the loading text until the
                // model's items arrive.
                libraryFragment.packageInfo = ((DetailActivity) curActivity).getPackageInfo();
                NativeLibFactory factory = new NativeLibFactory(
                    libraryFragment.getActivity().getApplication(),
                    libraryFragment.packageInfo
                );
                libraryFragment.emptyView.setText(R.string.loading);
                new ViewModelProvider(
                        libraryFragment,
                        factory
                    )
                    .get(NativeLibViewModel.class)
                    .getItems()
                    .observe(libraryFragment, libraryFragment::setItems);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // adView stays null when onCreate finishes early, before the view is found, which is why
        // onResume, onPause and onDestroy all check it.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Hold current tab select to restore.
        outState.putInt("instance", viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Read during page setup in onPageSelected; returns null until onCreate's lookup succeeds.
     */
    public PackageInfo getPackageInfo()
    {
        return packageInfo;
    }

    public boolean getFromArchive()
    {
        return fromArchive;
    }

    /**
     * Runs when the search view is closed: it restores the home view that onClick hid, and false
     * keeps the default collapse.
     */
    @Override
    public boolean onClose()
    {
        homeView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onPause()
    {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
