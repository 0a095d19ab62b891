// Stand-in for the game's input utilities: only the kind of key code.
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        field_1668
    }
}
