// Stand-in for the player head drawer: hands the head to the draw context.
package net.minecraft;

public class class_7532 {
    public static void method_44443(class_332 context, class_8685 skin, int x, int y, int size, int argb) {
        context.head(skin, x, y, size, argb);
    }

    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        method_44443(context, skin, x, y, size, 0xFFFFFFFF);
    }
}
