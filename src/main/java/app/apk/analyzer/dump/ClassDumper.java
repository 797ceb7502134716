/*
 * Renders a class's declared shape as Java-like source lines through reflection: dump() builds the
 * package line, the type header, then the fields, constructors and methods, and stores the result
 * in lines. lines stays null until dump() has run, and each call rebuilds it from clazz. The
 * private helpers turn modifier bits, type lists and throws clauses into text. addGroup lays out
 * the three member groups with blank lines between them.
 */
package app.apk.analyzer.dump;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a class as Java declarations (header, fields, constructors, methods) using reflection.
 */
public class ClassDumper {

    public static class Line {
        public final String text;

        public Line(String text) {
            this.text = text;
        }
    }

    public final Class<?> clazz;
    /**
     * Null before the first dump(); each Line holds one output line including its trailing
     * newline.
     */
    public Line[] lines;

    public ClassDumper(Class<?> clazz) {
        this.clazz = clazz;
    }

    public void dump() {
        List<Line> out = new ArrayList<>();
        String name = clazz.getName();
        int dot = name.lastIndexOf('.');
        // A class in the unnamed package has no dot in its name, so neither the package line nor
        // its blank line is written.
        if (dot > 0) {
            out.add(new Line("package " + name.substring(0, dot) + ";\n"));
            out.add(new Line("\n"));
        }
        boolean isInterface = clazz.isInterface();
        // Masking with classModifiers keeps only the bits that can be written as class keywords,
        // so the interface bit never reaches Modifier.toString.
        int mods = clazz.getModifiers() & Modifier.classModifiers();
        if (isInterface) {
            // every interface is abstract; do not print "abstract interface"
            mods &= ~Modifier.ABSTRACT;
        }
        StringBuilder head = new StringBuilder(prefix(mods));
        head.append(isInterface ? "interface " : clazz.isEnum() ? "enum " : "class ").append(clazz.getSimpleName());
        Class<?> sup = clazz.getSuperclass();
        // getSuperclass is null for interfaces, and a direct Object superclass is left implicit,
        // as in source.
        if (sup != null && sup != Object.class) {
            head.append(" extends ").append(sup.getTypeName());
        }
        Class<?>[] interfaces = clazz.getInterfaces();
        if (interfaces.length > 0) {
            // For an interface, getInterfaces returns the interfaces it extends, hence "extends"
            // rather than "implements".
            head.append(isInterface ? " extends " : " implements ").append(join(interfaces));
        }
        out.add(new Line(head.append(" {\n").toString()));

        List<String> group = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            // Synthetic members come from the compiler and have no source declaration, so they are
            // skipped here and in the two loops below.
            if (!f.isSynthetic()) {
                group.add(prefix(f.getModifiers() & Modifier.fieldModifiers()) + f.getType().getTypeName() + " " + f.getName() + ";");
            }
        }
        addGroup(out, group);
        group.clear();
        for (Constructor<?> c : clazz.getDeclaredConstructors()) {
            if (!c.isSynthetic()) {
                // Constructors are printed under the simple name; for example, a public
                // no-argument constructor of a.b.C gives "    public C();".
                group.add(prefix(c.getModifiers() & Modifier.constructorModifiers()) + clazz.getSimpleName() + "(" + join(c.getParameterTypes()) + ")" + throwsClause(c.getExceptionTypes()) + ";");
            }
        }
        addGroup(out, group);
        group.clear();
        for (Method m : clazz.getDeclaredMethods()) {
            if (!m.isSynthetic()) {
                group.add(prefix(m.getModifiers() & Modifier.methodModifiers()) + m.getReturnType().getTypeName() + " " + m.getName() + "(" + join(m.getParameterTypes()) + ")" + throwsClause(m.getExceptionTypes()) + ";");
            }
        }
        addGroup(out, group);
        out.add(new Line("}\n"));
        // Within each group the order is whatever reflection returned.
        lines = out.toArray(new Line[0]);
    }

    // Separates a non-empty group from the one before it (not from the class line) by a blank line.
    private static void addGroup(List<Line> out, List<String> group) {
        if (group.isEmpty()) {
            return;
        }
        // No blank line goes right after the header ending in "{\n". For a class with no fields,
        // the constructors follow the header directly and the methods get a blank line before
        // them.
        if (!out.get(out.size() - 1).text.endsWith("{\n")) {
            out.add(new Line("\n"));
        }
        for (String s : group) {
            out.add(new Line("    " + s + "\n"));
        }
    }

    private static String prefix(int mods) {
        // For example, PUBLIC|STATIC gives "public static " with its trailing space, and zero
        // gives "" so no stray space appears.
        return mods == 0 ? "" : Modifier.toString(mods) + " ";
    }

    private static String throwsClause(Class<?>[] types) {
        return types.length == 0 ? "" : " throws " + join(types);
    }

    private static String join(Class<?>[] types) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "", so a method without parameters prints "()".
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(types[i].getTypeName());
        }
        return sb.toString();
    }
}
