/*
 * Pairs dumped text with the digest that TextDigest computed from that same text.
 */
package app.apkinfo;

public class DumpResult {

    public String content;
    public String digest;

    public DumpResult(String content, String digest) {
        this.content = content;
        this.digest = digest;
    }


}
