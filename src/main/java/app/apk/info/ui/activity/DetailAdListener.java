package app.apk.info.ui.activity;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.pridevan.android.R;

/**
 * Shows the screen's ad view once an ad has loaded and hides it when none comes.
 */
public class DetailAdListener extends AdListener {

    public final Activity activity;

    public DetailAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
    }
}
