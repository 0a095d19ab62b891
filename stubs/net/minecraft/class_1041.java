// Stand-in for the game window: its size in pixels and GUI scale; the scaled size is the pixel
// size divided by the scale, rounded up.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    private final double guiScale;

    public class_1041(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public double method_4495() {
        return guiScale;
    }

    public int method_4486() {
        return (int) Math.ceil(width / guiScale);
    }

    /** Host: the scaled height, the size screens are laid out in. */
    public int method_4502() {
        return (int) Math.ceil(height / guiScale);
    }
}
