package app.apk.info.ui.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.pridevan.android.ui.activities.SourceActivity;

/**
 * Shows the source screen's ad view once an ad has loaded and hides it when none comes.
 */
public class SourceAdListener extends AdListener {

    public final SourceActivity activity;

    public SourceAdListener(SourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.adView.setVisibility(View.GONE);
    }
}
