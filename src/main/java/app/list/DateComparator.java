/*
 * Orders app entries newest first by sortKey, which holds the update or install time, and breaks
 * ties by label with the default locale's collator.
 */
package app.list;

import app.apkinfo.AppEntry;

import java.text.Collator;
import java.util.Comparator;

public final class DateComparator  implements Comparator {
    public final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object object1, Object object2) {
        AppEntry entry1 = (AppEntry) object1;
        AppEntry entry2 = (AppEntry) object2;
        return entry1.sortKey < entry2.sortKey ? 1 : entry1.sortKey > entry2.sortKey ? -1 : collator.compare(entry1.label, entry2.label);
    }
}
