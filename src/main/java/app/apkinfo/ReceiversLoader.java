/*
 * Lists the APK's entries whose names end with the text of the string resource R.string.xml,
 * ignoring case. Once a background load finishes, it publishes one row per entry through items.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.apk.analyzer.AppExecutors;
import app.util.AppUtils;

import com.pridevan.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The APK's XML entries, one row each: the file name, with the entry path as detail.
 */
public class ReceiversLoader extends AndroidViewModel {

    public final MutableLiveData<List<InfoItem>> items = new MutableLiveData<>();

    public ReceiversLoader(Application application, PackageInfo packageInfo) {
        super(application);
        // The resource is looked up here on the constructing thread. Quoting makes any regex
        // characters in it match literally, and the leading .* turns the whole-name match of
        // listEntries into a suffix match.
        Pattern xml = Pattern.compile(".*" + Pattern.quote(application.getString(R.string.xml)), Pattern.CASE_INSENSITIVE);
        AppExecutors.getInstance().backgroundExecutor.execute(() -> items.postValue(load(packageInfo, xml)));
    }

    public LiveData<List<InfoItem>> getItems() {
        return items;
    }

    public static List<InfoItem> load(PackageInfo info, Pattern xml) {
        List<InfoItem> rows = new ArrayList<>();
        try {
            for (String entry : AppUtils.listEntries(info.applicationInfo.publicSourceDir, xml)) {
                // File.getName keeps the part after the last slash; for example, "a/b/c" gives
                // "c".
                rows.add(new InfoItem(new File(entry).getName(), entry));
            }
        } catch (Exception e) {
            // A failure to open or read the APK leaves no rows rather than a partial list.
            rows = Collections.emptyList();
        }
        return rows;
    }
}
