/*
 * Robolectric tests for SourceActivity, which decodes one entry of an installed package and shows
 * it as text. Each test opens the activity through open(), passing the extras path_package,
 * class_name and from. open() then waits until sourceText is set, because the text arrives after
 * setup. The tests cover the decoded text for a binary manifest, a compiled XML resource and a
 * class, and page() checks the HTML handed to the WebView. Other tests drive the copy and share
 * menu, the ad view and a launch that lacks an extra.
 */
package com.pridevan.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevan.android.R;
import com.pridevan.android.TestApk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest {

    @Before
    public void installFixture() throws Exception {
        // Runs before every test, so it comes ahead of each open call that names TestApk.PACKAGE.
        TestApk.install(RuntimeEnvironment.getApplication());
    }

    public static SourceActivity open(String path, String entry, boolean fromArchive) throws Exception {
        // setup() takes the activity through create, start and resume, so the extras must already
        // be on the intent here.
        SourceActivity activity = Robolectric.buildActivity(SourceActivity.class, new Intent()
            .putExtra("path_package", path).putExtra("class_name", entry).putExtra("from", fromArchive)).setup().get();
        // waitFor polls until sourceText is non-null. A failed decode sets it to "" rather than
        // leaving it null, so this also returns for failures.
        TestApk.waitFor(() -> activity.sourceText != null);
        return activity;
    }

    /** The HTML that the code view was given. */
    public static String page(SourceActivity activity) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(activity.codeView).getLastLoadDataWithBaseURL();
        // The asset folder as base URL lets the page's relative prettify.css and run_prettify.js
        // links resolve to the app's own assets.
        assertEquals("file:///android_asset/", load.baseUrl);
        return load.data;
    }

    @Test
    public void manifestIsDecodedFromBinaryXml() throws Exception {
        SourceActivity activity = open(TestApk.PACKAGE, "AndroidManifest.xml", false);
        String text = activity.sourceText;
        // The expected layout puts each attribute on its own line and indents four spaces per
        // nesting level.
        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest\n"
            + "    xmlns:android=\"http://schemas.android.com/apk/res/android\"\n    android:versionCode=\"7\"\n"
            + "    android:versionName=\"1.7\"\n"));
        assertTrue(text, text.contains("    package=\"com.example.fixture\""));
        assertTrue(text, text.contains("    <uses-permission\n        android:name=\"android.permission.CAMERA\" />\n"));
        assertTrue(text, text.contains("        <activity\n            android:name=\".MainActivity\"\n"
            + "            android:exported=\"true\" />\n"));
        assertTrue(text, text.endsWith("    </application>\n</manifest>\n"));
        // The file name view shows the entry name as passed, and the label is the fixture app's
        // label.
        assertEquals("AndroidManifest.xml", activity.fileNameView.getText().toString());
        assertEquals("Fixture", activity.appLabel.getText().toString());
    }

    @Test
    public void xmlResourceValuesAreDecodedByType() throws Exception {
        String text = open(TestApk.PACKAGE, "res/xml/settings.xml", false).sourceText;
        assertTrue(text, text.contains("    <item\n        android:label="));
        assertTrue(text, text.contains("android:max=\"10\""));
        assertTrue(text, text.contains("android:enabled=\"true\""));
        assertTrue(text, text.contains("android:width=\"16.0dp\""));
        // A reference value is printed as @ plus eight lowercase hex digits of the resource id,
        // here in the 7f package range.
        assertTrue(text, text.matches("(?s).*android:label=\"@7f[0-9a-f]{6}\".*"));
    }

    @Test
    public void classIsDumpedAsDeclarations() throws Exception {
        String text = open(TestApk.PACKAGE, TestApk.PACKAGE + ".Worker", false).sourceText;
        // Only declarations appear: fields carry no values, constructor and method parameters are
        // listed by type alone, and all types are fully qualified.
        assertTrue(text, text.startsWith("package com.example.fixture;\n\n"
            + "public class Worker implements java.lang.Runnable {\n"
            + "    public static final java.lang.String NAME;\n"
            + "    private int count;\n\n"
            + "    public Worker(int);\n\n"));
        assertTrue(text, text.contains("    public native void run();\n"));
        assertTrue(text, text.contains("    public static native int twice(int);\n"));
        assertTrue(text, text.endsWith("}\n"));

        // A class in a package other than the fixture's still resolves by its full name.
        String helper = open(TestApk.PACKAGE, "org.other.Helper", false).sourceText;
        assertTrue(helper, helper.startsWith("package org.other;\n\npublic final class Helper extends java.lang.Exception {\n"));
    }

    @Test
    public void pageShowsTheTextSafeForHtmlWithThePrettifyAssets() throws Exception {
        SourceActivity activity = open(TestApk.PACKAGE, "AndroidManifest.xml", false);
        String html = page(activity);
        // The text is escaped for HTML, so < and " become &lt; and &quot;, and no raw <manifest
        // tag may appear.
        assertTrue(html.contains("<pre class=\"prettyprint\">&lt;?xml version=&quot;1.0&quot;"));
        assertTrue(html.contains("&lt;manifest\n") && !html.contains("<manifest"));
        assertTrue(html.contains("<link href=\"prettify.css\"") && html.contains("<script src=\"run_prettify.js\">"));
        assertTrue(activity.codeView.getSettings().getJavaScriptEnabled());
        activity.getAssets().open("prettify.css").close();
        activity.getAssets().open("run_prettify.js").close();
        // A true result means the WebView does not follow the link itself.
        assertTrue(shadowOf(activity.codeView).getWebViewClient().shouldOverrideUrlLoading(activity.codeView, "https://example.com/"));

        // A class not in the package gives empty text and a toast with decode_failed.
        SourceActivity failed = open(TestApk.PACKAGE, "com.example.fixture.Missing", false);
        assertEquals("", failed.sourceText);
        assertEquals(failed.getString(R.string.decode_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuCopiesAndSharesThePlainText() throws Exception {
        SourceActivity activity = open(TestApk.PACKAGE, "AndroidManifest.xml", false);
        // button1 opens tabMenu, whose rows are picked by position in its RecyclerView.
        activity.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.tabMenu.isShowing());
        DetailActivityTest.click((RecyclerView) activity.tabMenu.getContentView(), 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.sourceText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Picking a row closes the menu, so it has to be shown again before the share row is
        // clicked.
        assertTrue(!activity.tabMenu.isShowing());

        activity.tabMenu.show();
        DetailActivityTest.click((RecyclerView) activity.tabMenu.getContentView(), 2);
        // The share row starts a plain-text ACTION_SEND carrying the full decoded text.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.sourceText, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adStandInShowsNoAd() throws Exception {
        SourceActivity activity = open(TestApk.PACKAGE, "AndroidManifest.xml", false);
        // An ad load that fails is expected to hide the ad view. waitFor is used because this may
        // happen after setup.
        TestApk.waitFor(() -> activity.adView.getVisibility() == View.GONE);
    }

    @Test
    public void launchMissingAnExtraCloses() {
        // class_name is left out on purpose.
        SourceActivity activity = Robolectric.buildActivity(SourceActivity.class, new Intent()
            .putExtra("path_package", TestApk.PACKAGE).putExtra("from", false)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
