/*
 * Holds the native library list for one package and starts loading it as soon as the view model is
 * created.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.apk.analyzer.AppExecutors;

import java.util.List;

public class NativeLibViewModel extends AndroidViewModel {
    public final MutableLiveData<List<InfoItem>> items = new MutableLiveData<>();

    public NativeLibViewModel(Application application, PackageInfo packageInfo) {
        super(application);
        // The task runs on the shared background executor and fills items later. Until then, items
        // holds no value.
        AppExecutors.getInstance().backgroundExecutor.execute(new NativeLibTask(this, application, packageInfo));
    }

    public LiveData<List<InfoItem>> getItems() {
        return items;
    }
}
