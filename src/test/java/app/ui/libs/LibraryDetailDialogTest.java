/*
 * Opens the fixture APK's detail screen under Robolectric and checks the rows that
 * LibraryDetailDialog shows for each native library entry. openRow taps a row of the Libs page,
 * runs the main looper so that the dialog is added, and then waits until its background load has
 * filled the adapter. rows turns each InfoRow into one string so that the whole dialog can be
 * compared as a list.
 */
package app.ui.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.apkinfo.InfoRow;
import app.browser.fragment.LibraryListFragment;

import com.pridevan.android.TestApk;
import com.pridevan.android.ui.activities.DetailActivity;
import com.pridevan.android.ui.activities.DetailActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryDetailDialogTest {

    public DetailActivity activity;

    @Before
    public void openLibsTab() throws Exception {
        // Each test starts from the fixture package installed in the host's package manager, then
        // opens its detail screen.
        TestApk.install(RuntimeEnvironment.getApplication());
        activity = DetailActivityTest.open(TestApk.PACKAGE, false);
    }

    /** Taps the Libs tab's row and waits for the dialog's rows. */
    public LibraryDetailDialog openRow(int position) throws Exception {
        // Page 5 of the detail screen is the Libs list.
        LibraryListFragment libs = DetailActivityTest.page(activity, 5);
        DetailActivityTest.click(libs.recyclerView, position);
        // Runs the queued click work so that the dialog is added to the fragment manager before it
        // is looked up by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        LibraryDetailDialog dialog = (LibraryDetailDialog) activity.getSupportFragmentManager()
            .findFragmentByTag(LibraryDetailDialog.class.getName());
        // The rows are loaded off the main thread; waitFor keeps idling the main looper until they
        // arrive.
        TestApk.waitFor(() -> !dialog.adapter.items.isEmpty());
        return dialog;
    }

    public List<String> rows(LibraryDetailDialog dialog) {
        List<String> rows = new ArrayList<>();
        for (InfoRow row : dialog.adapter.items) {
            // Kind 6 rows become their bare value, kind 0 rows become a heading such as "#
            // Symbols", and any other row becomes "Label = value".
            rows.add(row.kind == 6 ? row.value : row.kind == 0 ? "# " + activity.getString(row.resId)
                : activity.getString(row.resId) + " = " + row.value);
        }
        return rows;
    }

    @Test
    public void linkedLibraryShowsArchitectureDependenciesAndSymbols() throws Exception {
        LibraryDetailDialog dialog = openRow(0);
        assertEquals("libwave (so)", dialog.titleView.getText().toString());
        List<String> rows = rows(dialog);
        // ABI_DIR follows the host's CPU, and so does the gcc-built library, so the expected
        // machine is chosen the same way.
        String machine = TestApk.ABI_DIR.contains("arm64") ? "AArch64" : "x86_64";
        assertEquals("Path = " + TestApk.ABI_DIR + "libwave.so", rows.get(0));
        assertTrue(rows.get(1).startsWith("Size = "));
        assertEquals("Architecture = " + machine + " (64-bit)", rows.get(2));
        assertEquals("# Dependencies", rows.get(3));
        // The only dependency row between the heading and the dynamic symbols is libm, which comes
        // from gcc's -lm.
        assertEquals(List.of("libm.so.6"), rows.subList(4, rows.indexOf("# Dynamic symbols")));
        List<String> dynamic = rows.subList(rows.indexOf("# Dynamic symbols"), rows.indexOf("# Symbols"));
        // wave is defined in the library and cos is imported from libm, and both appear among the
        // dynamic symbols.
        assertTrue(dynamic.toString(), dynamic.contains("wave") && dynamic.contains("cos"));
        assertTrue(rows.subList(rows.indexOf("# Symbols"), rows.size()).contains("wave"));
    }

    @Test
    public void strippedLibraryHasNoSymbolsSection() throws Exception {
        // libplain was built with -s, so the function survives only in the dynamic symbol table.
        List<String> rows = rows(openRow(1));
        assertTrue(rows.toString(), rows.contains("answer"));
        assertFalse(rows.contains("# Symbols"));
        assertFalse(rows.contains("libm.so.6"));
    }

    @Test
    public void missingArgumentsCloseAndAnEntryThatIsNoElfShowsTheEmptyText() throws Exception {
        LibraryDetailDialog noArgs = new LibraryDetailDialog();
        noArgs.setArguments(new Bundle());
        noArgs.show(activity.getSupportFragmentManager(), "none");
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog without arguments removes itself, so its tag is gone once the looper has run.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("none"));

        LibraryDetailDialog notElf = new LibraryDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("package_info", activity.packageInfo);
        // classes.dex is an entry of the APK but not an ELF file.
        args.putString("lib_path", "classes.dex");
        notElf.setArguments(args);
        notElf.show(activity.getSupportFragmentManager(), "dex");
        shadowOf(Looper.getMainLooper()).idle();
        // The empty text is set by the background load, so the test waits for it rather than
        // checking at once.
        TestApk.waitFor(() -> "Nothing to show".contentEquals(notElf.emptyView.getText()));
        assertTrue(notElf.adapter.items.isEmpty());
        assertEquals(View.VISIBLE, notElf.emptyView.getVisibility());
    }
}
