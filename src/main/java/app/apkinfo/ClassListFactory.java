/*
 * Supplies ClassListViewModel instances built with a given Application and PackageInfo, which the
 * default no-argument factory cannot pass.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ClassListFactory extends ViewModelProvider.NewInstanceFactory {

    public final Application application;
    public final PackageInfo packageInfo;

    public ClassListFactory(Application application, PackageInfo packageInfo) {
        this.application = application;
        this.packageInfo = packageInfo;
    }

    /**
     * Ignores cls and always builds a ClassListViewModel, so it must only be asked for that class.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new ClassListViewModel(application, packageInfo);
    }
}
