/*
 * Builds one list entry for an installed app from its ApplicationInfo. It copies the package name,
 * reads the system flag and loads a label, and it works out an enabled state through a reflected
 * field when one is given.
 */
package app.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class AppEntry {

    public boolean enabled;
    public boolean selected;
    public boolean system;
    public long sortRank;
    public String packageName;
    public ApplicationInfo appInfo;
    public long sortKey;
    public String label;
    public Drawable icon;

    /**
     * field must be an int field readable on ApplicationInfo. A value that is not an Integer
     * throws ClassCastException, which is not caught. When field is null or access fails, enabled
     * keeps its default false.
     */
    public AppEntry(PackageManager packageManager, Field field, ApplicationInfo info) {
        this.appInfo = info;
        this.sortRank = -1;
        this.sortKey = -1;
        this.packageName = info.packageName;

        this.system = (this.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        this.selected = false;
        packageManager.getLaunchIntentForPackage(this.packageName);

        if (this.label == null) {
            CharSequence seq = this.appInfo.loadLabel(packageManager);
            // Falls back to the package name when loadLabel returns null.
            this.label = seq != null ? seq.toString() : this.appInfo.packageName;
        }

        if (field != null) {
            try {
                int enabledSetting = (Integer)(field.get(info));
                // A disabled-until-used setting counts as disabled. Any other setting defers to
                // info.enabled, so both checks must pass for the entry to be enabled.
                this.enabled = enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
                if (this.enabled) {
                    this.enabled = info.enabled;
                }
            } catch (IllegalAccessException e) {
            }
        }
    }
}
