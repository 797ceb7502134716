/*
 * One list row shared by several tasks. It holds either a string-resource label (resId set, text
 * null) or literal text (resId -1), with optional detail and extra strings, plus a kind number
 * that each constructor chooses.
 */
package app.apkinfo;

public class InfoItem {

    public static final int EXTENDED = 1;
    public static final int SHORTCUT = 6;

    public String text;
    public String detail;
    public String extra;
    public int kind;
    public int resId;

    public InfoItem(int resId, String detail, int option) {
        this.resId = resId;
        this.text = null;
        this.detail = detail;
        this.extra = null;
        this.kind = option;
    }

    public InfoItem(int resId, String detail, String extra) {
        this.resId = resId;
        this.text = null;
        this.detail = detail;
        this.extra = extra;
        this.kind = EXTENDED;
    }

    /**
     * Text alone gets kind SHORTCUT with no detail or extra.
     */
    public InfoItem(String text) {
        this.resId = -1;
        this.text = text;
        this.detail = null;
        this.extra = null;
        this.kind = SHORTCUT;
    }

    /**
     * Here option goes into resId rather than kind, and kind is fixed at 8. ComponentTask passes
     * its componentColor values this way.
     */
    public InfoItem(String text, int option) {
        this.resId = option;
        this.text = text;
        this.detail = null;
        this.extra = null;
        this.kind = 8;
    }

    /**
     * Text with detail always gets kind 5, the same kind GeneralInfoTask passes explicitly for its
     * resource rows.
     */
    public InfoItem(String text, String detail) {
        this.resId = -1;
        this.text = text;
        this.detail = detail;
        this.extra = null;
        this.kind = 5;
    }

    public InfoItem(String text, String detail, String extra, int kind) {
        this.resId = -1;
        this.text = text;
        this.detail = detail;
        this.extra = extra;
        this.kind = kind;
    }

    public InfoItem(String text, String detail, String extra) {
        this.resId = -1;
        this.text = text;
        this.detail = detail;
        this.extra = extra;
        this.kind = EXTENDED;
    }
}
