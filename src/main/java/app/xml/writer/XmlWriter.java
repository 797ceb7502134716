/*
 * Builds indented XML text in the shared out buffer, writing each attribute on its own line.
 * startTag leaves its tag open with a trailing newline and raises depth; attribute adds lines at
 * that depth; the next startTag or endTag checks state and rewrites that newline into ">" or "
 * />".
 */
package app.xml.writer;

public class XmlWriter {
    public enum State {
        NULL,
        START_TAG,
        ATTRIBUTE,
        CHARACTER_DATA,
        END_TAG
    }

    public final StringBuilder out = new StringBuilder();
    public int depth;
    public State state = State.NULL;

    public XmlWriter startTag(String qName) {
        if (state.equals(State.START_TAG) || state.equals(State.ATTRIBUTE)) {
            // Closes the parent's open start tag before its first child.
            int length = out.length();
            out.replace(length - 1, length, ">\n");
        }
        indent();
        out.append('<').append(qName).append('\n');
        depth++;
        state = State.START_TAG;
        return this;
    }

    public XmlWriter endTag(String qName) {
        // Layouts and preference categories get an explicit closing tag; other elements self-close
        boolean newLayer = qName.endsWith("Layout") || qName.equals("PreferenceCategory");
        if (state.equals(State.START_TAG) || state.equals(State.ATTRIBUTE)) {
            int length = out.length();
            if (!newLayer) {
                // Drops the trailing newline so " />" lands on the last attribute line, e.g. a="1"
                // followed by a newline becomes a="1" />.
                out.deleteCharAt(length - 1);
            } else {
                out.replace(length - 1, length, ">\n\n");
            }
        }
        // Decremented before indent so the closing tag lines up with its start tag rather than
        // with its attributes.
        depth--;
        if ((state.equals(State.START_TAG) || state.equals(State.ATTRIBUTE)) && !newLayer) {
            out.append(" />\n");
        } else {
            indent();
            out.append("</").append(qName).append(">\n");
        }
        state = State.END_TAG;
        return this;
    }

    public XmlWriter attribute(String prefix, String name, String value) {
        indent();
        if (!prefix.isEmpty()) {
            out.append(prefix).append(':');
        }
        out.append(name).append("=\"").append(value).append("\"\n");
        state = State.ATTRIBUTE;
        return this;
    }

    public final void indent() {
        // Four spaces per level, so depth 2 yields eight.
        for (int i = 0; i < depth; i++) {
            out.append("    ");
        }
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
