/*
 * Holds the rows for one native file inside an APK and starts building them as soon as the view
 * model is created.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.apk.analyzer.AppExecutors;

import java.util.List;

public class FileInfoViewModel extends AndroidViewModel {

    public final MutableLiveData<List<InfoRow>> items = new MutableLiveData<>();

    public FileInfoViewModel(Application application, PackageInfo packageInfo, String filePath) {
        super(application);
        // The task runs on the shared background executor and fills items later. Until then, items
        // holds no value.
        AppExecutors.getInstance().backgroundExecutor.execute(new FileInfoTask(this, application, packageInfo, filePath));
    }

    public LiveData<List<InfoRow>> getItems() {
        return items;
    }
}
