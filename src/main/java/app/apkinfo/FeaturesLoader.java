package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FeaturesLoader extends ViewModelProvider.NewInstanceFactory {

    public final Application application;
    public final PackageInfo packageInfo;

    public FeaturesLoader(Application application, PackageInfo packageInfo) {
        this.application = application;
        this.packageInfo = packageInfo;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        // Whatever class is requested, builds a ReceiversLoader from the stored application and
        // package info.
        return (T) new ReceiversLoader(application, packageInfo);
    }
}
