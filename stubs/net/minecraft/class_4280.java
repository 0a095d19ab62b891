// Stand-in for a list of rows with one selected: rows of method_25322's width are stacked from
// the list's top, centred; those that do not fit its height are not drawn (there is no
// scrolling). A click selects the row under the pointer and hands the click to it; keys go to
// the focused child, method_25399.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4280<E extends class_4280.class_4281<E>> extends class_339 {
    private final List<E> rows = new ArrayList<>();
    private final int rowHeight;
    private E selected;

    protected class_4280(class_310 client, int width, int height, int y, int rowHeight) {
        super(0, y, width, height, class_2561.method_43470(""));
        this.rowHeight = rowHeight;
    }

    public int method_25321(E row) {
        rows.add(row);
        return rows.size() - 1;
    }

    public void method_25339() {
        rows.clear();
        selected = null;
    }

    public int method_25322() {
        return 220;
    }

    public class_364 method_25399() {
        return selected;
    }

    public E method_25336() {
        return selected;
    }

    /** Sets each row's place; returns how many rows fit the list's height. */
    private int layout() {
        int visible = 0;
        for (int i = 0; i < rows.size(); i++) {
            E row = rows.get(i);
            row.width = method_25322();
            row.height = rowHeight - 4;
            row.x = x + width / 2 - row.width / 2;
            row.y = y + 4 + i * rowHeight;
            if (row.y + row.height <= y + height) visible = i + 1;
        }
        return visible;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int visible = layout();
        for (E row : rows.subList(0, visible)) {
            if (row.mouseOver(click.x(), click.y())) {
                selected = row;
                return row.method_25402(click, doubled);
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key) {
        class_364 child = method_25399();
        return child != null && child.keyPressed(key);
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        int visible = layout();
        for (E row : rows.subList(0, visible)) {
            row.method_25343(context, mouseX, mouseY, row.mouseOver(mouseX, mouseY), delta);
        }
    }

    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        int x;
        int y;
        int width;
        int height;

        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float delta);

        public abstract class_2561 method_37006();

        public int method_46426() {
            return x;
        }

        public int method_46427() {
            return y;
        }

        public int method_25368() {
            return width;
        }

        public int method_25364() {
            return height;
        }

        @Override
        public boolean mouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }
    }
}
