package app.apkinfo;

/**
 * Per-file counts of dynamic, symbol, static and relocation entries, plus a stripped flag, kept
 * together.
 */
public class ElfStats {

    public int dynamicCount;
    public int symbolCount;
    public int staticCount;
    public int relocCount;
    public boolean stripped;

    public ElfStats(int dynamicCount, int symbolCount, int staticCount, int relocCount, boolean stripped) {
        this.dynamicCount = dynamicCount;
        this.symbolCount = symbolCount;
        this.staticCount = staticCount;
        this.relocCount = relocCount;
        this.stripped = stripped;
    }
}
