// Stand-in for a text field: a click gives it focus; typed text is added up to its maximum
// length and Backspace (259) deletes the last character; each change is handed to its listener.
// While empty it shows its placeholder.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private static final int KEY_BACKSPACE = 259;

    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        return true;
    }

    @Override
    public boolean keyPressed(int key) {
        if (key != KEY_BACKSPACE || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(String typed) {
        method_1852(text + typed);
        return true;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        String kind = (focused ? "focused " : "") + (text.isEmpty() ? "empty text field" : "text field");
        context.widget(kind, text.isEmpty() && placeholder != null ? placeholder.getString() : text, x, y, width, height);
    }
}
