/*
 * Supplies GeneralInfoViewModel instances built with an Application, the extended flag and a
 * PackageInfo, which the default no-argument factory cannot pass.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GeneralInfoFactory extends ViewModelProvider.NewInstanceFactory {

    public final Application application;
    public final boolean extended;
    public final PackageInfo packageInfo;


    public GeneralInfoFactory(Application application, boolean extended, PackageInfo packageInfo) {
        this.application = application;
        this.extended = extended;
        this.packageInfo = packageInfo;
    }

    /**
     * Ignores cls and always builds a GeneralInfoViewModel, so it must only be asked for that
     * class.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new GeneralInfoViewModel(application, extended, packageInfo);
    }
}
