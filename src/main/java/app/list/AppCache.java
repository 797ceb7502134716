/*
 * Keeps one shared catalogue of installed apps and loads their details in stages on a background
 * thread, telling the registered list adapters through the creating thread's looper after each
 * stage. The constructor starts a worker thread and posts the first step, and each worker step
 * queues the next. Apps are listed, then turned into entries split into user and system lists,
 * then given icons, dates and finally sizes. Sort choices read from preferences decide which stage
 * re-sorts each list, and the entries map doubles as the lock the worker holds while it walks or
 * sorts the lists.
 */
package app.list;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import app.apkinfo.AppEntry;
import app.ui.adapter.AppAdapter;
import app.util.AppUtils;

import com.pridevan.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppCache {
    public Context context;
    /**
     * Match flags for the installed-app query, so packages that are uninstalled but kept,
     * disabled, or disabled until used are listed too.
     */
    public final int flags;
    public List<ApplicationInfo> installedInfos;
    public List<AppListener> listeners;
    /**
     * Maps a package name to its entry, so there is one entry per package; the worker thread holds
     * this map's monitor while it builds, loads or sorts the lists.
     */
    public Map<String, AppEntry> entries;
    /**
     * User and system entries are split by each entry's system flag in getAppEntry, so every entry
     * created there lands in exactly one of these two lists.
     */
    public ArrayList<AppEntry> userApps;
    public ArrayList<AppEntry> systemApps;
    public ArrayList<AppEntry> visibleApps;
    public PackageManager packageManager;
    public static AppCache instance;
    /**
     * Package whose size was last requested through the reflective size call.
     */
    public String currentPackage;
    /**
     * Sort codes read from preferences, 100 by default: 100 sorts by the system-first comparator
     * once entries are built, 101 by size once sizes are loaded, 102 by date (user list only) and
     * 103 by the enabled flag (system list only).
     */
    public int userSort;
    public int systemSort;
    public static final Object lock = new Object();
    public static final Comparator<AppEntry> systemFirstComparator = new SystemFirstComparator();
    public static final Comparator<AppEntry> sizeComparator = new SizeComparator();
    public static final Comparator<AppEntry> dateComparator = new DateComparator();
    public static final Comparator<AppEntry> externalComparator = new ExternalComparator();
    public static final Comparator<AppEntry> disabledComparator = new DisabledComparator();
    /**
     * Both are looked up reflectively in the constructor and stay null if the lookup throws; a
     * null sizeMethod makes the legacy size path skip its request.
     */
    public Field enabledSetting;
    public Method sizeMethod;
    public final WorkerHandler workerHandler;
    public final HandlerThread workerThread;
    public final UiHandler uiHandler;

    /**
     * The UiHandler is created without a looper argument, so it binds to the looper of the thread
     * running this constructor; that thread must have one, and all listener callbacks then run on
     * it. The worker thread is started before its looper is read, because a HandlerThread has no
     * looper until it runs.
     */
    public AppCache(Context context) {
        this.installedInfos = new ArrayList();
        this.listeners = new ArrayList();
        this.uiHandler = new UiHandler();
        this.entries = new HashMap();
        this.userApps = new ArrayList();
        this.systemApps = new ArrayList();
        this.visibleApps = new ArrayList();
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.currentPackage = null;
        this.flags = PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS
                | PackageManager.MATCH_DISABLED_COMPONENTS;
        this.workerThread = new HandlerThread("AppThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.workerThread.start();
        this.workerHandler = new WorkerHandler(workerThread.getLooper());
        try {
            this.sizeMethod = PackageManager.class.getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
        } catch (Exception ex) {
        }
        try {
            this.enabledSetting = ApplicationInfo.class.getField("enabledSetting");
        } catch (Exception ex) {
        }
        this.userSort = AppUtils.getPref(this.context, "user_sort", 100);
        this.systemSort = AppUtils.getPref(this.context, "system_sort", 100);
        // Starts the loading chain with step 1, unless a step 1 is already queued.
        if (!this.workerHandler.hasMessages(1)) {
            this.workerHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Fills each entry's sortKey, where -1 means not loaded yet, with the last update time, or the
     * first install time when that is 0, or -1 again when no package info is found. The -1 check
     * is repeated inside the entry's monitor so two threads never load the same entry twice;
     * entries already set are skipped.
     */
    public final void loadDates(List<AppEntry> list) {
        int i = 0;
        while (i < list.size()) {
            AppEntry entry = list.get(i);
            if (entry.sortKey == -1) {
                synchronized (entry) {
                    if (entry.sortKey == -1) {
                        final PackageInfo packageInfo = AppUtils.getPackageInfo(packageManager, entry.packageName);
                        long updateTime = -1;
                        if (packageInfo != null) {
                            updateTime = packageInfo.lastUpdateTime;
                            if (updateTime == 0) {
                                updateTime = packageInfo.firstInstallTime;
                            }
                        }
                        entry.sortKey = updateTime;

                        new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(entry.sortKey));
                    }
                }
                i++;
            } else {
                i++;
            }
        }
    }

    /**
     * Loads each missing icon from the package manager and falls back to the ic_none drawable, so
     * no entry keeps a null icon after this pass; the null check is repeated under the entry's
     * monitor.
     */
    public final void loadIcons(List<AppEntry> list) {
        int i = 0;
        while (i < list.size()) {
            AppEntry entry = list.get(i);
            if (entry.icon == null) {
                synchronized (entry) {
                    if (entry.icon == null) {
                        entry.icon = entry.appInfo.loadIcon(packageManager);
                    }
                    if (entry.icon == null) {
                        entry.icon = ContextCompat.getDrawable(context, R.drawable.ic_none);
                    }
                }
                i++;
            } else {
                i++;
            }
        }
    }

    /**
     * Returns true only when the legacy path has just asked for one package's size, which makes
     * the worker stop this pass; false means nothing more was requested. On Android O and later
     * with usage access, every entry still at sortRank -1 is measured directly through
     * StorageStatsManager. Without that access, or on older versions, only the first unloaded
     * entry is handled, by the reflective getPackageSizeInfo call with the worker's observer.
     */
    public final boolean loadSizes(List<AppEntry> list) {
        int mode;
        boolean hasUsageAccess;
        int i;
        AppEntry entry;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = this.context;
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int uid = android.os.Process.myUid();
            String packageName = context.getPackageName();
            mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
            // MODE_DEFAULT leaves the answer to the permission, so the permission grant is checked
            // instead; any other mode decides alone, so MODE_IGNORED gives no access and falls
            // through to the legacy path below.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                hasUsageAccess = context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                hasUsageAccess = mode == AppOpsManager.MODE_ALLOWED;
            }
            if (hasUsageAccess) {
                int index = 0;
                while (index < list.size()) {
                    entry = list.get(index);
                    if (entry.sortRank == -1) {
                        final PackageManager packageManager = context.getPackageManager();
                        final StorageStatsManager systemService = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        long cacheBytes = 0;
                        long appBytes = 0;
                        long dataBytes = 0;
                        try {
                            // Only storageUuid and uid are read from this info; a package that
                            // cannot be found throws, leaving all three sizes at 0.
                            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(entry.packageName, PackageManager.GET_META_DATA);
                            if (applicationInfo != null) {
                                final StorageStats queryStatsForUid = systemService.queryStatsForUid(applicationInfo.storageUuid, applicationInfo.uid);
                                appBytes = queryStatsForUid.getAppBytes();
                                try {
                                    cacheBytes = queryStatsForUid.getCacheBytes();
                                    dataBytes = queryStatsForUid.getDataBytes();
                                } catch (Exception ex) {
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // Any part that fails to load counts as 0. For example, 40 MB of app bytes
                        // with a failed data query gives a size of 40 MB. Data bytes already
                        // include the cache.
                        long size = appBytes + dataBytes;
                        final AppEntry appEntry = this.entries.get(entry.packageName);
                        // The size is stored only when the package is in the entries map;
                        // otherwise sortRank stays -1 and the entry is tried again on a later
                        // pass. Each stored size posts UI message 4, so adapters refresh once per
                        // app.
                        if (appEntry != null) {
                            entry.sortRank = size;
                            Formatter.formatFileSize(this.context, size);
                            final Handler handler = this.uiHandler;
                            handler.sendMessage(handler.obtainMessage(4, appEntry.packageName));
                        }
                        index++;
                    } else {
                        index++;
                    }
                }
                // Sizes were handled in the loop above, so once usage access is granted the legacy
                // path is never reached.
                return false;
            }
        }
        i = 0;
        while (i < list.size()) {
            entry = list.get(i);
            if (entry.sortRank == -1) {
                // Only the first entry still at -1 is requested, and the method returns true
                // straight after.
                this.currentPackage = entry.packageName;
                if (this.sizeMethod != null) {
                    try {
                        // A failure of the reflective call is swallowed, and true is still
                        // returned.
                        this.sizeMethod.invoke(this.packageManager, new Object[]{this.currentPackage, this.workerHandler.contextHolder});
                    } catch (Exception ex) {
                    }
                }
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Lazily creates the single shared instance under the class lock; the context from the first
     * call is kept and contexts passed later are ignored.
     */
    public static AppCache getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppCache(context);
            }
            return instance;
        }
    }

    /**
     * Static forwarders the worker handler uses to run each loading pass on a given list.
     */
    public static void loadIconsFor(final AppCache appCache, final List list) {
        appCache.loadIcons(list);
    }

    public static void loadDatesFor(final AppCache appCache, final List list) {
        appCache.loadDates(list);
    }

    public static boolean loadSizesFor(final AppCache appCache, final List list) {
        return appCache.loadSizes(list);
    }

    /**
     * Sums sortRank over the user list only, under the entries lock. An entry whose size is not
     * loaded still holds -1, so sizes of 10 and 20 plus one unloaded entry give 29.
     */
    public long totalSize() {
        synchronized (entries) {
            long total = 0L;
            for (int i = userApps.size() - 1; i >= 0; --i) {
                total += this.userApps.get(i).sortRank;
            }
            return total;
        }
    }

    /**
     * Null is ignored and the same listener can be added twice; the UI handler casts every
     * listener to AppAdapter, so anything else registered here fails there.
     */
    public void addListener(final AppListener appListener) {
        if (appListener != null) {
            this.listeners.add(appListener);
        }
    }

    public void removeListener(final AppListener appListener) {
        if (appListener != null) {
            this.listeners.remove(appListener);
        }
    }

    /**
     * Returns the entry for the package, creating it and adding it to the user or system list on
     * first sight; a later call with a different ApplicationInfo object only swaps in the new info
     * and keeps the list it was filed in. It does no locking itself, and the worker calls it while
     * holding the entries map.
     */
    public AppEntry getAppEntry(final ApplicationInfo applicationInfo) {
        AppEntry value = this.entries.get(applicationInfo.packageName);
        if (value == null) {
            value = new AppEntry(packageManager, this.enabledSetting, applicationInfo);
            this.entries.put(applicationInfo.packageName, value);
            final ArrayList<AppEntry> list = value.system ? this.systemApps : this.userApps;
            list.add(value);
        } else if (value.appInfo != applicationInfo) {
            value.appInfo = applicationInfo;
        }
        return value;
    }

    public interface AppListener {
    }

    /**
     * Turns each worker message into adapter calls on the constructing thread: 20 hands the
     * visible list to each adapter, 2 and 10 make each adapter reselect its user or system list,
     * and 1, 3, 4, 5 and 6 ask each adapter to redraw.
     */
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                default:
                    break;
                case 20:
                    for (final AppListener appListener : AppCache.this.listeners) {
                        ((AppAdapter) appListener).setItems(AppCache.this.visibleApps);
                    }
                    break;
                case 1:
                    for (final AppAdapter adapter : (List<AppAdapter>) (List) AppCache.this.listeners) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                case 10:
                    for (final AppAdapter adapter : (List<AppAdapter>) (List) AppCache.this.listeners) {
                        adapter.selectList(adapter.showUserApps);
                    }
                    break;
                case 3:
                    for (final AppAdapter adapter : (List<AppAdapter>) (List) AppCache.this.listeners) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    for (final AppListener appListener : AppCache.this.listeners) {
                        ((AppAdapter) appListener).notifyDataSetChanged();
                    }
                    break;
                case 5:
                    for (final AppAdapter adapter : (List<AppAdapter>) (List) AppCache.this.listeners) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    for (final AppAdapter adapter : (List<AppAdapter>) (List) AppCache.this.listeners) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Runs the loading steps on the background thread; each step queues the next, so one step-1
     * message drives the whole chain once.
     */
    public class WorkerHandler extends Handler {
        /**
         * Observer handed to the reflective size request.
         */
        public ContextHolder contextHolder = new ContextHolder(AppCache.this.context);

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        // Loading runs as a chain: installed apps (1), entries (2), icons (3), dates (5), sizes (4).
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 1:
                    // Replaced on each run; a null result becomes an empty list so step 2 can
                    // still iterate it.
                    AppCache.this.installedInfos = AppCache.this.packageManager.getInstalledApplications(AppCache.this.flags);
                    if (AppCache.this.installedInfos == null) {
                        AppCache.this.installedInfos = new ArrayList<>();
                    }
                    // The installed list is announced to the UI only when no earlier announcement
                    // is still queued, but step 2 is queued either way.
                    if (!AppCache.this.uiHandler.hasMessages(1)) {
                        for (final ApplicationInfo info : AppCache.this.installedInfos) {
                            AppUtils.isSystemApp(info);
                        }
                        AppCache.this.installedInfos.size();
                        final Handler handler = AppCache.this.uiHandler;
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                    sendEmptyMessage(2);
                    break;
                case 2:
                    // Entries are created only for packages not yet in the map, so rerunning this
                    // step keeps existing entries with their loaded icons, dates and sizes.
                    synchronized (AppCache.this.entries) {
                        for (int i = 0; i < AppCache.this.installedInfos.size(); i++) {
                            final ApplicationInfo info = AppCache.this.installedInfos.get(i);
                            if (AppCache.this.entries.get(info.packageName) == null) {
                                AppCache.this.getAppEntry(info);
                            }
                        }
                    }
                    // Only the sorts that need labels and flags run here; size and date sorts wait
                    // for their own steps.
                    if (AppCache.this.userSort == 100) {
                        Collections.sort(AppCache.this.userApps, systemFirstComparator);
                    }
                    if (AppCache.this.systemSort == 100) {
                        Collections.sort(AppCache.this.systemApps, systemFirstComparator);
                    }
                    if (AppCache.this.systemSort == 103) {
                        Collections.sort(AppCache.this.systemApps, externalComparator);
                    }
                    if (!AppCache.this.uiHandler.hasMessages(2)) {
                        AppCache.this.uiHandler.sendEmptyMessage(2);
                    }
                    sendEmptyMessage(3);
                    break;
                case 3:
                    synchronized (AppCache.this.entries) {
                        loadIconsFor(AppCache.this, AppCache.this.userApps);
                        loadIconsFor(AppCache.this, AppCache.this.systemApps);
                    }
                    if (!AppCache.this.uiHandler.hasMessages(3)) {
                        AppCache.this.uiHandler.sendEmptyMessage(3);
                    }
                    sendEmptyMessage(5);
                    break;
                case 4:
                    synchronized (AppCache.this.entries) {
                        // When the legacy path has just sent a size request, the step returns
                        // before any sorting or UI message.
                        if (loadSizesFor(AppCache.this, AppCache.this.userApps)) {
                            return;
                        }
                        if (loadSizesFor(AppCache.this, AppCache.this.systemApps)) {
                            return;
                        }
                        if (AppCache.this.userSort == 101) {
                            Collections.sort(AppCache.this.userApps, sizeComparator);
                        }
                        if (AppCache.this.systemSort == 101) {
                            Collections.sort(AppCache.this.systemApps, sizeComparator);
                        }
                        AppCache.this.totalSize();
                        if (!AppCache.this.uiHandler.hasMessages(5)) {
                            AppCache.this.uiHandler.sendMessage(AppCache.this.uiHandler.obtainMessage(5));
                        }
                        // Every path inside this block returns, so this case never falls through
                        // into step 5.
                        return;
                    }
                case 5:
                    synchronized (AppCache.this.entries) {
                        // Dates are loaded for the user list only, which is why the date sort
                        // applies to that list alone.
                        loadDatesFor(AppCache.this, AppCache.this.userApps);
                    }
                    if (AppCache.this.userSort == 102) {
                        Collections.sort(AppCache.this.userApps, dateComparator);
                    }
                    if (!AppCache.this.uiHandler.hasMessages(6)) {
                        final Handler handler = AppCache.this.uiHandler;
                        handler.sendMessage(handler.obtainMessage(6));
                    }
                    // Queues the size step, the last in the chain.
                    sendEmptyMessage(4);
                    break;
                default:
                    break;
            }
        }

        public class ContextHolder extends IPackageStatsObserver.Stub {
            public Context context;

            public ContextHolder(final Context context) {
                this.context = context;
            }

            // The reflective path only requests a size; nothing is stored from the answer.
            @Override
            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            }
        }
    }
}
