/*
 * Stateless static helpers for the app's screens. All preference calls go to the default shared
 * preferences, and the package helpers turn platform exceptions into null. The ZIP helpers open
 * the APK on each call and close it before returning. decodeXml walks the chunks of a compiled XML
 * file in order, reads the string pool with readPool, formats typed attribute values with
 * formatValue and complex, and feeds an XmlWriter, so a pool chunk must come before the elements
 * that use it.
 */
package app.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.apkinfo.NativeLibEntry;
import app.ui.adapter.TabPagerAdapter;
import app.util.text.digest.TextDigest;
import app.xml.writer.XmlWriter;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's helpers: preferences, package lookups, APK entries, binary XML and the detail pages.
 */
public class AppUtils {

    /**
     * Every getter and setter goes through this one preferences file, so int and boolean values
     * share a single namespace of keys.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setPref(Context context, String key, int value) {
        // apply writes to disk asynchronously, but the new value is visible to getPref at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The installed package with no flags, or null when it is not installed.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        try {
            // Flags of 0 request only the basic package fields.
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The package that installed packageName, or null when none did or it is not installed.
     */
    public static String getInstallerName(PackageManager pm, String packageName) {
        try {
            return pm.getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whether the platform can tell an app's installer (getInstallerPackageName came in API 5).
     */
    public static boolean canTellInstaller() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String toHex(byte[] bs) {
        StringBuilder sb = new StringBuilder(bs.length * 2);
        for (byte b : bs) {
            // The high nibble comes first, in lowercase; the & 0xf undoes sign extension, so byte
            // -1 gives "ff" and 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Text colour of a component row: exported components stand out in red.
     */
    public static int componentColor(boolean exported) {
        return exported ? 0xFFC62828 : 0xFF212121;
    }

    /**
     * Names of the APK's entries that the pattern matches as a whole.
     */
    public static List<String> listEntries(String apk, Pattern pattern) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(apk)) {
            // Entries come in the ZIP's own order, and directory entries are included when they
            // match.
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                if (pattern.matcher(name).matches()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public static NativeLibEntry getNativeLib(String apk, String entry) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            // The name is the last path segment; getSize is the uncompressed size, or -1 when the
            // ZIP does not record it.
            return new NativeLibEntry(new File(entry).getName(), zip.getEntry(entry).getSize());
        }
    }

    /**
     * The entry's bytes; throws when the APK has no such entry.
     */
    public static byte[] readEntry(String apk, String entry) throws IOException {
        // Resources close in reverse order, so the stream is fully read before the ZIP closes.
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry(entry))) {
            return ByteStreams.toByteArray(in);
        }
    }

    /**
     * The entry copied to a temporary file, or null when the APK has no such entry.
     */
    public static File extractEntry(String apk, String entry) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry zipEntry = zip.getEntry(entry);
            if (zipEntry == null) {
                return null;
            }
            // A null suffix makes createTempFile use ".tmp". deleteOnExit removes the file only
            // when the VM exits normally, so callers may delete it sooner.
            File file = File.createTempFile("entry", null);
            file.deleteOnExit();
            try (InputStream in = zip.getInputStream(zipEntry)) {
                // The copy runs while the ZIP is still open, since the entry stream depends on it.
                Files.asByteSink(file).writeFrom(in);
            }
            return file;
        }
    }

    /**
     * The page fragment that TabPagerAdapter registered for position, or null before it exists.
     */
    public static Fragment findPage(FragmentManager fm, ViewPager pager, TabPagerAdapter adapter, int position) {
        // The tag is built from the pager's view id and the adapter's item id for position.
        return fm.findFragmentByTag(TabPagerAdapter.makeSwitcherTag(pager.getId(), adapter.getItemId(position)));
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // colorRes is a colour resource id, resolved to its ARGB value before it is set.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setSearchableInfo(Activity activity, SearchView searchView) {
        SearchManager manager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for this activity's own component, so the
        // activity must declare searchable metadata for the view to get one.
        searchView.setSearchableInfo(manager.getSearchableInfo(activity.getComponentName()));
    }

    /**
     * Decodes a binary Android XML file (a RES_XML_TYPE chunk) into indented XML text, without the
     * XML declaration.
     */
    public static String decodeXml(byte[] bs) {
        // Compiled XML is little-endian throughout.
        ByteBuffer bb = ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN);
        XmlWriter writer = new XmlWriter();
        String[] pool = new String[0];
        // namespace uri to prefix, and prefix/uri pairs not yet written as xmlns attributes
        Map<String, String> prefixes = new HashMap<>();
        List<String> pendingNs = new ArrayList<>();
        // Bytes 4-7 of the file header hold the total size; clamping to the array keeps a declared
        // size larger than the data from steering the walk past the end.
        int end = Math.min(bb.getInt(4), bs.length);
        // Bytes 2-3 hold the header size, so the walk starts at the first chunk after the file
        // header.
        int pos = bb.getShort(2) & 0xffff;
        // Every chunk starts with its type (2 bytes), header size (2) and total size (4), so at
        // least 8 bytes are needed to read one.
        while (pos + 8 <= end) {
            int type = bb.getShort(pos) & 0xffff;
            int size = bb.getInt(pos + 4);
            // node chunks: extension follows the header (line number and comment)
            int ext = pos + (bb.getShort(pos + 2) & 0xffff);
            // The types handled are 0x0001 string pool, 0x0100 start namespace, 0x0102 start
            // element and 0x0103 end element.
            if (type == 0x0001) {
                pool = readPool(bb, pos);
            } else if (type == 0x0100) {
                String prefix = str(pool, bb.getInt(ext));
                String uri = str(pool, bb.getInt(ext + 4));
                // A namespace is kept as uri to prefix for later name lookups and also queued, so
                // it is written once as an xmlns attribute on the next start tag.
                prefixes.put(uri, prefix);
                pendingNs.add(prefix);
                pendingNs.add(uri);
            } else if (type == 0x0102) {
                writer.startTag(qName(pool, prefixes, bb.getInt(ext), bb.getInt(ext + 4)));
                // pendingNs holds prefix and uri alternately, so i steps by 2; a null or empty
                // prefix gives a default xmlns declaration.
                for (int i = 0; i < pendingNs.size(); i += 2) {
                    String prefix = pendingNs.get(i);
                    String uri = TextDigest.getInstance().digest(pendingNs.get(i + 1));
                    if (prefix == null || prefix.isEmpty()) {
                        writer.attribute("", "xmlns", uri);
                    } else {
                        writer.attribute("xmlns", prefix, uri);
                    }
                }
                pendingNs.clear();
                // In the element extension, the ns and name indices come first, then
                // attributeStart (relative to ext), attributeSize and attributeCount as 16-bit
                // values.
                int attrStart = ext + (bb.getShort(ext + 8) & 0xffff);
                int attrSize = bb.getShort(ext + 10) & 0xffff;
                int attrCount = bb.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    // ResXMLTree_attribute: ns, name, rawValue, then Res_value (size, res0, dataType, data)
                    int attr = attrStart + i * attrSize;
                    String prefix = prefixes.get(str(pool, bb.getInt(attr)));
                    int raw = bb.getInt(attr + 8);
                    // A rawValue of -1 means no original string was kept, so the typed value is
                    // formatted from the dataType byte at 15 and the data at 16. For example,
                    // TYPE_INT_BOOLEAN with data -1 gives "true".
                    String value = raw != -1 ? pool[raw] : formatValue(pool, bs[attr + 15] & 0xff, bb.getInt(attr + 16));
                    writer.attribute(prefix == null ? "" : prefix, pool[bb.getInt(attr + 4)], TextDigest.getInstance().digest(value));
                }
            } else if (type == 0x0103) {
                writer.endTag(qName(pool, prefixes, bb.getInt(ext), bb.getInt(ext + 4)));
            }
            // 0x0101 end namespace, 0x0104 CDATA and 0x0180 resource map need no output
            if (size < 8) {
                // A chunk claiming fewer than 8 bytes would not move the position past its own
                // header, so the walk ends there.
                break;
            }
            // Each step skips the whole chunk, including any attribute data in it.
            pos += size;
        }
        return writer.toString();
    }

    private static String[] readPool(ByteBuffer bb, int pos) {
        byte[] bs = bb.array();
        // The pool header has the string count at 8, the flags at 16 and stringsStart at 20, all
        // relative to the chunk start; the offset array begins right after the header, at pos plus
        // headerSize.
        int count = bb.getInt(pos + 8);
        // 0x100 is the pool's UTF-8 flag; without it the strings are UTF-16.
        boolean utf8 = (bb.getInt(pos + 16) & 0x100) != 0;
        int strings = pos + bb.getInt(pos + 20);
        int offsets = pos + (bb.getShort(pos + 2) & 0xffff);
        String[] pool = new String[count];
        for (int i = 0; i < count; i++) {
            int offset = strings + bb.getInt(offsets + i * 4);
            if (utf8) {
                // skips the UTF-16 length, then reads the byte length (one or two bytes each)
                offset += (bs[offset] & 0x80) != 0 ? 2 : 1;
                int len = bs[offset] & 0xff;
                if ((len & 0x80) != 0) {
                    // A set high bit means a two-byte length; for example, bytes 0x81 0x02 give
                    // (0x01 << 8) | 0x02 = 258.
                    len = (len & 0x7f) << 8 | bs[++offset] & 0xff;
                }
                // offset now points at the last length byte, so the text starts at offset + 1.
                pool[i] = new String(bs, offset + 1, len, StandardCharsets.UTF_8);
            } else {
                int len = bb.getShort(offset) & 0xffff;
                if ((len & 0x8000) != 0) {
                    offset += 2;
                    // The same scheme in 16-bit units: a set top bit joins two units into a 31-bit
                    // length counted in UTF-16 code units, hence len * 2 bytes.
                    len = (len & 0x7fff) << 16 | bb.getShort(offset) & 0xffff;
                }
                pool[i] = new String(bs, offset + 2, len * 2, StandardCharsets.UTF_16LE);
            }
        }
        return pool;
    }

    private static String formatValue(String[] pool, int type, int data) {
        switch (type) {
            case TypedValue.TYPE_NULL:
                return "";
            case TypedValue.TYPE_REFERENCE:
                return String.format("@%08x", data);
            case TypedValue.TYPE_ATTRIBUTE:
                return String.format("?%08x", data);
            case TypedValue.TYPE_STRING:
                return pool[data];
            case TypedValue.TYPE_FLOAT:
                return Float.toString(Float.intBitsToFloat(data));
            case TypedValue.TYPE_DIMENSION:
                int unit = data & TypedValue.COMPLEX_UNIT_MASK;
                // unit is the low four bits, and units 0 to 5 take a two-letter slice of the
                // string. For example, unit 1 gives substring(2, 4), which is "dp", and larger
                // units get no suffix.
                return complex(data) + (unit < 6 ? "pxdpspptinmm".substring(unit * 2, unit * 2 + 2) : "");
            case TypedValue.TYPE_FRACTION:
                // Fractions are shown as percentages, with "%" for COMPLEX_UNIT_FRACTION and "%p"
                // for any other unit.
                return complex(data) * 100
                        + ((data & TypedValue.COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_FRACTION ? "%" : "%p");
            case TypedValue.TYPE_INT_DEC:
                return Integer.toString(data);
            case TypedValue.TYPE_INT_HEX:
                return "0x" + Integer.toHexString(data);
            case TypedValue.TYPE_INT_BOOLEAN:
                return data != 0 ? "true" : "false";
            default:
                // Every colour type prints as eight hex digits after '#', and any other unknown
                // type falls back to 0x hex.
                return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT
                        ? String.format("#%08x", data) : "0x" + Integer.toHexString(data);
        }
    }

    // Res_value complex: signed 24-bit mantissa in bits 8-31, radix in bits 4-5
    private static float complex(int data) {
        int radix = (data >> TypedValue.COMPLEX_RADIX_SHIFT) & TypedValue.COMPLEX_RADIX_MASK;
        // The radix sets how many mantissa bits are fractional: 0, 7, 15 or 23. For example, 16dp
        // is data 0x1001 (mantissa 16, radix 0, unit 1), so 0x1000 / 256 / 1 = 16.0. The mask
        // keeps the sign bit, so negative mantissas stay negative.
        return (data & 0xffffff00) / 256f / (1 << new int[] {0, 7, 15, 23}[radix]);
    }

    private static String qName(String[] pool, Map<String, String> prefixes, int ns, int name) {
        String prefix = prefixes.get(str(pool, ns));
        // A null or empty prefix leaves the bare name, so the result is "item" rather than
        // ":item".
        return prefix == null || prefix.isEmpty() ? pool[name] : prefix + ":" + pool[name];
    }

    private static String str(String[] pool, int index) {
        // A negative index, such as -1 for an absent namespace, gives null instead of indexing the
        // pool.
        return index < 0 ? null : pool[index];
    }
}
