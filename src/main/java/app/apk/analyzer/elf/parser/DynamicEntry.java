package app.apk.analyzer.elf.parser;

/** One entry of the dynamic section. */
public class DynamicEntry {

    public enum Tag {
        NULL,   // DT_NULL = 0, ends the section
        NEEDED, // DT_NEEDED = 1, value is a string table offset
        OTHER
    }

    private final Tag tag;
    public final long value;

    DynamicEntry(long tag, long value) {
        this.tag = tag == 0 ? Tag.NULL : tag == 1 ? Tag.NEEDED : Tag.OTHER;
        this.value = value;
    }

    public Tag getTag() {
        return tag;
    }
}
