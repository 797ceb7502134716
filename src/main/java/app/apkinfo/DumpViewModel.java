/*
 * Holds the dump of one entry from the file at filePath and starts producing it as soon as the
 * view model is created.
 */
package app.apkinfo;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.apk.analyzer.AppExecutors;

public class DumpViewModel extends AndroidViewModel {

    public final MutableLiveData<DumpResult> result = new MutableLiveData<>();

    public DumpViewModel(Application application, String filePath, String entryName) {
        super(application);
        // The task constructor takes entryName before application and filePath, unlike this
        // constructor's order.
        AppExecutors.getInstance().backgroundExecutor.execute(new DumpTask(this, entryName, application, filePath));
    }

    public LiveData<DumpResult> getResult() {
        return result;
    }
}
