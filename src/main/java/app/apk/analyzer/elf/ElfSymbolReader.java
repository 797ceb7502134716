package app.apk.analyzer.elf;

import app.apk.analyzer.elf.parser.ElfParser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/** Finds the dynamic and full symbol tables of an ELF file and reads them as name -> st_value. */
public class ElfSymbolReader {

    private static final int SHT_SYMTAB = 2;
    private static final int SHT_DYNSYM = 11;

    private final ElfParser parser;

    // Filled lazily by the caller through readSymbols.
    public Map<String, Long> dynamicSymbols;
    public Map<String, Long> symbols;

    // Table locations; all 0 when the table is absent (symTab* in a stripped file).
    public long dynSymOffset, dynSymSize, dynStrOffset, dynStrSize;
    public long symTabOffset, symTabSize, strTabOffset, strTabSize;

    public ElfSymbolReader(File file) throws IOException {
        parser = new ElfParser(file);
        ElfParser.Section dynSym = parser.findSection(SHT_DYNSYM);
        if (dynSym != null) {
            ElfParser.Section dynStr = parser.linkedSection(dynSym);
            dynSymOffset = dynSym.offset;
            dynSymSize = dynSym.size;
            dynStrOffset = dynStr.offset;
            dynStrSize = dynStr.size;
        }
        ElfParser.Section symTab = parser.findSection(SHT_SYMTAB);
        if (symTab != null) {
            ElfParser.Section strTab = parser.linkedSection(symTab);
            symTabOffset = symTab.offset;
            symTabSize = symTab.size;
            strTabOffset = strTab.offset;
            strTabSize = strTab.size;
        }
    }

    /** name -> st_value of every named symbol in the table. */
    public Map<String, Long> readSymbols(long symOffset, long symSize, long strOffset, long strSize) throws IOException {
        Map<String, Long> result = new HashMap<>();
        if (symSize == 0) {
            return result;
        }
        ByteBuffer syms = parser.read(symOffset, symSize);
        byte[] strings = parser.read(strOffset, strSize).array();
        boolean is32 = parser.header.is32Bit();
        int entSize = is32 ? 16 : 24; // sizeof(Elf32_Sym), sizeof(Elf64_Sym)
        for (int p = 0; p + entSize <= syms.capacity(); p += entSize) {
            int name = syms.getInt(p);
            if (name < 0 || name > strings.length) {
                throw new IOException("Bad symbol name offset " + name);
            }
            String symbol = ElfParser.readString(strings, name);
            if (!symbol.isEmpty()) {
                result.put(symbol, is32 ? syms.getInt(p + 4) & 0xffffffffL : syms.getLong(p + 8));
            }
        }
        return result;
    }

    /** Nothing is held open between reads (ElfParser opens the file per read), so nothing to release. */
    public void close() {
    }
}
