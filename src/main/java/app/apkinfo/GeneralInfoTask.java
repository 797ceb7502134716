/*
 * Builds the general-information rows for one package. An MD5 of the APK file comes first, then
 * package name, enabled and system flags, installer, version, install and update times, uid,
 * install location, paths and API levels. The hash is computed apart from the other rows, so a
 * failure in their try block still leaves the MD5 row in the posted list. Every row uses a
 * string-resource label and kind 5.
 */
package app.apkinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.lifecycle.MutableLiveData;

import app.util.AppUtils;

import com.pridevan.android.R;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeneralInfoTask implements Runnable {

    public final GeneralInfoViewModel owner;
    public final Application application;
    public final boolean extended;
    public final PackageInfo packageInfo;

    public GeneralInfoTask(GeneralInfoViewModel viewModel, Application application, boolean extended, PackageInfo info) {
        owner = viewModel;
        this.application = application;
        this.extended = extended;
        this.packageInfo = info;
    }

    @Override
    public void run() {
        MutableLiveData<List<InfoItem>> result = owner.items;

        Context applicationContext = this.application.getApplicationContext();

        PackageInfo info = packageInfo;

        PackageManager packageManager = applicationContext.getPackageManager();

        // items gets the MD5 row first and then all rows of docItems.
        final List<InfoItem> items = new ArrayList<>();

        String path = info.applicationInfo.publicSourceDir;
        FileInputStream fileInputStream = null;
        String md5 = null;
        // Streams the APK through MD5 in 1024-byte chunks rather than loading it whole. The stream
        // is closed on every exit path, and any Error is rethrown after closing.
        try {
            fileInputStream = new FileInputStream(path);
            byte[] buff = new byte[1024];
            int read = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // read starts at 0 so the loop runs at least once. The loop ends after read returns -1
            // at end of file, and zero-length reads add nothing to the digest.
            while (read != -1) {
                read = fileInputStream.read(buff);
                if (read > 0) {
                    md.update(buff, 0, read);
                }
            }
            md5 = AppUtils.toHex(md.digest());
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {
                }
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }

        // md5 is still null when opening or reading the file failed, and the R.string.none text is
        // shown then.
        if (TextUtils.isEmpty(md5)) {
            md5 = applicationContext.getString(R.string.none);
        }
        items.add(new InfoItem(R.string.apk_md5, md5, 5));

        List<InfoItem> docItems;
        try {
            docItems = new ArrayList<>();

            final ApplicationInfo appInfo = info.applicationInfo;

            String str = appInfo.packageName;
            docItems.add(new InfoItem(R.string.general_package_name, str, 5));
            str = String.valueOf(appInfo.enabled);
            docItems.add(new InfoItem(R.string.general_enabled, str, 5));
            str = String.valueOf((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            docItems.add(new InfoItem(R.string.general_system_app, str, 5));

            if (AppUtils.canTellInstaller()) {
                String installerPackageName = AppUtils.getInstallerName(packageManager, info.packageName);
                docItems.add(new InfoItem(R.string.general_installer_name, installerPackageName, 5));
            }

            str = info.versionName;
            docItems.add(new InfoItem(R.string.general_version_name, str, 5));

            // versionCode is the int field, which on newer platforms holds only the low part of
            // the long version code.
            str = String.valueOf(info.versionCode);
            docItems.add(new InfoItem(R.string.general_version_code, str, 5));

            long installTime = info.firstInstallTime;
            str = "<Unknown>";
            // Times are in milliseconds since the epoch, and 1,000,000,000 ms is about 11.6 days.
            // A zero or near-zero value therefore shows <Unknown> instead of a relative span.
            if (installTime > 1000000000L) {
                String result2 = DateUtils.getRelativeTimeSpanString(installTime).toString();
                docItems.add(new InfoItem(R.string.general_first_install_time, result2, 5));
            } else {
                docItems.add(new InfoItem(R.string.general_first_install_time, str, 5));
            }
            // The last update time is shown as a relative span without that threshold check.
            str = DateUtils.getRelativeTimeSpanString(info.lastUpdateTime).toString();
            docItems.add(new InfoItem(R.string.general_last_update_time, str, 5));

            str = String.valueOf(appInfo.uid);
            docItems.add(new InfoItem(R.string.general_uid, str, 5));

            str = "<Unknown>";
            // Any other value shows <Unknown>.
            switch (info.installLocation) {
                case PackageInfo.INSTALL_LOCATION_AUTO:
                    str = "Auto";
                    break;
                case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
                    str = "Internal only";
                    break;
                case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                    str = "Prefer external";
                    break;
            }
            docItems.add(new InfoItem(R.string.general_install_location, str, 5));

            str = appInfo.sourceDir;
            docItems.add(new InfoItem(R.string.general_apk_source, str, 5));

            str = appInfo.dataDir;
            docItems.add(new InfoItem(R.string.general_data_source, str, 5));

            // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices get no
            // minimum API row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                str = String.valueOf(appInfo.minSdkVersion);
                docItems.add(new InfoItem(R.string.general_min_api_level, str, 5));
            }

            str = String.valueOf(appInfo.targetSdkVersion);
            docItems.add(new InfoItem(R.string.general_target_api_level, str, 5));

        } catch (Exception e) {
            // A failure here empties only these rows; the MD5 row added above is kept.
            docItems = Collections.emptyList();
        }

        items.addAll(docItems);

        result.postValue(items);
    }
}
