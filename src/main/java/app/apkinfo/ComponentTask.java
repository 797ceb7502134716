/*
 * Turns the activities, services, receivers and providers declared in a PackageInfo into one flat
 * list of section headers and component rows, then posts it to the owner's LiveData. Each header
 * carries its component count as detail. Each row carries the component name and the
 * AppUtils.componentColor value for whether that component is exported.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import androidx.lifecycle.MutableLiveData;

import app.util.AppUtils;

import com.pridevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComponentTask implements Runnable {

    public final ComponentViewModel owner;
    public final Application application;
    public final PackageInfo packageInfo;

    public ComponentTask(ComponentViewModel viewModel, Application application, PackageInfo packageInfo) {
        this.owner = viewModel;
        this.application = application;
        this.packageInfo = packageInfo;
    }

    @Override
    public void run() {
        MutableLiveData<List<InfoItem>> result = owner.items;

        this.application.getApplicationContext();

        PackageInfo pkg = packageInfo;
        final List<InfoItem> items = new ArrayList<>();
        List<InfoItem> docItems;
        try {
            String str;
            String packageName = pkg.packageName;
            // Any exception while building replaces the whole list with an empty one, dropping any
            // sections already built.
            docItems = new ArrayList<>();
            // A null or empty array skips its section entirely, header included. PackageInfo fills
            // these arrays only when it was fetched with the matching flags.
            if (pkg.activities != null && pkg.activities.length > 0) {
                // The three-argument InfoItem constructor makes this an EXTENDED item with the
                // count as detail; for example, four activities give detail "4".
                docItems.add(new InfoItem(R.string.section_activity, String.valueOf(pkg.activities.length), null));
                for (ActivityInfo info : pkg.activities) {
                    str = info.name;
                    // The package name is cut when the name starts with it. Example: "com.ex.Main"
                    // in package "com.ex" shows ".Main".
                    if (str.indexOf(packageName) == 0) {
                        str = str.substring(packageName.length());
                    }
                    // The text-and-int constructor stores the componentColor result in resId and
                    // fixes kind at 8.
                    docItems.add(new InfoItem(str, AppUtils.componentColor(info.exported)));
                }
            }
            if (pkg.services != null && pkg.services.length > 0) {
                docItems.add(new InfoItem(R.string.section_service, String.valueOf(pkg.services.length), null));
                for (ServiceInfo info : pkg.services) {
                    // Unlike activity names, service, receiver and provider names are shown in
                    // full, with the package name not cut.
                    docItems.add(new InfoItem(info.name, AppUtils.componentColor(info.exported)));
                }
            }
            if (pkg.receivers != null && pkg.receivers.length > 0) {
                docItems.add(new InfoItem(R.string.section_receiver, String.valueOf(pkg.receivers.length), null));
                for (ActivityInfo info : pkg.receivers) {
                    docItems.add(new InfoItem(info.name, AppUtils.componentColor(info.exported)));
                }
            }
            if (pkg.providers != null && pkg.providers.length > 0) {
                docItems.add(new InfoItem(R.string.section_provider, String.valueOf(pkg.providers.length), null));
                for (ProviderInfo info : pkg.providers) {
                    docItems.add(new InfoItem(info.name, AppUtils.componentColor(info.exported)));
                }
            }
        } catch (Exception e) {
            docItems = Collections.emptyList();
        }
        items.addAll(docItems);

        result.postValue(items);
    }
}
