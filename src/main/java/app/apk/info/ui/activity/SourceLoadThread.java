package app.apk.info.ui.activity;

import com.pridevan.android.ui.activities.SourceActivity;

/**
 * The source screen's ad loading: the same as the detail screen's.
 */
public class SourceLoadThread extends DetailLoadThread {

    public SourceLoadThread(SourceActivity activity) {
        super(activity);
    }
}
