package app.apk.info.ui.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridevan.android.R;

/**
 * Builds the screen's ad request off the main thread and loads it into the ad view on it.
 */
public class DetailLoadThread extends Thread {

    public final Activity activity;

    public DetailLoadThread(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdRequest request = new AdRequest.Builder().build();
        activity.runOnUiThread(() -> ((AdView) activity.findViewById(R.id.adView)).loadAd(request));
    }
}
