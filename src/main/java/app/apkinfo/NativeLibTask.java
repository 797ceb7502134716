/*
 * Lists the native libraries packed in the APK. Entry paths matching a .so pattern are looked up
 * one by one, and each becomes an item with name, path and formatted size. The items are posted
 * together as one list.
 */
package app.apkinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;

import androidx.lifecycle.MutableLiveData;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class NativeLibTask implements Runnable {
    public final NativeLibViewModel owner;
    public final Application application;
    public final PackageInfo packageInfo;


    public NativeLibTask(NativeLibViewModel viewModel, Application application, PackageInfo packageInfo) {
        this.owner = viewModel;
        this.application = application;
        this.packageInfo = packageInfo;
    }


    @Override
    public void run() {
        MutableLiveData<List<InfoItem>> result = owner.items;

        Context applicationContext = this.application.getApplicationContext();


        PackageInfo info = packageInfo;

        List<InfoItem> items;

        try {
            items = new ArrayList<>();

            String path = info.applicationInfo.publicSourceDir;
            List<String> libraryPathList;
            try {
                // A failed listing just yields no libraries. A later failure, in getNativeLib or
                // formatting, discards every item already built and posts an empty list.
                libraryPathList = AppUtils.listEntries(path, Pattern.compile("(.*?\\.so)"));
            } catch (Exception e) {
                libraryPathList = Collections.emptyList();
            }
            for (String libraryPath : libraryPathList) {

                NativeLibEntry entry = AppUtils.getNativeLib(path, libraryPath);
                // Kind 7 comes from the four-argument constructor. The size text comes from
                // Formatter.formatShortFileSize, so it follows the device locale.
                items.add(new InfoItem(entry.name, libraryPath, Formatter.formatShortFileSize(applicationContext, entry.size), 7));
            }

        } catch (Exception e) {
            items = Collections.emptyList();
        }

        result.postValue(items);
    }
}
