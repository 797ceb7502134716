package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Supplies NativeLibViewModel instances built with a given Application and PackageInfo, which the
 * default no-argument factory cannot pass.
 */
public class NativeLibFactory extends ViewModelProvider.NewInstanceFactory {
    public final Application application;
    public final PackageInfo packageInfo;


    public NativeLibFactory(Application application, PackageInfo packageInfo) {
        this.application = application;
        this.packageInfo = packageInfo;
    }


    /**
     * Ignores cls and always builds a NativeLibViewModel, so it must only be asked for that class.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new NativeLibViewModel(application, packageInfo);
    }
}
