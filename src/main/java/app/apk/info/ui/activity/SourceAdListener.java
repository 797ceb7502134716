package app.apk.info.ui.activity;

import com.pridevan.android.ui.activities.SourceActivity;

/**
 * The source screen's ad listener: the same as the detail screen's.
 */
public class SourceAdListener extends DetailAdListener {

    public SourceAdListener(SourceActivity activity) {
        super(activity);
    }
}
