/*
 * Parses an ELF file eagerly in its constructor. It checks the identification bytes, takes class,
 * byte order, machine and section header table location from the header, keeps every section
 * header, and reads the dynamic section up to its DT_NULL entry. Afterwards findSection and
 * linkedSection answer from the kept headers, while read, readDynamicStringTable and readString
 * fetch and decode further bytes on demand. word and read both depend on header.elfClass and
 * header.bigEndian, so those are set before any multi-byte field is read.
 */
package app.apk.analyzer.elf.parser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ELF header, section headers and dynamic section of a 32- or 64-bit file of either byte
 * order. The file is opened for each read only, so nothing is left open.
 */
public class ElfParser {

    private static final int SHT_DYNAMIC = 6;

    /** The section header fields the readers use. */
    public static class Section {
        public final int type;
        public final int link;
        public final long offset;
        public final long size;

        private Section(int type, int link, long offset, long size) {
            this.type = type;
            this.link = link;
            this.offset = offset;
            this.size = size;
        }
    }

    private final File file;
    private final List<Section> sections = new ArrayList<>();
    public final ElfHeader header = new ElfHeader();
    public final List<DynamicEntry> dynamicEntries = new ArrayList<>();

    public ElfParser(File file) throws IOException {
        this.file = file;
        // This first read uses the default little-endian order, which is harmless because only
        // single bytes of e_ident are inspected.
        byte[] ident = read(0, 16).array();
        if (ident[0] != 0x7f || ident[1] != 'E' || ident[2] != 'L' || ident[3] != 'F') {
            throw new IOException("Not an ELF file");
        }
        if (ident[4] != 1 && ident[4] != 2) {
            throw new IOException("Unknown ELF class " + ident[4]);
        }
        if (ident[5] != 1 && ident[5] != 2) {
            throw new IOException("Unknown ELF data encoding " + ident[5]);
        }
        header.elfClass = ident[4] == 1 ? ElfClass.CLASS_32 : ElfClass.CLASS_64;
        // An EI_DATA value of 2 means big-endian; from here on every read wraps its bytes in this
        // order.
        header.bigEndian = ident[5] == 2;
        boolean is32 = header.is32Bit();

        // 52 and 64 bytes are the sizes of the 32- and 64-bit ELF headers. e_machine sits at 18,
        // and e_shoff, e_shentsize and e_shnum sit at the class-specific offsets used below.
        ByteBuffer h = read(0, is32 ? 52 : 64);
        header.machine = ElfHeader.Machine.of(h.getShort(18) & 0xffff);
        header.shOff = word(h, is32 ? 0x20 : 0x28);
        header.shEntSize = h.getShort(is32 ? 0x2e : 0x3a) & 0xffff;
        header.shNum = h.getShort(is32 ? 0x30 : 0x3c) & 0xffff;
        // An entry smaller than a section header would put the fields read below outside the
        // entry, and a zero size would make the loop step by zero.
        if (header.shNum > 0 && header.shEntSize < (is32 ? 40 : 64)) {
            throw new IOException("Bad section header size " + header.shEntSize);
        }

        // With shNum 0 the buffer is empty and no sections are kept, so every findSection returns
        // null.
        ByteBuffer sh = read(header.shOff, (long) header.shNum * header.shEntSize);
        for (int p = 0; p < sh.capacity(); p += header.shEntSize) {
            // Each entry has sh_type at 4, sh_offset at 16 or 24, sh_size at 20 or 32 and sh_link
            // at 24 or 40, for 32- or 64-bit files.
            sections.add(new Section(sh.getInt(p + 4), sh.getInt(p + (is32 ? 24 : 40)),
                    word(sh, p + (is32 ? 16 : 24)), word(sh, p + (is32 ? 20 : 32))));
        }

        Section dynamic = findSection(SHT_DYNAMIC);
        if (dynamic != null) {
            ByteBuffer d = read(dynamic.offset, dynamic.size);
            // Each entry is a d_tag and a d_val of one word each, so the value sits at entSize /
            // 2. Trailing bytes shorter than an entry are ignored.
            int entSize = is32 ? 8 : 16;
            for (int p = 0; p + entSize <= d.capacity(); p += entSize) {
                DynamicEntry entry = new DynamicEntry(word(d, p), word(d, p + entSize / 2));
                if (entry.getTag() == DynamicEntry.Tag.NULL) {
                    break;
                }
                dynamicEntries.add(entry);
            }
        }
    }

    /** The string table the dynamic section links to, or an empty array without one. */
    public byte[] readDynamicStringTable() throws IOException {
        Section dynamic = findSection(SHT_DYNAMIC);
        if (dynamic == null) {
            return new byte[0];
        }
        Section strings = linkedSection(dynamic);
        // Throws through linkedSection when the dynamic section's link index is out of range.
        return read(strings.offset, strings.size).array();
    }

    /** The NUL-terminated UTF-8 string at offset. */
    public static String readString(byte[] table, int offset) {
        int end = offset;
        // An offset equal to the table length gives an empty string, and a missing terminator ends
        // the string at the table's end.
        while (end < table.length && table[end] != 0) {
            end++;
        }
        return new String(table, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** The first section of the given sh_type, or null. */
    public Section findSection(int type) {
        for (Section section : sections) {
            if (section.type == type) {
                return section;
            }
        }
        return null;
    }

    /** The section named by the sh_link of the given one. */
    public Section linkedSection(Section section) throws IOException {
        // sh_link is an index into the section header table; for example, 5 selects the sixth kept
        // section.
        if (section.link < 0 || section.link >= sections.size()) {
            throw new IOException("Bad sh_link " + section.link);
        }
        return sections.get(section.link);
    }

    /** size bytes at offset, in a heap buffer set to the file's byte order. */
    public ByteBuffer read(long offset, long size) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Comparing offset with length - size keeps a large offset plus size from overflowing
            // a long and slipping past the check.
            if (offset < 0 || size < 0 || offset > raf.length() - size) {
                throw new IOException("Range " + offset + "+" + size + " is outside the file");
            }
            byte[] data = new byte[(int) size];
            raf.seek(offset);
            raf.readFully(data);
            return ByteBuffer.wrap(data).order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        }
    }

    /** An address-sized (Elf32_Word/Elf64_Xword) unsigned value. */
    private long word(ByteBuffer buffer, int pos) {
        // Masking makes a 32-bit 0xffffffff come out as 4294967295 rather than -1; 64-bit values
        // are taken as read.
        return header.is32Bit() ? buffer.getInt(pos) & 0xffffffffL : buffer.getLong(pos);
    }
}
