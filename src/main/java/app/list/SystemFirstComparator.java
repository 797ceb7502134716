package app.list;

import android.content.pm.ApplicationInfo;

import app.apkinfo.AppEntry;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts entries that are enabled and carry FLAG_INSTALLED ahead of the rest. Entries in the same
 * group sort by label.
 */
public final class SystemFirstComparator implements Comparator {
    public final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object object1, Object object2) {
        AppEntry entry1 = (AppEntry) object1;
        AppEntry entry2 = (AppEntry) object2;
        // A missing appInfo on either side, or a missing second entry, counts as equal, so such
        // pairs keep no defined order.
        if (entry1.appInfo == null || entry2 == null || entry2.appInfo == null) {
            return 0;
        }
        boolean installed1 = false;
        boolean installed2 = false;
        if (entry1.appInfo.enabled && (entry1.appInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
            installed1 = true;
        }
        if (entry2.appInfo.enabled && (entry2.appInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
            installed2 = true;
        }
        if (installed1 != installed2) {
            return installed1 ? -1 : 1;
        }
        return collator.compare(entry1.label, entry2.label);
    }
}
