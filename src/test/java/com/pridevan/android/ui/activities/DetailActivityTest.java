/*
 * Drives the detail screen under Robolectric and checks each of its six pages. The screen is
 * opened either on the installed fixture package or on the fixture archive file, chosen by the
 * path_package and from extras. The static helpers open, page, rows and click are also used by the
 * main screen tests. page selects a tab and polls until its SectionAdapter holds rows, rows
 * flattens InfoItems into comparable strings, and click lays a RecyclerView out before tapping a
 * row. Started intents are read back from the activity shadow to check what each button or row
 * launches.
 */
package com.pridevan.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.InfoItem;
import app.apkinfo.ManifestLoader;
import app.browser.fragment.ClassListFragment;
import app.browser.fragment.FileListFragment;
import app.browser.fragment.LibraryListFragment;
import app.browser.fragment.ManifestFragment;
import app.browser.fragment.ResourceListFragment;
import app.browser.fragment.XmlListFragment;
import app.ui.adapter.SectionAdapter;
import app.ui.libs.LibraryDetailDialog;
import app.util.AppUtils;

import com.google.common.hash.Hashing;
import com.pridevan.android.R;
import com.pridevan.android.TestApk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Set by openInstalledFixture before each test; tests that need an archive or another package
     * build their own activity instead.
     */
    public DetailActivity activity;

    @Before
    public void openInstalledFixture() throws Exception {
        // Installs the fixture package into the Robolectric package manager before opening it,
        // since a package the manager does not know makes the activity finish, as the
        // absent-package test shows.
        TestApk.install(RuntimeEnvironment.getApplication());
        activity = open(TestApk.PACKAGE, false);
    }

    /**
     * Runs setup, so the activity is created, started and resumed before it is returned; path is a
     * package name when fromArchive is false and an absolute APK path when it is true.
     */
    public static DetailActivity open(String path, boolean fromArchive) {
        return Robolectric.buildActivity(DetailActivity.class,
            new Intent().putExtra("path_package", path).putExtra("from", fromArchive)).setup().get();
    }

    /** Selects a page and waits until its rows have arrived. */
    public static <T extends Fragment> T page(DetailActivity activity, int position) throws Exception {
        // Selecting the position first lets the pager create and load that page before findPage
        // looks the fragment up.
        activity.viewPager.setCurrentItem(position);
        Fragment fragment = AppUtils.findPage(activity.getSupportFragmentManager(), activity.viewPager, activity.pagerAdapter, position);
        SectionAdapter adapter = (SectionAdapter) ((RecyclerView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        // Rows load asynchronously, so this polls until the adapter fills; a page that stays
        // empty, like the bare package's security page, has to be awaited another way.
        TestApk.waitFor(() -> !adapter.isEmpty());
        return (T) fragment;
    }

    /** "title = detail" for each row, with resource titles resolved. */
    public static List<String> rows(DetailActivity activity, SectionAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (InfoItem item : adapter.items) {
            // A row with a resId shows that string as its title, except kind 8 rows, which keep
            // their own text even when resId is set.
            String title = item.resId != -1 && item.kind != 8 ? activity.getString(item.resId) : item.text;
            // A row with a detail becomes, for example, "Activities = 1"; a row without one, such
            // as a component name, stays the bare title.
            rows.add(item.detail == null ? title : title + " = " + item.detail);
        }
        return rows;
    }

    public static void click(View list, int position) {
        RecyclerView recyclerView = (RecyclerView) list;
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView bind view
        // holders; without layout findViewHolderForAdapterPosition finds no holder and the tap
        // cannot happen.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void headerShowsThePackageAndItsButtonsOpenSettingsOrClose() {
        assertEquals("Fixture", activity.appLabel.getText().toString());
        assertEquals(TestApk.PACKAGE, activity.packageNameView.getText().toString());
        assertNotNull(activity.appIcon.getDrawable());

        // button1 in the header opens the system settings page for the package.
        activity.findViewById(android.R.id.button1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + TestApk.PACKAGE, settings.getDataString());

        // The home view closes the screen.
        activity.findViewById(android.R.id.home).performClick();
        assertTrue(activity.isFinishing());

        // An archive opened from its path still links to settings by the package name read from
        // the APK, not by the file path.
        DetailActivity archive = open(TestApk.APK.getAbsolutePath(), true);
        archive.findViewById(android.R.id.button1).performClick();
        assertEquals("package:" + TestApk.PACKAGE, shadowOf(archive).getNextStartedActivity().getDataString());
    }

    @Test
    public void pagesFollowTheTabsAndTheFirstIsBoundWithoutASelection() throws Exception {
        // One tab per page, each titled through a custom TextView set on the tab.
        assertEquals(6, activity.tabLayout.getTabCount());
        assertEquals("General", ((TextView) activity.tabLayout.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Libs", ((TextView) activity.tabLayout.getTabAt(5).getCustomView()).getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, so the Libs tab carries an icon
        // beside its text.
        assertNotNull(((TextView) activity.tabLayout.getTabAt(5).getCustomView()).getCompoundDrawables()[0]);
        // Page 0 gets its rows from DetailPostRunnable, as ViewPager reports no selection for it.
        ResourceListFragment general = (ResourceListFragment) AppUtils.findPage(activity.getSupportFragmentManager(),
            activity.viewPager, activity.pagerAdapter, 0);
        TestApk.waitFor(() -> !general.adapter.isEmpty());

        // Visiting each position in turn also checks that every page loads rows, since page waits
        // for them.
        Class<?>[] types = {ResourceListFragment.class, FileListFragment.class, ManifestFragment.class,
            XmlListFragment.class, ClassListFragment.class, LibraryListFragment.class};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], page(activity, i).getClass());
        }
    }

    @Test
    public void generalTabListsTheApkFacts() throws Exception {
        ResourceListFragment general = page(activity, 0);
        // MD5 of the whole APK file as lowercase hex, which the first row must match exactly.
        String md5 = Hashing.md5().hashBytes(Files.readAllBytes(TestApk.APK.toPath())).toString();
        List<String> rows = rows(activity, general.adapter);
        assertEquals("APK MD5 = " + md5, rows.get(0));
        // Passing rows as the message prints the full list when a row is missing; the order after
        // the first row is not checked.
        assertTrue(rows.toString(), rows.containsAll(List.of("Package name = " + TestApk.PACKAGE, "Enabled = true",
            "System app = false", "Version name = 1.7", "Version code = 7", "APK path = " + TestApk.APK.getAbsolutePath(),
            "Min API level = 21", "Target API level = 30")));
        // The installer value depends on the environment, so only the row's title is checked.
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Installer")));
    }

    @Test
    public void manifestTabGroupsComponentsFiltersAndOpensTheSource() throws Exception {
        ManifestFragment manifest = page(activity, 2);
        // Each component type gets a header with its count, followed by its components; the
        // activity is shown short with a leading dot while the others keep their full name.
        assertEquals(List.of("Activities = 1", ".MainActivity", "Services = 1", TestApk.PACKAGE + ".SyncService",
            "Receivers = 1", TestApk.PACKAGE + ".BootReceiver", "Providers = 1", TestApk.PACKAGE + ".DataProvider"),
            rows(activity, manifest.adapter));
        // Component rows hold an AppUtils.componentColor value in resId rather than a title
        // string, and the activity row and the service row get different values.
        assertEquals(AppUtils.componentColor(true), manifest.adapter.items.get(1).resId);
        assertEquals(AppUtils.componentColor(false), manifest.adapter.items.get(3).resId);
        assertTrue(AppUtils.componentColor(true) != AppUtils.componentColor(false));

        // Expanding the search view hides the home view; the query then filters the current page.
        activity.searchView.setIconified(false);
        assertEquals(View.GONE, activity.homeView.getVisibility());
        activity.searchView.setQuery("boot", false);
        // Filtering is asynchronous; "boot" keeps only the receiver row and drops the headers.
        TestApk.waitFor(() -> manifest.adapter.items.size() == 1);
        assertEquals(TestApk.PACKAGE + ".BootReceiver", manifest.adapter.items.get(0).text);
        activity.searchView.setQuery("nothing like it", false);
        // A query matching nothing leaves the adapter empty and shows the empty text.
        TestApk.waitFor(() -> manifest.adapter.isEmpty());
        assertEquals(activity.getString(R.string.empty), manifest.emptyView.getText().toString());
        assertEquals(View.VISIBLE, manifest.emptyView.getVisibility());

        // The source button opens SourceActivity on AndroidManifest.xml, passing class_name,
        // path_package and from; from is false for an installed package.
        manifest.sourceButton.performClick();
        Intent source = shadowOf(activity).getNextStartedActivity();
        assertEquals(SourceActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("AndroidManifest.xml", source.getStringExtra("class_name"));
        assertEquals(TestApk.PACKAGE, source.getStringExtra("path_package"));
        assertEquals(false, source.getBooleanExtra("from", true));
    }

    @Test
    public void classesTabPutsThePackageClassesFirstAndOpensOne() throws Exception {
        ClassListFragment classes = page(activity, 4);
        // Classes in the app's own package come under the first header, every other class under
        // the second.
        assertEquals(List.of("Package classes", TestApk.PACKAGE + ".Worker", "Other classes", "org.other.Helper"),
            rows(activity, classes.adapter));

        // The lowercase query "helper" still finds org.other.Helper, so matching ignores case; the
        // filtered list holds just that row.
        activity.searchView.setQuery("helper", false);
        TestApk.waitFor(() -> classes.adapter.items.size() == 1);
        // Tapping the row opens its source with the class name and the package.
        click(classes.recyclerView, 0);
        Intent source = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.other.Helper", source.getStringExtra("class_name"));
        assertEquals(TestApk.PACKAGE, source.getStringExtra("path_package"));
    }

    @Test
    public void libsTabListsEachSharedObjectAndOpensItsDetails() throws Exception {
        LibraryListFragment libs = page(activity, 5);
        List<String> rows = new ArrayList<>();
        for (InfoItem item : libs.adapter.items) {
            // Every library row is kind 7, with the file name as text and its path under the
            // fixture's ABI directory as detail, and the list must match this order.
            assertEquals(7, item.kind);
            rows.add(item.text + " " + item.detail);
        }
        assertEquals(List.of("libwave.so " + TestApk.ABI_DIR + "libwave.so", "libplain.so " + TestApk.ABI_DIR + "libplain.so"), rows);
        long size = new java.io.File(TestApk.DIR, "libwave.so").length();
        // The extra is the size of the fixture copy in TestApk.DIR, formatted as
        // Formatter.formatShortFileSize does it.
        assertEquals(android.text.format.Formatter.formatShortFileSize(activity, size), libs.adapter.items.get(0).extra);

        click(libs.recyclerView, 0);
        // The dialog is shown through a fragment transaction, which only runs once the main looper
        // is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LibraryDetailDialog dialog = (LibraryDetailDialog) activity.getSupportFragmentManager()
            .findFragmentByTag(LibraryDetailDialog.class.getName());
        assertEquals(TestApk.ABI_DIR + "libwave.so", dialog.libPath);
    }

    @Test
    public void adStandInShowsNoAd() throws Exception {
        // The ad view is hidden once loading settles, so the test polls rather than checking at
        // once.
        TestApk.waitFor(() -> activity.adView.getVisibility() == View.GONE);
    }

    @Test
    public void launchWithoutExtrasOrWithAPackageNotInstalledCloses() {
        // Missing extras and an unknown package both make the activity finish during setup.
        DetailActivity noExtras = Robolectric.buildActivity(DetailActivity.class, new Intent()).setup().get();
        assertTrue(noExtras.isFinishing());
        assertTrue(open("com.example.absent", false).isFinishing());
    }

    @Test
    public void securityTabListsPermissionsThenCertificates() throws Exception {
        // The security page lists a permissions header with its count and the names, then a
        // certificates header followed by each certificate's subject, issuer, validity and
        // SHA-256.
        FileListFragment security = page(activity, 1);
        // SHA-256 of the DER-encoded signing certificate, as lowercase hex.
        String sha256 = Hashing.sha256().hashBytes(TestApk.certificate().getEncoded()).toString();
        List<String> rows = rows(activity, security.adapter);
        assertEquals(List.of("Permissions = 3", "android.permission.INTERNET", "android.permission.CAMERA",
            "android.permission.POST_NOTIFICATIONS", "Certificates = 1"), rows.subList(0, 5));
        assertEquals("Subject = CN=Fixture Signer,O=Example", rows.get(5));
        assertEquals("Issuer = CN=Fixture Signer,O=Example", rows.get(6));
        // The validity text depends on the certificate's dates and their formatting, so only its
        // prefix is checked.
        assertTrue(rows.get(7).startsWith("Valid = "));
        assertEquals("SHA-256 = " + sha256, rows.get(8));
    }

    @Test
    public void securityTabOfAPackageWithNeitherShowsTheEmptyText() throws Exception {
        // A package with no permissions and no signatures, pointing at the fixture APK so it can
        // still be opened.
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.bare";
        bare.applicationInfo = new android.content.pm.ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        bare.applicationInfo.publicSourceDir = TestApk.APK.getPath();
        shadowOf(activity.getPackageManager()).installPackage(bare);
        DetailActivity bareActivity = open(bare.packageName, false);
        bareActivity.viewPager.setCurrentItem(1);
        FileListFragment security = (FileListFragment) AppUtils.findPage(bareActivity.getSupportFragmentManager(),
            bareActivity.viewPager, bareActivity.pagerAdapter, 1);
        // page would wait for rows that never come here, so the test instead waits for the loader
        // to publish its item list, empty or not.
        TestApk.waitFor(() -> new ViewModelProvider(security).get(ManifestLoader.class).getItems().getValue() != null);
        assertTrue(security.adapter.isEmpty());
        assertEquals(View.VISIBLE, security.emptyView.getVisibility());
        assertEquals(bareActivity.getString(R.string.empty), security.emptyView.getText().toString());
    }

    @Test
    public void resourcesTabListsXmlEntriesFiltersAndOpensOne() throws Exception {
        // XML entries of the archive: the title is the file name and the detail is its path inside
        // the APK.
        XmlListFragment resources = page(activity, 3);
        assertEquals(List.of("AndroidManifest.xml = AndroidManifest.xml", "settings.xml = res/xml/settings.xml"),
            rows(activity, resources.adapter));

        // Filtering by "sett" keeps only settings.xml; tapping it opens SourceActivity with the
        // entry path as class_name.
        activity.searchView.setQuery("sett", false);
        TestApk.waitFor(() -> resources.adapter.items.size() == 1);
        click(resources.recyclerView, 0);
        Intent source = shadowOf(activity).getNextStartedActivity();
        assertEquals("res/xml/settings.xml", source.getStringExtra("class_name"));
        assertEquals(TestApk.PACKAGE, source.getStringExtra("path_package"));
    }
}
