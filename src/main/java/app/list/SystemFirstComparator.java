package app.list;

import android.content.pm.ApplicationInfo;

import app.apkinfo.AppEntry;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts entries that are enabled and carry flag bit 8388608 ahead of the rest. Entries in the same
 * group sort by label.
 */
public final class SystemFirstComparator implements Comparator {
    public final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object o, Object o2) {
        AppEntry o1 = (AppEntry) o;
        AppEntry o22 = (AppEntry) o2;
        // A missing appInfo on either side, or a missing second entry, counts as equal, so such
        // pairs keep no defined order.
        if (o1.appInfo == null || o22 == null || o22.appInfo == null) {
            return 0;
        }
        boolean s1 = false;
        boolean s2 = false;
        if (o1.appInfo.enabled && (o1.appInfo.flags & 8388608) != 0) {
            s1 = true;
        }
        if (o22.appInfo.enabled && (o22.appInfo.flags & 8388608) != 0) {
            s2 = true;
        }
        if (s1 != s2) {
            return s1 ? -1 : 1;
        }
        return collator.compare(o1.label, o22.label);
    }
}
