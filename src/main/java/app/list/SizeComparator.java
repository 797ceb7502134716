/*
 * Orders app entries largest sortRank, the loaded size, first, with ties broken by label; entries
 * still at -1 sort after every measured one.
 */
package app.list;

import app.apkinfo.AppEntry;

import java.text.Collator;
import java.util.Comparator;

public final class SizeComparator implements Comparator {
    public final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object object1, Object object2) {
        AppEntry entry1 = (AppEntry) object1;
        AppEntry entry2 = (AppEntry) object2;
        return entry1.sortRank < entry2.sortRank ? 1 : entry1.sortRank > entry2.sortRank ? -1 :  collator.compare(entry1.label, entry2.label);
    }
}
