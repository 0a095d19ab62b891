// Stand-in for the text renderer: every character is 6 pixels wide (5 and 1 of spacing).
package net.minecraft;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String method_27523(String text, int width) {
        return text.substring(0, Math.clamp(width / CHAR_WIDTH, 0, text.length()));
    }
}
