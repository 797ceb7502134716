/*
 * Runs the launcher screen, which routes each way of opening an archive into DetailActivity
 * through openArchive. MainTabsFragment reports its tabs to onTabSelected: the apps tab pushes
 * AppListFragment, the folder tab asks a document picker for an APK whose result is copied to the
 * cache, and the manual tab asks for a typed path. The toolbar buttons, the popup menu and the
 * search box act on the apps list only when appList() finds it in the container. The popup reports
 * a row position, which onMenuItemClick turns back into an action through menuItems.
 */
package com.pridevan.android.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.apkinfo.MenuEntry;
import app.ui.dialogs.AboutDialog;
import app.ui.dialogs.ApmDialog;
import app.ui.dialogs.RateDialog;
import app.ui.main.AppListFragment;
import app.ui.main.MainTabsFragment;
import app.ui.popup.ContextMenuPopup;
import app.util.AppUtils;

import com.google.common.io.Files;
import com.pridevan.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the main cards, the installed apps list, and opening an APK file by picker or by
 * path.
 */
public class MainActivity
    extends AppCompatActivity
    implements View.OnClickListener,
               MainTabsFragment.TabSelectionListener,
               ContextMenuPopup.MenuItemListener,
               SearchView.OnQueryTextListener
{
    /**
     * Request code for the APK picker; onActivityResult ignores results that carry any other code.
     */
    public static final int PICK_APK = 1;

    public SearchView searchView;
    public ContextMenuPopup mainMenu;
    public List<MenuEntry> menuItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppUtils.setStatusBarColor(this, R.color.main_primary);
        findViewById(android.R.id.home).setOnClickListener(this);
        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(R.id.user_sort).setOnClickListener(this);
        // The search box is the view with the platform's button2 id; typing in it goes to
        // onQueryTextChange below.
        searchView = findViewById(android.R.id.button2);
        searchView.setOnQueryTextListener(this);
        AppUtils.setSearchableInfo(this, searchView);

        // The actions 20 and 21 are the codes that AppListFragment.setUserAppsFilter takes.
        menuItems = new ArrayList<>();
        // onMenuItemClick reads menuItems.get(position).action, so the order of this list has to
        // match the rows the popup shows.
        menuItems.add(new MenuEntry(20, R.string.app_name));
        menuItems.add(new MenuEntry(21, 20, false, R.string.menu_user_apps));
        menuItems.add(new MenuEntry(21, 21, false, R.string.menu_system_apps));
        menuItems.add(new MenuEntry(21, 40, false, R.string.about));
        menuItems.add(new MenuEntry(21, 41, false, R.string.menu_rate));
        menuItems.add(new MenuEntry(21, 42, false, R.string.apk_manager));
        mainMenu = new ContextMenuPopup(this, Gravity.TOP | Gravity.RIGHT, menuItems, R.id.main_more);
        mainMenu.itemListener = this;

        // On a recreation the fragment manager restores the tabs fragment itself, so adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MainTabsFragment()).commit();
        }
    }

    /**
     * The listener is a plain field and is not saved, so it is set here for new fragments and for
     * restored ones alike.
     */
    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        if (fragment instanceof MainTabsFragment) {
            ((MainTabsFragment) fragment).listener = this;
        }
    }

    @Override
    public void onTabSelected(int tabIconRes)
    {
        // The list replaces the tabs and goes on the back stack, so Back, or the home button
        // through onBackPressed, returns to the tabs.
        if (tabIconRes == R.drawable.ic_apps) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AppListFragment())
                .addToBackStack(null)
                .commit();
        } else if (tabIconRes == R.drawable.ic_folder) {
            // The picked document comes back in onActivityResult under PICK_APK.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/vnd.android.package-archive"), PICK_APK);
        } else if (tabIconRes == R.drawable.ic_manual) {
            final EditText pathView = new EditText(this);
            pathView.setHint(R.string.apk_path_hint);
            new AlertDialog.Builder(this)
                .setTitle(R.string.tips_manual)
                .setView(pathView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openArchive(pathView.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a foreign request or a result without a URI is dropped without any
        // message.
        if (requestCode != PICK_APK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked document is copied into the cache, so the detail screen gets a file path.
        File copy = new File(getCacheDir(), "local.apk");
        // The stream is closed by try-with-resources, and the detail screen opens only after the
        // whole copy has been written.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.asByteSink(copy).writeFrom(in);
            openArchive(copy.getPath());
        } catch (IOException e) {
            // A read or write failure shows a short error and opens nothing.
            Toast.makeText(this, R.string.fatal_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void openArchive(String path)
    {
        startActivity(new Intent(this, DetailActivity.class)
            .putExtra("path_package", path)
            .putExtra("from", true));
    }

    /**
     * The installed apps list when it is the shown page, else null.
     */
    public AppListFragment appList()
    {
        // Whatever fragment currently fills the container; while the tabs are shown this is not an
        // AppListFragment, so callers get null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof AppListFragment ? (AppListFragment) fragment : null;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == android.R.id.button1) {
            mainMenu.show();
        } else if (id == R.id.user_sort && appList() != null) {
            appList().showSortMenu();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
    }

    @Override
    public void onMenuItemClick(int itemId, View view, int position)
    {
        int action = menuItems.get(position).action;
        // Actions 20 and 21 are dropped while the list is not shown; 40, 41 and 42 open their
        // dialogs from either page.
        if ((action == 20 || action == 21) && appList() != null) {
            appList().setUserAppsFilter(action);
        } else if (action == 40) {
            new AboutDialog().show(getSupportFragmentManager(), AboutDialog.class.getName());
        } else if (action == 41) {
            new RateDialog().show(getSupportFragmentManager(), RateDialog.class.getName());
        } else if (action == 42) {
            new ApmDialog().show(getSupportFragmentManager(), ApmDialog.class.getName());
        }
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (appList() != null) {
            // Each change of the query filters the list at once, so no submit is needed.
            appList().adapter.getFilter().filter(newText);
        }
        // Returning false leaves the SearchView to its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Filtering already happened in onQueryTextChange, so submitting only takes focus off the
        // box.
        searchView.clearFocus();
        return false;
    }
}
