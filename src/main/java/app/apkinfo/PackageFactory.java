/*
 * Supplies ManifestLoader instances built with a given Application and PackageInfo.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PackageFactory extends ViewModelProvider.NewInstanceFactory {

    public final Application application;
    public final PackageInfo packageInfo;

    public PackageFactory(Application application, PackageInfo packageInfo) {
        this.application = application;
        this.packageInfo = packageInfo;
    }

    /**
     * Ignores cls and always builds a ManifestLoader, so callers must request that class for the
     * unchecked cast to hold.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new ManifestLoader(application, packageInfo);
    }
}
