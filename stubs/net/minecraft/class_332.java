// Stand-in for the draw context of one frame: it draws nothing, but records each fill, text,
// player head and widget at its place after the frame's matrix, so that the game's start
// stand-in can print the frame. As in the game, what is fully transparent is not drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    /** Host: what this frame drew, one line each, in drawing order. */
    public final List<String> drawn = new ArrayList<>();

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        record(argb, "fill " + at(x1, y1) + " to " + at(x2, y2));
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int argb, boolean shadow) {
        record(argb, "text \"" + text + "\" at " + at(x, y));
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, argb, shadow);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int argb) {
        method_25300(renderer, text.getString(), centerX, y, argb);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int argb) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, argb, true);
    }

    /** Host: a player head, drawn by class_7532. */
    public void head(class_8685 skin, int x, int y, int size, int argb) {
        record(argb, "head " + skin.texture() + " at " + at(x, y) + " size " + scaled(size));
    }

    /** Host: a widget drawn by itself, with its label and size. */
    public void widget(String kind, String label, int x, int y, int width, int height) {
        drawn.add(kind + " \"" + label + "\" at " + at(x, y) + " size " + scaled(width) + "x" + scaled(height));
    }

    private void record(int argb, String what) {
        if (argb >>> 24 != 0) {
            drawn.add(what + String.format(" #%08X", argb));
        }
    }

    private String at(int x, int y) {
        Vector2f position = matrices.transformPosition(x, y, new Vector2f());
        return Math.round(position.x) + "," + Math.round(position.y);
    }

    private int scaled(int size) {
        return Math.round(size * matrices.m00());
    }
}
