/*
 * Builds in memory a 512-byte big-endian 32-bit ELF file with seven sections, writes it to a temp
 * file, and checks that ElfParser and ElfSymbolReader read it back. build lays the file out as a
 * 52-byte header, 7 section headers of 40 bytes, and then the section data, using one running
 * offset. The test then reads the machine, the names that DT_NEEDED entries point to, and the
 * values of the symbols in both symbol tables.
 */
package app.apk.analyzer.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.apk.analyzer.elf.parser.DynamicEntry;
import app.apk.analyzer.elf.parser.ElfHeader;
import app.apk.analyzer.elf.parser.ElfParser;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** Reads a hand-built big-endian ELF32 MIPS file, to catch byte-order and 32-bit faults. */
public class ElfParserTest {

    // A symbol is {st_name, st_value, st_size, info|other|shndx}.
    private static byte[] words(int... words) {
        // Each int goes in as four bytes, high byte first, since ByteBuffer is big-endian by
        // default, which is the byte order this file declares.
        ByteBuffer b = ByteBuffer.allocate(words.length * 4);
        for (int w : words) {
            b.putInt(w);
        }
        return b.array();
    }

    // Sections: null, .dynstr, .dynamic, .dynsym, .symtab, .strtab, .shstrtab.
    static byte[] build() {
        // Offsets into .dynstr: libc.so is at 1, libz.so at 9 and dyn_fn at 17, and its total
        // length is 24. The dynamic pairs (1,1), (1,9) name these libraries, and (10,24) gives
        // that length.
        byte[][] data = {new byte[0], "\0libc.so\0libz.so\0dyn_fn\0".getBytes(),
                words(1, 1, 10, 24, 1, 9, 0, 0), // DT_NEEDED, DT_STRSZ, DT_NEEDED, DT_NULL
                words(0, 0, 0, 0, 17, 0x80001234, 0, 0x1200fff1),
                words(0, 0, 0, 0, 1, 0x100, 0, 0x1200fff1), "\0sym_fn\0".getBytes(),
                "\0.dynstr\0.dynamic\0.dynsym\0.symtab\0.strtab\0.shstrtab\0".getBytes()};
        // sh_name, sh_type, sh_link, sh_info, sh_entsize
        int[][] headers = {{0, 0, 0, 0, 0}, {1, 3, 0, 0, 0}, {9, 6, 1, 0, 8}, {18, 11, 1, 1, 16},
                {26, 2, 5, 1, 16}, {34, 3, 0, 0, 0}, {42, 3, 0, 0, 0}};
        ByteBuffer out = ByteBuffer.allocate(1024);
        // The 52 header bytes are filled in last by absolute puts, which leave the position at the
        // end of the data.
        out.position(52); // ELF header, section headers, data
        // Data starts after the 7 headers: 52 + 40 * 7 = 332.
        int offset = 52 + 40 * data.length;
        for (int i = 0; i < data.length; i++) {
            int[] h = headers[i];
            // Each header gives flags and address 0, the running file offset, the section's
            // length, and alignment 1.
            out.putInt(h[0]).putInt(h[1]).putInt(0).putInt(0).putInt(offset).putInt(data[i].length)
                    .putInt(h[2]).putInt(h[3]).putInt(1).putInt(h[4]);
            offset += data[i].length;
        }
        for (byte[] d : data) {
            out.put(d);
        }
        // ELFCLASS32, ELFDATA2MSB, ET_DYN, EM_MIPS, e_version, e_shoff, e_shentsize/shnum/shstrndx
        out.putInt(0, 0x7f454c46).putInt(4, 0x01020100).putInt(16, 0x30008).putInt(20, 1).putInt(32, 52);
        // Writes e_shentsize 40 and e_shnum 7 as two shorts at 46 and 48; e_shstrndx 6 points at
        // .shstrtab.
        out.putInt(46, 0x280007).putShort(50, (short) 6);
        // The position stands at 332 + 180 data bytes, so the file is 512 bytes and the unused
        // part of the 1024-byte buffer is cut off.
        return Arrays.copyOf(out.array(), out.position());
    }

    @Test
    public void readsBigEndianElf32() throws Exception {
        File file = File.createTempFile("elf", ".so");
        file.deleteOnExit();
        Files.write(file.toPath(), build());

        ElfParser parser = new ElfParser(file);
        assertTrue(parser.header.is32Bit());
        assertEquals(ElfHeader.Machine.MIPS, parser.header.machine);
        byte[] strings = parser.readDynamicStringTable();
        StringBuilder needed = new StringBuilder();
        for (DynamicEntry entry : parser.dynamicEntries) {
            if (entry.getTag() == DynamicEntry.Tag.NEEDED) {
                // Each DT_NEEDED value is an offset into .dynstr, so the values 1 and 9 read back
                // as libc.so and libz.so.
                needed.append(ElfParser.readString(strings, (int) entry.value)).append(' ');
            }
        }
        // The trailing space comes from appending one after each name.
        assertEquals("libc.so libz.so ", needed.toString());

        ElfSymbolReader r = new ElfSymbolReader(file);
        // The expected value has its top bit set, so it passes only if st_value is read as
        // unsigned; a sign-extended read gives a negative long.
        assertEquals(Map.of("dyn_fn", 0x80001234L),
                r.readSymbols(r.dynSymOffset, r.dynSymSize, r.dynStrOffset, r.dynStrSize));
        assertEquals(Map.of("sym_fn", 0x100L),
                r.readSymbols(r.symTabOffset, r.symTabSize, r.strTabOffset, r.strTabSize));
        r.close();
    }
}
