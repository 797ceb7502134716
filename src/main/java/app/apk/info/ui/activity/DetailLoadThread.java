package app.apk.info.ui.activity;

import com.google.android.gms.ads.AdRequest;
import com.pridevan.android.ui.activities.DetailActivity;

/**
 * Builds the detail screen's ad request off the main thread and loads it into the ad view on it.
 */
public class DetailLoadThread extends Thread {

    public final DetailActivity activity;

    public DetailLoadThread(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdRequest request = new AdRequest.Builder().build();
        activity.runOnUiThread(() -> activity.adView.loadAd(request));
    }
}
