package app.apk.info.ui.activity;

import com.pridevan.android.ui.activities.DetailActivity;

/**
 * Binds the page that the pager shows first: ViewPager reports no onPageSelected for it. A screen
 * that closed for want of a package has no page to bind.
 */
public class DetailPostRunnable implements Runnable {

    public final DetailActivity activity;

    public DetailPostRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.onPageSelected(activity.viewPager.getCurrentItem());
        }
    }
}
