package app.apk.info.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridevan.android.ui.activities.SourceActivity;

/**
 * Keeps the source page in place: links on it do not navigate the code view away.
 */
public class SourceWebViewClient extends WebViewClient {

    public final SourceActivity activity;

    public SourceWebViewClient(SourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
