package app.apk.info.ui.activity;

import com.google.android.gms.ads.AdRequest;
import com.pridevan.android.ui.activities.SourceActivity;

/**
 * Builds the source screen's ad request off the main thread and loads it into the ad view on it.
 */
public class SourceLoadThread extends Thread {

    public final SourceActivity activity;

    public SourceLoadThread(SourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdRequest request = new AdRequest.Builder().build();
        activity.runOnUiThread(() -> activity.adView.loadAd(request));
    }
}
