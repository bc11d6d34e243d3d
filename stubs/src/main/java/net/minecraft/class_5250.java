// Stand-in for Minecraft's MutableText (intermediary class_5250): a literal or a translation key with args, plus a formatting.
package net.minecraft;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.JsonPrimitive;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public class class_5250 implements class_2561 {
    private static Map<String, String> lang;
    private final String literal, key;
    private final Object[] args;
    private class_124 formatting;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    @Override public String getString() {
        if (literal != null) return literal;
        String fmt = lang().getOrDefault(key, key);
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
        try {
            // Any Java conversion is accepted here, while Minecraft's translations substitute only
            // %s and %n$s; on a format error the untranslated pattern is returned whole.
            return String.format(Locale.ROOT, fmt, a);
        } catch (IllegalFormatException e) {
            return fmt;
        }
    }

    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key)
                && Arrays.equals(t.args, args) && t.formatting == formatting;
    }

    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args)); }

    /**
     * Built once from every assets/<ns>/lang/en_us.json the class loader can see, never from the
     * chosen game language; a key defined in two files keeps whichever is read last.
     */
    private static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        ClassLoader cl = class_5250.class.getClassLoader();
        try {
            Set<String> namespaces = new HashSet<>();
            for (Enumeration<URL> e = cl.getResources("assets"); e.hasMoreElements(); ) {
                URL u = e.nextElement();
                if (u.getProtocol().equals("file")) {
                    try (Stream<Path> s = Files.list(Path.of(u.toURI()))) { s.forEach(p -> namespaces.add(p.getFileName().toString())); }
                } else if (u.openConnection() instanceof JarURLConnection j) {
                    j.getJarFile().stream().map(x -> x.getName().split("/")).filter(p -> p.length > 2 && p[0].equals("assets"))
                            .forEach(p -> namespaces.add(p[1]));
                }
            }
            Jankson json = Jankson.builder().build();
            for (String ns : namespaces) {
                for (Enumeration<URL> e = cl.getResources("assets/" + ns + "/lang/en_us.json"); e.hasMoreElements(); ) {
                    try (InputStream in = e.nextElement().openStream()) {
                        JsonObject o = json.load(in);
                        for (Map.Entry<String, JsonElement> en : o.entrySet())
                            if (en.getValue() instanceof JsonPrimitive p) lang.put(en.getKey(), p.asString());
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read lang files", ex);
        }
        return lang;
    }
}
