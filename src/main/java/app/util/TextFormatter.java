package app.util;

/**
 * The text that the search filters compare; a row without text compares as empty.
 */
public class TextFormatter {

    public static String format(String text) {
        return text == null ? "" : text;
    }
}
