package app.apkinfo;

/**
 * One tab of the detail screen: its icon and its title, both resource ids.
 */
public class TabItem {

    public int iconRes;
    public int titleRes;

    public TabItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
