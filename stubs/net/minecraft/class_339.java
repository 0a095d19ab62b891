// Stand-in for a widget (the game's clickable widget): a box with a label that is under the
// pointer when it is active and the pointer is inside it.
package net.minecraft;

public abstract class class_339 implements class_364 {
    protected int x;
    protected int y;
    protected final int width;
    protected final int height;
    protected class_2561 message;
    protected boolean focused;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public boolean mouseOver(double mouseX, double mouseY) {
        return field_22763 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
