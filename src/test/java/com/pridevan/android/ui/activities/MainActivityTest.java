/*
 * Drives the main screen under Robolectric. It covers the three cards, the installed-app list
 * behind the first card with its menu, sort menu and search, the local and manual ways to open an
 * APK, and the dialogs in the overflow menu. Apps are added straight to the shadow package
 * manager, and each test starts from a cleared AppCache so lists are built afresh. Rows and menu
 * entries are tapped with DetailActivityTest.click. Launched intents are read from the activity
 * shadow and sometimes fed into a new DetailActivity or SourceActivity to check that the target
 * screen accepts them.
 */
package com.pridevan.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.AppEntry;
import app.list.AppCache;
import app.ui.dialogs.AboutDialog;
import app.ui.dialogs.ApmDialog;
import app.ui.dialogs.RateDialog;
import app.ui.main.AppListFragment;
import app.ui.main.MainTabsFragment;
import app.util.AppUtils;

import com.pridevan.android.R;
import com.pridevan.android.TestApk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public MainActivity activity;

    @Before
    public void launch() {
        // AppCache.instance is static and outlives a single test; clearing it makes the list load
        // from the package manager of the current test.
        AppCache.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Adds a minimal enabled package to the shadow package manager; flags decide whether it counts
     * as a user or a system app, and lastUpdateTime is the only date it carries.
     */
    public void install(String packageName, String label, int flags, long lastUpdateTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = lastUpdateTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    public Fragment shown() {
        // Idling the main looper runs pending fragment transactions, so the fragment found in
        // R.id.container is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the Installed card and waits until the user apps, with their dates, are listed. */
    public AppListFragment openInstalled() throws Exception {
        // Two user apps with different update times and one system app; the app under test is
        // installed too, so the user list holds three entries.
        install("com.example.alpha", "Alpha", 0, 1_000_000_000_000L);
        install("com.example.beta", "Beta", 0, 1_600_000_000_000L);
        install("com.example.system", "Core Service", ApplicationInfo.FLAG_SYSTEM, 0);
        MainTabsFragment tabs = (MainTabsFragment) shown();
        DetailActivityTest.click(tabs.recyclerView, 0);
        AppListFragment list = (AppListFragment) shown();
        // Waits for the three rows and also for every user app's sortKey to leave -1, since a row
        // count alone could be reached first.
        TestApk.waitFor(() -> list.adapter.getItemCount() == 3 && list.appManager.userApps.stream().allMatch(e -> e.sortKey != -1));
        return list;
    }

    public List<String> labels(AppListFragment list) {
        List<String> labels = new ArrayList<>();
        for (AppEntry entry : list.adapter.visibleApps) {
            labels.add(entry.label);
        }
        return labels;
    }

    public void menu(int position) {
        // button1 opens the overflow menu; the positions used here are 1 for user apps, 2 for
        // system apps, 3 about, 4 rate and 5 the other app.
        activity.findViewById(android.R.id.button1).performClick();
        DetailActivityTest.click(activity.mainMenu.getContentView(), position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsThreeCardsThatReportTheirIcon() {
        MainTabsFragment tabs = (MainTabsFragment) shown();
        // The cards fragment reports to the activity as its listener.
        assertSame(activity, tabs.listener);
        RecyclerView cards = tabs.recyclerView;
        assertEquals(3, cards.getAdapter().getItemCount());
        // The click also lays the list out, so the three view holders exist for the title loop,
        // and card 0 then shows as selected.
        DetailActivityTest.click(cards, 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(((TextView) cards.findViewHolderForAdapterPosition(i).itemView.findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Installed", "Local", "Manual"), titles);
        assertTrue(cards.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertEquals(Arrays.asList(R.drawable.ic_apps, R.drawable.ic_folder, R.drawable.ic_manual),
            Arrays.asList(tabs.tabs.get(0).iconRes, tabs.tabs.get(1).iconRes, tabs.tabs.get(2).iconRes));
    }

    @Test
    public void installedCardListsUserAppsAndBackReturnsToTheCards() throws Exception {
        AppListFragment list = openInstalled();
        // The default order puts "Alpha" before "App Inspector", since l comes before p, and
        // leaves the system app out.
        assertEquals(Arrays.asList("Alpha", "App Inspector", "Beta"), labels(list));
        RecyclerView rows = list.recyclerView;
        // Clicking lays the rows out so that row 0's view can be read.
        DetailActivityTest.click(rows, 0);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alpha", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals("com.example.alpha", ((TextView) row.findViewById(R.id.package_name)).getText().toString());
        assertTrue(((android.widget.ImageView) row.findViewById(android.R.id.icon)).getDrawable() != null);
        assertEquals(View.GONE, list.emptyView.getVisibility());

        // Back removes the list and shows the cards again.
        activity.onBackPressed();
        assertTrue(shown() instanceof MainTabsFragment);
    }

    @Test
    public void menuSwitchesBetweenUserAndSystemAppsAndKeepsTheChoice() throws Exception {
        AppListFragment list = openInstalled();
        // System apps leave only the flagged app and store false under user_apps; passing the
        // opposite default to getPref shows the stored value is the one read.
        menu(2);
        assertEquals(Arrays.asList("Core Service"), labels(list));
        assertFalse(AppUtils.getPref(activity, "user_apps", true));
        // Switching back to user apps restores the three rows and stores true.
        menu(1);
        assertEquals(3, labels(list).size());
        assertTrue(AppUtils.getPref(activity, "user_apps", false));
    }

    @Test
    public void switchingToAListWithNoAppsShowsNone() throws Exception {
        // Alpha plus the app under test gives two user rows; there is no system app, so the system
        // list comes out empty.
        install("com.example.alpha", "Alpha", 0, 1L);
        DetailActivityTest.click(((MainTabsFragment) shown()).recyclerView, 0);
        AppListFragment list = (AppListFragment) shown();
        TestApk.waitFor(() -> list.adapter.getItemCount() == 2);
        menu(2);
        assertEquals(0, list.adapter.getItemCount());
    }

    /**
     * Answers the storage query of a uid, which Robolectric leaves to a missing service, with the
     * sizes set per uid: code, data (cache included), cache.
     */
    @Implements(StorageStatsManager.class)
    public static class StorageStatsShadow {
        /**
         * Sizes per uid as code, data and cache bytes; a uid not in the map gets zero for all
         * three.
         */
        static final Map<Integer, long[]> SIZES = new HashMap<>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
            long[] sizes = SIZES.getOrDefault(uid, new long[3]);
            StorageStats stats = new StorageStats();
            stats.codeBytes = sizes[0];
            stats.dataBytes = sizes[1];
            stats.cacheBytes = sizes[2];
            return stats;
        }
    }

    @Test
    @Config(shadows = StorageStatsShadow.class)
    public void sizeOrderCountsTheCacheOnceAsPartOfTheData() throws Exception {
        // Grants this app the usage-stats app op, which the platform requires before one app may
        // read another app's storage stats.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        install("com.example.alpha", "Alpha", 0, 1L);
        install("com.example.beta", "Beta", 0, 1L);
        // Distinct uids let the shadow give each app its own sizes.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.alpha").applicationInfo.uid = 10001;
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.beta").applicationInfo.uid = 10002;
        // Alpha totals 10 code + 20 data = 30. Beta's 15 of cache is inside its 15 of data, so it
        // totals 25, while adding the cache again would give 40 and put Beta first. The expected
        // order is largest first: Alpha, Beta, then the app under test.
        StorageStatsShadow.SIZES.put(10001, new long[] {10, 20, 0});
        StorageStatsShadow.SIZES.put(10002, new long[] {10, 15, 15});
        DetailActivityTest.click(((MainTabsFragment) shown()).recyclerView, 0);
        AppListFragment list = (AppListFragment) shown();
        // Waits until no user app still has a sortRank of -1.
        TestApk.waitFor(() -> list.appManager.userApps.size() == 3 && list.appManager.userApps.stream().allMatch(e -> e.sortRank != -1));
        activity.findViewById(R.id.user_sort).performClick();
        // Sort option 1 is the size order.
        DetailActivityTest.click(list.sortMenu.getContentView(), 1);
        assertEquals(Arrays.asList("Alpha", "Beta", "App Inspector"), labels(list));
    }

    @Test
    public void sortMenuChecksTheOrderInForceAndResortsTheList() throws Exception {
        AppListFragment list = openInstalled();
        activity.findViewById(R.id.user_sort).performClick();
        assertTrue(list.sortMenu.isShowing());
        // The first option is checked by default, and option 2 carries action 102, the value
        // stored when it is chosen.
        assertTrue(list.sortOptions.get(0).checked);
        assertEquals(102, list.sortOptions.get(2).action);

        // Option 2 puts Beta, with the later update time, above Alpha, stores 102 under user_sort
        // and moves the check mark.
        DetailActivityTest.click(list.sortMenu.getContentView(), 2);
        assertEquals(Arrays.asList("Beta", "Alpha", "App Inspector"), labels(list));
        assertEquals(102, AppUtils.getPref(activity, "user_sort", 0));
        assertTrue(list.sortOptions.get(2).checked && !list.sortOptions.get(0).checked);
    }

    @Test
    public void searchFiltersByLabelAndShowsTheEmptyText() throws Exception {
        AppListFragment list = openInstalled();
        // Search matches the label: "alp" keeps only Alpha.
        activity.searchView.setQuery("alp", false);
        TestApk.waitFor(() -> list.adapter.getItemCount() == 1);
        assertEquals(Arrays.asList("Alpha"), labels(list));
        activity.searchView.setQuery("zzz", false);
        TestApk.waitFor(() -> list.adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals(activity.getString(R.string.empty), list.emptyView.getText().toString());
    }

    @Test
    public void tappingAnAppOpensItsDetails() throws Exception {
        AppListFragment list = openInstalled();
        // Row 2 is Beta in the default order; an installed app opens with from set to false.
        DetailActivityTest.click(list.recyclerView, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.beta", detail.getStringExtra("path_package"));
        assertFalse(detail.getBooleanExtra("from", true));
    }

    @Test
    public void localCardCopiesThePickedApkAndOpensTheCopy() throws Exception {
        // The Local card asks for an APK through a GET_CONTENT picker.
        DetailActivityTest.click(((MainTabsFragment) shown()).recyclerView, 1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("application/vnd.android.package-archive", picker.getType());

        // Returning a file URI makes the activity copy the bytes into its cache directory and open
        // that copy as an archive.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestApk.apk().getAbsoluteFile())));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        File copy = new File(detail.getStringExtra("path_package"));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertTrue(Arrays.equals(Files.readAllBytes(TestApk.APK.toPath()), Files.readAllBytes(copy.toPath())));
        assertTrue(detail.getBooleanExtra("from", false));
    }

    @Test
    public void manualCardOpensTheTypedPathAndAWrongOneClosesTheDetails() throws Exception {
        DetailActivityTest.click(((MainTabsFragment) shown()).recyclerView, 2);
        // The Manual card shows a dialog whose view is the path field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(TestApk.apk().getAbsolutePath());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestApk.APK.getAbsolutePath(), detail.getStringExtra("path_package"));
        assertTrue(detail.getBooleanExtra("from", false));
        // The detail screen built from that intent stays open for a real APK path.
        assertFalse(Robolectric.buildActivity(DetailActivity.class, detail).setup().get().isFinishing());

        // Even an empty or missing path starts DetailActivity, and it is that screen which then
        // closes.
        for (String wrong : new String[] {"", "/no/such.apk"}) {
            activity.openArchive(wrong);
            Intent bad = shadowOf(activity).getNextStartedActivity();
            assertTrue(Robolectric.buildActivity(DetailActivity.class, bad).setup().get().isFinishing());
        }
    }

    @Test
    public void anOpenedFileWorksInEveryTabAndInTheSourceScreen() throws Exception {
        // openArchive starts the detail screen with from set to true, and every page and the
        // source screen must then read from the file.
        activity.openArchive(TestApk.apk().getAbsolutePath());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(TestApk.PACKAGE, detail.packageNameView.getText().toString());
        for (int i = 0; i < 6; i++) {
            Fragment page = DetailActivityTest.page(detail, i);
            // Each page must show rows when reading from the archive.
            assertFalse(((RecyclerView) page.getView().findViewById(android.R.id.list)).getAdapter().getItemCount() == 0);
        }
        app.browser.fragment.ManifestFragment manifest = DetailActivityTest.page(detail, 2);
        manifest.sourceButton.performClick();
        Intent source = shadowOf(detail).getNextStartedActivity();
        assertTrue(source.getBooleanExtra("from", false));
        assertEquals(TestApk.APK.getAbsolutePath(), source.getStringExtra("path_package"));
        SourceActivity sourceActivity = Robolectric.buildActivity(SourceActivity.class, source).setup().get();
        // The manifest source is produced asynchronously, so the test polls until sourceText is
        // set, then checks the fixture's package attribute.
        TestApk.waitFor(() -> sourceActivity.sourceText != null);
        assertTrue(sourceActivity.sourceText.contains("package=\"com.example.fixture\""));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        // About shows about_content filled in with the version name 1.0.
        menu(3);
        AboutDialog about = (AboutDialog) activity.getSupportFragmentManager().findFragmentByTag(AboutDialog.class.getName());
        assertEquals(activity.getString(R.string.about_content, "1.0"), about.messageView.getText().toString());
    }

    @Test
    public void rateOpensTheStorePageOnTheWebAndStoresTheAnswer() {
        // Agreeing to rate starts a view intent for the store page on the web and stores false
        // under rate_this_app.
        menu(4);
        RateDialog rate = (RateDialog) activity.getSupportFragmentManager().findFragmentByTag(RateDialog.class.getName());
        rate.positiveButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.pridevan.android", store.getDataString());
        assertFalse(AppUtils.getPref(activity, "rate_this_app", true));

        // Re-enables the prompt so the second run starts from the same state; declining also
        // stores false and starts nothing.
        AppUtils.setPref(activity, "rate_this_app", true);
        menu(4);
        rate = (RateDialog) activity.getSupportFragmentManager().findFragmentByTag(RateDialog.class.getName());
        rate.negativeButton.performClick();
        assertFalse(AppUtils.getPref(activity, "rate_this_app", true));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherAppOpensItsStorePageInTheStoreApp() {
        // Registers a store activity for the market URI so the intent resolves; the positive
        // button then starts it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.apkmanager.android"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        menu(5);
        ApmDialog apm = (ApmDialog) activity.getSupportFragmentManager().findFragmentByTag(ApmDialog.class.getName());
        apm.positiveButton.performClick();
        assertEquals("market://details?id=com.apkmanager.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
