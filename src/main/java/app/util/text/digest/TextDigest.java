package app.util.text.digest;

/**
 * Makes text safe to place inside an HTML page: markup characters become entities.
 */
public class TextDigest {

    private static final TextDigest instance = new TextDigest();

    public static TextDigest getInstance() {
        return instance;
    }

    public String digest(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
