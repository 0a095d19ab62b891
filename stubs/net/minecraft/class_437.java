// Stand-in for a game screen: set up afresh each time it is set, it keeps its children and draws
// them, hands a click to the first child under the pointer (which then has focus), and keys and
// typed text to the child in focus; Escape (256) closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    private static final int KEY_ESCAPE = 256;

    public final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    public class_310 field_22787;
    public class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Host: sets the screen up for the client at the scaled size, with no children, then inits it. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            child.render(context, mouseX, mouseY, delta);
        }
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25393() {
    }

    public <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_37066(class_364 child) {
        children.remove(child);
        if (focused == child) focused = null;
    }

    /** Host: a click at scaled screen coordinates. */
    public boolean mouseClicked(class_11909 click) {
        for (class_364 child : List.copyOf(children)) {
            if (child.mouseOver(click.x(), click.y()) && child.method_25402(click, false)) {
                if (focused != null) focused.setFocused(false);
                focused = child;
                child.setFocused(true);
                return true;
            }
        }
        return false;
    }

    /** Host: a key press, by GLFW key code. */
    public boolean keyPressed(int key) {
        if (key == KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(key);
    }

    /** Host: typed text. */
    public boolean charTyped(String text) {
        return focused != null && focused.charTyped(text);
    }
}
