package app.apk.info.ui.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.pridevan.android.ui.activities.DetailActivity;

/**
 * Shows the detail screen's ad view once an ad has loaded and hides it when none comes.
 */
public class DetailAdListener extends AdListener {

    public final DetailActivity activity;

    public DetailAdListener(DetailActivity activity) {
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
