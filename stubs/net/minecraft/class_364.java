// Stand-in for something on a screen that takes input: a click (after the pointer is found over
// it), keys and typed text while it has focus. It draws itself when its screen is drawn.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    default boolean mouseOver(double x, double y) {
        return false;
    }

    default boolean keyPressed(int key) {
        return false;
    }

    default boolean charTyped(String text) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default void render(class_332 context, int mouseX, int mouseY, float delta) {
    }
}
