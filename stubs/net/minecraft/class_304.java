// Stand-in for a key binding: the game counts each press of its key, and method_1436 takes one
// press at a time.
package net.minecraft;

public class class_304 {
    public final int code;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Host: its key was pressed. */
    public void press() {
        presses++;
    }

    public record class_11900(String id) {
        public static final class_11900 field_62556 = new class_11900("misc");
    }
}
