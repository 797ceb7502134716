package app.apkinfo;

/**
 * One row of a popup menu. type is the row's view type (20 header, 21 item, 22 checkable item);
 * action is the code that a click hands on, such as a sort order.
 */
public class MenuEntry {

    public int type;
    public int action;
    public boolean checked;
    public int title;

    public MenuEntry(int type, int title) {
        this(type, 0, false, title);
    }

    public MenuEntry(int type, int action, boolean checked, int title) {
        this.type = type;
        this.action = action;
        this.checked = checked;
        this.title = title;
    }
}
