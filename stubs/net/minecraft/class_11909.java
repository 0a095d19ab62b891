// Stand-in for a mouse click: its position in scaled screen coordinates and its button.
package net.minecraft;

public record class_11909(double x, double y, int button) {
    public int method_74245() {
        return button;
    }
}
