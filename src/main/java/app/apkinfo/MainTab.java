package app.apkinfo;

/**
 * One card of the main tabs screen: its title, tips, icon and background resources, plus a
 * selected flag, kept together.
 */
public class MainTab {

    public int titleRes;
    public int tipsRes;
    public int iconRes;
    public int backgroundRes;
    public boolean selected;

    public MainTab(int titleRes, int tipsRes, int iconRes, int backgroundRes, boolean selected) {
        this.titleRes = titleRes;
        this.tipsRes = tipsRes;
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
        this.selected = selected;
    }
}
