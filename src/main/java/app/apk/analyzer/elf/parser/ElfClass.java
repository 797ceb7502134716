package app.apk.analyzer.elf.parser;

/** e_ident[EI_CLASS]: 32- or 64-bit objects. */
public enum ElfClass {
    CLASS_32,
    CLASS_64
}
