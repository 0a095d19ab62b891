// Stand-in for the game's text: a literal, or a translation key with arguments that is resolved
// through the language lines the game loaded from each mod's assets/MODID/lang/en_us.json (%s
// takes the next argument); an unknown key shows itself.
package net.minecraft;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

public class class_2561 {
    /** Host: the loaded language lines. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    public String getString() {
        if (literal != null) return literal;
        String pattern = LANGUAGE.getOrDefault(key, key);
        try {
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
