/*
 * Lists every class name in the APK's dex file and splits the names into two groups by package
 * prefix. It runs off the main thread and builds the list locally. It then publishes the list once
 * with postValue on the owner's items, so observers never see a partial list.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.lifecycle.MutableLiveData;

import com.pridevan.android.R;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ClassListTask implements Runnable {

    public final ClassListViewModel owner;
    public final Application application;
    public final PackageInfo packageInfo;

    public ClassListTask(ClassListViewModel viewModel, Application application, PackageInfo info) {
        owner = viewModel;

        this.application = application;
        this.packageInfo = info;
    }

    @Override
    public void run() {
        MutableLiveData<List<InfoItem>> result = owner.items;

        this.application.getApplicationContext();

        PackageInfo info= packageInfo;

        final List<InfoItem> items = new ArrayList<>();

        List<InfoItem> docItems;
        try {
            final ApplicationInfo appInfo = info.applicationInfo;
            // Opens the dex at publicSourceDir. If this or any later step throws, the whole result
            // becomes an empty list with no section headers.
            DexFile dexFile = new DexFile(appInfo.publicSourceDir);
            Enumeration<String> entries = dexFile.entries();

            String packageName = appInfo.packageName;
            List<InfoItem> privateClasses = new ArrayList<>();
            List<InfoItem> thirdPartyClasses = new ArrayList<>();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // Prefix match up to the dot, so package "com.ex" does not claim "com.example.Foo".
                if (className.startsWith(packageName + ".")) {
                    privateClasses.add(new InfoItem(className));
                } else {
                    thirdPartyClasses.add(new InfoItem(className));
                }
            }
            dexFile.close();
            docItems = new ArrayList<>();
            // Headers go in a fixed order even when a group is empty: private header, its classes,
            // third-party header, its classes. Each header is an InfoItem with a string resource,
            // null detail and kind 0.
            docItems.add(new InfoItem(R.string.classes_private, null, 0));
            docItems.addAll(privateClasses);
            docItems.add(new InfoItem(R.string.classes_third_party, null, 0));
            docItems.addAll(thirdPartyClasses);
        } catch (Exception e) {
            docItems = Collections.emptyList();
        }

        items.addAll(docItems);

        // postValue hands the list over to the main thread, so calling it from this background
        // runnable is allowed.
        result.postValue(items);
    }
}
