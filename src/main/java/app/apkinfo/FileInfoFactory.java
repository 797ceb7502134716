/*
 * Supplies FileInfoViewModel instances built with an Application, a PackageInfo and the path of an
 * entry inside the APK.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FileInfoFactory extends ViewModelProvider.NewInstanceFactory {

    public final Application application;
    public final PackageInfo packageInfo;
    public final String filePath;

    public FileInfoFactory(Application application, PackageInfo packageInfo, String filePath) {
        this.application = application;
        this.packageInfo = packageInfo;
        this.filePath = filePath;
    }

    /**
     * Ignores cls and always builds a FileInfoViewModel, so requesting any other class breaks the
     * unchecked cast.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new FileInfoViewModel(application, packageInfo, filePath);
    }
}
