/*
 * Orders entries whose enabled flag is false ahead of enabled ones, then by label with the default
 * locale's collator; a disabled entry precedes an enabled one whatever their labels.
 */
package app.list;

import app.apkinfo.AppEntry;

import java.text.Collator;
import java.util.Comparator;

public final class ExternalComparator implements Comparator {
    public final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object object1, Object object2) {
        AppEntry entry1 = (AppEntry) object1;
        AppEntry entry2 = (AppEntry) object2;
        int compareResult = 0;
        boolean enabled1 = entry1.enabled;
        boolean enabled2 = entry2.enabled;
        if (enabled1 != enabled2) compareResult = enabled1 ? 1 : -1;
        return (compareResult == 0) ? collator.compare(entry1.label, entry2.label) : compareResult;
    }
}
