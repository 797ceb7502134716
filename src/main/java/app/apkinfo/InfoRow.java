/*
 * A simpler row for file details. Kind 0 is a resource-only header, kind 5 a resource label with a
 * value, and kind 6 a bare value with resId -1.
 */
package app.apkinfo;

public class InfoRow {

    public int kind;
    public int resId;
    public String value;

    public InfoRow(int resId) {
        this.resId = resId;
        this.kind = 0;
    }

    public InfoRow(int resId, String value) {
        this.resId = resId;
        this.value = value;
        this.kind = 5;
    }

    public InfoRow(String value) {
        this.resId = -1;
        this.value = value;
        this.kind = 6;
    }
}
