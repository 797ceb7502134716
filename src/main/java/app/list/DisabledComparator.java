/*
 * Orders entries with selected set ahead of unselected ones, then by label with the default
 * locale's collator; a selected entry precedes an unselected one whatever their labels.
 */
package app.list;

import app.apkinfo.AppEntry;

import java.text.Collator;
import java.util.Comparator;

public final class DisabledComparator implements Comparator {
    public final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object object1, Object object2) {
        AppEntry entry1 = (AppEntry) object1;
        AppEntry entry2 = (AppEntry) object2;
        int compareResult = 0;
        boolean selected1 = entry1.selected;
        boolean selected2 = entry2.selected;
        if (selected1 != selected2) {compareResult = selected2 ? 1 : -1;}
        return (compareResult == 0) ? collator.compare(entry1.label, entry2.label) : compareResult;
    }
}
