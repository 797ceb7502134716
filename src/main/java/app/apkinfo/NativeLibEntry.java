/*
 * Name and byte size of one native library, as AppUtils.getNativeLib returns them.
 */
package app.apkinfo;

public class NativeLibEntry {

    public String name;
    public long size;

    public NativeLibEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
