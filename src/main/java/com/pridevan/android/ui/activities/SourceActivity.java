/*
 * Shows the decoded source of one class from a package, installed or an archive, in a WebView with
 * syntax highlighting, under a header with the app's icon, label and class name. onCreate reads
 * the package path, class name and archive flag from the intent. It then sets up the header, the
 * popup menu, the WebView and the ad banner, loads PackageInfo, and creates a DumpViewModel for
 * the package's publicSourceDir and the class name. When a result arrives, its digest is wrapped
 * in an HTML page for the WebView, and its content is kept in sourceText for the copy and share
 * menu actions.
 */
package com.pridevan.android.ui.activities;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.apkinfo.DumpViewModel;
import app.apkinfo.MenuEntry;

import app.apk.info.ui.activity.SourceWebViewClient;
import app.apk.info.ui.activity.SourceAdListener;
import app.apk.info.ui.activity.SourceLoadThread;

import app.ui.popup.ContextMenuPopup;
import app.util.AppUtils;
import app.util.IntentHelper;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MarqueeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class SourceActivity
    extends AppCompatActivity
    implements View.OnClickListener,
               androidx.appcompat.widget.SearchView.OnQueryTextListener,
               androidx.appcompat.widget.SearchView.OnCloseListener,
               WebView.FindListener,
               ContextMenuPopup.MenuItemListener
{
    public View          homeView;
    public MarqueeTextView     fileNameView;
    public ImageView           menuButton;
    public androidx.appcompat.widget.SearchView        searchView;
    public WebView       codeView;
    public ImageView     appIcon;
    public TextView      appLabel;
    public AdView        adView;
    public AdListener    adListener = new SourceAdListener(this);

    public String className;
    public String packagePath;
    /**
     * Set by the result observer: the decoded content, or an empty string after a failed decode;
     * null before any result arrives.
     */
    public String sourceText;
    public boolean fromArchive;
    public ContextMenuPopup  tabMenu;
    public List<MenuEntry> menuItems;

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // button1 is the menu icon that opens the popup, and both the framework home id and the
        // app's own home id close the activity.
        if (id == android.R.id.button1) {
            tabMenu.show();
        } else if (id == android.R.id.home || id == R.id.home) {
            finish();
        }
    }

    @Override
    public void onMenuItemClick(int itemId, View view, int position)
    {
        if (itemId == R.id.source_more) {
            // position is an index into menuItems; its action value picks the command.
            int action = menuItems.get(position).action;

            if (action == 30) {
                // Copy code to clipboard.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", sourceText);
                clipboardManager.setPrimaryClip(clipData);
            } else if (action == 31) {
                // Share code text.
                IntentHelper.start(
                    this,
                    new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, sourceText).setType("text/plain")
                );
            }
        }
    }

    /**
     * Query text is not applied to the code view; returning false leaves the SearchView's default
     * handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get launch parameters.
        setContentView(R.layout.source);
        Intent intent = getIntent();
        boolean ok = false;
        // All three extras must be present; the from extra is required even though getBooleanExtra
        // has a default.
        if (intent != null && intent.hasExtra("path_package")
            && intent.hasExtra("class_name")
            && intent.hasExtra("from")) {
            // getIntent() returns the same intent that was checked above.
            packagePath = getIntent().getStringExtra("path_package");
            className = getIntent().getStringExtra("class_name");
            fromArchive = intent.getBooleanExtra("from", false);
            ok = true;
        }
        if (!ok) {
            // Consider invalid launch if no apk path provided.
            finish();
            return;
        }

        // Entry ids 30 (copy) and 31 (share) are handled in onMenuItemClick.
        menuItems = new ArrayList<>();
        menuItems.add(new MenuEntry(20, R.string.app_name));
        menuItems.add(new MenuEntry(21, 30, false, R.string.menu_copy_code));
        menuItems.add(new MenuEntry(21, 31, false, R.string.menu_share_code));

        AppUtils.setStatusBarColor(this, R.color.main_primary);
        homeView = findViewById(android.R.id.home);
        homeView.setOnClickListener(this);
        menuButton = (ImageView) findViewById(android.R.id.button1);
        menuButton.setOnClickListener(this);
        searchView = (androidx.appcompat.widget.SearchView) findViewById(android.R.id.button2);
        searchView.setOnSearchClickListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        AppUtils.setSearchableInfo(this, searchView);

        tabMenu = new ContextMenuPopup(this, Gravity.TOP | Gravity.RIGHT, menuItems, R.id.source_more);
        // Selections come back through onMenuItemClick with R.id.source_more as the itemId.
        tabMenu.itemListener = this;

        appIcon = (ImageView) findViewById(R.id.app_icon);
        appLabel = (TextView) findViewById(R.id.app_label);
        fileNameView = (MarqueeTextView) findViewById(R.id.file_name);
        codeView = (WebView) findViewById(R.id.code);
        // Transparent so the layout's background shows behind the rendered page.
        codeView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = codeView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // run_prettify.js highlights the code.
        webSettings.setJavaScriptEnabled(true);
        codeView.setWebViewClient(new SourceWebViewClient(this));
        // onFindResultReceived has an empty body, so find results have no effect.
        codeView.setFindListener(this);
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);

        // Runs on its own thread and is started before the package lookup below.
        new SourceLoadThread(this).start();

        PackageInfo pkgInfo= null;
        PackageManager packageManager = getPackageManager();
        try {
            if (fromArchive) {
                // Flags of 0 are enough here, since only the application info is read, for the
                // header and publicSourceDir.
                pkgInfo = packageManager.getPackageArchiveInfo(packagePath, 0);
            } else {
                pkgInfo = packageManager.getPackageInfo(packagePath, 0);
            }

            if (pkgInfo != null) {
                ApplicationInfo info = pkgInfo.applicationInfo;
                appIcon.setImageDrawable(info.loadIcon(packageManager));
                appLabel.setText(info.loadLabel(packageManager));
                fileNameView.setText(className);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.fatal_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Init dump view model to decode class.
        if (pkgInfo != null && !TextUtils.isEmpty(className)) {
            Application application = getApplication();
            String publicSourceDir = pkgInfo.applicationInfo.publicSourceDir;
            String sourceName = className;
            new ViewModelProvider(this);
            // The anonymous factory passes the application, publicSourceDir and class name to
            // DumpViewModel. The model is kept in this activity's ViewModelStore, so after a
            // configuration change the existing model is returned.
            DumpViewModel viewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.Factory() {
                @NonNull
                @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
                {
                    return (T) new DumpViewModel(application, publicSourceDir, sourceName);
                }
            }).get(DumpViewModel.class);
            // The observer runs on the main thread whenever the result changes. A null result
            // shows a decode-failed toast and sets sourceText to an empty string.
            viewModel.getResult().observe(
                this,
                (result) -> {
                    String text = "";

                    if (result != null) {
                        // The asset base URL lets prettify.css and run_prettify.js load from the
                        // app's assets, and the digest is placed inside the pre element that the
                        // script highlights.
                        codeView.loadDataWithBaseURL(
                            "file:///android_asset/",
                            "<!DOCTYPE html\"><html\"><head><meta charset=utf-8\" /><link href=\"prettify.css\" rel=\"stylesheet\"><script src=\"run_prettify.js\"></script></head><body><pre class=\"prettyprint\">"
                                + result.digest + "</pre></body></html>",
                            "text/html",
                            "UTF-8",
                            null
                        );
                        // The copy and share actions use content, not the digest shown in the
                        // page.
                        text = result.content;
                    } else {
                        Toast.makeText(this, R.string.decode_failed, Toast.LENGTH_SHORT).show();
                    }
                    sourceText = text;
                }
            );
        } else {
            finish();
        }
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // adView is null if onCreate finished before reaching it, so onResume, onPause and
        // onDestroy each check it.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean onClose()
    {
        // Returning false lets the SearchView collapse normally.
        return false;
    }

    @Override
    public void onPause()
    {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
