/*
 * Holds the ELF header values that ElfParser fills while parsing; the package-private fields serve
 * only the parser. Machine maps a raw e_machine value to a display name.
 */
package app.apk.analyzer.elf.parser;

/** The ELF header fields the app shows and the parser needs. */
public class ElfHeader {

    /** e_machine values. */
    public enum Machine {
        X86(3, "x86"),
        MIPS(8, "MIPS"),
        ARM(40, "ARM"),
        X86_64(62, "x86_64"),
        AARCH64(183, "AArch64"),
        UNKNOWN(-1, "Unknown");

        final int code;
        public final String displayName;

        Machine(int code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }

        /**
         * This is a linear scan. UNKNOWN's code of -1 never equals the unsigned 16-bit value the
         * parser passes in, so UNKNOWN is reached only by falling through the loop.
         */
        static Machine of(int code) {
            for (Machine machine : values()) {
                if (machine.code == code) {
                    return machine;
                }
            }
            return UNKNOWN;
        }
    }

    public ElfClass elfClass;
    public Machine machine;
    boolean bigEndian;
    long shOff;
    int shEntSize;
    int shNum;

    public boolean is32Bit() {
        return elfClass == ElfClass.CLASS_32;
    }
}
